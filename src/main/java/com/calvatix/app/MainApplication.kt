/*
 * Prepares each process of the app before any push is handled: Bugsnag starts first, then the
 * channel that notifications are posted on is created.
 */
package com.calvatix.app

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import com.bugsnag.android.Bugsnag
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost

class MainApplication : Application(), ReactApplication {
    override val reactNativeHost: ReactNativeHost = ReactNativeHost(this)

    override fun onCreate() {
        super.onCreate()
        // Bugsnag.notify, called in every catch of the app, throws until Bugsnag is started.
        Bugsnag.start(this)
        // Every notification of CustomFcmMessageListenerService is posted on this channel.
        val channel = NotificationChannel("testchannel", getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH)
        (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
    }
}
