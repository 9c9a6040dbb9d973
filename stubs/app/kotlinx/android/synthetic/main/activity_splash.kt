// Stand-in for the kotlin-android-extensions synthetic accessors of activity_splash (the compiler
// plugin cannot run under Maven): one property per view SplashActivity uses, found by id.
package kotlinx.android.synthetic.main.activity_splash

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import com.valvoto.bahar_ul_islam.R

/**
 * Uncached, unlike the plugin's.
 */
val Activity.tvVersion: TextView get() = findViewById(R.id.tvVersion)
val Activity.bottomImageView: ImageView get() = findViewById(R.id.bottomImageView)
