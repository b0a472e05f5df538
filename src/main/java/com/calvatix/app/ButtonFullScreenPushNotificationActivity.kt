/*
 * Shows a lock-screen card for a push that names a person, address and distance, and lets the user
 * accept or decline it. onCreate stops the messaging service, wakes the screen and removes
 * notification 100. It then reads the extras that
 * CustomFcmMessageListenerService.showButtonFullScreenNotification put under the same
 * string-resource keys. The accept and decline buttons call PushActionRepository with the auth
 * token and id and log a CleverTap event. An observer on the repository's thankYouState shows a
 * toast and returns to MainActivity once it turns true. The listeners and the observer are set
 * only when the launching intent has extras.
 */
package com.calvatix.app

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import com.bugsnag.android.Bugsnag
import com.calvatix.app.databinding.ButtonFullScreenPushNotificationBinding
import com.calvatix.app.repository.PushActionRepository
import com.clevertap.android.sdk.CleverTapAPI
import com.google.firebase.crashlytics.FirebaseCrashlytics

class ButtonFullScreenPushNotificationActivity : AppCompatActivity() {
    lateinit var binding: ButtonFullScreenPushNotificationBinding
    private val pushActionRepository: PushActionRepository = PushActionRepository()
    /**
     * Built on first use, once the activity has its context, and then shared by both button
     * listeners below.
     */
    private val cleverTapApi by lazy { CleverTapAPI.getDefaultInstance(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(
            this,
            R.layout.activity_button_fnp
        )
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        val listenerServiceIntent =
            Intent(this, CustomFcmMessageListenerService::class.java)
        // Uses the activity's own stopService, so the service class's stopService override is not
        // what runs here.
        this.stopService(listenerServiceIntent)
        // Lets the card show over the keyguard and light the screen when it is launched as a
        // full-screen intent on a locked device, and keeps the screen on while it is open.
        window.addFlags(
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
        )

        val mNotificationManager =
            this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The listener service posts every notification it builds under id 100, so this removes
        // the heads-up that launched this screen.
        mNotificationManager.cancel(100)

        val extras = intent?.extras;
        if (extras != null) {
            // Keys are looked up through string resources, matching the putExtra keys the listener
            // service used; a missing extra gives null, and the null checks below then leave the
            // layout's own text in place.
            val name = extras.getString(getString(R.string.name));
            val address = extras.getString(getString(R.string.address));
            val distance = extras.getString(getString(R.string.distance));
            val id = extras.getString(getString(R.string.id));
            val auth = extras.getString(getString(R.string.auth));

            binding.btnClose.setOnClickListener {
                finish()
            }

            if (distance != null) {
                binding.txtDist.text = distance
            };
            if (name != null) {
                binding.txtName.text = name
            };
            if (address != null) {
                binding.txtAddressText.text = address
            }

            // The observer is bound to this activity's lifecycle; null or false states are
            // ignored, and only true closes the card.
            pushActionRepository.thankYouState().observe(this, Observer { state ->
                if (state != null && state == true) {
                    Toast.makeText(
                        applicationContext,
                        getString(R.string.thank_you),
                        Toast.LENGTH_SHORT
                    ).show()
                    startActivity(
                        Intent(
                            this,
                            MainActivity::class.java
                        )
                    )
                    finish()
                }
            })

            binding.btnDeclined.setOnClickListener {
                // The service always puts a token string, empty when none was stored, so in
                // practice a push without user_id leaves this button doing nothing.
                if(auth != null && id != null) {
                    try {
                        pushActionRepository.reject(auth, id)
                        val payload = HashMap<String, Any>()
                        payload["screen name"] = "fpn"
                        cleverTapApi?.pushEvent("CMO_CX Reject", payload)
                    } catch (e: Exception) {
                        // Only exceptions thrown while the repository call or the event is made
                        // are caught; they are reported to Crashlytics and Bugsnag before the user
                        // is sent to MainActivity.
                        FirebaseCrashlytics.getInstance().recordException(e)
                        Bugsnag.notify(e)
                        startActivity(
                            Intent(
                                this,
                                MainActivity::class.java
                            )
                        )
                        finish()
                    } finally {
                        finish()
                    }
                }
            }
            binding.btnApproved.setOnClickListener {
                if(auth != null && id != null){
                    try {
                        // On success this screen stays open until the thankYouState observer or
                        // the close button finishes it.
                        pushActionRepository.accept(auth, id)
                        val payload = HashMap<String, Any>()
                        payload["screen name"] = "fpn"
                        cleverTapApi?.pushEvent("CMO_CX Accept", payload)
                    } catch (e: Exception) {
                        FirebaseCrashlytics.getInstance().recordException(e)
                        Bugsnag.notify(e)
                        startActivity(
                            Intent(
                                this,
                                MainActivity::class.java
                            )
                        )
                        finish()
                    }
                }
            }
        }
    }
}
