/*
 * Shows the user's playlists in a RecyclerView. The ViewModel is bound in onCreateView, and init
 * registers the observer and shows a loader until the first result arrives. onResume requests the
 * list again whenever the device is online. Every result, success or failure, hides the loader and
 * rebuilds the list with a fresh adapter.
 */
package com.valvoto.bahar_ul_islam.fragments.playlist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valvoto.bahar_ul_islam.R
import com.valvoto.bahar_ul_islam.activities.MainActivity
import com.valvoto.bahar_ul_islam.adapters.PlaylistAdapter
import com.valvoto.bahar_ul_islam.models.PlaylistData
import com.valvoto.bahar_ul_islam.utils.isOnline

class PlaylistFragment : Fragment() {

    companion object {
        fun newInstance() = PlaylistFragment()
    }

    private lateinit var viewModel: PlaylistViewModel

    private lateinit var rvPlaylists: RecyclerView
    private lateinit var tvPageTitle: TextView
    private lateinit var ivBackButton: ImageView


    /**
     * On the first resume this request runs on top of the one the ViewModel starts in its init
     * block, so two fetches are made.
     */
    override fun onResume() {
        super.onResume()
        // getting all playlists from server on every resume
        if (isOnline(context)) viewModel.getAllPlaylist() else {
            Toast.makeText(context, "Internet not available", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.playlist_fragment, container, false)
        viewModel = ViewModelProvider(this).get(PlaylistViewModel::class.java)
        init(view)
        return view
    }

    /**
     * findViewById must run first because the lateinit views are used right after it. The host
     * must be MainActivity, or the loader calls throw a cast exception.
     */
    private fun init(rootView: View) {
        findViewById(rootView)
        tvPageTitle.text = "PLAYLISTS"
        setListeners()
        (activity as MainActivity).showLoader()

        // The observer is tied to the view lifecycle, so a recreated view receives the last stored
        // pair at once and rebuilds the list without waiting for the network.
        viewModel.playlistItems.observe(viewLifecycleOwner, Observer {
            // Boolean is passed here containing the status of data whether its fetched successfully
            // from server or some error occurred
            if (it.second) {
                (activity as MainActivity).hideLoader()
                setUpRecyclerView(it.first?.data)
            } else {
                // With no server message (a network failure) a plain one is shown.
                Toast.makeText(context, it.first?.message ?: "Failed to get playlists", Toast.LENGTH_SHORT).show()
                (activity as MainActivity).hideLoader()
                // Clears any playlists shown by an earlier successful result.
                setUpRecyclerView(arrayListOf())
            }
        })

    }

    private fun findViewById(rootView: View) {
        rvPlaylists = rootView.findViewById(R.id.rvPlaylists)
        tvPageTitle = rootView.findViewById(R.id.tvPageTitle)
        ivBackButton = rootView.findViewById(R.id.ivBackButton)
    }

    private fun setListeners(){
        ivBackButton.setOnClickListener {
            activity?.onBackPressed()
        }
    }

    /**
     * Builds a new layout manager and adapter on each call; a null list from a success without
     * data is passed to PlaylistAdapter as it is.
     */
    fun setUpRecyclerView(list: ArrayList<PlaylistData>?){
        rvPlaylists.layoutManager = LinearLayoutManager(context)
        rvPlaylists.adapter = PlaylistAdapter(activity, list)
    }
}
