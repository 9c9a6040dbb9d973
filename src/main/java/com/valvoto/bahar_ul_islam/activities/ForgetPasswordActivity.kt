/*
 * Runs a password reset by phone number. A country list is fetched at startup and the user picks a
 * country, enters a number, and a forgotPassword request is sent. On success an OTPBottomFragment
 * opens, wired to this activity's TextWatcher. Once four characters are typed there, verifyOTP is
 * called with the number stored in completePhone. A successful check opens ChangePasswordActivity
 * with the returned appuid and token and closes this screen. The loader overlay is shown before
 * the reset and OTP requests and hidden in each of their callbacks.
 */
package com.valvoto.bahar_ul_islam.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.valvoto.bahar_ul_islam.R
import com.valvoto.bahar_ul_islam.data.DataManager
import com.valvoto.bahar_ul_islam.fragments.OTPBottomFragment
import com.valvoto.bahar_ul_islam.models.Countries
import com.valvoto.bahar_ul_islam.models.ForgetPasswordModel
import com.valvoto.bahar_ul_islam.models.OTPResponseModel
import com.valvoto.bahar_ul_islam.models.PhoneCountryModel
import com.valvoto.bahar_ul_islam.utils.PhoneCountryCallback
import com.valvoto.bahar_ul_islam.utils.getFlagByCode
import com.valvoto.bahar_ul_islam.utils.hideSoftKeyboard
import com.valvoto.bahar_ul_islam.utils.isOnline
import com.valvoto.bahar_ul_islam.utils.showCountryDialog

import io.github.inflationx.viewpump.ViewPumpContextWrapper

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ForgetPasswordActivity : AppCompatActivity() {

    private lateinit var ivBackButton : ImageView
    /**
     * Stays null until the countries request succeeds; showDialogForCountry refetches instead of
     * opening the picker while it is null.
     */
    private var listCountries: List<Countries>? = null
    /**
     * Preset by fetchCountries to the entry whose code is "PK" when present and replaced by a
     * picker selection; the reset button stops with a toast while it is null.
     */
    var userCountry: Countries? = null
    lateinit var loader : RelativeLayout
    val dataManager = DataManager.Singleton.getInstance()
    /**
     * Written by the reset button handler and read by the OTP watcher, so verification uses the
     * same number the OTP was requested for.
     */
    var completePhone = ""
    /**
     * Handed to the OTP bottom sheet; only afterTextChanged acts, the other callbacks just log or
     * do nothing.
     */
    private val editorListener = object: TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            // A complete 4-digit OTP triggers verification
            if (s?.length == 4) {
                val btnResetPwd = findViewById<TextView>(R.id.btnResetPwd)
                hideSoftKeyboard(btnResetPwd.windowToken, this@ForgetPasswordActivity)
                loader.visibility = View.VISIBLE
                // The loader shown here is hidden by verifyOTP's callbacks; deleting a digit and
                // typing it again reaches length 4 again and sends another verification.
                verifyOTP(completePhone, s.toString())
            }
            Log.v("Text Watcher", "afterTextChanged:$s?.length")

        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            Log.v("Text Watcher", "beforeTextChanged:"+ count)
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }


    }

    /**
     * Built once with the activity, so every successful reset request reuses this same fragment
     * instance.
     */
    val bottomModal = OTPBottomFragment(editorListener)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forget_password)
        ivBackButton = findViewById(R.id.ivBackButton)
        loader = findViewById(R.id.loader)
        setListeners()
    }

    /**
     * Wraps the base context with ViewPump so its inflation interceptors apply to this activity's
     * views.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    /**
     * Every click handler is attached before fetchCountries starts, so the screen is usable while
     * the list loads.
     */
    private fun setListeners() {
        ivBackButton.setOnClickListener {

            finish()

        }

        findViewById<ImageView>(R.id.ivCountryArrow).setOnClickListener {
            showDialogForCountry()
        }

        findViewById<ImageView>(R.id.ivCountryFlag).setOnClickListener {
            showDialogForCountry()
        }

        findViewById<TextView>(R.id.btnResetPwd).setOnClickListener {
            // Blank input stops here with a toast from validateData; a missing country is checked
            // only after that.
            if (validateData()) {

                if (userCountry == null) {
                    Toast.makeText(this, "Select country", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                // A leading zero is dropped before the country code is prefixed
                completePhone = if ((findViewById<EditText>(R.id.etPhone).text.toString()[0]).toString() == "0") {
                    // Example: with phonecode "44", input "0712345" and input "712345" both give
                    // "44-712345".
                    userCountry!!.phonecode + "-${findViewById<EditText>(R.id.etPhone).text.toString().substring(1)}"
                } else {
                    userCountry!!.phonecode + "-${findViewById<EditText>(R.id.etPhone).text.toString()}"
                }

                val btnResetPwd = findViewById<TextView>(R.id.btnResetPwd)
                hideSoftKeyboard(btnResetPwd.windowToken, this)

                // When offline no request is made; only a toast is shown and completePhone keeps
                // the new value.
                if (isOnline(this)) {
                    loader.visibility = View.VISIBLE

                    dataManager.forgotPassword(completePhone, object : retrofit2.Callback<ForgetPasswordModel> {
                        override fun onResponse(
                            call: Call<ForgetPasswordModel>,
                            response: Response<ForgetPasswordModel>
                        ) {
                            loader.visibility = View.GONE
                            // Only a body code of 200 counts as success; any other code, or a
                            // missing body, falls to the else branch and toasts the message.
                            if (response.body()?.code == 200) {
                                Toast.makeText(this@ForgetPasswordActivity, response.body()?.message, Toast.LENGTH_SHORT).show()


                                // The sheet is not shown again while it is already visible; an
                                // exception from show is logged and the screen stays as it is.
                                if (!bottomModal.isVisible) {
                                    try {
                                        bottomModal.show(supportFragmentManager, "dialog")
                                    } catch (ex: java.lang.Exception) {
                                        Log.d("Error", ex.toString())
                                    }
                                }

                            } else {
                                Toast.makeText(this@ForgetPasswordActivity, response.body()?.message, Toast.LENGTH_SHORT).show()
                            }
                        }

                        // Transport failures hide the loader and toast the throwable's message;
                        // the OTP sheet is not opened.
                        override fun onFailure(call: Call<ForgetPasswordModel>, t: Throwable) {
                            loader.visibility = View.GONE
                            Toast.makeText(this@ForgetPasswordActivity, t.message, Toast.LENGTH_SHORT).show()
                            Log.e("BAHAR_UL_ISLAM", t.toString())
                        }

                    })
                } else {
                    Toast.makeText(this@ForgetPasswordActivity, "Internet not available", Toast.LENGTH_SHORT).show()
                }



            }
        }



        fetchCountries()
    }

    /**
     * Rejects only empty or whitespace-only input; number format and length are not checked.
     */
    fun validateData(): Boolean {
        if (findViewById<EditText>(R.id.etPhone).text.trim().isEmpty()) {
            Toast.makeText(this, "Phone number missing", Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    /**
     * On code 200, appuid and token from the response data are passed as extras, and finish
     * removes this screen so Back does not return to it.
     */
    private fun verifyOTP(mobile: String, otp:String) {
        dataManager.verifyOTP(mobile, otp, object: Callback<OTPResponseModel> {
            override fun onResponse(call: Call<OTPResponseModel>, response: Response<OTPResponseModel>) {
                loader.visibility = View.GONE
                if (response.body()?.code == 200) {
                    val intent = Intent(this@ForgetPasswordActivity, ChangePasswordActivity::class.java)
                    intent.putExtra("appuid", response.body()?.data?.appuid)
                    intent.putExtra("token", response.body()?.data?.token)
                    startActivity(intent)
                    finish()
                } else {
                    Toast.makeText(this@ForgetPasswordActivity, response.body()?.message, Toast.LENGTH_SHORT).show()
                }
            }

            override fun onFailure(call: Call<OTPResponseModel>, t: Throwable) {
                loader.visibility = View.GONE
                Toast.makeText(this@ForgetPasswordActivity, t.message, Toast.LENGTH_SHORT).show()
                Log.e("BAHAR_UL_ISLAM", t.toString())
            }

        })
    }

    /**
     * While the list is missing, a tap only starts a fetch; the user must tap again once it has
     * arrived.
     */
    private fun showDialogForCountry() {
        if (listCountries != null) {
            showCountryDialog(this, listCountries!!, object : PhoneCountryCallback {
                override fun onCountrySelect(selectedCountry: Countries) {
                    userCountry = selectedCountry
                    val flagId = getFlagByCode(this@ForgetPasswordActivity, selectedCountry.code)
                    if (flagId != -1) {
                        findViewById<ImageView>(R.id.ivCountryFlag).setImageResource(flagId)
                    }
                    // Clearing the field keeps a number typed for the previous country from being
                    // joined to the new phonecode.
                    findViewById<EditText>(R.id.etPhone).setText("")
                }

            })
        } else {
            fetchCountries()
        }
    }

    /**
     * Uses the singleton directly rather than the dataManager field. On code 200 it stores the
     * list and presets userCountry.
     */
    private fun fetchCountries() {

        DataManager.Singleton.getInstance().getCountries(object : retrofit2.Callback<PhoneCountryModel> {
            override fun onResponse(
                call: Call<PhoneCountryModel>,
                response: Response<PhoneCountryModel>
            ) {
                if (response.body()?.code == 200) {
                    listCountries = response.body()?.data
                    // Every entry is checked, so if several have code "PK" the last one wins; with
                    // none, userCountry keeps its previous value.
                    for (country in listCountries!!) {
                        if (country.code == "PK") {
                            userCountry = country

                        }
                    }

                }
            }

            // Failures are ignored silently, and so are non-200 codes in onResponse; listCountries
            // stays null and the next picker tap retries.
            override fun onFailure(call: Call<PhoneCountryModel>, t: Throwable) {

            }
        })


    }
}
