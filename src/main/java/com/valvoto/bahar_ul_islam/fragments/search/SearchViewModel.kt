/*
 * Runs an audio search through DataManager and publishes the outcome as LiveData for the fragment
 * to observe. searchResultItems carries the response body paired with a success flag, and text
 * carries a status message. A result counts as success only when a body exists and its code field
 * equals 200.
 */
package com.valvoto.bahar_ul_islam.fragments.search

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.valvoto.bahar_ul_islam.data.DataManager
import com.valvoto.bahar_ul_islam.models.AudioGenericResponseModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SearchViewModel : ViewModel() {

    /**
     * Placeholder shown before any search completes.
     */
    private val _text = MutableLiveData<String>().apply {
        value = "Search results will appear here"
    }
    val text: LiveData<String> = _text
    val searchResultItems = MutableLiveData<Pair<AudioGenericResponseModel?, Boolean>>()

    private val listener: (AudioGenericResponseModel?, Boolean) -> Unit =
        { data, isSuccess -> searchResultItems.value = Pair(data, isSuccess) }


    fun doSearchItems(searchKey: String) {
        DataManager.getInstance()
            .doSearchItem(searchKey, object : Callback<AudioGenericResponseModel> {
                override fun onFailure(call: Call<AudioGenericResponseModel>, t: Throwable) {
                    Log.e("BAHAR_UL_ISLAM", t.toString())
                    // On failure the status text keeps its previous value.
                    listener.invoke(null, false)
                }

                override fun onResponse(
                    call: Call<AudioGenericResponseModel>,
                    response: Response<AudioGenericResponseModel>
                ) {
                    // A null body compares as false, so an empty error response gives (null,
                    // false) and "No Data Available".
                    when (response.body()?.code == 200) {
                        true -> {
                            listener.invoke(response.body(), true)
                            // Clearing the text on success removes the placeholder above the
                            // results.
                            _text.value = ""
                        }
                        else -> {
                            listener.invoke(response.body(), false)
                            _text.value = "No Data Available"
                        }
                    }
                }
            })
    }


}
