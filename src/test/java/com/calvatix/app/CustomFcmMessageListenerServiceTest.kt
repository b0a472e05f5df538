/*
 * Tests how CustomFcmMessageListenerService turns each kind of FCM data message into a
 * notification: plain, with an image, sent by CleverTap, and the two full-screen kinds with their
 * screens, actions and extras. Each message goes through receive, and posted notifications are
 * read back from Robolectric's notification manager, waiting wherever work finishes on other
 * threads.
 */
package com.calvatix.app

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CustomFcmMessageListenerServiceTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun plainMessageOpensMainActivityWithDeepLinkAndImageMakesBigPicture() {
        receive("title" to "Hi", "message" to "There", "deepLink" to "calvatix://offers/1")
        val notification = notifications().single()
        // This is the channel created in MainApplication.onCreate, which Robolectric runs for the
        // test's application.
        assertEquals("testchannel", notification.channelId)
        assertEquals(NotificationManager.IMPORTANCE_HIGH,
            app.getSystemService(NotificationManager::class.java).getNotificationChannel("testchannel").importance)
        assertEquals("Hi", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("There", notification.extras.getString(Notification.EXTRA_TEXT))
        val opened = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, opened.component!!.className)
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(Uri.parse("calvatix://offers/1"), opened.data)

        val picture = File(app.cacheDir, "offer.png")
        // An 8×8 PNG is written to the cache, so the image key names a real local file.
        picture.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The single() below shows that this message replaced the plain one instead of adding a
        // second notification.
        receive("title" to "Sale", "message" to "Today", "image" to picture.path)
        // The big-picture style appears only after the image loads off the main thread, so the
        // test waits for the template extra.
        assertTrue(waitUntil {
            notifications().single().extras.getString(Notification.EXTRA_TEMPLATE) == Notification.BigPictureStyle::class.java.name
        })
        assertEquals("Sale", notifications().single().extras.getCharSequence(Notification.EXTRA_TITLE).toString())
    }

    @Test
    fun cleverTapMessageIsRenderedByCleverTap() {
        // wzrk_pn marks the message as CleverTap's; nt and nm are its title and text.
        receive("wzrk_pn" to "true", "nt" to "From CleverTap", "nm" to "Its text")
        assertTrue(waitUntil {
            notifications().any { it.extras.getCharSequence(Notification.EXTRA_TITLE)?.toString() == "From CleverTap" }
        })
    }

    @Test
    fun fullScreenMessageOpensItsScreenWithShowAndDismiss() {
        // An isFPN of "false" still gives the full-screen kind, as the assertions below require.
        receive("isFPN" to "false", "title" to "Hi", "message" to "There", "image" to "file:///x.png", "deepLink" to "calvatix://a")
        val notification = notifications().single()
        val screen = notification.fullScreenTarget()
        assertEquals(FullScreenPushNotificationActivity::class.java.name, screen.component!!.className)
        assertEquals(listOf("file:///x.png", "calvatix://a", "Hi", "There"),
            listOf("image", "deepLink", "title", "message").map { screen.getStringExtra(it) })
        assertEquals(listOf("SHOW", "DISMISS"), notification.actions.map { it.title.toString() })
        // DISMISS and the delete intent share one PendingIntent, so swiping the notification away
        // and pressing DISMISS reach the same receiver.
        assertEquals(notification.deleteIntent, notification.actions[1].actionIntent)
    }

    @Test
    fun buttonScreenMessageCarriesTheStoredToken() {
        // An isButtonScreen of "TRUE" in upper case still selects the button screen.
        val message = arrayOf("isFPN" to "1", "isButtonScreen" to "TRUE", "user_name" to "Ana",
            "user_address" to "Main St 1", "user_distance" to "2 km", "user_id" to "42")
        storeUserToken(null)
        receive(*message)
        val screen = notifications().single().fullScreenTarget()
        assertEquals(ButtonFullScreenPushNotificationActivity::class.java.name, screen.component!!.className)
        // With no stored token the auth extra is an empty string, not null.
        assertEquals(listOf("Ana", "Main St 1", "2 km", "42", ""),
            listOf("name", "address", "distance", "id", "auth").map { screen.getStringExtra(it) })

        storeUserToken("token-1")
        receive(*message)
        assertEquals("token-1", notifications().single().fullScreenTarget().getStringExtra("auth"))

        // A push that starts the process finds no React context: the token is read all the same. The
        // first newProcess() puts the store in this test's application, where the second one leaves it.
        newProcess()
        storeUserToken("token-2")
        newProcess()
        receive(*message)
        assertEquals("token-2", notifications().single().fullScreenTarget().getStringExtra("auth"))
    }

    @Test
    fun dismissActionCancelsTheNotification() {
        receive("isFPN" to "1", "isButtonScreen" to "true", "user_id" to "42")
        // actions[1] is DISMISS; the broadcast it sends is delivered on the main looper, hence the
        // wait.
        notifications().single().actions[1].actionIntent.send()
        assertTrue(waitUntil { notifications().isEmpty() })
    }
}
