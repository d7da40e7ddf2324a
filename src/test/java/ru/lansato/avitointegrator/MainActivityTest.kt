/*
 * Starts MainActivity under Robolectric and checks its theme switch, first WebView URL, bridge
 * registration, loading overlay, version values, push-intent URLs and the notification permission
 * flow. launch() and bridgeOf() are top-level, so other test classes reuse them. The permission
 * tests show that the first launch in a test shows a rationale dialog before asking, while a later
 * launch in the same test asks the system at once, so state from one launch carries into the next.
 */
package ru.lansato.avitointegrator

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Starts MainActivity as Android does: from the launcher intent, or from the given one (a tap on a push). */
fun launch(intent: Intent? = null): ActivityController<MainActivity> {
    val app = RuntimeEnvironment.getApplication()
    // getLaunchIntentForPackage resolves the manifest's launcher activity, matching a start from
    // the home screen.
    val start = intent ?: app.packageManager.getLaunchIntentForPackage(app.packageName)
    // setup() runs create, start and resume and makes the activity visible, so onCreate has loaded
    // the page and asked for the permission.
    return Robolectric.buildActivity(MainActivity::class.java, start).setup()
}

/** The bridge object that MainActivity registered on its WebView, as the page sees it. */
fun bridgeOf(activity: MainActivity) =
    shadowOf(activity.requireViewById<WebView>(R.id.webview)).getJavascriptInterface("AvitoIntegrator")
        as AvitoIntegratorJsBridge

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun launcherStartsTheWebChatWithTheBridge() {
        val activity = launch().get()
        // The manifest names the splash theme, while onCreate switches to the regular one.
        assertEquals(R.style.Theme_AvitoIntegrator_Splash, app.packageManager.getActivityInfo(activity.componentName, 0).theme)
        assertEquals(R.style.Theme_AvitoIntegrator, shadowOf(activity).callGetThemeResId())
        val webView = activity.requireViewById<WebView>(R.id.webview)
        assertEquals(BuildConfig.WEB_APP_URL, shadowOf(webView).lastLoadedUrl)
        assertTrue(webView.settings.javaScriptEnabled)
        assertTrue(shadowOf(webView).getJavascriptInterface("AvitoIntegrator") is AvitoIntegratorJsBridge)
        // The overlay starts hidden until the page asks for it.
        assertEquals(View.GONE, activity.requireViewById<View>(R.id.loading_overlay).visibility)
    }

    @Test
    fun setLoadingShowsAndHidesTheOverlay() {
        val activity = launch().get()
        val overlay = activity.requireViewById<View>(R.id.loading_overlay)
        // On the main thread runOnUiThread runs at once, so no looper step is needed before
        // asserting.
        bridgeOf(activity).setLoading(true)
        assertEquals(View.VISIBLE, overlay.visibility)
        bridgeOf(activity).setLoading(false)
        assertEquals(View.GONE, overlay.visibility)
    }

    @Test
    fun bridgeGivesTheInstalledVersion() {
        val bridge = bridgeOf(launch().get())
        assertEquals(12, bridge.getVersionCode())
        assertEquals("1.1.4", bridge.getVersionName())
        // The bridge's versionCode matches what the package manager reports for the installed app.
        assertEquals(12L, app.packageManager.getPackageInfo(app.packageName, 0).longVersionCode)
    }

    @Test
    fun firstStartShowsTheRationaleThenAllowAsksTheSystemAndADenialShowsTheHint() {
        val activity = launch().get()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals(
            app.getString(R.string.push_permission_title),
            dialog.findViewById<android.widget.TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString(),
        )
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling the main looper lets the work posted by the click reach the permission request.
        shadowOf(Looper.getMainLooper()).idle()
        val request = shadowOf(activity).lastRequestedPermission
        // 1001 is the code that MainActivity.onRequestPermissionsResult forwards to
        // PushRegistration.
        assertEquals(1001, request.requestCode)
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())

        // Delivers the system's answer by hand; a denial shows the hint toast.
        activity.onRequestPermissionsResult(1001, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(app.getString(R.string.push_permission_denied_hint), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun laterStartAsksTheSystemAtOnceAndAGrantShowsNothing() {
        launch().get()
        ShadowDialog.getLatestDialog().dismiss()
        // Resetting makes getLatestDialog reflect only the second launch.
        ShadowDialog.reset()

        val activity = launch().get()
        // No rationale this time: the second launch goes straight to the system request.
        assertNull(ShadowDialog.getLatestDialog())
        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(1001, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun grantedPermissionAsksNothing() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val activity = launch().get()
        assertNull(ShadowDialog.getLatestDialog())
        // With the permission already held, there is neither a dialog nor a system request.
        assertNull(shadowOf(activity).lastRequestedPermission)
    }

    @Test
    fun pushIntentLoadsItsUrlAtStartAndWhenBroughtToFront() {
        val first = Intent(Intent.ACTION_VIEW, Uri.parse("https://apphost.example/chats/7"), app, MainActivity::class.java)
        val controller = launch(first)
        val webView = controller.get().requireViewById<WebView>(R.id.webview)
        assertEquals("https://apphost.example/chats/7", shadowOf(webView).lastLoadedUrl)

        // newIntent goes through onNewIntent, which loads the new URL into the same WebView.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://apphost.example/chats/9")))
        assertEquals("https://apphost.example/chats/9", shadowOf(webView).lastLoadedUrl)
    }
}
