/*
 * Receives Firebase data messages and turns each into one of four displays: CleverTap's own
 * rendering, a basic notification opening MainActivity, a full-screen notification opening
 * FullScreenPushNotificationActivity, or a button full-screen one opening
 * ButtonFullScreenPushNotificationActivity. onMessageReceived picks the path from the isFPN and
 * isButtonScreen keys and CleverTap's origin check, then logs FPN_RECIEVED or PN_RECIEVED with the
 * title and message. Every notification these methods build goes to the "testchannel" channel
 * under id 100. Each one therefore replaces the last, and both activities cancel that id when they
 * open. Failures during handling are reported to Crashlytics and Bugsnag and not rethrown.
 */
package com.calvatix.app

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.Log
import androidx.core.app.NotificationCompat
import com.bugsnag.android.Bugsnag
import com.bumptech.glide.Glide
import com.clevertap.android.sdk.CleverTapAPI
import com.clevertap.android.sdk.pushnotification.NotificationInfo
import com.facebook.react.ReactApplication
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.reactnativecommunity.asyncstorage.AsyncLocalStorageUtil
import com.reactnativecommunity.asyncstorage.ReactDatabaseSupplier
import java.util.Locale

class CustomFcmMessageListenerService : FirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        try {
            val cleverTapApi = CleverTapAPI.getDefaultInstance(applicationContext)
            val cleverTapFpnPayload = HashMap<String, Any>()
            // An absent key becomes the text "null", because toString is called on a nullable
            // value, so the payload always carries both fields.
            cleverTapFpnPayload.put("title", remoteMessage.data["title"].toString())
            cleverTapFpnPayload.put("message", remoteMessage.data["message"].toString())
            // Only data messages are handled; a push with an empty data map gets no display and no
            // event.
            if (remoteMessage.data.isNotEmpty()) {
                val extras = Bundle()
                // Copied into a Bundle because CleverTap's getNotificationInfo and
                // createNotification take one.
                for ((key, value) in remoteMessage.data) {
                    extras.putString(key, value)
                }
                val info: NotificationInfo =
                    CleverTapAPI.getNotificationInfo(extras)
                var title: String? = remoteMessage.data["title"].toString()
                var message: String? = remoteMessage.data["message"].toString()
                if (info.fromCleverTap) {
                    // For CleverTap pushes the title and body are read from the nt and nm keys
                    // instead.
                    title = extras["nt"].toString()
                    message = extras["nm"].toString()
                }
                val isFpnCampaign = remoteMessage.data["isFPN"]
                // Only the presence of isFPN matters; any value, even "false", routes to a
                // full-screen notification.
                if (isFpnCampaign != null) {
                    // toBoolean is true only for "true" in any letter case, so "1", "yes" or a
                    // missing key choose the plain full-screen variant.
                    val isButtonScreenCampaign = remoteMessage.data["isButtonScreen"]?.toBoolean() ?: false;
                   if(isButtonScreenCampaign){
                   val userAddress = remoteMessage.data["user_address"];
                       val userName =  remoteMessage.data["user_name"]
                       val userDistance = remoteMessage.data["user_distance"];
                       val userId = remoteMessage.data["user_id"];
                       showButtonFullScreenNotification(title, message, userAddress, userName, userDistance, userId)
                  }
                  else {
                      showFullScreenNotification(
                           title,
                           message,
                           remoteMessage.data["image"],
                           remoteMessage.data["deepLink"]
                       )
                     }
                     // Records the raw isButtonScreen text, or "null" when it is absent.
                     cleverTapFpnPayload["is_btn"] = remoteMessage.data["isButtonScreen"].toString()
                     cleverTapApi?.pushEvent("FPN_RECIEVED",  cleverTapFpnPayload)
                } else {
                    // CleverTap renders its own pushes; all other pushes without isFPN get a basic
                    // notification.
                    if (info.fromCleverTap) { // clevertap PN
                        CleverTapAPI.createNotification(applicationContext, extras)
                    } else {
                        showBasicNotification(
                            title,
                            message,
                            remoteMessage.data["image"],
                            remoteMessage.data["deepLink"]
                        )
                    }
                    cleverTapFpnPayload["from_ct"] = info.fromCleverTap.toString()
                    cleverTapApi?.pushEvent("PN_RECIEVED", cleverTapFpnPayload)
                }
            }
        } catch (e: Throwable) {
            // Catching Throwable keeps any failure, errors included, from escaping
            // onMessageReceived; the push is then dropped.
            FirebaseCrashlytics.getInstance().recordException(e)
            Bugsnag.notify(e)
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
    }

    /**
     * When the service calls stopService on itself, it first leaves foreground state and removes
     * any foreground notification.
     */
    override fun stopService(name: Intent): Boolean {
        stopForeground(true)
        return super.stopService(name)
    }

    fun showFullScreenNotification(
        title: String?,
        message: String?,
        imageUrl: String?,
        deepLink: String?
    ) {
        // These are the extra keys FullScreenPushNotificationActivity reads back.
        val intent = Intent(this, FullScreenPushNotificationActivity::class.java)
        intent.putExtra("image", imageUrl)
        intent.putExtra("deepLink", deepLink)
        intent.putExtra("title", title)
        intent.putExtra("message", message)
        val flag: Int
        // FLAG_IMMUTABLE exists from API 23 (M), so older devices get only FLAG_UPDATE_CURRENT.
        // Request code 0 and the same target make each push reuse one PendingIntent, and
        // FLAG_UPDATE_CURRENT swaps in the new extras; without it the activity could see an
        // earlier push's title and image.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flag = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        } else {
            flag = PendingIntent.FLAG_UPDATE_CURRENT
        }
        val fpnPendingIntent = PendingIntent.getActivity(this, 0, intent, flag)

        val dismissIntent = Intent(this, NotificationDismissBroadcastReceiver::class.java)
        dismissIntent.putExtra("title", title)
        dismissIntent.putExtra("message", message)

        val deleteFlag: Int
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // FLAG_CANCEL_CURRENT discards any earlier dismiss PendingIntent for this receiver
            // with request code 0, so a replaced notification's DISMISS stops working and only the
            // newest extras are sent.
            deleteFlag = PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        } else {
            deleteFlag = PendingIntent.FLAG_CANCEL_CURRENT
        }

        val deletePendingIntent =
            PendingIntent.getBroadcast(this, 0, dismissIntent, deleteFlag)

        // SHOW and the full-screen intent open the same activity; DISMISS and swiping the
        // notification away both send the dismiss broadcast.
        val builder = NotificationCompat.Builder(this, "testchannel")

        builder.setSmallIcon(R.drawable.ic_onesignal_large_icon_default)
            .setContentTitle(title)
            .setContentText(message)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setOngoing(false)
            .addAction(R.drawable.ic_icon, "SHOW", fpnPendingIntent)
            .addAction(R.drawable.ic_icon, "DISMISS", deletePendingIntent)
            .setFullScreenIntent(fpnPendingIntent, true)
            .setDeleteIntent(deletePendingIntent)
        val notification: Notification = builder.build()

        val mNotificationManager =
            this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        mNotificationManager.notify(100, notification)
    }

    fun showButtonFullScreenNotification(
        title: String?,
        message: String?,
        address: String?,
        name: String?,
        distance: String?,
        id: String?
    ) {
       try{
        val intent = Intent(this, ButtonFullScreenPushNotificationActivity::class.java)
           var userToken = ""
        // Reads the user token from React Native AsyncStorage's SQLite database, using the live
        // React context when there is one and this service otherwise; it stays an empty string if
        // the database or the key is absent.
        val application = application as ReactApplication
           val dbHandler: SQLiteDatabase? = ReactDatabaseSupplier.getInstance(application.reactNativeHost.reactInstanceManager.currentReactContext ?: this).readableDatabase
           if (dbHandler != null) {
               val userTokenString =
                   AsyncLocalStorageUtil.getItemImpl(dbHandler, getString(R.string.user_token))
               if (userTokenString != null) {
                   userToken = userTokenString
               }
           }
        // Keys come from string resources so ButtonFullScreenPushNotificationActivity can read
        // them back with the same lookups.
        intent.putExtra(getString(R.string.address), address)
        intent.putExtra(getString(R.string.name), name)
        intent.putExtra(getString(R.string.auth), userToken)
        intent.putExtra(getString(R.string.distance), distance)
        intent.putExtra(getString(R.string.id), id)

        val flag: Int
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flag = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        } else {
            flag = PendingIntent.FLAG_UPDATE_CURRENT
        }
        val fpnPendingIntent = PendingIntent.getActivity(this, 0, intent, flag)

        // Unlike the plain full-screen variant, this dismiss broadcast carries no title or message
        // and is attached only to the DISMISS action, not set as the delete intent.
        val dismissIntent = Intent(this, NotificationDismissBroadcastReceiver::class.java)

        val deleteFlag: Int
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            deleteFlag = PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        } else {
            deleteFlag = PendingIntent.FLAG_CANCEL_CURRENT
        }

        val deletePendingIntent =
            PendingIntent.getBroadcast(this, 0, dismissIntent, deleteFlag)

        val builder = NotificationCompat.Builder(this, "testchannel")

        builder.setSmallIcon(R.drawable.ic_onesignal_large_icon_default)
            .setContentTitle(title)
            .setContentText(message)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setOngoing(false)
            .addAction(R.drawable.ic_icon, "SHOW", fpnPendingIntent)
            .addAction(R.drawable.ic_icon, "DISMISS", deletePendingIntent)
            .setFullScreenIntent(fpnPendingIntent, true)
        val notification: Notification = builder.build()

        val mNotificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        mNotificationManager.notify(100, notification)
       } catch (e: Exception) {
           // Any exception in this method, including a failed database read, is logged and
           // reported, and no notification is posted.
           Log.d("test", e.toString())
           FirebaseCrashlytics.getInstance().recordException(e)
           Bugsnag.notify(e)
       }
    }

    fun showBasicNotification(
        title: String?,
        message: String?,
        imageUrl: String?,
        deepLink: String?
    ) {
        // With a deep link the intent becomes ACTION_VIEW with that URI as data; CLEAR_TOP brings
        // an existing MainActivity forward and closes the activities above it.
        val notificationIntent = Intent(this, MainActivity::class.java)
        if (deepLink != null) {
            notificationIntent.action = Intent.ACTION_VIEW
            notificationIntent.data = Uri.parse(deepLink)
        }

        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            notificationIntent,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT
        )

        // Wraps the title in strong tags so Html.fromHtml renders it bold; a title "Sale" becomes
        // <strong>Sale</strong>.
        val largeText = String.format(Locale.getDefault(), "<strong>%s</strong>", title)

        val notificationBuilder: NotificationCompat.Builder = NotificationCompat.Builder(this, "testchannel")
            .setContentTitle(Html.fromHtml(largeText))
            .setContentText(message)
            .setAutoCancel(true)
            .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
            .setSmallIcon(R.drawable.ic_onesignal_large_icon_default)
            .setContentIntent(pendingIntent)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))

        val notificationManager: NotificationManager =
            this.getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        // With an image URL, posting waits for Glide to load the bitmap; NotificationImageTarget
        // then replaces BigTextStyle with BigPictureStyle, and if the load fails nothing is
        // posted.
        if (imageUrl != null) {
            Glide.with(this)
                .asBitmap()
                .load(imageUrl)
                .into(
                    NotificationImageTarget(
                        notificationBuilder,
                        notificationManager
                    )
                )
        } else {
            val notification: Notification = notificationBuilder.build()

            notificationManager.notify(100, notification)
        }
    }
}
