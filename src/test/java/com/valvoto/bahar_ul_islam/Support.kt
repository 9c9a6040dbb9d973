package com.valvoto.bahar_ul_islam

import android.content.ContentProvider
import android.content.pm.PackageManager
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.valvoto.bahar_ul_islam.data.ApiClient
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.BackendServer
import java.net.ServerSocket

/** Starts the backend stand-in on a free port and points the app at it. */
fun startBackend(): BackendServer = BackendServer(0).start().also { ApiClient.baseUrl = it.baseUrl }

/** Sets up the providers of the app's manifest, as Android does when the process starts and Robolectric does not. */
fun installProviders() {
    val app = RuntimeEnvironment.getApplication()
    app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers.orEmpty().forEach {
        Robolectric.setupContentProvider(Class.forName(it.name).asSubclass(ContentProvider::class.java), it.authority)
    }
}

/** An address on this machine where nothing listens: requests fail to connect. */
fun closedPortUrl(): String = ServerSocket(0).use { "http://localhost:${it.localPort}/" }

/** Runs the main looper until [done] holds, letting the app's requests to the stand-in come back. */
fun settle(timeoutMs: Long = 5000, done: () -> Boolean = { false }) {
    val end = System.currentTimeMillis() + timeoutMs
    do {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(20)
    } while (System.currentTimeMillis() < end)
}

/** The texts of the text views under [view] that are shown on the screen, in layout order. */
fun shownTexts(view: View): List<String> = when {
    !view.isShown || !view.getGlobalVisibleRect(Rect()) -> emptyList()
    view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
    view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
    else -> emptyList()
}
