/*
 * Shows menu entries from MenuViewModel in a two-column staggered grid and opens a tapped entry's
 * albums through the host activity. onCreateView gets the view model and prepares the empty list.
 * onActivityCreated then shows the loader, requests the items and fills the list once a successful
 * result arrives. Clicks return through onMenuClick, since the fragment is the adapter's
 * MenuCallback.
 */
package com.valvoto.bahar_ul_islam.fragments.menu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.valvoto.bahar_ul_islam.R
import com.valvoto.bahar_ul_islam.activities.MainActivity
import com.valvoto.bahar_ul_islam.adapters.MenuItemAdapter
import com.valvoto.bahar_ul_islam.models.Menu
import com.valvoto.bahar_ul_islam.utils.MenuCallback
import com.valvoto.bahar_ul_islam.utils.SpacesItemDecoration

class MenuFragment : Fragment(), MenuCallback {

    private lateinit var rvMenu: RecyclerView
    private lateinit var viewModel: MenuViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Scoped to this fragment, so the view model outlives configuration changes.
        viewModel = ViewModelProvider(this).get(MenuViewModel::class.java)
        val root = inflater.inflate(R.layout.fragment_menu, container, false)
        findViewById(root)
        return root
    }

    private fun findViewById(root: View) {
        rvMenu = root.findViewById<RecyclerView>(R.id.rvMenu).apply {
            addItemDecoration(SpacesItemDecoration(25))
            layoutManager = StaggeredGridLayoutManager(2, RecyclerView.VERTICAL)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (activity as MainActivity).showLoader()
        viewModel.getMenuItems()
        // The pair's Boolean picks the branch: true uses the payload, false only hides the loader
        // shown above.
        viewModel.menuItems.observe(viewLifecycleOwner, {
            if (it.second) {
                (activity as MainActivity).hideLoader()
                // A null anywhere in this chain gives a null list, which is passed on unchanged.
                val menuList = it.first?.data?.audioList
                setUpRecyclerView(menuList)
            } else {
                (activity as MainActivity).hideLoader()
            }
        })
    }

    private fun setUpRecyclerView(menuList: List<Menu>?) {
        // Each successful result replaces the previous adapter.
        rvMenu.adapter = MenuItemAdapter(context, menuList, this)
    }

    /**
     * "ALBUM" matches one of the two FROM values that MenuItemFragment checks.
     */
    override fun onMenuClick(menu: Menu) {
        (activity as MainActivity).startMenuAlbumsFragment("ALBUM", menu.menuName, menu.menuId)
    }
}
