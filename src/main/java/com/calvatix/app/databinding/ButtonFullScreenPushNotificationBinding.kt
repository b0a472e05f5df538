/*
 * Holds direct references to the views of layout activity_button_fnp, each looked up once by id
 * when the binding is built; its update hooks all report no work.
 */
package com.calvatix.app.databinding

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import com.calvatix.app.R

/**
 * The binding of layout activity_button_fnp, written as the data-binding compiler would generate it:
 * the layout has no variables, so there is nothing to execute.
 */
class ButtonFullScreenPushNotificationBinding(bindingComponent: DataBindingComponent?, root: View) :
    ViewDataBinding(bindingComponent, root, 0) {
    /**
     * Lookups run in the constructor, so root must already hold the inflated layout; a missing id
     * puts null into a non-null property and throws.
     */
    val txtName: TextView = root.findViewById(R.id.txtName)
    val txtAddressText: TextView = root.findViewById(R.id.txtAddressText)
    val txtDist: TextView = root.findViewById(R.id.txtDist)
    val btnApproved: Button = root.findViewById(R.id.btnApproved)
    val btnDeclined: Button = root.findViewById(R.id.btnDeclined)
    val btnClose: Button = root.findViewById(R.id.btnClose)

    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int) = false
    override fun setVariable(variableId: Int, value: Any?) = false
    override fun executeBindings() {}
    override fun invalidateAll() {}
    override fun hasPendingBindings() = false
}
