/*
 * Tests the plain full-screen screen opened from a push's full-screen intent: a tap finishes it
 * and opens the deep link, or MainActivity when there is no link or it cannot be started; the
 * close button finishes it, and CleverTap gets show and close events with the message.
 */
package com.calvatix.app

import android.content.Intent
import android.net.Uri
import com.google.android.material.floatingactionbutton.FloatingActionButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FullScreenPushNotificationActivityTest {
    private fun open(vararg data: Pair<String, String>): FullScreenPushNotificationActivity {
        receive("isFPN" to "1", "title" to "Hi", "message" to "There", *data)
        return Robolectric.buildActivity(FullScreenPushNotificationActivity::class.java,
            notifications().single().fullScreenTarget()).setup().get()
    }

    /** Taps the screen and gives the screen that opens. */
    private fun tap(screen: FullScreenPushNotificationActivity): Intent {
        screen.findViewById<android.view.View>(R.id.pushNotificationScreen).performClick()
        assertTrue(screen.isFinishing)
        // nextStartedActivity takes the intent off Robolectric's queue, so each tap reads only its
        // own.
        return shadowOf(screen).nextStartedActivity
    }

    @Test
    fun tapOpensTheDeepLinkOrElseMainActivity() {
        val deepLink = tap(open("deepLink" to "calvatix://offers/1"))
        assertEquals(Intent.ACTION_VIEW, deepLink.action)
        assertEquals(Uri.parse("calvatix://offers/1"), deepLink.data)

        assertEquals(MainActivity::class.java.name, tap(open()).component!!.className)

        // Nothing here handles the link, so starting it throws and MainActivity opens instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        assertEquals(MainActivity::class.java.name, tap(open("deepLink" to "calvatix://offers/1")).component!!.className)
    }

    @Test
    fun closeButtonFinishesTheScreenAndEventsCarryTheMessage() {
        val screen = open()
        // Opening the screen has cancelled the notification it came from.
        assertTrue(notifications().isEmpty())
        screen.findViewById<FloatingActionButton>(R.id.closeButton).performClick()
        assertTrue(screen.isFinishing)
        for (event in listOf("FPN_SHOW", "FPN_CLOSED"))
            // Each event's title and message are joined with a space, so "Hi There" proves that
            // both came through.
            assertEquals(event, "Hi There", queuedCleverTapEvent(event)?.run { optString("title") + " " + optString("message") })
    }
}
