/*
 * Fetches either the albums of a menu or the audio list of an album through DataManager. Each
 * outcome is published on its own LiveData as a pair of model and success flag. Both requests
 * write the same status text, so whichever response arrives last decides it, and network failures
 * leave that text unchanged. Values are set directly rather than posted, so the Retrofit callbacks
 * must arrive on the main thread.
 */
package com.valvoto.bahar_ul_islam.fragments.menu

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.valvoto.bahar_ul_islam.data.DataManager
import com.valvoto.bahar_ul_islam.models.AlbumDataModel
import com.valvoto.bahar_ul_islam.models.MenuAlbumsModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MenuItemViewModel : ViewModel() {

    /**
     * Starts with a placeholder that each server response replaces: empty on success, a message
     * otherwise.
     */
    private val _text = MutableLiveData<String>().apply { value = "This is Menu Fragment" }

    val text: LiveData<String> = _text

    // Model is nullable because failed calls pass null data

    val albumsList = MutableLiveData<Pair<MenuAlbumsModel?, Boolean>>()
    val audioList = MutableLiveData<Pair<AlbumDataModel?, Boolean>>()

    private val albumListener: (MenuAlbumsModel?, Boolean) -> Unit = { data, status ->
        albumsList.value = Pair(data, status)
    }

    private val audioListener: (AlbumDataModel?, Boolean) -> Unit = { data, status ->
        audioList.value = Pair(data, status)
    }

    fun getMenuAlbums(menuId: String){

        DataManager.getInstance().getAlbumsByMenu(menuId, object : Callback<MenuAlbumsModel> {
            override fun onResponse(call: Call<MenuAlbumsModel>, response: Response<MenuAlbumsModel>) {

                // A non-2xx HTTP reply has no parsed body, so it lands in the else branch with
                // null data, just like a body whose own code is not 200.
                if (response.body()!= null && response.body()?.code == 200) {
                    albumListener.invoke(response.body(), true)
                    _text.value = ""
                } else {
                    albumListener.invoke(response.body(), false)
                    _text.value = "No Menu Available"
                }
            }

            // Only albumsList changes here; the status text keeps whatever value it had before.
            override fun onFailure(call: Call<MenuAlbumsModel>, t: Throwable) {
                Log.e("BAHAR_UL_ISLAM", t.toString())
                albumListener.invoke(null, false)
            }
        })
    }

    /**
     * Takes the album id under the name menuId and mirrors getMenuAlbums, but reports through
     * audioList.
     */
    fun getAlbumAudios(menuId: String){

        DataManager.getInstance().getAudioListOfAlbum(menuId, object : Callback<AlbumDataModel> {
            override fun onResponse(call: Call<AlbumDataModel>, response: Response<AlbumDataModel>) {

                if (response.body() != null && response.body()?.code == 200) {
                    audioListener.invoke(response.body(), true)
                    _text.value = ""
                } else {
                    audioListener.invoke(response.body(), false)
                    _text.value = "No Menu Available"
                }
            }

            override fun onFailure(call: Call<AlbumDataModel>, t: Throwable) {
                Log.e("BAHAR_UL_ISLAM", t.toString())
                audioListener.invoke(null, false)
            }
        })
    }
}
