/*
 * Runs a login request through DataManager and reports the outcome on isUserLoggedIn as a pair of
 * the response body and a success flag. Only a present body whose code is 200 counts as success.
 * That path first stores appuid, token and the Gson-serialized data in preferences, then publishes
 * true. A network failure publishes a null body with false, and any other response publishes its
 * body with false so an observer can still read what the server sent.
 */
package com.valvoto.bahar_ul_islam.activities.viewmodels

import android.content.Context
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.valvoto.bahar_ul_islam.data.DataManager
import com.valvoto.bahar_ul_islam.models.LoginResponseModel
import com.valvoto.bahar_ul_islam.utils.saveLoginUserDataToPref
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginViewModel : ViewModel() {


    /**
     * First is the response body, null after a network failure; second is whether the login
     * succeeded.
     */
    val isUserLoggedIn = MutableLiveData<Pair<LoginResponseModel?, Boolean>>()

    fun getUserLoggedIn(context: Context, loginKey: String, password: String, keyType: String) {
        DataManager.getInstance().doLogin(loginKey, password, keyType, object : Callback<LoginResponseModel> {
            override fun onFailure(call: Call<LoginResponseModel>, t: Throwable) {
                Log.e("BAHAR_UL_ISLAM", t.toString())
                listener(null, false)
            }

            override fun onResponse(call: Call<LoginResponseModel>, response: Response<LoginResponseModel>) {
                if (response.body() != null && response.body()?.code == 200) {
                    val appUID = response.body()?.data?.appuid
                    val token = response.body()?.data?.token

                    val gson = Gson()
                    saveLoginUserDataToPref(context, appUID, token, gson.toJson(response.body()?.data))

                    listener(response.body(), true)
                } else {
                    listener(response.body(), false)
                }
            }

        })
    }


    //region Callback
    private val listener = { loginResponse: LoginResponseModel?, status: Boolean ->
        isUserLoggedIn.value = Pair(loginResponse, status)
    }
    //endregion
}
