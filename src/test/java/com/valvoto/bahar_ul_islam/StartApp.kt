package com.valvoto.bahar_ul_islam

import android.content.Intent
import org.robolectric.RuntimeEnvironment
import com.valvoto.bahar_ul_islam.activities.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/**
 * The app's start, as Android would run it with Robolectric as the host: the launcher activity of the
 * manifest, its splash delay, the MainActivity it starts, the first requests. Prints what the Home tab
 * shows. A launcher, not a test (left out of the normal test run): `mvn -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class StartApp {
    @Test
    fun start() {
        val server = startBackend()
        installProviders()
        val context = RuntimeEnvironment.getApplication()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName)
        val info = context.packageManager.queryIntentActivities(launcher, 0).first().activityInfo
        val splashClass = Class.forName(info.name).asSubclass(android.app.Activity::class.java)
        val splash = Robolectric.buildActivity(splashClass, launcher.setClassName(context, info.name)).setup().get()
        ShadowLooper.idleMainLooper(2500, java.util.concurrent.TimeUnit.MILLISECONDS)
        val next = shadowOf(splash).nextStartedActivity
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        settle(3000)
        println("== ${main.javaClass.simpleName} (backend stand-in at ${server.baseUrl})")
        shownTexts(main.window.decorView).forEach { println(it) }
        server.stop()
    }
}
