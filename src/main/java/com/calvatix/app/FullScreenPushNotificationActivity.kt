/*
 * Shows a full-screen screen opened from the notification that showFullScreenNotification builds.
 * It wakes the device, removes notification 100, shows the pushed image and logs CleverTap events.
 * Tapping anywhere on the layout opens the push's deep link, or MainActivity when there is none,
 * while the close button only finishes. The title and message from the extras are collected once
 * into cleverTapPayload and sent with every event this screen logs.
 */
package com.calvatix.app

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.bugsnag.android.Bugsnag
import com.bumptech.glide.Glide
import com.clevertap.android.sdk.CleverTapAPI
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.crashlytics.FirebaseCrashlytics

class FullScreenPushNotificationActivity : AppCompatActivity() {
    /**
     * Filled once in onCreate and sent unchanged with FPN_SHOW, FPN_CLOSED and FPN_CLICKED.
     */
    private var cleverTapApi: CleverTapAPI? = null;
    private val cleverTapPayload = HashMap<String, Any>();

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_screen_push_notification)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        val listenerServiceIntent =
            Intent(this, CustomFcmMessageListenerService::class.java)
        this.stopService(listenerServiceIntent)

        window.addFlags(
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                or WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        val mNotificationManager =
            this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Removes notification 100, the one that launched this screen.
        mNotificationManager.cancel(100);
        var imgUrl = ""
        var extras: Bundle? = null

        if (intent != null && (intent.extras != null)) {
            extras = intent.extras
            val pushNotificationImageView =
                findViewById<ImageView>(R.id.pushNotificationImageId)
            if (extras != null) {
                // An empty URL means no image, and the Glide load below is skipped.
                imgUrl = extras.getString("image", "")
                // The listener service always passes title and message as non-null strings, and
                // this cast relies on that.
                cleverTapPayload.put("title", extras.getString("title") as String)
                cleverTapPayload.put("message", extras.getString("message") as String)
            }

            if (imgUrl != "") {
                Glide.with(this).load(imgUrl).into(pushNotificationImageView)
            }
        }

        cleverTapApi = CleverTapAPI.getDefaultInstance(applicationContext);
        cleverTapApi?.pushEvent("FPN_SHOW", cleverTapPayload);

        val screenLayout = findViewById<FrameLayout>(R.id.pushNotificationScreen)

        // extras may be null here; the click then finds no deep link and opens MainActivity.
        setLayoutClickListener(screenLayout, extras)

        val closeButton = findViewById<FloatingActionButton>(R.id.closeButton)

        closeButton.setOnClickListener {
            cleverTapApi?.pushEvent("FPN_CLOSED", cleverTapPayload);
            finish();
        }
    }

    private fun setLayoutClickListener(screenLayout: FrameLayout, extras: Bundle?) {
        screenLayout.setOnClickListener {
            cleverTapApi?.pushEvent("FPN_CLICKED", cleverTapPayload);
            // finish only schedules the close, so the activity started later in the same handler
            // still launches.
            finish();
            val deepLink: String = extras?.getString("deepLink", "") ?: "";
            if (deepLink == "") {
                startActivity(
                    Intent(
                        this,
                        MainActivity::class.java
                    )
                );
            } else {
                // Starting ACTION_VIEW throws when no app can handle the URI; that case falls back
                // to MainActivity and is reported.
                try {
                    val deepIntent = Intent(Intent.ACTION_VIEW)
                    deepIntent.data = Uri.parse(deepLink)
                    startActivity(deepIntent)
                } catch (e: Exception) {
                    startActivity(Intent(this, MainActivity::class.java))
                    FirebaseCrashlytics.getInstance().recordException(e)
                    Bugsnag.notify(e);
                }
            }
        }
    }
}
