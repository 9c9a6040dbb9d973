/*
 * Requests the signed-in user's playlists through DataManager, using the session's appuid and
 * token. The outcome is posted on playlistItems as a pair of response model and success flag. The
 * first fetch starts in init, as soon as the ViewModel is created.
 */
package com.valvoto.bahar_ul_islam.fragments.playlist

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.valvoto.bahar_ul_islam.data.DataManager
import com.valvoto.bahar_ul_islam.models.PlaylistGenericResponseModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PlaylistViewModel : ViewModel() {

    private var dataManager = DataManager.getInstance()

    val playlistItems = MutableLiveData<Pair<PlaylistGenericResponseModel?, Boolean>>()

    private val listener: (PlaylistGenericResponseModel?, Boolean) -> Unit = { data, status ->
        playlistItems.value = Pair(data, status)
    }

    init {
        getAllPlaylist()
    }

    fun getAllPlaylist() {
        // With no session user, both appuid and token fall back to empty strings and the request
        // is still sent.
        dataManager.getAllPlaylists(
            dataManager.getUserDataFromSession()?.appuid ?: "",
            dataManager.getUserDataFromSession()?.token ?: "",
            object : Callback<PlaylistGenericResponseModel> {
            override fun onResponse(
                call: Call<PlaylistGenericResponseModel>,
                response: Response<PlaylistGenericResponseModel>) {

                // The safe call treats a null body, as from an HTTP error, as a failure and passes
                // the null data on.
                if (response.body()?.code == 200) listener.invoke(response.body(), true)
                else { // in case of failure or error
                    listener.invoke(response.body(), false)
                    Log.e("BAHAR_UL_ISLAM", response.toString())
                }
            }

            override fun onFailure(call: Call<PlaylistGenericResponseModel>, t: Throwable) {
                listener.invoke(null, false)
                Log.e("BAHAR_UL_ISLAM", t.toString())
            }
        })
    }
}
