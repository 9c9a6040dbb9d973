/*
 * Runs the audio search screen: a SearchView sends submitted queries to SearchViewModel, and a
 * RecyclerView is filled from the ViewModel's result LiveData. On submit, if online, the list is
 * cleared, the search starts and the host's loader is shown. The result observer hides the loader
 * on both success and failure, and builds rows only on success. Tapping a row passes its position
 * and the full result list to MainActivity.playerCallback, and every activity call casts to
 * MainActivity, so the fragment must be hosted by it.
 */
package com.valvoto.bahar_ul_islam.fragments.search

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SearchView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valvoto.bahar_ul_islam.R
import com.valvoto.bahar_ul_islam.activities.MainActivity
import com.valvoto.bahar_ul_islam.adapters.SearchHelperModel
import com.valvoto.bahar_ul_islam.models.AudioContentModel1
import com.valvoto.bahar_ul_islam.models.HomeFeedContentModel
import com.valvoto.bahar_ul_islam.utils.isOnline
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.listeners.ClickEventHook

class SearchFragment : Fragment() {

    /**
     * Created in onCreateView before init runs, because init registers observers on it.
     */
    private lateinit var searchViewModel: SearchViewModel
    private lateinit var searchView: SearchView
    private lateinit var textView: TextView
    private lateinit var rvSearchResults: RecyclerView
    /**
     * Kept as a field so the query listener and setUpRecyclerView clear and fill the same adapter.
     */
    private val itemAdapter = ItemAdapter<SearchHelperModel>()
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_search, container, false)
        searchViewModel =
            ViewModelProvider(this).get(SearchViewModel::class.java)
        // Safe to use textView here although init assigns it afterwards, because LiveData delivers
        // only once the view lifecycle is started, which is after onCreateView returns.
        searchViewModel.text.observe(viewLifecycleOwner) {
            textView.text = it
        }
        init(root)
        return root
    }

    private fun init(rootView: View) {
        findViewById(rootView)
        searchViewModel.searchResultItems.observe(viewLifecycleOwner, {
            // The second value is the success flag; the first is the response, which is null after
            // a network failure.
            if (it.second) {
                (activity as MainActivity).hideLoader()
                // A null audio list makes setUpRecyclerView do nothing, so the old rows stay
                // cleared.
                setUpRecyclerView(it.first?.data?.audioList)
            } else (activity as MainActivity).hideLoader()
        })
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                // When offline only a toast is shown; no request is made and the loader is not
                // shown.
                if (isOnline(context)) {
                    itemAdapter.clear()
                    // A null query is sent as an empty string.
                    searchViewModel.doSearchItems(query ?: "")
                    (activity as MainActivity).showLoader()
                } else {
                    Toast.makeText(context, "Internet not available", Toast.LENGTH_SHORT)
                        .show()
                }
                // Returning false lets SearchView also run its default submit action.
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                try {
                    // Only an emptied query clears the results; typing never starts a search.
                    if (newText.isNullOrEmpty()) {
                        itemAdapter.clear()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return false
            }
        })
    }

    private fun findViewById(rootView: View) {
        searchView = rootView.findViewById(R.id.searchView)
        textView = rootView.findViewById(R.id.text_notifications)
        rvSearchResults = rootView.findViewById(R.id.rvSearchResults)
        // Drop the initial focus shortly after the view is set up
        Handler().postDelayed({
            searchView.clearFocus()
        }, 300)
        searchView.isSubmitButtonEnabled
    }

    private fun setUpRecyclerView(audioList: ArrayList<AudioContentModel1>?) {
        rvSearchResults.layoutManager = LinearLayoutManager(context)
        // Holds the raw models in the same order as the rows, so a clicked row's position indexes
        // the same entry here.
        val audioListHelper = arrayListOf<HomeFeedContentModel>()
        val fastAdapter = FastAdapter.with(itemAdapter)
        val itemsTemp = mutableListOf<SearchHelperModel>()
        audioList?.let {
            audioListHelper.addAll(it)
            for (audio in it) {
                itemsTemp.add(SearchHelperModel(audio))
            }
            // Clearing first makes a new result replace the rows instead of appending to them.
            itemAdapter.clear()
            itemAdapter.add(itemsTemp)

            rvSearchResults.adapter = fastAdapter
            fastAdapter.addEventHook(object :
                ClickEventHook<SearchHelperModel>() {
                override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                    // Returns the view the click is attached to; other holder types get null and
                    // no click handling.
                    return if (viewHolder is SearchHelperModel.SearchViewHolder) {
                        viewHolder.itemLayout
                    } else null
                }

                override fun onClick(
                    v: View,
                    position: Int,
                    fastAdapter: FastAdapter<SearchHelperModel>,
                    item: SearchHelperModel
                ) {
                    (activity as MainActivity).playerCallback(position, audioListHelper)
                }
            })
        }
    }

}
