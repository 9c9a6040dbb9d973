/*
 * Runs the sign-up screen: it validates the form, sends the sign-up through SignUpViewModel, and
 * then verifies a code typed into a bottom sheet. A successful sign-up (the registrationSuccess
 * observer) opens the OTP sheet. The sheet's text watcher sends the code to verifyOTP once it
 * reaches four characters. The isUserLoggedIn observer then either saves the login flag, returns
 * RESULT_OK and finishes, or shows the error on the sheet. completePhone is set when the form is
 * submitted and reused during verification, so a sign-up must come before any verification. The
 * countries list is fetched in onCreate, and the entry coded "PK" is preselected.
 */
package com.valvoto.bahar_ul_islam.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.textfield.TextInputEditText
import com.valvoto.bahar_ul_islam.R
import com.valvoto.bahar_ul_islam.activities.viewmodels.SignUpViewModel
import com.valvoto.bahar_ul_islam.data.DataManager
import com.valvoto.bahar_ul_islam.fragments.OTPBottomFragment
import com.valvoto.bahar_ul_islam.models.Countries
import com.valvoto.bahar_ul_islam.models.PhoneCountryModel
import com.valvoto.bahar_ul_islam.utils.CustomTextInputLayout
import com.valvoto.bahar_ul_islam.utils.PhoneCountryCallback
import com.valvoto.bahar_ul_islam.utils.getFlagByCode
import com.valvoto.bahar_ul_islam.utils.hideSoftKeyboard
import com.valvoto.bahar_ul_islam.utils.isDataValid
import com.valvoto.bahar_ul_islam.utils.isEmailValid
import com.valvoto.bahar_ul_islam.utils.isOnline
import com.valvoto.bahar_ul_islam.utils.showCountryDialog
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import kotlinx.android.synthetic.main.activity_sign_up.*
import kotlin.Pair
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SignUpActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate; editorListener and both observers call it, so nothing may use it
     * before onCreate has run.
     */
    private lateinit var signUpViewModel: SignUpViewModel
    /**
     * The chosen country, set either by fetchCountries to the "PK" entry or by the country dialog;
     * while it is null, submitting only shows "Select country".
     */
    private var userCountry: Countries? = null
    /**
     * Stays null until a countries response with code 200 arrives; showCountryDialog fetches again
     * instead of opening while it is null.
     */
    private var listCountries: List<Countries>? = null
    /**
     * Built on a valid submit as "phonecode-number" and read again by editorListener, so the code
     * is verified against the number that was last submitted.
     */
    private var completePhone: String=""
    /**
     * Handed to the OTP sheet; verification fires each time the text becomes exactly four
     * characters, so deleting the fourth digit and typing another sends a new request.
     */
    val editorListener: TextWatcher?= object : TextWatcher {
        override fun afterTextChanged(p0: Editable?) {
            if (p0?.length==4){
                findViewById<RelativeLayout>(R.id.loader).visibility=View.VISIBLE
                signUpViewModel.verifyOTP(this@SignUpActivity,completePhone,p0.toString())
            }
            Log.v("Text Watcher", "afterTextChanged:" + p0?.length)
        }

        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            Log.v("Text Watcher", "beforeTextChanged:" + p2)

        }

        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        }

    }
    /**
     * Created once per activity instance and reused for every attempt, which is why the observer
     * checks isVisible before showing it.
     */
    val bottomModal = OTPBottomFragment(editorListener)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up)
        signUpViewModel =
            ViewModelProvider(this@SignUpActivity).get(SignUpViewModel::class.java)

        // The pair holds a message in first, shown as a toast when it is not empty, and in second
        // whether the OTP sheet should open; the loader is hidden either way.
        signUpViewModel.registrationSuccess.observe(this@SignUpActivity, Observer {
            findViewById<RelativeLayout>(R.id.loader).visibility = View.GONE
            if (it.first != "") {
                Toast.makeText(this@SignUpActivity, it.first, Toast.LENGTH_SHORT).show()
            }
            if (it.second) {
                if (!bottomModal.isVisible){
                    // Any exception from showing the sheet is logged and reported with a toast
                    // instead of ending the activity.
                    try {
                        bottomModal.show(supportFragmentManager, "dialog")
                    } catch (exception: Exception) {
                        Log.d("Error", exception.toString())
                        Toast.makeText(
                            this@SignUpActivity,
                            "Something went wrong, try again.",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
        })

        // first is the message and second is the success flag; the success toast needs both a true
        // flag and a non-empty message.
        signUpViewModel.isUserLoggedIn.observe(this@SignUpActivity, Observer {
            if (it.second && it.first != "") {
                Toast.makeText(
                    this@SignUpActivity,
                    "Registration successful",
                    Toast.LENGTH_SHORT
                ).show()
            }
            findViewById<RelativeLayout>(R.id.loader).visibility = View.GONE
            if (it.second) {
                bottomModal.dismiss()
                // Uses the same preferences file and key that SplashActivity reads on start, so
                // later launches see the user as logged in.
                val sharedPref = this.getSharedPreferences(
                    "BAHAR-UL-ISLAM",
                    Context.MODE_PRIVATE
                )
                sharedPref?.edit()?.apply {
                    putBoolean("IS_LOGIN_CHECK", true)
                    apply()
                }
                // The same flag goes back to whichever activity started this screen for a result.
                val intent = Intent().apply {
                    putExtra("IS_LOGIN_CHECK", true)
                }
                setResult(RESULT_OK, intent)
                finish()
            } else {
                // On failure the sheet stays open with the message as its input error, so the user
                // can retype the code.
                bottomModal.editText?.error = it.first
                hideSoftKeyboard(bottomModal.view?.windowToken, this@SignUpActivity)
            }
        })
        ivCountryArrow.setOnClickListener {
            showCountryDialog()
        }
        ivCountryFlag.setOnClickListener {
            showCountryDialog()
        }
        // The checks run in order: isDataValid on the four field/layout pairs, then connectivity,
        // then country, then each field in turn; the first failure shows a toast and nothing is
        // sent.
        button.setOnClickListener {
            hideSoftKeyboard(button.windowToken, this@SignUpActivity)
            val listToSend: ArrayList<Pair<TextInputEditText, CustomTextInputLayout>> = arrayListOf()
            listToSend.add(etFirstName to textInputLayout)
            listToSend.add(etLastName to textInputLayout2)
            listToSend.add(etEmail to textInputLayout3)
            listToSend.add(etPassword to textInputLayout4)
            if (isDataValid(listToSend)) {
                if (isOnline(this@SignUpActivity)) {
                    if (userCountry != null) {

                        // Lengths are counted after trimming, so "  Al " counts as 2 and is
                        // rejected.
                        if (etFirstName.text.toString().trim().length < 3) {
                            Toast.makeText(
                                this@SignUpActivity,
                                "Invalid first name",
                                Toast.LENGTH_SHORT
                            ).show()
                        } else if (etLastName.text.toString().trim().length < 3) {
                            Toast.makeText(
                                this@SignUpActivity,
                                "Invalid second name",
                                Toast.LENGTH_SHORT
                            ).show()
                        } else if (!isEmailValid(etEmail.text.toString().trim())) {
                            Toast.makeText(
                                this@SignUpActivity,
                                "Invalid email",
                                Toast.LENGTH_SHORT
                            ).show()
                        } else if (etPassword.text.toString().trim().length < 8) {
                            Toast.makeText(
                                this@SignUpActivity,
                                "Password can not be less than 8 characters",
                                Toast.LENGTH_SHORT
                            ).show()
                        } else if (etPhone.text.toString().trim().isEmpty()) {
                            Toast.makeText(
                                this@SignUpActivity,
                                "Please enter phone number",
                                Toast.LENGTH_SHORT
                            ).show()
                        } else if (etPhone.text.toString().trim().length < 10) {
                            // A trimmed phone of at least 10 characters passes; "0300123456" has
                            // 10 characters and is accepted.
                            Toast.makeText(
                                this@SignUpActivity,
                                "Invalid phone number",
                                Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            // a leading zero is dropped before the country code is prefixed
                            completePhone =
                                if (etPhone.text.toString()[0].toString() == "0") {
                                    "${userCountry!!.phonecode}-${etPhone.text.toString().substring(1)}"
                                } else {
                                    "${userCountry!!.phonecode}-${etPhone.text.toString()}"
                                }
                            // For example, with phonecode 92 and input "03001234567",
                            // completePhone becomes "92-3001234567"; the loader stays visible
                            // until one of the observers hides it.
                            findViewById<RelativeLayout>(R.id.loader).visibility = View.VISIBLE
                            // The trimmed values that were validated are sent, as login trims
                            // what it sends too.
                            signUpViewModel.doSignUp(
                                etFirstName.text.toString().trim(),
                                etLastName.text.toString().trim(),
                                completePhone,
                                etEmail.text.toString().trim(),
                                etPassword.text.toString().trim(),
                                userCountry!!.country_id
                            )
                        }
                    } else {
                        Toast.makeText(this@SignUpActivity, "Select country", Toast.LENGTH_SHORT)
                            .show()
                    }
                } else {
                    Toast.makeText(this@SignUpActivity, "Internet not available", Toast.LENGTH_SHORT)
                        .show()
                }
            }
        }
        fetchCountries()
    }

    /**
     * When the list has not loaded yet, this only starts another fetch, and the user has to tap
     * again after it arrives.
     */
    private fun showCountryDialog() {
        if (listCountries != null) {
            showCountryDialog(this,
                listCountries!!,
                object : PhoneCountryCallback {
                    // The phone field is cleared because the number was typed for the previous
                    // country; the old flag stays when getFlagByCode returns -1.
                    override fun onCountrySelect(selectedCountry: Countries) {
                        userCountry = selectedCountry
                        val flagId = getFlagByCode(this@SignUpActivity, selectedCountry.code)
                        if (flagId != -1) {
                            findViewById<ImageView>(R.id.ivCountryFlag).setImageResource(flagId)
                        }
                        etPhone.setText("")
                    }
                })
        } else {
            fetchCountries()
        }
    }

    /**
     * On failure this only logs, leaving the list null. On code 200 it stores the list and selects
     * the entry coded "PK"; if several entries match, the last one wins, and if none does,
     * userCountry keeps its earlier value.
     */
    private fun fetchCountries() {
        DataManager.getInstance()
            .getCountries(object : Callback<PhoneCountryModel> {
                override fun onFailure(call: Call<PhoneCountryModel>, t: Throwable) {
                    Log.d("RESPONSE", t.toString())
                }

                override fun onResponse(
                    call: Call<PhoneCountryModel>,
                    response: Response<PhoneCountryModel>
                ) {
                    if (response.body() != null) {
                        if (response.body()!!.code == 200) {
                            listCountries = response.body()!!.data
                            for (item in listCountries!!) {
                                if (item.code == "PK") {
                                    userCountry = item
                                }
                            }
                        }
                    }

                }
            })
    }

    /**
     * Wraps the base context with ViewPump so its inflation interceptors apply to this activity's
     * views.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }




}
