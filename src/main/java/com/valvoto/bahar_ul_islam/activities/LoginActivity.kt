/*
 * Collects an email-or-phone identifier and a password, checks them, and asks LoginViewModel to
 * log in only when the device is online. The outcome comes back through the view model's
 * isUserLoggedIn LiveData as a pair of response and success flag. On success the response data is
 * put into the DataManager session, serialized to JSON and returned to the caller with RESULT_OK
 * before the screen finishes. On failure the server message, or a fallback text, is shown as a
 * toast. Results that come back for request code 101 are passed on as this activity's own result.
 */
package com.valvoto.bahar_ul_islam.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import com.valvoto.bahar_ul_islam.R
import com.valvoto.bahar_ul_islam.activities.viewmodels.LoginViewModel
import com.valvoto.bahar_ul_islam.data.DataManager
import com.valvoto.bahar_ul_islam.utils.CustomTextInputLayout
import com.valvoto.bahar_ul_islam.utils.isDataValid
import com.valvoto.bahar_ul_islam.utils.isOnline

import io.github.inflationx.viewpump.ViewPumpContextWrapper

class LoginActivity : AppCompatActivity() {

    private lateinit var loginViewModel: LoginViewModel
    /**
     * Set from the login response before the result intent is built; the USER_DATA_KEY extra is
     * added only when this is non-empty.
     */
    private var userDataStr: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        loginViewModel = ViewModelProvider(this).get(LoginViewModel::class.java)
        findViewById<TextView>(R.id.tvNext).setOnClickListener {
            // Each input is paired with its layout and the list goes to isDataValid; the length
            // and connectivity checks run only when that returns true.
            val arrayListOfFields = arrayListOf<Pair<TextInputEditText, CustomTextInputLayout>>()
            arrayListOfFields.add(
                Pair(
                    findViewById(R.id.emailPhoneField), findViewById(R.id.emailInputLayout)
                )
            )
            arrayListOfFields.add(
                Pair(
                    findViewById(R.id.passwordField), findViewById(R.id.passwordInputLayout)
                )
            )

            if (isDataValid(arrayListOfFields)) {
                // Length counts the trimmed text, so a password of seven characters padded with
                // spaces is still rejected.
                if (findViewById<TextInputEditText>(R.id.passwordField).text.toString().trim().length < 8) {
                    Toast.makeText(
                        this, "Password can not be less than 8 characters", Toast.LENGTH_SHORT
                    ).show()
                } else {
                    if (isOnline(this)) {
                        loginUser()
                    } else {
                        Toast.makeText(this, "Internet not available", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
        findViewById<TextView>(R.id.tvForgotPassword).setOnClickListener {
            Intent(this, ForgetPasswordActivity::class.java).let {
                startActivity(it)
            }
        }

        // The pair's first value is the response, which may be null; the second value tells
        // whether the login succeeded.
        loginViewModel.isUserLoggedIn.observe(this, Observer {

            if (it.second) {
                Toast.makeText(this, "Login successful", Toast.LENGTH_SHORT).show()
                // Gson writes a null data object as the text "null", so in that case the string is
                // still non-empty.
                userDataStr = Gson().toJson(it.first?.data)
                it.first?.data?.let { loginData ->
                    DataManager.getInstance().setUserDataInSession(loginData)

                }
                val sharedPref =
                    this@LoginActivity.getSharedPreferences("BAHAR-UL-ISLAM", Context.MODE_PRIVATE)
                with(sharedPref.edit()) {
                    apply()
                }

                val dataIntent = Intent()
                // The result always carries IS_LOGIN_CHECK as true, and carries the serialized
                // user data only when it was produced.
                dataIntent.putExtra("IS_LOGIN_CHECK", true)
                if (userDataStr != "") {
                    dataIntent.putExtra("USER_DATA_KEY", userDataStr)

                }
                setResult(Activity.RESULT_OK, dataIntent)
                finish()
            } else {
                if (it.first != null) {
                    Toast.makeText(this, "${it.first?.message}", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this, "No response from server", Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    override fun attachBaseContext(newBase: Context?) {
        // The non-null assertion throws if the system passes a null base context.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase!!))
    }

    private fun loginUser() {
        val uniqueId = findViewById<TextInputEditText>(R.id.emailPhoneField).text?.trim()
        val password = findViewById<TextInputEditText>(R.id.passwordField).text?.trim()
        // Identifiers starting with a digit, '+' or '(' are treated as phone numbers
        val uniqueIdType = uniqueId?.let {
            if (it.isEmpty()) {
                ""
            } else if (it[0].isDigit() || it[0] == '+' || it[0] == '(') {
                "mobile"
            } else {
                "email"
            }
        } ?: ""
        // String templates turn a null identifier or password into the text "null" instead of
        // passing null.
        loginViewModel.getUserLoggedIn(this@LoginActivity, "$uniqueId", "$password", uniqueIdType)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK for request code 101 is handled; just the IS_LOGIN_CHECK flag is copied,
        // defaulting to false, and this activity is not finished here.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                101 -> {
                    if (data != null) {
                        val dataIntent = Intent()
                        dataIntent.putExtra(
                            "IS_LOGIN_CHECK",
                            data.getBooleanExtra("IS_LOGIN_CHECK", false)
                        )
                        setResult(Activity.RESULT_OK, dataIntent)
                    }
                }
            }
        }
    }
}
