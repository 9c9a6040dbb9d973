/*
 * Fetches audio, artist and album listings through DataManager callbacks and hands them to
 * observers as LiveData. Each server callback passes its list to one of three listener lambdas,
 * which wrap every model in a helper object and post the result into the matching LiveData field.
 * Properties initialize in declaration order, so someId and each listener exist before the
 * LiveData initializer that starts a request, and those requests begin during construction.
 * Several fetches feed the one audioListListener, so whichever answer arrives last sets audioList.
 */
package com.valvoto.bahar_ul_islam.fragments.list_naat_artist

import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.valvoto.bahar_ul_islam.adapters.AllAlbumHelperModel1
import com.valvoto.bahar_ul_islam.adapters.AllArtistHelperModel1
import com.valvoto.bahar_ul_islam.adapters.AllAudioHelperModel1
import com.valvoto.bahar_ul_islam.data.DataManager
import com.valvoto.bahar_ul_islam.models.AlbumDataModel
import com.valvoto.bahar_ul_islam.models.AlbumModel1
import com.valvoto.bahar_ul_islam.models.AllArtistResponseModel
import com.valvoto.bahar_ul_islam.models.ArtistDataModel
import com.valvoto.bahar_ul_islam.models.ArtistModel1
import com.valvoto.bahar_ul_islam.models.AudioContentModel1
import com.valvoto.bahar_ul_islam.models.AudioGenericResponseModel

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ShowAllItemsViewModel : ViewModel() {
    /**
     * The artistList and albumList initializers read this during construction, so only its
     * starting value decides which request they make; setting it later starts no fetch.
     */
    var someId: MutableLiveData<String> = MutableLiveData<String>().apply { value = "" }

    /**
     * Keeps the helper list and the raw list together in one Pair so observers get both in the
     * same update; the Boolean argument is ignored. For example, three audio models give a Pair of
     * three helpers and the same three models.
     */
    val audioListListener = { data: ArrayList<AudioContentModel1>, _: Boolean ->
        val tempList = ArrayList<AllAudioHelperModel1>()
        for (audio in data) {
            tempList.add(AllAudioHelperModel1(audio))
        }
        audioList?.value = Pair(tempList, data)
        Unit
    }

    /**
     * The request starts inside also, before this field is assigned; if the listener ran before
     * assignment, it would find the field null and the safe call would drop the list.
     */
    var audioList: MutableLiveData<Pair<ArrayList<AllAudioHelperModel1>, ArrayList<AudioContentModel1>>>? =
        MutableLiveData<Pair<ArrayList<AllAudioHelperModel1>, ArrayList<AudioContentModel1>>>().also {
            getAllAudiosFromServer()
        }

    private fun getDataFromServer() {
        DataManager.getInstance().getAudioListOfArtist("1", object : Callback<ArtistDataModel> {
            override fun onFailure(call: Call<ArtistDataModel>, t: Throwable) {
                // Failures are only logged under this tag, so the LiveData keeps its previous
                // value and observers see no error.
                Log.e("BAHAR_UL_ISLAM", t.toString())
            }

            override fun onResponse(
                call: Call<ArtistDataModel>,
                response: Response<ArtistDataModel>,
            ) {
                    // An error answer, with a null body or null audioList, publishes nothing.
                    response.body()?.data?.audioList?.let { audioListListener.invoke(it, true) }
                }
        })
    }

    private fun getAllArtistFromServer() {
        DataManager.getInstance().getAllArtist(object : Callback<AllArtistResponseModel> {
            override fun onFailure(call: Call<AllArtistResponseModel>, t: Throwable) {
                Log.e("BAHAR_UL_ISLAM", t.toString())
            }

            override fun onResponse(
                call: Call<AllArtistResponseModel>,
                response: Response<AllArtistResponseModel>,
            ) {
                // In this response the artist records sit under a field named audioList, and they
                // go to artistListListener, not the audio listener.
                response.body()?.data?.audioList?.let { artistListListener.invoke(it, true) }
            }
        })
    }

    val artistListListener = { data: ArrayList<ArtistModel1>, _: Boolean ->
        val tempList = ArrayList<AllArtistHelperModel1>()
        for (artist in data) {
            tempList.add(AllArtistHelperModel1(artist))
        }
        artistList?.value = tempList
        Unit
    }

    var artistList: MutableLiveData<ArrayList<AllArtistHelperModel1>>? = MutableLiveData<ArrayList<AllArtistHelperModel1>>().also {
        // The !! cannot fail here because someId already holds a value. An id that is blank after
        // trim selects the full artist list; any other id asks for that artist's audios, which
        // land in audioList rather than artistList.
        if ( someId.value!!.trim() == "")
            getAllArtistFromServer()
        else
            getAllAudiosOfArtistFromServer(someId.value?:"")
    }

    private fun getAllAudiosFromServer() {
        DataManager.getInstance().getAllAudios(object : Callback<AudioGenericResponseModel> {
            override fun onFailure(call: Call<AudioGenericResponseModel>, t: Throwable) {
                Log.e("BAHAR_UL_ISLAM", t.toString())
            }

            override fun onResponse(
                call: Call<AudioGenericResponseModel>,
                response: Response<AudioGenericResponseModel>,
            ) {
                response.body()?.data?.audioList?.let { audioListListener.invoke(it, true) }

            }
        })
    }

    private fun getAllAlbumsFromServer() {
    }


    private fun getAllAudiosOfAlbumFromServer(albumId: String) {
        DataManager.getInstance().getAudioListOfAlbum(albumId, object : Callback<AlbumDataModel> {
            override fun onFailure(call: Call<AlbumDataModel>, t: Throwable) {
                Log.e("BAHAR_UL_ISLAM", t.toString())
            }

            override fun onResponse(call: Call<AlbumDataModel>, response: Response<AlbumDataModel>) {
                // Album audio goes through the shared audio listener, so it replaces whatever
                // audioList held from earlier fetches.
                response.body()?.data?.audioList?.let { audioListListener.invoke(it, true) }
            }
        })
    }

    private fun getAllAudiosOfArtistFromServer(artistId: String) {
        DataManager.getInstance().getAudioListOfArtist(artistId, object : Callback<ArtistDataModel> {
            override fun onFailure(call: Call<ArtistDataModel>, t: Throwable) {
                Log.e("BAHAR_UL_ISLAM", t.toString())
            }

            override fun onResponse(call: Call<ArtistDataModel>, response: Response<ArtistDataModel>) {
                response.body()?.data?.audioList?.let { audioListListener.invoke(it, true) }
            }
        })
    }
    val albumListListener = { data: ArrayList<AlbumModel1>, _: Boolean ->
        val tempList = ArrayList<AllAlbumHelperModel1>()
        for (album in data) {
            tempList.add(AllAlbumHelperModel1(album))
        }
        albumList?.value = tempList
        Unit
    }
    var albumList: MutableLiveData<ArrayList<AllAlbumHelperModel1>>? = MutableLiveData<ArrayList<AllAlbumHelperModel1>>().also {
        // This makes the same choice as artistList: a blank id takes the album-list branch, and
        // any other id fetches that album's audios into audioList.
        if ( someId.value!!.trim() == "")
            getAllAlbumsFromServer()
        else
            getAllAudiosOfAlbumFromServer(someId.value?:"")
    }


}
