package ru.lansato.avitointegrator

import android.webkit.JavascriptInterface

/** JS ↔ APK: loading indicator, APK update and push registration. */
class AvitoIntegratorJsBridge(
    private val onLoadingChanged: (Boolean) -> Unit,
    private val onUpdateApp: (force: Boolean) -> Unit,
    private val onRegisterPush: (jwt: String) -> Unit,
    private val versionCode: Int,
    private val versionName: String,
) {
    @JavascriptInterface
    fun setLoading(loading: Boolean) {
        onLoadingChanged(loading)
    }

    /**
     * Скачивает APK с сервера обновлений, если versionCode на сервере выше установленного.
     */
    @JavascriptInterface
    fun updateApp() {
        onUpdateApp(false)
    }

    /** Принудительная переустановка APK, даже если versionCode не больше. */
    @JavascriptInterface
    fun updateAppForce() {
        onUpdateApp(true)
    }

    @JavascriptInterface
    fun getVersionCode(): Int = versionCode

    @JavascriptInterface
    fun getVersionName(): String = versionName

    /** JWT веб-чата — регистрация FCM на сервере. */
    @JavascriptInterface
    fun registerPush(jwt: String) {
        onRegisterPush(jwt)
    }
}
