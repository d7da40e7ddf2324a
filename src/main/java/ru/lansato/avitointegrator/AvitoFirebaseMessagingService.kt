/*
 * Turns incoming FCM messages into notifications that open MainActivity when tapped.
 * onMessageReceived takes the title and body from the notification part first, then from data
 * keys, then from string resources. It passes a trimmed href to showNotification, which turns it
 * into the URL to open. The PushRegistration channel is ensured before every post, and onNewToken
 * only logs the token's length.
 */
package ru.lansato.avitointegrator

import android.app.PendingIntent
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/**
 * FCM push for new chat messages.
 * Payload (data): { href, title, body, preview }
 */
class AvitoFirebaseMessagingService : FirebaseMessagingService() {

    companion object {
        private const val TAG = "AvitoFcmService"
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Log.i(TAG, "onNewToken length=${token.length}")
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        val data = message.data
        val notif = message.notification
        val title = notif?.title
            ?: data["title"]
            ?: getString(R.string.app_name)
        // Fallback order for the body: notification body, data "body", data "preview", then the
        // default string.
        val body = notif?.body
            ?: data["body"]
            ?: data["preview"]
            ?: getString(R.string.push_default_body)
        val href = data["href"]?.trim().orEmpty()
        showNotification(title, body, href)
    }

    private fun showNotification(title: String, body: String, href: String) {
        PushRegistration.ensureChannel(this)

        val openUri = when {
            href.startsWith("https://") || href.startsWith("http://") -> Uri.parse(href)
            href.startsWith("/") -> Uri.parse("https://apphost.example$href")
            else -> Uri.parse("https://apphost.example/chats")
        }

        val openIntent = Intent(this, MainActivity::class.java).apply {
            action = Intent.ACTION_VIEW
            data = openUri
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        // The request code comes from the URI's hash, and FLAG_UPDATE_CURRENT replaces a matching
        // pending intent's extras rather than keeping stale ones.
        val pi = PendingIntent.getActivity(
            this,
            openUri.hashCode(),
            openIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )

        val notification = NotificationCompat.Builder(this, PushRegistration.CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(pi)
            .build()

        // Taking millis modulo Int.MAX_VALUE keeps the id within Int range, so each post normally
        // gets a new id and earlier notifications stay visible.
        val notifId = (System.currentTimeMillis() % Int.MAX_VALUE).toInt()
        // A SecurityException from notify is logged, and this message's notification is dropped.
        try {
            NotificationManagerCompat.from(this).notify(notifId, notification)
        } catch (e: SecurityException) {
            Log.w(TAG, "notify denied: ${e.message}")
        }
    }
}
