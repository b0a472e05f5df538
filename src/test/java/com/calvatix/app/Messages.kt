/*
 * Test helpers that drive the app as the system would and read back what it did: pushes go to the
 * listener service, notifications and their intents come from Robolectric's shadows, the token
 * goes into the AsyncStorage table, and CleverTap events are parsed from the log. Work handed to
 * the main looper from other threads is awaited with waitUntil, and newProcess clears per-process
 * singletons between steps.
 */
package com.calvatix.app

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import com.clevertap.android.sdk.CleverTapAPI
import com.clevertap.android.sdk.ManifestInfo
import com.google.firebase.messaging.RemoteMessage
import com.reactnativecommunity.asyncstorage.ReactDatabaseSupplier
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/**
 * Hands one FCM data message to the app's listener service, as Google Play services would. CleverTap logs
 * each event that it queues, for [queuedCleverTapEvent].
 */
fun receive(vararg data: Pair<String, String>) {
    CleverTapAPI.setDebugLevel(CleverTapAPI.LogLevel.DEBUG)
    val message = RemoteMessage.Builder("push")
    data.forEach { message.addData(it.first, it.second) }
    // A new service per message, so nothing kept in a service instance carries over between
    // messages.
    Robolectric.buildService(CustomFcmMessageListenerService::class.java).create().get()
        .onMessageReceived(message.build())
}

fun notifications(): List<Notification> =
    shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)).allNotifications

/** The intent that a notification's full-screen intent opens. */
fun Notification.fullScreenTarget(): Intent = shadowOf(fullScreenIntent).savedIntent

/**
 * Stores the user's token as the React Native side does, in AsyncStorage; null removes it. The store
 * is one per process, so it outlives each test's application.
 */
fun storeUserToken(token: String?) {
    val db = ReactDatabaseSupplier.getInstance(RuntimeEnvironment.getApplication()).writableDatabase
    val table = ReactDatabaseSupplier.TABLE_CATALYST
    // The delete runs before the insert because key is the primary key, so a second insert for
    // user_token would fail.
    db.execSQL("DELETE FROM $table WHERE key = ?", arrayOf("user_token"))
    if (token != null) db.execSQL("INSERT INTO $table VALUES (?, ?)", arrayOf("user_token", token))
}

/** Runs the main looper until [done] holds, for work that other threads hand back to it. */
fun waitUntil(tries: Int = 100, done: () -> Boolean): Boolean {
    // Each try idles, checks and then sleeps 50 ms, so the default 100 tries give up after about 5
    // s with false.
    repeat(tries) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return true
        Thread.sleep(50)
    }
    return false
}

/**
 * Forgets what CleverTap and AsyncStorage keep per process, as when the system starts the app's process
 * for a push or for a notification tapped after the process has gone.
 */
fun newProcess() {
    CleverTapAPI.setInstances(null)
    listOf(CleverTapAPI::class.java to "defaultConfig", ManifestInfo::class.java to "instance",
        ManifestInfo::class.java to "accountId", ManifestInfo::class.java to "accountToken",
        ReactDatabaseSupplier::class.java to "instance")
        .forEach { (type, name) -> type.getDeclaredField(name).apply { isAccessible = true }.set(null, null) }
}

/** The data of the last event [name] that CleverTap queued, read from its log once its thread wrote it, or null. */
fun queuedCleverTapEvent(name: String): JSONObject? {
    var data: JSONObject? = null
    waitUntil {
        // Every try reparses the whole log, and the last matching event wins.
        data = ShadowLog.getLogs().map { it.msg }.filter { it.startsWith("Queued event: ") }
            .map { JSONObject(it.removePrefix("Queued event: ")) }
            .lastOrNull { it.getString("evtName") == name }?.getJSONObject("evtData")
        data != null
    }
    return data
}
