/*
 * Lets a signed-in user set a new password. Tapping the reset button hides the keyboard and runs
 * validateData, which shows a toast for the first problem it finds. When the input is valid and
 * the device is online, DataManager.resetPassword is called with the session's appuid and token
 * plus the trimmed new password. The Retrofit callback closes the screen after a body code of 200;
 * otherwise it shows the message and logs the details. The back button closes the screen without
 * any request.
 */
package com.valvoto.bahar_ul_islam.activities

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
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

class ResetPasswordActivity : AppCompatActivity() {

    /**
     * One shared instance supplies both the session data and the network call.
     */
    private val dataManager = DataManager.getInstance()
    private lateinit var ivBackButton: ImageView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset_password)


        // Must be assigned before setListeners, because reading the lateinit field earlier throws
        // UninitializedPropertyAccessException.
        ivBackButton = findViewById(R.id.ivBackButton)
        setListeners()
    }

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase!!))
    }

    private fun setListeners() {
        ivBackButton.setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.btnResetPwd).setOnClickListener {
            hideSoftKeyboard(findViewById<TextView>(R.id.btnResetPwd).windowToken, this)
            if (validateData()) {
                if (isOnline(this)) {

                    // Missing session values fall back to empty strings rather than stopping the
                    // request.
                    dataManager.resetPassword(dataManager.getUserDataFromSession()?.appuid ?: "",
                        dataManager.getUserDataFromSession()?.token ?: "",
                        findViewById<TextInputEditText>(R.id.newPassField).text!!.trim().toString(),
                        object : Callback<ResetPasswordResponse> {
                            override fun onResponse(
                                call: Call<ResetPasswordResponse>, response: Response<ResetPasswordResponse>
                            ) {
                                // Success depends on the code inside the parsed body, not on the
                                // HTTP status: an HTTP 200 whose body code is 401 takes the else
                                // branch.
                                if (response.body() != null && response.body()?.code == 200) {
                                    Toast.makeText(
                                        this@ResetPasswordActivity, "Password reset successfully", Toast.LENGTH_SHORT
                                    ).show()
                                    finish()
                                } else {
                                        // The whole Response is logged under the BAHAR_UL_ISLAM
                                        // tag, and the screen stays open so the user can try
                                        // again.
                                        Toast.makeText(
                                        this@ResetPasswordActivity,
                                        response.body()?.message,
                                        Toast.LENGTH_SHORT
                                    ).show()
                                    Log.e("BAHAR_UL_ISLAM", response.toString())
                                }
                            }

                            // Reached on network or conversion failures; the throwable's message
                            // is shown and the screen stays open.
                            override fun onFailure(call: Call<ResetPasswordResponse>, t: Throwable) {
                                Toast.makeText(this@ResetPasswordActivity, t.message, Toast.LENGTH_SHORT).show()
                                Log.e("BAHAR_UL_ISLAM", t.toString())
                            }
                        })
                } else {
                    Toast.makeText(
                        this@ResetPasswordActivity, "Internet not available", Toast.LENGTH_SHORT
                    ).show()
                }

            }
        }
    }

    /**
     * Checks run in order and stop at the first failure, each showing one toast. Example: new
     * "abcdefgh" with confirm "abcdefg" fails the confirm length check before the match is ever
     * compared.
     */
    fun validateData(): Boolean {
        if (findViewById<TextInputEditText>(R.id.newPassField).text!!.trim().isEmpty()) {
            Toast.makeText(this, "New Password missing", Toast.LENGTH_SHORT).show()
            return false
        } else if (findViewById<TextInputEditText>(R.id.newPassField).text.toString().trim().length < 8) {
            Toast.makeText(this, "Password can not be less than 8 characters", Toast.LENGTH_SHORT).show()
            return false
        } else if (findViewById<TextInputEditText>(R.id.confirmNewPassField).text!!.trim().isEmpty()) {
            Toast.makeText(this, "Confirm New Password missing", Toast.LENGTH_SHORT).show()
            return false
        } else if (findViewById<TextInputEditText>(R.id.confirmNewPassField)
                .text.toString().trim().length < 8
        ) {
            Toast.makeText(this, "Password can not be less than 8 characters", Toast.LENGTH_SHORT).show()
            return false
        } else if (findViewById<TextInputEditText>(R.id.newPassField).text.toString() != findViewById<TextInputEditText>(
                R.id.confirmNewPassField
            ).text.toString()
        ) {
            Toast.makeText(this, "Password doesn't match", Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }
}
