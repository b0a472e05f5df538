/*
 * Glide target that posts a notification once its image has loaded. The bitmap becomes a
 * BigPictureStyle on the given builder, which is then posted under id 100, the id
 * showBasicNotification also uses.
 */
package com.calvatix.app

import android.app.Notification
import android.app.NotificationManager
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import androidx.core.app.NotificationCompat
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

class NotificationImageTarget(
    private val notificationBuilder: NotificationCompat.Builder,
    private val manager: NotificationManager
) : CustomTarget<Bitmap>() {
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        val bigPictureStyle = NotificationCompat.BigPictureStyle()
        bigPictureStyle.bigPicture(resource)
        notificationBuilder.setStyle(bigPictureStyle)
        val notification = notificationBuilder.build()
        manager.notify(100, notification)
    }

    /**
     * No view holds the bitmap, so clearing needs no work.
     */
    override fun onLoadCleared(placeholder: Drawable?) {
    }
}
