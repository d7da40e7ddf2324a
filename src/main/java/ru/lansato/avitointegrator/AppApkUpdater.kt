/*
 * Checks a remote version file against the installed version code, downloads a newer APK into the
 * app cache and hands it to the system package installer. checkDownloadAndInstall runs the steps
 * in order on a new background thread: fetchRemoteVersion, then localVersionCode, then
 * downloadApk, then promptInstall, which is posted back to the main thread. All callbacks, meaning
 * onStatus through emit, onLoadingChanged and the toasts, go through one main-looper Handler, so
 * callers get them on the main thread in posting order. An exception on the background thread ends
 * in an "error" phase and a toast.
 */
package ru.lansato.avitointegrator

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * Updates via a static APK from the update server.
 *
 * 1) GET version.json → versionCode vs installed
 * 2) Download APK to cache
 * 3) ACTION_VIEW via FileProvider
 *
 * JS bridge: updateApp(), getVersionCode(), getVersionName()
 */
class AppApkUpdater(
    private val activity: AppCompatActivity,
    private val onLoadingChanged: (Boolean) -> Unit,
    private val onStatus: (phase: String, message: String) -> Unit = { _, _ -> },
) {
    companion object {
        private const val TAG = "AppApkUpdater"
        private const val VERSION_JSON_URL = "https://apphost.example/downloads/avitointegrator.version.json"
        private const val DEFAULT_APK_URL = "https://apphost.example/downloads/avitointegrator.apk"
    }

    // Shared by the worker thread, emit and toast, so UI work always runs on the main thread.
    private val mainHandler = Handler(Looper.getMainLooper())

    fun checkDownloadAndInstall(forceReinstall: Boolean = false) {
        Thread {
            try {
                emit("checking", "Проверка версии…")
                val remote = fetchRemoteVersion()
                val local = localVersionCode()
                val localName = activity.packageManager.getPackageInfo(activity.packageName, 0).versionName

                if (remote == null) {
                    throw IllegalStateException("Не удалось прочитать $VERSION_JSON_URL")
                }

                // Without force, a remote code equal to or below the local one stops here; for
                // example, remote 12 and local 12 gives "uptodate". With force it falls through,
                // and the next line labels the run a reinstall.
                if (!forceReinstall && remote.versionCode <= local) {
                    emit(
                        "uptodate",
                        "Уже актуально: $localName (code $local). На сервере ${remote.versionName} (code ${remote.versionCode}).",
                    )
                    toast("У вас актуальная версия ($localName)")
                    return@Thread
                }

                val mode = if (forceReinstall && remote.versionCode <= local) "Переустановка" else "Скачивание"
                emit("downloading", "$mode ${remote.versionName} (code ${remote.versionCode})…")
                mainHandler.post { onLoadingChanged(true) }

                // optString's default only covers a missing key, so ifBlank also replaces an empty
                // or whitespace apkUrl sent by the server.
                val apkUrl = remote.apkUrl.ifBlank { DEFAULT_APK_URL }
                val apkFile = downloadApk(apkUrl)

                // The loading indicator is cleared and the installer opened in one posted block,
                // after the download has finished.
                mainHandler.post {
                    onLoadingChanged(false)
                    emit("install", "Открываю установщик…")
                    promptInstall(apkFile)
                }
            } catch (e: Exception) {
                Log.e(TAG, "update failed", e)
                // When the exception has no message, its simple class name is used instead; either
                // way the text is cut to 240 characters for status and toast.
                val msg = (e.message ?: e.javaClass.simpleName).take(240)
                mainHandler.post {
                    onLoadingChanged(false)
                    emit("error", msg)
                    toast("Ошибка обновления: $msg")
                }
            }
        }.start()
    }

    private fun emit(phase: String, message: String) {
        mainHandler.post { onStatus(phase, message) }
    }

    private fun localVersionCode(): Int {
        val info = activity.packageManager.getPackageInfo(activity.packageName, 0)
        // On API 28 and later, longVersionCode carries versionCodeMajor in its upper 32 bits;
        // toInt keeps only the lower 32, which is the plain versionCode compared against the
        // server.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            info.longVersionCode.toInt()
        } else {
            @Suppress("DEPRECATION")
            info.versionCode
        }
    }

    private data class RemoteVersion(
        val versionCode: Int,
        val versionName: String,
        val apkUrl: String,
    )

    // Either returns a value or throws: a non-2xx status, or a versionCode that is missing, not
    // numeric or not positive, raises IllegalStateException. The connection is closed in finally
    // on every path.
    private fun fetchRemoteVersion(): RemoteVersion? {
        val url = URL(VERSION_JSON_URL)
        val conn = (url.openConnection() as HttpURLConnection).apply {
            connectTimeout = 15000
            readTimeout = 15000
            requestMethod = "GET"
            useCaches = false
        }
        try {
            if (conn.responseCode !in 200..299) {
                throw IllegalStateException("version.json HTTP ${conn.responseCode}")
            }
            val text = conn.inputStream.bufferedReader().use { it.readText() }
            val json = JSONObject(text)
            // optInt yields -1 for a missing or unparsable key, so the check below rejects both
            // cases.
            val code = json.optInt("versionCode", -1)
            if (code <= 0) {
                throw IllegalStateException("version.json: нет versionCode")
            }
            return RemoteVersion(
                versionCode = code,
                versionName = json.optString("versionName", ""),
                apkUrl = json.optString("apkUrl", DEFAULT_APK_URL),
            )
        } finally {
            conn.disconnect()
        }
    }

    private fun downloadApk(apkUrl: String): File {
        // Uses a fixed file name, and any earlier download is deleted so each run writes a fresh
        // file.
        val outFile = File(activity.cacheDir, "avitointegrator-update.apk")
        if (outFile.exists()) outFile.delete()

        val conn = (URL(apkUrl).openConnection() as HttpURLConnection).apply {
            connectTimeout = 30000
            // The read timeout bounds each stalled read, not the whole transfer.
            readTimeout = 120000
            requestMethod = "GET"
            useCaches = false
        }
        try {
            if (conn.responseCode !in 200..299) {
                throw IllegalStateException("APK HTTP ${conn.responseCode}")
            }
            conn.inputStream.use { input ->
                FileOutputStream(outFile).use { output ->
                    input.copyTo(output)
                }
            }
            // A body under 100,000 bytes is rejected even with a 2xx status, and the file is left
            // in the cache.
            if (outFile.length() < 100_000L) {
                throw IllegalStateException("APK слишком маленький (${outFile.length()} байт)")
            }
        } finally {
            conn.disconnect()
        }
        return outFile
    }

    private fun promptInstall(apkFile: File) {
        // On API 26 and later, installs need the user's per-app permission. Without it, this opens
        // that settings page and returns, and the update has to be started again afterwards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
            !activity.packageManager.canRequestPackageInstalls()
        ) {
            emit(
                "error",
                "Нужно разрешить установку из этого источника в настройках Android.",
            )
            toast("Разрешите установку приложений — откроются настройки")
            val intent = Intent(
                Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                Uri.parse("package:${activity.packageName}"),
            )
            activity.startActivity(intent)
            return
        }

        // getUriForFile throws IllegalArgumentException if the authority or the provider's
        // configured paths don't cover this cache file.
        val apkUri = FileProvider.getUriForFile(
            activity,
            "${activity.packageName}.fileprovider",
            apkFile,
        )
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(apkUri, "application/vnd.android.package-archive")
            // The read grant lets the installer open the content URI; NEW_TASK lets the installer
            // start in its own task.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        activity.startActivity(intent)
        toast("Подтвердите установку обновления")
    }

    private fun toast(message: String) {
        mainHandler.post { Toast.makeText(activity, message, Toast.LENGTH_LONG).show() }
    }
}
