package ru.lansato.avitointegrator

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The app's start here, where Robolectric is the host: MainActivity opens from the launcher intent, as Android
 * opens it, and the screen is printed. Run: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val activity = launch().get()
        val overlay = activity.requireViewById<View>(R.id.loading_overlay)
        val dialogTitle = ShadowDialog.getLatestDialog()?.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)
        println("${app.getString(R.string.app_name)} ${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})")
        println("WebView loads: ${shadowOf(activity.requireViewById<WebView>(R.id.webview)).lastLoadedUrl}")
        println("Loading overlay: ${if (overlay.visibility == View.VISIBLE) "shown" else "hidden"}")
        println("Dialog: ${dialogTitle?.text ?: "none"}")
    }
}
