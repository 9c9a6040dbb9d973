/*
 * Loads the home feed once, when the view model is created, and publishes the outcome as a pair of
 * body and success flag. The request goes through DataManager. Retrofit's callback reports each
 * outcome through listener, which sets the LiveData value that HomeFragment observes. A body whose
 * code is 200 counts as success. A body with any other code is a failure that carries a message,
 * and a missing body or a failed call yields null.
 */
package com.valvoto.bahar_ul_islam.fragments.home

import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.valvoto.bahar_ul_islam.data.DataManager
import com.valvoto.bahar_ul_islam.models.HomeFeedDataModel

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HomeViewModel : ViewModel() {

    var listOfHomeFeed = MutableLiveData<Pair<HomeFeedDataModel?, Boolean>>()
    /**
     * The same LiveData object as listOfHomeFeed, under a second name.
     */
    val homeFeedData: MutableLiveData<Pair<HomeFeedDataModel?, Boolean>> = listOfHomeFeed

    val listener: (HomeFeedDataModel?, Boolean) -> Unit = { s: HomeFeedDataModel?, b: Boolean -> listOfHomeFeed.value = Pair(s, b) }

    init {
        getDataFromServer()
    }

    private fun getDataFromServer() {
        DataManager.getInstance().getHomeFeed(object : Callback<HomeFeedDataModel?> {
            override fun onResponse(call: Call<HomeFeedDataModel?>, response: Response<HomeFeedDataModel?>) {
                // A null body also fails this test and falls to the else branch.
                if (response.body()?.code == 200) {
                    listener(response.body(), true)
                } else {
                    response.body()?.let {
                        listener(response.body(), false)
                    }
                    // An HTTP error answer has no body and is shown like a failed request.
                    if (response.body() == null) listener(null, false)
                }
            }
            override fun onFailure(call: Call<HomeFeedDataModel?>, t: Throwable) {
                Log.e("BAHAR_UL_ISLAM", "$t")
                listener(null, false)
            }
        })
    }
}
