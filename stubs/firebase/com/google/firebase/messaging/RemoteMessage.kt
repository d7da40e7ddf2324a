// Stand-in for Firebase Cloud Messaging's RemoteMessage: the push as the app's service reads it.
package com.google.firebase.messaging

class RemoteMessage(
    val data: Map<String, String>,
    val notification: Notification? = null,
) {
    class Notification(
        val title: String?,
        val body: String?,
    )
}
