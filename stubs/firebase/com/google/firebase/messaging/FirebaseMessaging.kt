// Stand-in for Firebase Cloud Messaging's FirebaseMessaging: the push service itself can't be had here.
// Only getInstance().token, which PushRegistration calls; the token is this installation's own.
package com.google.firebase.messaging

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseMessaging private constructor() {

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = instance
    }

    /** Made once at random and kept in the app's preferences. */
    val token: Task<String>
        get() {
            val context = Class.forName("android.app.ActivityThread")
                .getMethod("currentApplication").invoke(null) as Context
            val prefs = context.getSharedPreferences("fcm_stand_in", Context.MODE_PRIVATE)
            val token = prefs.getString("token", null)
                ?: UUID.randomUUID().toString().also { prefs.edit().putString("token", it).apply() }
            return Tasks.forResult(token)
        }
}
