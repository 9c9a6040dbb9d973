/*
 * Lets a user set a new password, using an appuid and token passed in the launching intent.
 * Tapping the reset button runs validateData, hides the keyboard and checks connectivity. It then
 * sends the trimmed new password through DataManager.resetPassword with a Retrofit callback. The
 * loader overlay is shown while the request runs and hidden in both callback paths. The screen
 * closes only when the response body reports code 200.
 */
package com.valvoto.bahar_ul_islam.activities

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.textfield.TextInputEditText
import com.valvoto.bahar_ul_islam.R
import com.valvoto.bahar_ul_islam.data.DataManager
import com.valvoto.bahar_ul_islam.models.ResetPasswordResponse
import com.valvoto.bahar_ul_islam.utils.hideSoftKeyboard
import com.valvoto.bahar_ul_islam.utils.isOnline

import io.github.inflationx.viewpump.ViewPumpContextWrapper

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChangePasswordActivity : AppCompatActivity() {

    /**
     * token and appuid are assigned only when the intent carries extras; if the intent has no
     * extras at all, the reset click throws UninitializedPropertyAccessException when it reads
     * them.
     */
    lateinit var token: String
    lateinit var appuid: String
    lateinit var loader: RelativeLayout

    private lateinit var ivBackButton: ImageView

    val dataManager: DataManager = DataManager.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)

        if (intent.extras != null) {
            // A missing extra becomes an empty string and is sent as-is.
            appuid = getIntent().getStringExtra("appuid") ?: ""
            token = getIntent().getStringExtra("token") ?: ""
        }

        ivBackButton = findViewById(R.id.ivBackButton)
        loader = findViewById(R.id.loader)

        setListeners()
    }

    /**
     * Wrapping the context lets the Calligraphy interceptor set up in the Application apply the
     * default font to this screen.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    private fun setListeners() {

        ivBackButton.setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.btnResetPwd)
            .setOnClickListener {
                if (validateData()) {
                    // The keyboard is hidden before the offline check, so it also closes when the
                    // "Internet not available" toast is shown.
                    hideSoftKeyboard(findViewById<TextView>(R.id.btnResetPwd).windowToken, this)
                    if (isOnline(this)) {
                        loader.visibility = View.VISIBLE

                        // The new password is trimmed here, but validateData compares the
                        // untrimmed text. For example, "abc " in both fields passes the check and
                        // sends "abc", while "abc " and "abc" are rejected as not matching.
                        dataManager.resetPassword(
                            appuid,
                            token,
                            findViewById<TextInputEditText>(R.id.newPassField).text!!.trim().toString(),
                            object : Callback<ResetPasswordResponse> {
                                override fun onResponse(
                                    call: Call<ResetPasswordResponse>,
                                    response: Response<ResetPasswordResponse>
                                ) {
                                    loader.visibility = View.GONE

                                    // Success depends on the code field in the parsed body, not on
                                    // the HTTP status. An HTTP 200 whose body carries code 400
                                    // takes the else branch and stays on this screen.
                                    if (response.body() != null && response.body()!!.code == 200) {
                                        Toast.makeText(
                                            this@ChangePasswordActivity,
                                            "Password reset successfully",
                                            Toast.LENGTH_SHORT
                                        )
                                            .show()
                                        finish()
                                    } else {
                                        Toast.makeText(
                                            this@ChangePasswordActivity,
                                            response.body()?.message,
                                            Toast.LENGTH_SHORT
                                        )
                                            .show()
                                        Log.e("BAHAR_UL_ISLAM", response.toString())
                                    }
                                }

                                // This path runs for network or conversion failures. The loader
                                // must be hidden here too, or it would stay over the form.
                                override fun onFailure(
                                    call: Call<ResetPasswordResponse>,
                                    t: Throwable
                                ) {
                                    loader.visibility = View.GONE
                                    Toast.makeText(
                                        this@ChangePasswordActivity,
                                        t.message, Toast.LENGTH_SHORT
                                    ).show()
                                    Log.e("BAHAR_UL_ISLAM", t.toString())
                                }

                            })
                    } else Toast.makeText(
                        this,
                        "Internet not available",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
    }

    /**
     * Runs three checks in order and stops at the first failure, showing its own toast. An empty
     * new-password field reports "New Password missing" even when the confirm field is also empty.
     * Only when both fields are non-blank does the match check run.
     */
    fun validateData(): Boolean {
        if (findViewById<TextInputEditText>(R.id.newPassField).text!!.trim().isEmpty()) {
            Toast.makeText(this, "New Password missing", Toast.LENGTH_SHORT).show()
            return false
        }

        if (findViewById<TextInputEditText>(R.id.confirmNewPassField).text!!.trim().isEmpty()) {
            Toast.makeText(
                this,
                "Confirm New Password missing",
                Toast.LENGTH_SHORT
            ).show()
            return false
        }

        // Compares the raw field text, so leading or trailing spaces count toward a match.
        if (findViewById<TextInputEditText>(R.id.newPassField).text
                .toString() != findViewById<TextInputEditText>(R.id.confirmNewPassField).text.toString()
        ) {
            Toast.makeText(this, "Password doesn't match", Toast.LENGTH_SHORT)
                .show()
            return false
        }

        return true
    }

}
