/*
 * Robolectric tests of the button full-screen screen: each test delivers a push, builds the screen
 * from the notification's full-screen intent, clicks a button and checks the requests the local
 * backend recorded, the toast, the next activity or CleverTap's queue.
 */
package com.calvatix.app

import com.calvatix.backend.BackendServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ButtonFullScreenPushNotificationActivityTest {
    private val backend = BackendServer(8080)

    @After
    fun stopBackend() = backend.stop()

    /** Receives the push and opens its screen, in a new process when the first one has [gone]. */
    private fun open(vararg data: Pair<String, String>, gone: Boolean = false): ButtonFullScreenPushNotificationActivity {
        receive("isFPN" to "1", "isButtonScreen" to "true", *data)
        val target = notifications().single().fullScreenTarget()
        // The reset comes after the notification is posted but before the screen is built, so only
        // the screen meets a process without CleverTap or AsyncStorage state.
        if (gone) newProcess()
        return Robolectric.buildActivity(ButtonFullScreenPushNotificationActivity::class.java, target).setup().get()
    }

    @Test
    fun showsTheFieldsAndAcceptThanksTheUser() {
        storeUserToken("token-1")
        val screen = open("user_name" to "Ana", "user_distance" to "2 km", "user_id" to "42")
        // Without user_address in the push, the address field reads "Address".
        assertEquals(listOf("Ana", "Address", "2 km"),
            listOf(screen.binding.txtName, screen.binding.txtAddressText, screen.binding.txtDist).map { it.text.toString() })

        screen.binding.btnApproved.performClick()
        // The accept answer is posted from the request thread, so the looper must be idled until
        // it finishes the screen.
        assertTrue(waitUntil { screen.isFinishing })
        assertEquals(listOf("accept 42"), backend.decisions)
        assertEquals("Thank you!", ShadowToast.getTextOfLatestToast())
        assertEquals(MainActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    @Test
    fun declineReachesTheBackendAndCloses() {
        storeUserToken("token-1")
        val screen = open("user_id" to "42")
        screen.binding.btnDeclined.performClick()
        // Decline finishes the screen at once; the reject request reaches the backend later.
        assertTrue(screen.isFinishing)
        assertTrue(waitUntil { backend.decisions == listOf("reject 42") })
    }

    @Test
    fun screenTappedAfterTheProcessHasGoneStillReachesCleverTap() {
        storeUserToken("token-1")
        val screen = open("user_id" to "42", gone = true)
        screen.binding.btnDeclined.performClick()
        assertEquals("fpn", queuedCleverTapEvent("CMO_CX Reject")?.getString("screen name"))
    }

    @Test
    fun refusedAcceptLeavesTheScreenOpen() {
        // Without a token the auth extra is empty, and the backend refuses an empty Authorization
        // header with 401.
        storeUserToken(null)
        val screen = open("user_id" to "42")
        screen.binding.btnApproved.performClick()
        // The backend's refusal comes back within this time on this machine.
        waitUntil(20) { false }
        assertFalse(screen.isFinishing)
        assertTrue(backend.decisions.isEmpty())
    }

    @Test
    fun withoutIdTheButtonsDoNothing() {
        storeUserToken("token-1")
        val screen = open()
        screen.binding.btnApproved.performClick()
        screen.binding.btnDeclined.performClick()
        waitUntil(20) { false }
        assertFalse(screen.isFinishing)
        assertTrue(backend.decisions.isEmpty())
        assertNull(shadowOf(screen).nextStartedActivity)
    }
}
