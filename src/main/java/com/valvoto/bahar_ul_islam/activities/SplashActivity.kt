/*
 * Shows a full-screen splash whose bottom image slides up and then out downwards. During this it
 * restores a saved login session into DataManager when the login flag is set. After 2500 ms it
 * opens MainActivity and finishes. onDestroy removes the pending callback so that leaving early
 * does not open the main screen.
 */
package com.valvoto.bahar_ul_islam.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.valvoto.bahar_ul_islam.R
import com.valvoto.bahar_ul_islam.data.DataManager
import com.valvoto.bahar_ul_islam.models.LoginUserData
import kotlinx.android.synthetic.main.activity_splash.*

class SplashActivity : AppCompatActivity() {
    private var slideUp: Animation? = null
    private var slideDown: Animation? = null
    // The no-argument Handler binds to the looper of the thread that creates the activity, so the
    // delayed runnable runs on the main thread.
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView, which is why this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE) //will hide the title
        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        ) //for full screen
        setContentView(R.layout.activity_splash)

        tvVersion.text = String.format("Version: %s", "1.0")
        slideUp = AnimationUtils.loadAnimation(this@SplashActivity, R.anim.slide_up_anima)
        slideDown = AnimationUtils.loadAnimation(this@SplashActivity, R.anim.slide_out_down)
        bottomImageView.visibility = View.VISIBLE
        bottomImageView.startAnimation(slideUp)

        // The listener is attached during onCreate, before the first frame runs the animation, so
        // the end callback still chains slideDown.
        slideUp?.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
            }

            override fun onAnimationEnd(animation: Animation) {
                bottomImageView.startAnimation(slideDown)
            }

            override fun onAnimationRepeat(animation: Animation) {
            }
        })
        getSessionFromPrefs()
        // The delay is fixed and does not wait for either animation to finish.
        handler.postDelayed(object : Runnable {
            override fun run() {
                startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                finish()
            }

        }, 2500)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Leaving the splash early must not open the main screen afterwards.
        handler.removeCallbacksAndMessages(null)
    }

    // The flag and USER_DATA_KEY are read from the preferences file that SignUpActivity writes to;
    // a missing JSON string falls back to "" before Gson parses it into LoginUserData.
    private fun getSessionFromPrefs() {
        //Session Check; if user is already signIn
        val sharedPref = this.getSharedPreferences(
            "BAHAR-UL-ISLAM",
            Context.MODE_PRIVATE
        )
        if (sharedPref.getBoolean("IS_LOGIN_CHECK", false)) {
            val gson = Gson()
            val userData = gson.fromJson(
                sharedPref.getString("USER_DATA_KEY", ""),
                LoginUserData::class.java
            )
            DataManager.getInstance().setUserDataInSession(userData)

        }
    }
}
