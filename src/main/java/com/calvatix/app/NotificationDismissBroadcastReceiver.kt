/*
 * Turns a dismissal of the full-screen push into two effects: the notification with id 100 is
 * cancelled, and an FPN_DISMISSED event with the intent's title and message goes to CleverTap.
 */
package com.calvatix.app

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.clevertap.android.sdk.CleverTapAPI

/**
 * Receives the DISMISS action and the full-screen notification's delete intent. An action, unlike a
 * tap, leaves the notification up, so this cancels it and reports the dismissal to CleverTap.
 */
class NotificationDismissBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val mNotificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Only id 100 is cancelled, so this reaches the notification only when it was posted under
        // that id.
        mNotificationManager.cancel(100)
        // The button variant sends no title or message; they are then "null", as in the service.
        val title: String? = intent.getStringExtra("title")
        val message: String? = intent.getStringExtra("message")
        val cleverTapPayload = HashMap<String, Any>()
        cleverTapPayload["title"] = title.toString()
        cleverTapPayload["message"] = message.toString()
        // With no default CleverTap instance the ?. skips the event; the cancel above has already
        // happened by then.
        CleverTapAPI.getDefaultInstance(context)?.pushEvent("FPN_DISMISSED", cleverTapPayload)
    }
}
