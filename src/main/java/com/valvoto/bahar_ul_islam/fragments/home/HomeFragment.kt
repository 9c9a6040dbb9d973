/*
 * Shows the home feed list, filled by a view model that loads it. onCreateView gets the view
 * model, inflates the layout, binds the views with the progress bar showing, and starts observing
 * the feed. Each emitted pair of body and success flag hides the progress bar. It then either
 * builds a new adapter for the list or shows a not-available message. The fragment passes itself
 * to the adapter as both the player callback and the item callback. It forwards each call to the
 * host's optional playerCallback and itemCallback, and drops the call while they are null.
 */
package com.valvoto.bahar_ul_islam.fragments.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valvoto.bahar_ul_islam.R
import com.valvoto.bahar_ul_islam.adapters.HomeFeedAdapter
import com.valvoto.bahar_ul_islam.models.HomeFeedContentModel
import com.valvoto.bahar_ul_islam.utils.AudioPlayerCallback
import com.valvoto.bahar_ul_islam.utils.HomeFeedItemCallback

class HomeFragment : Fragment(), AudioPlayerCallback, HomeFeedItemCallback {

    private lateinit var homeViewModel: HomeViewModel
    private lateinit var rootView: View

    private lateinit var tvDesc: TextView
    private lateinit var rvHomeFeed: RecyclerView
    private lateinit var progress: ProgressBar

    private lateinit var adapter: HomeFeedAdapter
    var playerCallback: AudioPlayerCallback? = null
    var itemCallback: HomeFeedItemCallback? = null
    companion object {
        fun newInstance() =
            HomeFragment().apply {
            }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Scoped to this fragment, so a rebuilt view gets the same view model and the feed it
        // already loaded.
        homeViewModel = ViewModelProvider(this).get(HomeViewModel::class.java)
        rootView = inflater.inflate(R.layout.fragment_home, container, false)
        init()
        setListeners()
        return rootView
    }

    private fun init() {
        findViewById(rootView)
        // Tied to the view lifecycle, so updates stop when the view is destroyed, and the latest
        // value is delivered again to a new view.
        homeViewModel.homeFeedData.observe(viewLifecycleOwner, Observer {
            when {
                // A null body means the request failed or returned no body, and the flag is not
                // looked at.
                it.first == null -> {
                    progress.visibility = View.GONE
                    tvDesc.visibility = View.VISIBLE
                    tvDesc.text = getString(R.string.data_not_available)
                    Toast.makeText(context, getString(R.string.data_not_available), Toast.LENGTH_SHORT).show()
                }
                // Success needs a non-null body and a true flag, and the null case is checked
                // first, so the !! below cannot throw.
                it.second -> {
                    progress.visibility = View.GONE
                    tvDesc.visibility = View.GONE
                    val data = it.first!!.data
                    // A new adapter is built on each successful emission and replaces any earlier
                    // one.
                    adapter = HomeFeedAdapter(context, data, this@HomeFragment, this@HomeFragment)
                    rvHomeFeed.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                    rvHomeFeed.adapter = adapter
                }
                else -> {
                    progress.visibility = View.GONE
                    tvDesc.visibility = View.VISIBLE
                    tvDesc.text = getString(R.string.data_not_available)
                    Toast.makeText(context, it.first!!.message, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * Must run before the observer is registered, because every branch uses these lateinit views.
     */
    private fun findViewById(rootView: View) {
        tvDesc = rootView.findViewById(R.id.tvDesc)
        rvHomeFeed = rootView.findViewById(R.id.rvHomeFeed)
        progress = rootView.findViewById(R.id.progress)
        progress.visibility = View.VISIBLE
    }

    /**
     * Hands the tapped position and audio list to the host unchanged.
     */
    override fun playerCallback(position: Int, listOfAudio: ArrayList<HomeFeedContentModel>) {
        if (playerCallback != null) playerCallback!!.playerCallback(position, listOfAudio)
    }

    override fun itemClicked(position: Int, item: Any?, type: String, isShowMore: Boolean) {
        if (itemCallback != null) itemCallback!!.itemClicked(position, item, type, isShowMore)
    }

    private fun setListeners() {

    }
}
