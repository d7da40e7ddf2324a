/*
 * Sets up push notifications: it creates a high-importance notification channel, asks for the
 * notification permission on Android 13 and later, and sends the device's Firebase Cloud Messaging
 * token to a backend. requestPermissionIfNeeded may show a rationale dialog before starting the
 * system request, and onPermissionResult interprets the grant results that come back from it.
 * fetchTokenAndRegister waits for Firebase to supply the token, then hands the HTTP POST to a
 * private single-thread executor so the network work stays off the main thread. The only
 * persistent state is one SharedPreferences int recording the version code for which the rationale
 * was last shown.
 */
package ru.lansato.avitointegrator

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.FirebaseMessaging
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

object PushRegistration {
    private const val TAG = "PushRegistration"
    const val CHANNEL_ID = "incoming_messages"

    private const val PREFS = "push_prefs"
    private const val KEY_RATIONALE_SHOWN_FOR_VERSION = "rationale_shown_vc"

    /**
     * Because there is one worker thread, token posts run one at a time, in the order they were
     * submitted.
     */
    private val io = Executors.newSingleThreadExecutor()

    fun ensureChannel(context: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val mgr = context.getSystemService(NotificationManager::class.java) ?: return
        // Returns early if the channel already exists, so later changes to the name or description
        // strings are never applied to it.
        if (mgr.getNotificationChannel(CHANNEL_ID) != null) return
        val channel = NotificationChannel(
            CHANNEL_ID,
            context.getString(R.string.push_channel_name),
            NotificationManager.IMPORTANCE_HIGH,
        ).apply { description = context.getString(R.string.push_channel_desc) }
        mgr.createNotificationChannel(channel)
    }

    fun hasNotificationPermission(context: Context): Boolean {
        // Below Android 13 posting notifications needs no runtime permission, so this reports it
        // as granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return true
        return ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.POST_NOTIFICATIONS,
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Просит пользователя дать разрешение на уведомления (Android 13+).
     *
     * Логика "спрашивать один раз" реализована через [SharedPreferences]
     * + [shouldShowRequestPermissionRationale]:
     *  - Если рационал ещё не показывали под эту версию кода — показываем
     *    рационал (AlertDialog поверх) + после "Разрешить" вызываем системный запрос.
     *  - Если [shouldShowRequestPermissionRationale] вернул true (пользователь
     *    ранее отказал), тоже показываем рационал.
     *  - Иначе сразу вызываем системный запрос.
     *  - Если уже дали разрешение — ничего не показываем.
     *
     * [forceRationale] = true — рационал показывается в любом случае.
     */
    fun requestPermissionIfNeeded(
        activity: MainActivity,
        forceRationale: Boolean = false,
    ) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return
        if (hasNotificationPermission(activity)) return

        val prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // A default of -1 never equals a version code, so the first call on a device always shows
        // the rationale.
        val shownFor = prefs.getInt(KEY_RATIONALE_SHOWN_FOR_VERSION, -1)
        // Example: if the stored value is 5 and VERSION_CODE is 6, this is true even when the
        // system would not suggest a rationale, so each app update shows the dialog once.
        val needRationale = forceRationale
            || shownFor != BuildConfig.VERSION_CODE
            || ActivityCompat.shouldShowRequestPermissionRationale(
                activity,
                Manifest.permission.POST_NOTIFICATIONS,
            )

        if (needRationale) {
            // The flag is saved before the dialog appears, so choosing "Later" or cancelling still
            // counts as shown for this version. Later calls then go straight to the system prompt
            // unless the rationale flag or forceRationale is true.
            prefs.edit().putInt(KEY_RATIONALE_SHOWN_FOR_VERSION, BuildConfig.VERSION_CODE).apply()
            AlertDialog.Builder(activity)
                .setTitle(R.string.push_permission_title)
                .setMessage(R.string.push_permission_message)
                .setPositiveButton(R.string.push_permission_allow) { _, _ -> askSystemPermission(activity) }
                .setNegativeButton(R.string.push_permission_later, null)
                .setCancelable(true)
                .show()
        } else {
            askSystemPermission(activity)
        }
    }

    /**
     * The only permission requested is POST_NOTIFICATIONS, which is why onPermissionResult checks
     * only the first grant result.
     */
    private fun askSystemPermission(activity: MainActivity) {
        ActivityCompat.requestPermissions(
            activity,
            arrayOf(Manifest.permission.POST_NOTIFICATIONS),
            1001,
        )
    }

    fun onPermissionResult(activity: MainActivity, grantResults: IntArray) {
        // An empty result array, which the system can deliver when the request is interrupted,
        // counts as denied and shows the hint.
        val granted = grantResults.isNotEmpty() &&
            grantResults[0] == PackageManager.PERMISSION_GRANTED
        if (!granted) {
            Toast.makeText(activity, R.string.push_permission_denied_hint, Toast.LENGTH_LONG).show()
        }
    }

    fun fetchTokenAndRegister(activity: MainActivity, jwt: String) {
        // The trimmed JWT is used both for the empty check and in the Authorization header.
        val token = jwt.trim()
        if (token.isEmpty()) return
        ensureChannel(activity)
        FirebaseMessaging.getInstance().token
            .addOnSuccessListener { fcm ->
                if (fcm.isNullOrBlank()) return@addOnSuccessListener
                // The token is passed to the activity on the callback thread, before the network
                // post starts.
                activity.setLastFcmToken(fcm)
                // The post is queued rather than awaited, so this method returns before
                // registration finishes, and failures only reach the log.
                io.execute { postToken(token, fcm) }
            }
            .addOnFailureListener { e ->
                Log.w(TAG, "FCM token failed: ${e.message}")
            }
    }

    private fun postToken(jwt: String, fcmToken: String) {
        val base = "https://api.example/api/v1".trimEnd('/')
        val url = URL("$base/auth/app/fcm-token")
        var conn: HttpURLConnection? = null
        try {
            conn = url.openConnection() as HttpURLConnection
            conn.apply {
                requestMethod = "POST"
                connectTimeout = 15000
                readTimeout = 15000
                doOutput = true
                setRequestProperty("Content-Type", "application/json; charset=UTF-8")
                setRequestProperty("Authorization", "Bearer $jwt")
                val body = JSONObject()
                    .put("token", fcmToken)
                    .put("platform", "android")
                    .put("device_label", "ru.lansato.avitointegrator")
                    .toString()
                outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
                // Reading responseCode sends the request and waits for the response, limited by
                // the 15-second read timeout.
                val code = responseCode
                if (code !in 200..299) {
                    // runCatching keeps a failure while reading the error body from replacing the
                    // status log, and only the first 200 characters of the body are logged.
                    val err = runCatching {
                        errorStream?.bufferedReader(Charsets.UTF_8)?.readText()
                    }.getOrNull()
                    Log.w(TAG, "register FCM HTTP $code: ${err?.take(200)}")
                } else {
                    Log.i(TAG, "FCM token registered")
                }
            }
        } catch (e: Exception) {
            // Any exception from connecting, writing or reading is logged and not retried.
            Log.w(TAG, "register FCM: ${e.message}")
        } finally {
            // Runs on success, HTTP error and exception alike, so the connection is released on
            // every path.
            conn?.disconnect()
        }
    }
}
