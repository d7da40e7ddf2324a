/*
 * Runs the update and push registration jobs through the bridge of a launched MainActivity against
 * a local StandInServer, which serves version.json and the APK from a temp folder and records
 * token registrations. Each test writes its files with serve(), makes a bridge call, then pumps
 * the main looper with runUntil until a toast or a registration appears, because that work runs on
 * other threads and posts back. The folder and the server live for the whole class.
 */
package ru.lansato.avitointegrator

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import androidx.core.content.FileProvider
import com.google.firebase.messaging.FirebaseMessaging
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode
import org.robolectric.shadows.ShadowToast
import standin.StandInServer
import java.io.File
import java.nio.file.Files
import java.nio.file.Path

/**
 * Jobs 4, 5 and 6 through the bridge that MainActivity registered, against the stand-in servers.
 * Conscrypt, which Robolectric installs by default, resets the handshake with the JDK's HttpsServer here:
 * the JDK's own TLS serves both ends.
 */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class UpdateAndPushRegistrationTest {

    companion object {
        /**
         * There is one folder for the class, so files written by one test remain for the next
         * unless they are overwritten.
         */
        private val served: Path = Files.createTempDirectory("served")
        private lateinit var server: StandInServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            // Port 443 lets HTTPS URLs without a port reach this server.
            server = StandInServer(served, Path.of("target/stub-tls.p12"), "changeit", 443)
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.stop()
    }

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var activity: MainActivity
    private lateinit var bridge: AvitoIntegratorJsBridge
    /**
     * Records the overlay visibility after every task, so a test can tell that the overlay was
     * shown mid-download even though it ends hidden.
     */
    private val overlaySeen = mutableListOf<Int>()

    @Before
    fun startApp() {
        // The server outlives each test, so old registrations would skew the counts.
        server.registrations.clear()
        // FileProvider keeps its paths in a static cache, which outlives Robolectric's per-test data folder.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // With the permission held, launch shows no rationale dialog and makes no request.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Allowing installs sends the updater to the installer; the first test turns this off to
        // reach the settings branch.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        activity = launch().get()
        bridge = bridgeOf(activity)
    }

    /**
     * A null versionJson deletes the file so the server answers 404; the APK is apkBytes zero
     * bytes, and the default passes the updater's size check while 99_999 fails it.
     */
    private fun serve(versionJson: String?, apkBytes: Int = 150_000) {
        val json = served.resolve("avitointegrator.version.json")
        if (versionJson == null) Files.deleteIfExists(json) else Files.writeString(json, versionJson)
        Files.write(served.resolve("avitointegrator.apk"), ByteArray(apkBytes))
    }

    /**
     * The installed build is code 12.
     */
    private fun version(code: Int) =
        """{"versionCode": $code, "versionName": "1.1.$code", "apkUrl": "https://apphost.example/downloads/avitointegrator.apk"}"""

    /** Runs the main looper one task at a time, as the app's threads post to it, until [done]. */
    private fun runUntil(done: () -> Boolean) {
        val overlay = activity.requireViewById<View>(R.id.loading_overlay)
        // A 20-second limit turns a missing toast or registration into a failure rather than a
        // hang.
        val deadline = System.currentTimeMillis() + 20_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline)
            shadowOf(Looper.getMainLooper()).runOneTask()
            overlaySeen += overlay.visibility
            Thread.sleep(5)
        }
        // Drains what is still queued so later assertions see the settled views.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun toastAfter(action: () -> Unit): String {
        // Without the reset, a toast from an earlier call would end the wait at once.
        ShadowToast.reset()
        action()
        runUntil { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    private val apkFile get() = File(app.cacheDir, "avitointegrator-update.apk")

    @Test
    fun updateDownloadsANewerApkAndOpensTheInstallerOrTheUnknownSourcesSettings() {
        serve(version(13))
        // Code 13 is above the installed 12, so the APK is downloaded and the installer is opened.
        assertEquals("Подтвердите установку обновления", toastAfter { bridge.updateApp() })
        val install = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("content://ru.lansato.avitointegrator.fileprovider/updates/avitointegrator-update.apk", install.dataString)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        assertEquals(150_000L, apkFile.length())
        assertTrue(View.VISIBLE in overlaySeen)
        assertEquals(View.GONE, activity.requireViewById<View>(R.id.loading_overlay).visibility)

        shadowOf(app.packageManager).setCanRequestPackageInstalls(false)
        // The same download now ends in the unknown-sources settings screen for this package.
        assertEquals("Разрешите установку приложений — откроются настройки", toastAfter { bridge.updateApp() })
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.action)
        assertEquals("package:ru.lansato.avitointegrator", settings.dataString)
    }

    @Test
    fun updateWhenNotNewerSaysUpToDateAndDownloadsNothing() {
        serve(version(12))
        // Equal codes give the up-to-date toast with the installed versionName, and nothing is
        // downloaded.
        assertEquals("У вас актуальная версия (1.1.4)", toastAfter { bridge.updateApp() })
        assertNull(shadowOf(activity).nextStartedActivity)
        assertFalse(apkFile.exists())
    }

    @Test
    fun forcedUpdateReinstallsTheSameVersion() {
        serve(version(12))
        assertEquals("Подтвердите установку обновления", toastAfter { bridge.updateAppForce() })
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).nextStartedActivity.action)
        assertEquals(150_000L, apkFile.length())
    }

    @Test
    fun updateErrorsEndInTheErrorToast() {
        serve(null)
        // Three failures: no version.json, no versionCode, and an APK below the size check; none
        // of them starts an activity or leaves the overlay shown.
        assertEquals("Ошибка обновления: version.json HTTP 404", toastAfter { bridge.updateApp() })
        serve("""{"versionName": "1.1.13"}""")
        assertEquals("Ошибка обновления: version.json: нет versionCode", toastAfter { bridge.updateApp() })
        serve(version(13), apkBytes = 99_999)
        assertEquals("Ошибка обновления: APK слишком маленький (99999 байт)", toastAfter { bridge.updateApp() })
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals(View.GONE, activity.requireViewById<View>(R.id.loading_overlay).visibility)
    }

    @Test
    fun registerPushSendsThisInstallationsTokenWithTheJwt() {
        bridge.registerPush("  ")
        bridge.registerPush("jwt-1")
        runUntil { server.registrations.isNotEmpty() }
        // Exactly one registration means the call with the blank JWT led to none being kept.
        assertEquals(1, server.registrations.size)
        val registration = server.registrations[0]
        assertEquals("jwt-1", registration.jwt())
        val body = JSONObject(registration.body())
        // The token comes from the same per-installation preference, so it equals the one that was
        // sent.
        assertEquals(FirebaseMessaging.getInstance().token.result, body.getString("token"))
        assertEquals("android", body.getString("platform"))
        assertEquals("ru.lansato.avitointegrator", body.getString("device_label"))
    }
}
