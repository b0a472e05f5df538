/*
 * Resolves bindings for exactly one layout: activity_button_fnp gives a
 * ButtonFullScreenPushNotificationBinding over the view, and any other layout id gives null.
 */
package com.calvatix.app

import android.view.View
import androidx.databinding.DataBinderMapper
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import com.calvatix.app.databinding.ButtonFullScreenPushNotificationBinding

/** The app's data-binding mapper, as the data-binding compiler would generate it. */
class DataBinderMapperImpl : DataBinderMapper() {
    override fun getDataBinder(component: DataBindingComponent?, view: View, layoutId: Int): ViewDataBinding? =
        if (layoutId == R.layout.activity_button_fnp) ButtonFullScreenPushNotificationBinding(component, view) else null

    /**
     * Multi-root layouts, tag lookups and BR ids are never resolved here: each answers null or 0.
     */
    override fun getDataBinder(component: DataBindingComponent?, views: Array<View>, layoutId: Int): ViewDataBinding? = null
    override fun getLayoutId(tag: String?) = 0
    override fun convertBrIdToString(localId: Int): String? = null
}
