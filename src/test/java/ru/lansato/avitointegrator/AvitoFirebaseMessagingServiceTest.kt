/*
 * Feeds hand-built RemoteMessages to AvitoFirebaseMessagingService and checks the one notification
 * it posts: its channel, title, text and the intent a tap opens. The cases cover a data-only push,
 * a notification payload that overrides data fields, and the fallbacks used when the title, the
 * body or a usable href is missing.
 */
package ru.lansato.avitointegrator

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AvitoFirebaseMessagingServiceTest {

    private val app = RuntimeEnvironment.getApplication()
    private val manager = app.getSystemService(NotificationManager::class.java)!!

    /** Delivers the push to the app's service and gives back the one notification it posted. */
    private fun receive(message: RemoteMessage): Notification {
        // Clearing first lets single() see only this message's notification; single() throws if
        // there is none or more than one.
        manager.cancelAll()
        // setupService takes the service through creation before the callback, as the system
        // would.
        Robolectric.setupService(AvitoFirebaseMessagingService::class.java).onMessageReceived(message)
        return shadowOf(manager).allNotifications.single()
    }

    /**
     * The tap's PendingIntent wraps this saved Intent.
     */
    private fun openIntentOf(notification: Notification): Intent =
        shadowOf(notification.contentIntent).savedIntent

    private fun assertOpens(url: String, notification: Notification) {
        val intent = openIntentOf(notification)
        assertEquals(MainActivity::class.java.name, intent.component?.className)
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // An https data URL is what MainActivity.urlOf accepts, so the tap loads this page.
        assertEquals(url, intent.dataString)
    }

    @Test
    fun dataPushWithRelativeHrefOpensItOnTheAppHost() {
        // A href that starts with a slash is resolved against the app host.
        val notification = receive(RemoteMessage(mapOf("href" to "/chats/42", "title" to "Анна", "body" to "Привет")))
        val channel = manager.getNotificationChannel("incoming_messages")
        assertEquals(app.getString(R.string.push_channel_name), channel.name)
        assertEquals(app.getString(R.string.push_channel_desc), channel.description)
        assertEquals("incoming_messages", notification.channelId)
        assertEquals("Анна", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Привет", notification.extras.getString(Notification.EXTRA_TEXT))
        assertOpens("https://apphost.example/chats/42", notification)
    }

    @Test
    fun notificationPayloadWinsAndAnAbsoluteHrefIsKept() {
        // The notification title and body beat the data title, and the padded absolute href is
        // trimmed and otherwise kept.
        val notification = receive(
            RemoteMessage(
                mapOf("href" to " https://other.example/chats/5 ", "title" to "data title"),
                RemoteMessage.Notification("Иван", "Как дела?"),
            ),
        )
        assertEquals("Иван", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Как дела?", notification.extras.getString(Notification.EXTRA_TEXT))
        assertOpens("https://other.example/chats/5", notification)
    }

    @Test
    fun fallBacks() {
        // With no title, app_name is used and preview becomes the text; a href without a leading
        // slash is not joined, so the chats list opens instead.
        val preview = receive(RemoteMessage(mapOf("preview" to "Превью", "href" to "chats/1")))
        assertEquals(app.getString(R.string.app_name), preview.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Превью", preview.extras.getString(Notification.EXTRA_TEXT))
        assertOpens("https://apphost.example/chats", preview)

        val empty = receive(RemoteMessage(emptyMap()))
        assertEquals(app.getString(R.string.push_default_body), empty.extras.getString(Notification.EXTRA_TEXT))
        assertOpens("https://apphost.example/chats", empty)
        // Several deliveries still leave a single channel.
        assertEquals(1, manager.notificationChannels.size)
    }
}
