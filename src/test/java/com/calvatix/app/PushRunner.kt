/*
 * Runs the app from the command line under Robolectric. The push system property is parsed into
 * one data message, MainActivity is started first, and the message is delivered through receive.
 * After waiting for notifications, it prints each active one with its channel, title, text, style,
 * actions and intent targets.
 */
package com.calvatix.app

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The app's start here, with Robolectric as its host: it creates the app and its main screen, hands
 * them one FCM data message, given as key=value pairs, and prints each notification that was posted.
 *
 *     mvn test -Dtest=PushRunner -Dpush="isFPN=1,title=Hi,message=There"
 */
@RunWith(RobolectricTestRunner::class)
class PushRunner {
    @Test
    fun run() {
        val push = System.getProperty("push") ?: error("give the message as -Dpush=\"key=value,key=value\"")
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // Each entry splits at its first "=": "deepLink=a=b" gives deepLink to "a=b", an entry
        // without "=" becomes its own key and value, and a comma inside a value splits the entry.
        receive(*push.split(",").map { it.substringBefore("=") to it.substringAfter("=") }.toTypedArray())
        // Glide and CleverTap post from their own threads.
        if (!waitUntil { notifications().isNotEmpty() }) println("no notification was posted")
        val manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)
        for (posted in manager.activeNotifications) {
            val notification = posted.notification
            println("notification ${posted.id} on channel ${notification.channelId}")
            println("  title: ${notification.extras.getCharSequence(Notification.EXTRA_TITLE)}")
            println("  text: ${notification.extras.getCharSequence(Notification.EXTRA_TEXT)}")
            println("  style: ${notification.extras.getString(Notification.EXTRA_TEMPLATE)}")
            notification.actions?.forEach { println("  action ${it.title}: ${opens(it.actionIntent)}") }
            notification.fullScreenIntent?.let { println("  full-screen intent: ${opens(it)}") }
            notification.contentIntent?.let { println("  content intent: ${opens(it)}") }
        }
    }

    private fun opens(pendingIntent: PendingIntent): String {
        val intent = shadowOf(pendingIntent).savedIntent
        // Absent parts are dropped, so an intent with only a component prints just its short class
        // name.
        return listOfNotNull(intent.component?.shortClassName, intent.action, intent.data, intent.extras).joinToString(" ")
    }
}
