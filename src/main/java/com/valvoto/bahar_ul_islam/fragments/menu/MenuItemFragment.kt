/*
 * Lists either a menu's albums or an album's audio items in one FastAdapter list, chosen by the
 * FROM argument. findViewById reads the title, id and mode from the arguments. It wires the back
 * button and the list, then starts one fetch if the device is online. That fetch's observer fills
 * itemAdapter. Tapping an album row reopens the activity's album screen in "AUDIO" mode. Tapping
 * an audio row passes its position and audioListPlayer to the player, so that list must stay in
 * step with the adapter. Offline, only a toast appears and the list stays empty.
 */
package com.valvoto.bahar_ul_islam.fragments.menu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valvoto.bahar_ul_islam.R
import com.valvoto.bahar_ul_islam.activities.MainActivity
import com.valvoto.bahar_ul_islam.adapters.AllAlbumHelperModel1
import com.valvoto.bahar_ul_islam.adapters.SearchHelperModel
import com.valvoto.bahar_ul_islam.models.HomeFeedContentModel
import com.valvoto.bahar_ul_islam.utils.isOnline
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.GenericItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.listeners.ClickEventHook

class MenuItemFragment : Fragment() {

    companion object {
        fun newInstance() = MenuItemFragment()
    }

    /**
     * Both fetch observers fill this adapter; the FastAdapter built in setupRecyclerView wraps it.
     */
    private val itemAdapter = ItemAdapter<GenericItem>()

    private lateinit var rvLNA: RecyclerView
    private lateinit var tvPageTitle: TextView
    private lateinit var ivBackButton: ImageView
    private lateinit var viewModel: MenuItemViewModel
    /**
     * Raw models of the audio rows, in adapter order, so a clicked row's position indexes its
     * entry here.
     */
    private var audioListPlayer = arrayListOf<HomeFeedContentModel>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        viewModel = ViewModelProvider(this).get(MenuItemViewModel::class.java)
        val root = inflater.inflate(R.layout.fragment_menu_item, container, false)
        findViewById(root)
        return root
    }

    private fun findViewById(root: View) {
        rvLNA = root.findViewById(R.id.rvLNA)
        ivBackButton = root.findViewById(R.id.ivBackButton)
        tvPageTitle = root.findViewById(R.id.tvPageTitle)

        ivBackButton.setOnClickListener {
            activity?.onBackPressed()
        }

        val bundle = this.arguments
        // Missing arguments become empty strings; an empty FROM matches neither mode, so nothing
        // is fetched.
        val title = bundle?.getString("PAGE_TITLE_KEY") ?: ""
        val id = bundle?.getString("ID_DATA_KEY") ?: ""
        val from = bundle?.getString("FROM") ?: ""
        tvPageTitle.text = title

        setupRecyclerView() //setting up recyclerview
        //fetching data from server and notifies adapter to show new list
        if (isOnline(context)) {
            // Only one branch can run because FROM holds a single value.
            if (from == "ALBUM") fetchAlbumsData(id)
            if (from == "AUDIO") fetchAudioData(id)
        } else {
            Toast.makeText(context, "Internet not available", Toast.LENGTH_SHORT).show()
        }
    }

    private fun setupRecyclerView() {
        rvLNA.layoutManager = LinearLayoutManager(context)
        val fastAdapter = FastAdapter.with(itemAdapter)
        rvLNA.adapter = fastAdapter

        fastAdapter.addEventHook(object : ClickEventHook<GenericItem>() {
            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                // Only rows of these two view holder types get a click listener; returning null
                // leaves other rows without one.
                return when (viewHolder) {
                    is SearchHelperModel.SearchViewHolder -> viewHolder.itemLayout
                    is AllAlbumHelperModel1.AllAlbumViewHolder1 -> viewHolder.itemLayout
                    else -> null
                }
            }

            override fun onClick(
                v: View,
                position: Int,
                fastAdapter: FastAdapter<GenericItem>,
                item: GenericItem,
            ) {
                // An album with no description or name is opened with an empty title, while a null
                // id is passed as is.
                if (item is AllAlbumHelperModel1) {
                    val albumName = item.description?.albumName ?: ""
                    val albumId = item.description?.albumId
                    (activity as MainActivity).startMenuAlbumsFragment("AUDIO", albumName, albumId)
                }
                // In audio mode the adapter holds only these rows, in the same order as
                // audioListPlayer. For example, the third row (position 2) plays
                // audioListPlayer[2].
                if (item is SearchHelperModel) {
                    (activity as MainActivity).playerCallback(position, audioListPlayer)
                }
            }
        })
    }

    private fun fetchAudioData(menuId: String) {

        (activity as MainActivity).showLoader()

        //fetching data
        viewModel.getAlbumAudios(menuId)

        //and notifying adapter to show new data
        viewModel.audioList.observe(viewLifecycleOwner, {
            if (it.second) {
                (activity as MainActivity).hideLoader()
                // Clearing both lists before refilling keeps them aligned when the observer fires
                // again.
                itemAdapter.clear() //refreshing the list
                audioListPlayer.clear()

                val list = mutableListOf<SearchHelperModel>()
                // A successful result must carry an audio list; the non-null assertion throws
                // otherwise.
                for (i in it.first?.data?.audioList!!) list.add(SearchHelperModel(i))
                itemAdapter.add(list)
                audioListPlayer.addAll(it.first?.data?.audioList!!)
            } else {
                (activity as MainActivity).hideLoader()
            }
        })
    }

    private fun fetchAlbumsData(menuId: String) {

        (activity as MainActivity).showLoader()

        //fetching data
        viewModel.getMenuAlbums(menuId)

        //and notifying adapter to show new data
        viewModel.albumsList.observe(viewLifecycleOwner, {
            if (it.second) {
                (activity as MainActivity).hideLoader()
                // No parallel list is kept here, because album clicks read the item's own
                // description rather than a position.
                itemAdapter.clear() //refreshing the list

                val list = mutableListOf<AllAlbumHelperModel1>()
                // Albums arrive under the same audioList field that audio items use.
                for (i in it.first?.data?.audioList!!) list.add(AllAlbumHelperModel1(i))
                itemAdapter.add(list)
            } else {
                (activity as MainActivity).hideLoader()
            }
        })
    }
}
