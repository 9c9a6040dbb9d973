/*
 * Sets up process-wide services once, when the app process starts: Firebase with crash reporting,
 * a push topic subscription, mobile ads, a default font through ViewPump, and a shared image
 * loader with memory and disk caching. The system calls attachBaseContext before onCreate, so
 * secondary dex files are loaded before any of this setup runs. Other code reads the configured
 * loader through imageLoader, which exists only after onCreate has finished.
 */
package com.valvoto.bahar_ul_islam

import android.content.Context
import android.util.Log

import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication

import com.google.android.gms.ads.MobileAds
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer
import com.nostra13.universalimageloader.utils.L

import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump

class BaharUlIslam : MultiDexApplication() {

    /**
     * Holds the ImageLoader singleton, set up in onCreate; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var imageLoader: ImageLoader

    override fun onCreate() {
        super.onCreate()

        FirebaseApp.initializeApp(applicationContext)
        FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled = true

        // The subscription result is only logged; a failed subscription is not retried here.
        FirebaseMessaging.getInstance().subscribeToTopic("notification")
            .addOnCompleteListener {
                if (!it.isSuccessful)
                    Log.d("RESPONSE", "Failed")
                else
                    Log.d("RESPONSE", "Success")
            }

        MobileAds.initialize(this) {}

        // The default font applies only in activities that wrap their base context with
        // ViewPumpContextWrapper, and only to views with no fontPath attribute of their own.
        ViewPump.init(ViewPump.builder()
            .addInterceptor(CalligraphyInterceptor(CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/aspira-regular.otf")
                .setFontAttrId(R.attr.fontPath)
                .build()))
            .build()
        )
        val options = DisplayImageOptions.Builder()
            .resetViewBeforeLoading(true)
            .cacheOnDisk(true)
            .cacheInMemory(true)
            .displayer(FadeInBitmapDisplayer(300))
            .build()

        val configuration = ImageLoaderConfiguration.Builder(applicationContext)
            .defaultDisplayImageOptions(options)
            .memoryCache(WeakMemoryCache())
            .diskCacheSize(100 * 1024 * 1024)
            .build()

        imageLoader = ImageLoader.getInstance()
        imageLoader.init(configuration)

        L.disableLogging()
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }
}
