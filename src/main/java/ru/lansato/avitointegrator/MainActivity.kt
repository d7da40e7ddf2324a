/*
 * Hosts the web chat in a JavaScript-enabled WebView with an AvitoIntegratorJsBridge registered as
 * "AvitoIntegrator", whose callbacks drive the loading overlay, AppApkUpdater and
 * PushRegistration. The first page comes from an http(s) URL in the starting intent, else from
 * BuildConfig.WEB_APP_URL. onNewIntent reloads the page for later intents, and permission results
 * with code 1001 go to PushRegistration.
 */
package ru.lansato.avitointegrator

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity

/** The web chat in a WebView, joined to the JS bridge, the APK updater and the push registration. */
class MainActivity : AppCompatActivity() {

    private lateinit var webView: WebView
    private lateinit var loadingOverlay: View
    private var lastFcmToken: String? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate so the views are inflated with the regular theme instead of
        // the splash theme the activity starts with.
        setTheme(R.style.Theme_AvitoIntegrator)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        loadingOverlay = findViewById<View>(R.id.loading_overlay)!!
        webView = findViewById<WebView>(R.id.webview)!!
        webView.settings.javaScriptEnabled = true
        // A plain WebViewClient keeps link navigation inside this WebView.
        webView.webViewClient = WebViewClient()

        // The bridge is called off the UI thread.
        val setLoading: (Boolean) -> Unit = { loading ->
            runOnUiThread { loadingOverlay.visibility = if (loading) View.VISIBLE else View.GONE }
        }
        // Each update request builds a fresh AppApkUpdater that shares the overlay callback.
        webView.addJavascriptInterface(
            AvitoIntegratorJsBridge(
                onLoadingChanged = setLoading,
                onUpdateApp = { force -> AppApkUpdater(this, setLoading).checkDownloadAndInstall(force) },
                onRegisterPush = { jwt -> runOnUiThread { PushRegistration.fetchTokenAndRegister(this, jwt) } },
                versionCode = BuildConfig.VERSION_CODE,
                versionName = BuildConfig.VERSION_NAME,
            ),
            "AvitoIntegrator",
        )
        // A launcher intent carries no data, so it falls back to the configured URL.
        webView.loadUrl(urlOf(intent) ?: BuildConfig.WEB_APP_URL)
        PushRegistration.requestPermissionIfNeeded(this)
    }

    /** A tap on a push while the activity is on top (CLEAR_TOP | SINGLE_TOP). */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so getIntent returns this one later.
        setIntent(intent)
        urlOf(intent)?.let { webView.loadUrl(it) }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 1001 is the code of the permission request that PushRegistration makes; other codes are
        // ignored.
        if (requestCode == 1001) PushRegistration.onPermissionResult(this, grantResults)
    }

    fun setLastFcmToken(token: String) {
        lastFcmToken = token
    }

    private fun urlOf(intent: Intent?): String? =
        intent?.dataString?.takeIf { it.startsWith("https://") || it.startsWith("http://") }
}
