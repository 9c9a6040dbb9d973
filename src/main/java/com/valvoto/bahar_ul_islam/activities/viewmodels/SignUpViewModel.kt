/*
 * Drives registration and OTP verification through DataManager, and each one publishes a message
 * and success flag to its own LiveData: doSignUp to registrationSuccess, verifyOTP to
 * isUserLoggedIn. Both LiveData start with a false status set in init, so an observer attached
 * before any request sees no success. A request succeeds only when the body is present and its
 * code is 200. A verified OTP also saves appuid, token and the Gson-serialized data to
 * preferences. It then hands the data object to DataManager's session before publishing true.
 */
package com.valvoto.bahar_ul_islam.activities.viewmodels

import android.content.Context
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.valvoto.bahar_ul_islam.data.DataManager
import com.valvoto.bahar_ul_islam.models.OTPResponseModel
import com.valvoto.bahar_ul_islam.models.RegisterResponseModel
import com.valvoto.bahar_ul_islam.utils.saveLoginUserDataToPref
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SignUpViewModel : ViewModel() {

    /**
     * Carries the outcome of verifyOTP: the server message or a fixed error text, plus the success
     * flag.
     */
    val isUserLoggedIn = MutableLiveData<Pair<String?, Boolean>>()
    val registrationSuccess = MutableLiveData<Pair<String?, Boolean>>()
    private val otpListener = { message: String?, status: Boolean ->
        isUserLoggedIn.value = Pair(message, status)
    }
    private val signUpListener = { message: String?, status: Boolean ->
        registrationSuccess.value = Pair(message, status)
    }

    /**
     * Seeds both LiveData so observers get a defined non-success value before any callback
     * arrives.
     */
    init {
        isUserLoggedIn.value = Pair("", false)
        registrationSuccess.value = Pair("", false)
    }

    fun doSignUp(fName: String?, lName: String?, mobile: String?, email:String?, password: String?, countryId: String?) {
        DataManager.getInstance().doSignUp(fName, lName, mobile,email, password, countryId, object : Callback<RegisterResponseModel> {
            override fun onFailure(call: Call<RegisterResponseModel>, t: Throwable) {
                Log.e("BAHAR_UL_ISLAM", t.toString())
                // A network failure reports the exception's own message, which may be null.
                signUpListener(t.message, false)
            }

            override fun onResponse(call: Call<RegisterResponseModel>, response: Response<RegisterResponseModel>) {
                if (response.body() != null && response.body()?.code == 200) {
                    signUpListener(response.body()?.message, true)
                } else {
                    signUpListener(response.body()?.message, false)

                }
            }

        })
    }

    fun getCountries() {
    }

    fun verifyOTP(context: Context, mobile: String, otp: String) {
        DataManager.getInstance().verifyOTP(mobile, otp, object : Callback<OTPResponseModel> {
            override fun onFailure(call: Call<OTPResponseModel>, t: Throwable) {
                Log.e("BAHAR_UL_ISLAM", t.toString())
                // Unlike doSignUp, a network failure here reports a fixed text rather than the
                // exception message.
                otpListener("Error Occurred", false)
            }

            override fun onResponse(call: Call<OTPResponseModel>, response: Response<OTPResponseModel>) {
                if (response.body() != null && response.body()?.code == 200) {
                    val appUID = response.body()?.data?.appuid
                    val token = response.body()?.data?.token


                    val gson = Gson()
                    saveLoginUserDataToPref(context, appUID, token, gson.toJson(response.body()?.data))

                    // The session copy is set only when data is non-null, yet a 200 response
                    // without data still publishes success.
                    response.body()?.data?.let {
                        DataManager.getInstance().setUserDataInSession(it)
                    }
                    val session = context.getSharedPreferences("BAHAR-UL-ISLAM", Context.MODE_PRIVATE)
                    session.edit().apply()
                    otpListener(response.body()?.message, true)
                } else {
                    otpListener(response.body()?.message, false)
                }
            }

        })
    }
}
