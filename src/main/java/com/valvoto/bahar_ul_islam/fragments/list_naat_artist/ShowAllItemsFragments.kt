/*
 * Shows one scrolling list of playlist tracks, albums, artists or audios, picked by the fragment's
 * arguments. init reads the arguments, sets up the RecyclerView and then either fills the list
 * from playlistData or asks DataManager for data; each callback rebuilds itemAdapter with a row
 * type for that data. For audio rows, audioList holds the same tracks in the same order as the
 * rows, so a row position is also an index into the list passed to MainActivity.playerCallback.
 * Deleting a playlist track removes the same index from both lists. For a "PLAYLIST" page,
 * playlistData and playListId must be assigned before the view is created.
 */
package com.valvoto.bahar_ul_islam.fragments.list_naat_artist

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valvoto.bahar_ul_islam.R
import com.valvoto.bahar_ul_islam.activities.MainActivity
import com.valvoto.bahar_ul_islam.adapters.AllAlbumHelperModel1
import com.valvoto.bahar_ul_islam.adapters.AllArtistHelperModel1
import com.valvoto.bahar_ul_islam.adapters.AllAudioHelperModel1
import com.valvoto.bahar_ul_islam.adapters.SearchHelperModel
import com.valvoto.bahar_ul_islam.data.DataManager
import com.valvoto.bahar_ul_islam.models.AlbumDataModel
import com.valvoto.bahar_ul_islam.models.AllAlbumResponseModel
import com.valvoto.bahar_ul_islam.models.AllArtistResponseModel
import com.valvoto.bahar_ul_islam.models.ArtistDataModel
import com.valvoto.bahar_ul_islam.models.AudioContentModel1
import com.valvoto.bahar_ul_islam.models.AudioGenericResponseModel
import com.valvoto.bahar_ul_islam.models.HomeFeedContentModel
import com.valvoto.bahar_ul_islam.models.PlaylistGenericResponseModel2
import com.valvoto.bahar_ul_islam.utils.isOnline
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.listeners.ClickEventHook

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ShowAllItemsFragments : Fragment() {

    private lateinit var ivBackButton: ImageView
    private lateinit var parentFrame: FrameLayout
    private lateinit var rvLNA: RecyclerView
    private lateinit var tvPageTitle: TextView
    /**
     * A single adapter holds every row type. setUpRecyclerView wraps it in a FastAdapter, so
     * adding to it or removing from it updates the RecyclerView.
     */
    private val itemAdapter = ItemAdapter<IItem<out RecyclerView.ViewHolder>>()
    private lateinit var dataManager: DataManager
    /**
     * Set from the "FROM" argument. The click hook reads it to decide whether audio rows show a
     * delete icon.
     */
    private var pageType = ""
    /**
     * Holds the tracks behind the audio rows, index for index. The artist and album list pages
     * leave it untouched because their rows open pages rather than play.
     */
    private var audioList: ArrayList<HomeFeedContentModel> = arrayListOf()
    /**
     * Read only by the "PLAYLIST" branch of init. Reading it before it is assigned throws, since
     * it is lateinit.
     */
    lateinit var playlistData: ArrayList<AudioContentModel1>
    /**
     * Sent with each remove request in removeFromPlaylist.
     */
    lateinit var playListId: String
    private var toolbarLNA: Toolbar? = null

    companion object {
        fun newInstance() = ShowAllItemsFragments()
    }

    /**
     * This Kotlin init block runs at construction, before any arguments exist. It is separate from
     * the private init(rootView) method, which later replaces pageType.
     */
    init {
        dataManager = DataManager.getInstance()
        pageType = ""
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.list_naat_artist_fragment, container, false)
        init(rootView)
        return rootView
    }

    private fun init(rootView: View) {
        findViewById(rootView)
        // A missing or unknown value matches no branch of the when below, so the list stays empty.
        pageType = arguments?.getString("FROM") ?: ""
        // The fallback applies only when the key is absent. An explicit empty title is handled on
        // the next line: with PAGE_TITLE_KEY "" and FROM "ALBUM", the title shows "ALBUM".
        val pageTitle = arguments?.getString("PAGE_TITLE_KEY") ?: pageType
        val pageVariant = arguments?.getBoolean("PAGE_VARIANT_KEY", false) ?: false
        val idData = arguments?.getString("ID_DATA_KEY") ?: ""
        if(pageTitle == "") tvPageTitle.text = pageType else tvPageTitle.text = pageTitle
        // The adapter is attached before the when, so rows added by the synchronous "PLAYLIST"
        // branch are shown.
        setUpRecyclerView()
        setListeners()
        // The page variant lists every item of the type; otherwise the audios of the given id are listed
        when(pageType) {
            "PLAYLIST" -> {
                // Playlist rows come from playlistData, which is already in memory, so no network
                // request is made.
                itemAdapter.clear()
                audioList.clear()
                val temp = mutableListOf<IItem<out RecyclerView.ViewHolder>>()
                playlistData.forEach {
                    temp.add(AllAudioHelperModel1(it))
                }
                itemAdapter.add(temp)
                // Because the list is declared with HomeFeedContentModel, this compiles only if
                // AudioContentModel1 is a subtype of it. It fills audioList in row order.
                audioList.addAll(playlistData)
            }
            "ALBUM" -> {
                if(pageVariant) {
                    getAllAlbumsFromServer(idData)
                } else {
                    getAllAudiosOfAlbumFromServer(idData)
                }
            }
            "AUDIO" -> {
                if(pageVariant) {
                    // Without the variant flag, an "AUDIO" page requests nothing and stays empty.
                    getAllAudiosFromServer()
                }
            }
            "ARTIST" -> {
                if(pageVariant) {
                    getAllArtistFromServer()
                } else {
                    getAllAudiosOfArtistFromServer(idData)
                }
            }
        }
    }

    private fun setListeners() {
        ivBackButton.setOnClickListener {
            activity?.onBackPressed()
        }
    }

    private fun setUpRecyclerView() {
        rvLNA.layoutManager = LinearLayoutManager(context)
        val fastAdapter = FastAdapter.with(itemAdapter)
        rvLNA.adapter = fastAdapter
        fastAdapter.addEventHook(object : ClickEventHook<IItem<out RecyclerView.ViewHolder>>() {
            // Returns the views of each bound row that should receive clicks. Row types not listed
            // here get no click handling.
            override fun onBindMany(viewHolder: RecyclerView.ViewHolder): MutableList<View> {
                val temp = mutableListOf<View>()
                if (viewHolder is AllAudioHelperModel1.AllAudioViewHolder1) {
                    if(pageType == "PLAYLIST") {
                        // Only playlist pages show the delete icon and register it for clicks.
                        viewHolder.ivDelete.visibility = VISIBLE
                        temp.add(viewHolder.ivDelete)
                    }
                    // The row layout is always registered, so tapping the row itself plays or
                    // opens the item.
                    temp.add(viewHolder.itemLayout)
                } else if (viewHolder is AllArtistHelperModel1.AllArtistViewHolder1) {
                    temp.add(viewHolder.itemLayout)
                } else if (viewHolder is AllAlbumHelperModel1.AllAlbumViewHolder1) {
                    temp.add(viewHolder.itemLayout)
                } else if (viewHolder is SearchHelperModel.SearchViewHolder) {
                    temp.add(viewHolder.itemLayout)
                }
                return temp
            }

            override fun onClick(
                v: View,
                position: Int,
                fastAdapter: FastAdapter<IItem<out RecyclerView.ViewHolder>>,
                item: IItem<out RecyclerView.ViewHolder>
            ) {
                // Both audio row types pass the tapped position and the whole audioList. This
                // relies on audioList matching the row order.
                if(item is SearchHelperModel) {
                    (activity as MainActivity).playerCallback(
                        position,
                        audioList
                    )
                } else if(item is AllAudioHelperModel1) {
                    // Among the registered views, the ImageView is treated as the delete icon, and
                    // any other view as the row.
                    if(v is ImageView) {
                        showDeleteDialog(position, item.description)
                    } else {
                        (activity as MainActivity).playerCallback(
                            position,
                            audioList
                        )
                    }
                } else if(item is AllArtistHelperModel1) {
                    (activity as MainActivity).startNaatArtistFragment("ARTIST", item.description?.artistName ?: "", item.description?.artistId, false)
                } else if(item is AllAlbumHelperModel1) {
                    (activity as MainActivity).startNaatArtistFragment("ALBUM", item.description?.albumName ?: "", item.description?.albumId, false)
                }
            }
        })
    }

    /**
     * If the fragment has no context, the builder is null and the dialog is neither created nor
     * shown.
     */
    private fun showDeleteDialog(position: Int, item: AudioContentModel1?) {
        val dialogBuilder = context?.let { AlertDialog.Builder(it) }
        val inflater = LayoutInflater.from(context)
        val dialogView: View = inflater.inflate(R.layout.dialog_remove_from_playlist, null)
        val btnYes = dialogView.findViewById<TextView>(R.id.btnYes)
        val btnNo = dialogView.findViewById<TextView>(R.id.btnNo)
        dialogBuilder?.setView(dialogView)
        val removeDialog = dialogBuilder?.create()
        // The dialog closes first, and then the remove request starts. The position captured here
        // is used later, when the response arrives.
        btnYes.setOnClickListener {
            removeDialog?.dismiss()
            removeFromPlaylist(position, item)
        }
        btnNo.setOnClickListener {
            removeDialog?.dismiss()
        }
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        removeDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        removeDialog?.show()

    }

    private fun removeFromPlaylist(position: Int, item: AudioContentModel1?) {
        if (isOnline(context)) {
            // The loader overlay is shown only for this request. Both callbacks hide it again.
            requireView().findViewById<RelativeLayout>(R.id.loader).visibility = VISIBLE
            // Empty strings are sent when there is no session user.
            dataManager.removeFromPlaylist(dataManager.getUserDataFromSession()?.appuid ?: "", dataManager.getUserDataFromSession()?.token ?: "", playListId, item?.itemId!!, object: Callback<PlaylistGenericResponseModel2>{
                override fun onFailure(call: Call<PlaylistGenericResponseModel2>, t: Throwable) {
                    // The view is gone if the response arrives after leaving the page mid-request.
                    view?.findViewById<RelativeLayout>(R.id.loader)?.visibility = GONE
                    Log.e("BAHAR_UL_ISLAM", t.toString())
                }
                override fun onResponse(call: Call<PlaylistGenericResponseModel2>, response: Response<PlaylistGenericResponseModel2>) {
                    view?.findViewById<RelativeLayout>(R.id.loader)?.visibility = GONE
                    // Success is judged only by the code in the body. Any other outcome is logged
                    // and leaves the row in place.
                    if(response.body()?.code == 200) {
                        Toast.makeText(rvLNA.context, "Track removed from playlist", Toast.LENGTH_SHORT).show()
                        // The same index is removed from both lists to keep them aligned. For
                        // example, deleting row 2 of 5 leaves rows 0 to 3, each still matching its
                        // audioList entry.
                        itemAdapter.remove(position)
                        audioList.removeAt(position)
                    } else Log.e("BAHAR_UL_ISLAM", response.toString())
                }
            })
        } else Toast.makeText(context, "Internet not available", Toast.LENGTH_SHORT)
            .show()
    }

    private fun findViewById(rootView: View) {
        ivBackButton = rootView.findViewById(R.id.ivBackButton)
        tvPageTitle = rootView.findViewById(R.id.tvPageTitle)
        parentFrame = rootView.findViewById(R.id.parentFrame)
        rvLNA = rootView.findViewById(R.id.rvLNA)
    }

    /**
     * Artist rows open an artist page when tapped, so audioList is neither cleared nor filled
     * here.
     */
    private fun getAllArtistFromServer() {
        if (isOnline(context)) {
            DataManager.getInstance().getAllArtist(object : Callback<AllArtistResponseModel> {
                override fun onFailure(call: Call<AllArtistResponseModel>, t: Throwable) {
                    Log.e("BAHAR_UL_ISLAM", t.toString())
                }
                override fun onResponse(call: Call<AllArtistResponseModel>, response: Response<AllArtistResponseModel>) {
                    itemAdapter.clear()
                    val temp = mutableListOf<IItem<out RecyclerView.ViewHolder>>()
                    // A missing body or data leaves the list empty.
                    response.body()?.data?.audioList?.forEach {
                        temp.add(AllArtistHelperModel1(it))
                    }
                    itemAdapter.add(temp)
                }
            })
        } else Toast.makeText(context, "Internet not available", Toast.LENGTH_SHORT).show()
    }

    private fun getAllAlbumsFromServer(someId: String) {
        if (isOnline(context)) {
            DataManager.getInstance().getAllAlbums(someId, object : Callback<AllAlbumResponseModel> {
                override fun onFailure(call: Call<AllAlbumResponseModel>, t: Throwable) {
                    Log.e("BAHAR_UL_ISLAM", t.toString())
                }
                override fun onResponse(call: Call<AllAlbumResponseModel>, response: Response<AllAlbumResponseModel>) {
                    // Unlike the artist loader, clearing happens only when a list arrives, so a
                    // missing body keeps any rows that were already shown.
                    response.body()?.data?.audioList?.let { list ->
                        itemAdapter.clear()
                        val temp = mutableListOf<IItem<out RecyclerView.ViewHolder>>()
                        list.forEach {
                            temp.add(AllAlbumHelperModel1(it))
                        }
                        itemAdapter.add(temp)
                    }
                }
            })
        } else Toast.makeText(context, "Internet not available", Toast.LENGTH_SHORT).show()
    }

    private fun getAllAudiosFromServer() {
        if (isOnline(context)) {
            DataManager.getInstance().getAllAudios( object : Callback<AudioGenericResponseModel> {
                override fun onFailure(call: Call<AudioGenericResponseModel>, t: Throwable) {
                    Log.e("BAHAR_UL_ISLAM", t.toString())
                }
                override fun onResponse(call: Call<AudioGenericResponseModel>, response: Response<AudioGenericResponseModel>) {
                    itemAdapter.clear()
                    audioList.clear()
                    val temp = mutableListOf<IItem<out RecyclerView.ViewHolder>>()
                    response.body()?.data?.audioList?.forEach {
                        temp.add(SearchHelperModel(it))
                    }
                    itemAdapter.add(temp)
                    // orEmpty makes a missing body or list add nothing, leaving audioList empty
                    // and in step with the empty adapter.
                    audioList.addAll(response.body()?.data?.audioList.orEmpty())
                }
            })
        } else Toast.makeText(context, "Internet not available", Toast.LENGTH_SHORT).show()
    }

    private fun getAllAudiosOfAlbumFromServer(albumId: String) {
        if (isOnline(context)) {
            DataManager.getInstance().getAudioListOfAlbum(albumId, object : Callback<AlbumDataModel> {
                override fun onFailure(call: Call<AlbumDataModel>, t: Throwable) {
                    Log.e("BAHAR_UL_ISLAM", t.toString())
                }
                override fun onResponse(call: Call<AlbumDataModel>, response: Response<AlbumDataModel>) {
                    // Rows and audioList are replaced together, and only when a list is present. A
                    // missing body leaves both unchanged.
                    response.body()?.data?.audioList?.let { list ->
                        itemAdapter.clear()
                        audioList.clear()
                        val temp = mutableListOf<IItem<out RecyclerView.ViewHolder>>()
                        list.forEach {
                            temp.add(SearchHelperModel(it))
                        }
                        itemAdapter.add(temp)
                        audioList.addAll(list)
                    }
                }
            })
        } else Toast.makeText(context, "Internet not available", Toast.LENGTH_SHORT).show()
    }

    private fun getAllAudiosOfArtistFromServer(artistId: String) {
        if (isOnline(context)) {
            // Failures are only logged. The list keeps whatever it held before, which on first
            // load is nothing.
            DataManager.getInstance().getAudioListOfArtist(artistId, object : Callback<ArtistDataModel> {
                override fun onFailure(call: Call<ArtistDataModel>, t: Throwable) {
                    Log.e("BAHAR_UL_ISLAM", t.toString())
                }

                override fun onResponse(call: Call<ArtistDataModel>, response: Response<ArtistDataModel>) {
                    // Clearing happens first, so a missing body or audio list leaves an empty list.
                    itemAdapter.clear()
                    audioList.clear()
                    val temp = mutableListOf<IItem<out RecyclerView.ViewHolder>>()
                    response.body()?.data?.audioList?.forEach {
                        temp.add(SearchHelperModel(it))
                    }
                    itemAdapter.add(temp)
                    audioList.addAll(response.body()?.data?.audioList.orEmpty())
                }
            })
        } else Toast.makeText(context, "Internet not available", Toast.LENGTH_SHORT).show()
    }
}
