/*
 * Drives MainActivity through Robolectric against one BackendServer per class. It checks the
 * splash hand-off, the pager tabs, the home feed's banner and rows, the list screens stacked in
 * frame1, search, offline toasts and the exit dialog. Tests reach views through small helpers. row
 * and cell scroll a RecyclerView to a position and wait for its holder. stacked waits for the back
 * stack to reach a depth, and titles reads each row's text after scrolling it into view.
 * ApiClient.baseUrl is static and some tests point it at a missing path or a closed port, so it is
 * reset before every test.
 */
package com.valvoto.bahar_ul_islam

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.net.ConnectivityManager
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.SearchView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.valvoto.bahar_ul_islam.activities.MainActivity
import com.valvoto.bahar_ul_islam.adapters.AdapterHomeFeedLists
import com.valvoto.bahar_ul_islam.adapters.AllAudioHelperModel1
import com.valvoto.bahar_ul_islam.adapters.GroupsViewHolder
import com.valvoto.bahar_ul_islam.adapters.HomeFeedAdapter
import com.valvoto.bahar_ul_islam.data.ApiClient
import com.valvoto.bahar_ul_islam.fragments.home.HomeFragment
import com.valvoto.bahar_ul_islam.fragments.list_naat_artist.ShowAllItemsFragments
import com.valvoto.bahar_ul_islam.fragments.list_naat_artist.ShowAllItemsViewModel
import com.valvoto.bahar_ul_islam.fragments.menu.MenuFragment
import com.valvoto.bahar_ul_islam.fragments.menu.MenuItemFragment
import com.valvoto.bahar_ul_islam.fragments.profile.ProfileFragment
import com.valvoto.bahar_ul_islam.fragments.search.SearchFragment
import com.valvoto.bahar_ul_islam.models.AudioContentModel1
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import stubs.server.BackendServer
import java.util.concurrent.TimeUnit

/** The browsing jobs, each from MainActivity as a user reaches it, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class BrowsingJobsTest {
    /**
     * One server serves every test in the class: startServer runs before the first test and
     * stopServer after the last.
     */
    companion object {
        lateinit var server: BackendServer
        @BeforeClass @JvmStatic fun startServer() { server = BackendServer(0).start() }
        @AfterClass @JvmStatic fun stopServer() { server.stop() }
    }

    /**
     * Runs before each test because two tests rewrite ApiClient.baseUrl. Without this, their
     * broken URL would carry into whichever test runs next.
     */
    @Before
    fun pointAtServer() {
        ApiClient.baseUrl = server.baseUrl
    }

    @Test
    fun launcherStartsMainAndEachTabOpensItsPage() {
        val context = RuntimeEnvironment.getApplication()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName)
        // The launcher activity is found through the package manager instead of being named.
        // single() fails if no activity, or more than one, answers the launcher intent.
        val info = context.packageManager.queryIntentActivities(launcher, 0).single().activityInfo
        val splashClass = Class.forName(info.name).asSubclass(Activity::class.java)
        // setClassName turns the launcher intent into an explicit one for the splash class found
        // above.
        val splash = Robolectric.buildActivity(splashClass, launcher.setClassName(context, info.name)).setup().get()
        // The splash starts nothing during setup, so its hand-off to MainActivity must come from
        // work posted to the looper.
        assertNull(shadowOf(splash).nextStartedActivity)
        // Advances the main looper by 2500 ms, which has to cover the splash's wait. If the wait
        // were longer, nextStartedActivity would still be null and next.component below would
        // throw.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS)
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)
        // MainActivity is built from the very intent the splash started, so anything the splash
        // put in it reaches the activity.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        assertTrue(shownPage(main) is HomeFragment)
        // Each triple is a bottom-nav item id, the pager index it should select and the fragment
        // class that should be on screen. Home comes last, so the loop also checks going back from
        // index 3 to 0.
        for ((tab, page, shown) in listOf(
            Triple(R.id.navigation_search, 1, SearchFragment::class.java),
            Triple(R.id.navigation_profile, 2, ProfileFragment::class.java),
            Triple(R.id.navigation_menu, 3, MenuFragment::class.java),
            Triple(R.id.navigation_home, 0, HomeFragment::class.java))) {
            tab(main, tab)
            assertEquals(page, pager(main).currentItem)
            // Comparing javaClass through ?. makes a missing or ambiguous page fail as a mismatch
            // instead of throwing.
            assertEquals(shown, shownPage(main)?.javaClass)
        }
    }

    @Test
    fun homeFeedLoadsBannerCarouselAndRowsWithShowMore() {
        val main = launch()
        // Row 0 is the banner row: it shows bannerLayout, hides contentLayout and its pager
        // adapter holds two pages.
        val banner = row(main, 0)
        assertEquals(View.VISIBLE, banner.bannerLayout.visibility)
        assertEquals(View.GONE, banner.contentLayout.visibility)
        assertEquals(2, banner.bannerViewPager.adapter!!.count)
        // The banner pages turn on their own, so the test only waits for the page to move from 0
        // to 1.
        settle { banner.bannerViewPager.currentItem == 1 }
        assertEquals(1, banner.bannerViewPager.currentItem)
        // Allows up to 4500 ms for the next turn, which wraps from the last page, 1, back to page
        // 0.
        settle(4500) { banner.bannerViewPager.currentItem == 0 }
        assertEquals(0, banner.bannerViewPager.currentItem)
        // Positions 1 to 3 are the content rows, and items counts their real entries. The adapter
        // holds one extra "show more" cell, so Latest Naats with 4 items has itemCount 5, with the
        // cover at index 4.
        for ((position, title, items) in listOf(Triple(1, "Naat Khwan", 3), Triple(2, "Albums", 3), Triple(3, "Latest Naats", 4))) {
            val row = row(main, position)
            assertEquals(View.GONE, row.bannerLayout.visibility)
            assertEquals(title, row.tvRowTitle.text.toString())
            assertEquals(items + 1, row.childRecycler.adapter!!.itemCount)
            // The last real entry, index items - 1, keeps its cover hidden, and only the extra
            // entry at index items shows it.
            assertEquals(View.GONE, cell(row, items - 1).showMoreLayout.visibility)
            assertEquals(View.VISIBLE, cell(row, items).showMoreLayout.visibility)
        }
        // A "show more" cell that the list reuses for an item loses its cover
        val row = row(main, 1)
        // Cell 3 of row 1 is its show-more cell, since the row has 3 artists. Binding position 0
        // into that holder must hide the cover again, or a recycled holder would keep it over a
        // real item.
        val more = cell(row, 3)
        (row.childRecycler.adapter as AdapterHomeFeedLists).onBindViewHolder(more, 0)
        assertEquals(View.GONE, more.showMoreLayout.visibility)
        // Binding the banner row again, as scrolling back does, keeps one timer turning its pages
        val timers = { Thread.sleep(300); Thread.getAllStackTraces().keys.count { it.name.startsWith("Timer-") && it.isAlive } }
        val before = timers()
        // Three rebinds of the same banner holder must leave the count of live timer threads
        // unchanged.
        repeat(3) { (main.findViewById<RecyclerView>(R.id.rvHomeFeed).adapter as HomeFeedAdapter).onBindViewHolder(banner, 0) }
        assertEquals(before, timers())
    }

    @Test
    fun listScreensStayEmptyOnAnErrorAnswer() {
        val main = launch()
        // The URL is changed only after launch, so the home feed is already loaded. The list
        // screens opened below then get an error answer from the "gone/" path.
        ApiClient.baseUrl = server.baseUrl + "gone/"
        // Three ways to open a list screen: row 1's title (all artists), row 3's title (all
        // audios) and the first artist cell.
        for (open in listOf({ row(main, 1).tvRowTitle.performClick() }, { row(main, 3).tvRowTitle.performClick() },
                { cell(row(main, 1), 0).ivTitleImage.performClick() })) {
            open()
            // Each screen opens over an empty stack, so its depth is 1, and back pops it before
            // the next one opens.
            val screen = stacked(main, 1)
            // Gives the failing request time to answer before checking that the list stayed at 0
            // rows.
            settle(300)
            assertEquals(0, rows(screen).adapter!!.itemCount)
            back(main)
        }
        // A ViewModel built on its own, still under the error URL. Both LiveData objects must
        // exist (the !! checks that), but neither ever receives a value.
        val model = ShowAllItemsViewModel()
        settle(300)
        assertNull(model.audioList!!.value)
        assertNull(model.artistList!!.value)
    }

    @Test
    fun anAudioRowWithoutArtOrDataStillBinds() {
        val main = launch()
        // Inflating adapter_lna with no parent gives a holder that stands alone, outside any
        // RecyclerView.
        val row = AllAudioHelperModel1.AllAudioViewHolder1(LayoutInflater.from(main).inflate(R.layout.adapter_lna, null))
        // First binds a model that wraps null, then one whose art URL is null. Both binds must
        // finish without throwing, and the second must still set the title.
        row.bindView(AllAudioHelperModel1(null), mutableListOf())
        row.bindView(AllAudioHelperModel1(AudioContentModel1(audioTitle = "Madinay Ki Hawa", audioArtURL = null)), mutableListOf())
        assertEquals("Madinay Ki Hawa", row.tvAudioTitle.text.toString())
    }

    @Test
    fun homeFeedFailureAndNon200AnswerShowDataNotAvailable() {
        // Two failures: a closed port, where no connection is made, and the server's "gone/" path,
        // which answers with an error status.
        for (url in listOf(closedPortUrl(), server.baseUrl + "gone/")) {
            ApiClient.baseUrl = url
            ShadowToast.reset()
            // wait is false because the feed never fills here, so waiting on its item count would
            // never end.
            val main = launch(wait = false)
            val desc = main.findViewById<TextView>(R.id.tvDesc)
            // The description only becomes visible once the failure has been handled, so waiting
            // on it also waits for the request.
            settle { desc.isShown }
            // url is the assertion message, so a failure names which of the two cases broke.
            assertEquals(url, "data not available", desc.text.toString())
            assertEquals(View.GONE, main.findViewById<View>(R.id.progress).visibility)
            assertEquals("data not available", ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun homeFeedArtistOpensItsAudiosRowTitleAllArtistsAndBackGoesOneScreenAtATime() {
        val main = launch()
        // The first artist cell opens that artist's audios as the first stacked screen, titled
        // ARTIST.
        cell(row(main, 1), 0).ivTitleImage.performClick()
        assertEquals(listOf("Madinay Ki Hawa", "Roshan Raatein"), titles(stacked(main, 1, "ARTIST")))
        // The screen's own back button, not the system key, must also empty the stack.
        stacked(main, 1).requireView().findViewById<View>(R.id.ivBackButton).performClick()
        settle { stackCount(main) == 0 }
        assertEquals(0, stackCount(main))

        row(main, 1).tvRowTitle.performClick()
        val artists = titles(stacked(main, 1, "ARTIST"))
        assertEquals(listOf("Ahmed Raza", "Bilal Hussain", "Yusuf Karim"), artists)
        // Position 2 of the artist list is Yusuf Karim. Tapping it stacks a second screen titled
        // with his name.
        rows(stacked(main, 1)).findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        assertEquals(listOf("Mawlaya Salli", "Tala al Badru"), titles(stacked(main, 2, "Yusuf Karim")))
        // Back pops one screen at a time: from 2 to 1, where the same artist list is still shown,
        // then from 1 to 0.
        back(main)
        assertEquals(1, stackCount(main))
        assertEquals(artists, titles(stacked(main, 1)))
        back(main)
        assertEquals(0, stackCount(main))
        // No exit dialog appears, because each back press had a stacked screen to pop.
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun albumAndAudioRowsOpenTheirOwnLists() {
        val main = launch()
        // Cell 1 of row 2 is the second album, Salaam, whose list holds two audios.
        cell(row(main, 2), 1).ivTitleImage.performClick()
        assertEquals(listOf("Ya Nabi Salaam", "Hamd-e-Bari"), titles(stacked(main, 1, "ALBUM")))
        back(main)
        // Row 2 has 3 albums, so cell 3 is its show-more cell. Tapping it opens the full album
        // list, just as the row title does below.
        cell(row(main, 2), 3).showMoreLayout.performClick()
        assertEquals(listOf("Noor-e-Madina", "Salaam", "Qasida Burda"), titles(stacked(main, 1, "ALBUM")))
        back(main)
        row(main, 2).tvRowTitle.performClick()
        assertEquals(3, titles(stacked(main, 1, "ALBUM")).size)
        back(main)
        // Row 3 has 4 audios, so its show-more cell is at 4. Both it and the row title open the
        // full list of 6 audios.
        cell(row(main, 3), 4).showMoreLayout.performClick()
        assertEquals(6, titles(stacked(main, 1, "AUDIO")).size)
        back(main)
        row(main, 3).tvRowTitle.performClick()
        assertEquals(6, titles(stacked(main, 1, "AUDIO")).size)
    }

    @Test
    fun menuOpensItsAlbumsAndAnAlbumItsAudios() {
        val main = launch()
        tab(main, R.id.navigation_menu)
        val grid = main.findViewById<RecyclerView>(R.id.rvMenu)
        // The menu grid fills only after its request answers, so the test waits for at least one
        // entry.
        settle { (grid.adapter?.itemCount ?: 0) > 0 }
        // Grid cells show their name in tvMenuName, not in the tvAudioTitle that titles reads by
        // default.
        assertEquals(listOf("Naats", "Qasidas"), titles(grid, R.id.tvMenuName))
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val albums = stacked(main, 1, "Naats")
        assertTrue(albums is MenuItemFragment)
        // The FROM argument names the kind of list the screen holds: ALBUM here, AUDIO for the
        // screen stacked next.
        assertEquals("ALBUM", albums.requireArguments().getString("FROM"))
        assertEquals(listOf("Noor-e-Madina", "Salaam"), titles(albums))
        // Position 1 is the album Salaam. It opens its audios at depth 2.
        rows(albums).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val audios = stacked(main, 2, "Salaam")
        assertEquals("AUDIO", audios.requireArguments().getString("FROM"))
        assertEquals(listOf("Ya Nabi Salaam", "Hamd-e-Bari"), titles(audios))
    }

    @Test
    fun searchListsMatchingAudiosAndClearingTheQueryClearsThem() {
        val main = launch()
        tab(main, R.id.navigation_search)
        val search = main.findViewById<SearchView>(R.id.searchView)
        val results = main.findViewById<RecyclerView>(R.id.rvSearchResults)
        // Passing true submits the query, which starts the search.
        search.setQuery("raza", true)
        settle { (results.adapter?.itemCount ?: 0) > 0 }
        assertEquals(listOf("Madinay Ki Hawa", "Roshan Raatein"), titles(results))
        // Clearing without submitting must empty both the adapter and the rows already laid out.
        search.setQuery("", false)
        settle()
        assertEquals(0, results.adapter!!.itemCount)
        assertEquals(0, results.childCount)
    }

    @Test
    fun searchWithoutMatchShowsNoRows() {
        val main = launch()
        tab(main, R.id.navigation_search)
        val results = main.findViewById<RecyclerView>(R.id.rvSearchResults)
        main.findViewById<SearchView>(R.id.searchView).setQuery("no such naat", true)
        // Waits only until an adapter is set, because a search with no match leaves itemCount at
        // 0.
        settle { results.adapter != null }
        assertEquals(0, results.adapter!!.itemCount)
        // The loader is hidden once the empty answer arrives.
        assertEquals(View.GONE, main.findViewById<View>(R.id.loader).visibility)
    }

    @Test
    fun offlineMenuSearchAndListScreensSayInternetNotAvailable() {
        val main = launch()
        tab(main, R.id.navigation_menu)
        val grid = main.findViewById<RecyclerView>(R.id.rvMenu)
        // The grid is loaded while still online, so the offline check below concerns tapping a
        // cell, not building the grid.
        settle { (grid.adapter?.itemCount ?: 0) > 0 }
        val cm = main.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Replaces the active network's capabilities with a blank NetworkCapabilities that has no
        // transport or internet capability. A connectivity check that reads capabilities then sees
        // no internet.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance())

        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The album screen still opens while offline, but stays empty and shows the offline toast.
        assertEquals(0, rows(stacked(main, 1, "Naats")).adapter!!.itemCount)
        assertEquals("Internet not available", ShadowToast.getTextOfLatestToast())

        ShadowToast.reset()
        tab(main, R.id.navigation_search)
        val results = main.findViewById<RecyclerView>(R.id.rvSearchResults)
        main.findViewById<SearchView>(R.id.searchView).setQuery("raza", true)
        settle(500)
        assertEquals("Internet not available", ShadowToast.getTextOfLatestToast())
        // Offline, search never sets an adapter, and the loader stays hidden.
        assertNull(results.adapter)
        assertEquals(View.GONE, main.findViewById<View>(R.id.loader).visibility)

        ShadowToast.reset()
        // The home feed was loaded online earlier, so row 1 is still there; the artist list it
        // opens stays empty.
        tab(main, R.id.navigation_home)
        row(main, 1).tvRowTitle.performClick()
        assertEquals(0, rows(stacked(main, 1, "ARTIST")).adapter!!.itemCount)
        assertEquals("Internet not available", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun backWithNothingStackedAsksToExitNoStaysYesCloses() {
        val main = launch()
        // With nothing stacked, back asks whether to exit instead of popping.
        back(main)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        // btnNo only closes the dialog; the activity keeps running.
        dialog.findViewById<View>(R.id.btnNo)!!.performClick()
        assertFalse(dialog.isShowing)
        assertFalse(main.isFinishing)
        // The second back press shows a new dialog, which is the latest one, and its btnYes
        // finishes the activity.
        back(main)
        (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<View>(R.id.btnYes)!!.performClick()
        assertTrue(main.isFinishing)
    }

    @Test
    fun choosingATabClearsStackedScreensAndShowsThatTab() {
        val main = launch()
        row(main, 1).tvRowTitle.performClick()
        // titles is called only to wait until the artist list has rows to tap.
        titles(stacked(main, 1))
        rows(stacked(main, 1)).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        stacked(main, 2)
        // Choosing a tab must empty the stack and leave no fragment in frame1, not just move the
        // pager.
        tab(main, R.id.navigation_search)
        assertEquals(0, stackCount(main))
        assertNull(main.supportFragmentManager.findFragmentById(R.id.frame1))
        assertEquals(1, pager(main).currentItem)
        assertTrue(shownPage(main) is SearchFragment)
        assertNull(ShadowDialog.getLatestDialog())
    }

    /**
     * wait is false only for tests where the feed never fills.
     */
    private fun launch(wait: Boolean = true): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        if (wait) settle { (main.findViewById<RecyclerView>(R.id.rvHomeFeed).adapter?.itemCount ?: 0) > 0 }
        return main
    }

    private fun pager(main: MainActivity) = main.findViewById<ViewPager>(R.id.pager1)

    private fun tab(main: MainActivity, id: Int) {
        main.bottomNav.findViewById<View>(id).performClick()
        // Gives the pager 300 ms to move after the nav item is clicked.
        settle(300)
    }

    /** The system Back key, as the device delivers it. */
    private fun back(main: MainActivity) {
        // A press is a down event followed by an up event, delivered to the activity as the device
        // would deliver them.
        main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        settle(200)
    }

    private fun stackCount(main: MainActivity) = main.supportFragmentManager.backStackEntryCount

    /** The screen on top of the stack once [depth] screens are stacked, showing [title] when given. */
    private fun stacked(main: MainActivity, depth: Int, title: String? = null): Fragment {
        // Waits for both the depth and the top fragment's view, because the back stack count can
        // change before the new screen's view exists.
        settle { stackCount(main) == depth && main.supportFragmentManager.findFragmentById(R.id.frame1)?.view != null }
        assertEquals(depth, stackCount(main))
        val top = main.supportFragmentManager.findFragmentById(R.id.frame1)!!
        // Only the two list screen types are expected on top of the stack.
        assertTrue(top is ShowAllItemsFragments || top is MenuItemFragment)
        if (title != null) assertEquals(title, top.requireView().findViewById<TextView>(R.id.tvPageTitle).text.toString())
        return top
    }

    private fun rows(screen: Fragment) = screen.requireView().findViewById<RecyclerView>(R.id.rvLNA)

    /** The titles of a list screen's rows once they have loaded. */
    private fun titles(screen: Fragment): List<String> {
        val list = rows(screen)
        // Waits for at least one row, so this helper only suits lists that are expected to fill.
        settle { (list.adapter?.itemCount ?: 0) > 0 }
        return titles(list)
    }

    /** The texts that the rows of [list] show in [textId], each row scrolled into view. */
    private fun titles(list: RecyclerView, textId: Int = R.id.tvAudioTitle): List<String> =
        (0 until list.adapter!!.itemCount).map { i ->
            list.scrollToPosition(i)
            // RecyclerView keeps holders only for positions that are laid out, so each position is
            // scrolled to and waited for before it is read.
            settle { list.findViewHolderForAdapterPosition(i) != null }
            list.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<TextView>(textId).text.toString()
        }

    private fun row(main: MainActivity, position: Int): HomeFeedAdapter.HomeFeedViewHolder {
        val feed = main.findViewById<RecyclerView>(R.id.rvHomeFeed)
        // Scrolls the feed first, because a row far down has no holder until it is laid out.
        feed.scrollToPosition(position)
        settle { feed.findViewHolderForAdapterPosition(position) != null }
        return feed.findViewHolderForAdapterPosition(position) as HomeFeedAdapter.HomeFeedViewHolder
    }

    private fun cell(row: HomeFeedAdapter.HomeFeedViewHolder, position: Int): GroupsViewHolder {
        // Same for a cell inside a row's horizontal list: scroll first, then wait for the holder.
        row.childRecycler.scrollToPosition(position)
        settle { row.childRecycler.findViewHolderForAdapterPosition(position) != null }
        return row.childRecycler.findViewHolderForAdapterPosition(position) as GroupsViewHolder
    }

    /** The pager page on the screen once the pager has scrolled there, frame by frame as the display draws. */
    private fun shownPage(main: MainActivity): Fragment? {
        val root = main.window.decorView
        // Offscreen bitmap the size of the window, so drawing works without a real display.
        val canvas = Canvas(Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888))
        // 40 frames of 16 ms each, about 640 ms in all, let the pager's smooth scroll advance the
        // way drawn frames drive it on a device.
        repeat(40) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS)
            root.draw(canvas)
        }
        // singleOrNull gives null when no page, or more than one page, is visible within the
        // pager.
        return main.supportFragmentManager.fragments.singleOrNull { f ->
            f.view?.let { it.parent === pager(main) && it.isShown && it.getGlobalVisibleRect(Rect()) } == true
        }
    }
}
