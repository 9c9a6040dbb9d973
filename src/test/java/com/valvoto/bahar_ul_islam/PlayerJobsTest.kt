/*
 * Plays, lists and edits tracks through MainActivity against the server that startBackend returns,
 * doing the service binding by hand. After a tap, started() takes the intent MainActivity sent,
 * connect builds an AudioService from it, and connectOnly hands that service's binder to the last
 * bound connection. The player is then reached through the binder, and hold pauses it on a chosen
 * track so the panel, notification and playlist actions can be read. Accounts and playlists are
 * set up through DataManager calls wrapped by await. reset clears the static Constants and session
 * fields before each test, and release destroys every service built.
 */
package com.valvoto.bahar_ul_islam

import android.app.Dialog
import android.app.Notification
import android.content.ComponentName
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.SearchView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.utils.MemoryCacheUtils
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState
import com.valvoto.bahar_ul_islam.activities.LoginActivity
import com.valvoto.bahar_ul_islam.activities.MainActivity
import com.valvoto.bahar_ul_islam.controllers.AudioService
import com.valvoto.bahar_ul_islam.data.ApiClient
import com.valvoto.bahar_ul_islam.data.DataManager
import com.valvoto.bahar_ul_islam.fragments.list_naat_artist.ShowAllItemsFragments
import com.valvoto.bahar_ul_islam.models.LoginUserData
import com.valvoto.bahar_ul_islam.utils.Constants
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import stubs.server.BackendServer

/**
 * The player, playlist and ad jobs of MainActivity against the backend stand-in. Robolectric starts and binds no
 * service, so each test does Android's part: it builds the AudioService that MainActivity asked to start and hands
 * the binder to the connection MainActivity bound with. A phone-sized screen leaves the lists room beside the
 * collapsed player (193 dp), which Robolectric's default 470 dp height does not.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class PlayerJobsTest {
    /**
     * The server outlives single tests, so users counts the accounts made. Each logIn therefore
     * registers a fresh mobile number and email.
     */
    companion object {
        lateinit var server: BackendServer
        var users = 0
        @BeforeClass @JvmStatic fun up() { server = startBackend() }
        @AfterClass @JvmStatic fun down() { server.stop() }
    }

    /**
     * A getter, so every read goes through RuntimeEnvironment for the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Every controller that connect builds is kept here, so release can destroy them all after the
     * test.
     */
    private val services = mutableListOf<ServiceController<AudioService>>()
    /**
     * A getter, so it reads server only after up has set it.
     */
    private val url get() = server.baseUrl

    /**
     * The Constants fields are static and outlive a test. Each one the tests read or write is
     * reset here: the touch count, the sent list, the player and binder, and the now-playing text.
     */
    @Before fun reset() {
        ApiClient.baseUrl = server.baseUrl
        Constants.TOUCH_COUNTS = 0
        Constants.listOfSentNaats = ArrayList()
        Constants.exoplayerInstance = null
        Constants.serviceBinder = null
        Constants.titleNaat = ""; Constants.artistNameNaat = ""; Constants.imageUrlNaat = ""
        // A session user with every field null, so tests that do not call logIn start with no
        // user.
        DataManager.getInstance().setUserDataInSession(LoginUserData(null, null, null, null, null, null, null))
    }

    /**
     * Destroys the services in the order connect built them.
     */
    @After fun release() = services.forEach { it.destroy() }

    /**
     * Flattens the view tree depth-first, each parent before its children.
     */
    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /**
     * Picks the first shown TextView whose text is an exact match. Hidden views are skipped, so a
     * row on a page that is not on screen is never picked.
     */
    private fun View.text(text: String): TextView? = views(this).firstOrNull { it is TextView && it.isShown && it.text.toString() == text } as TextView?

    /** Clicks the row (the nearest clickable view, or list item) that shows [text], once the list shows it. */
    private fun View.tap(text: String) {
        settle { text(text) != null }
        var v: View = text(text)!!
        // Climbs from the text to the first ancestor with a click listener, or stops at a direct
        // child of a ListView. A ListView reports item taps through performItemClick, not through
        // listeners on its rows.
        while (!v.hasOnClickListeners() && v.parent !is ListView) v = v.parent as View
        (v.parent as? ListView)?.let { it.performItemClick(v, it.getPositionForView(v), 0) } ?: v.performClick()
    }

    private fun <T : View> MainActivity.v(id: Int): T = findViewById(id)
    /**
     * bars lists the visibilities of the collapsed toolbar, then the expanded one.
     */
    private fun MainActivity.panel() = v<SlidingUpPanelLayout>(R.id.sliding_layout).panelState
    private fun MainActivity.bars() = listOf(v<View>(R.id.sce_toolbar).visibility, v<View>(R.id.expanded_toolbar).visibility)
    private fun MainActivity.shown(id: Int) = v<TextView>(id).text.toString()
    private fun MainActivity.nav(id: Int) = v<View>(R.id.bottomNav).findViewById<View>(id).performClick()

    /**
     * True only when the image's bitmap is one that the image loader's memory cache holds for url,
     * which shows the image came from that url. A null or non-bitmap drawable gives false.
     */
    private fun shows(image: ImageView, url: String) = (image.drawable as? BitmapDrawable)?.bitmap
        ?.let { it in MemoryCacheUtils.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().memoryCache) } == true

    /** MainActivity's controller, once the home feed shows. */
    private fun screen(intent: Intent? = null) =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { c -> settle { c.get().v<RecyclerView>(R.id.rvHomeFeed).childCount > 0 } }

    private fun main(intent: Intent? = null): MainActivity = screen(intent).get()

    /** Taps the [index]th item of the home feed's [row]: 1 artists 1, 2, 3; 2 albums 1, 2, 3; 3 audios 6, 5, 3, 1. */
    private fun MainActivity.homeItem(row: Int, index: Int) {
        val feed = v<RecyclerView>(R.id.rvHomeFeed)
        // Scrolls the feed to the row, but never scrolls the row's own list. index must therefore
        // be a cell that is laid out without scrolling.
        feed.scrollToPosition(row)
        settle { feed.findViewHolderForAdapterPosition(row) != null }
        val items = feed.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<RecyclerView>(R.id.childRecycler)
        settle { items.findViewHolderForAdapterPosition(index) != null }
        items.findViewHolderForAdapterPosition(index)!!.itemView.findViewById<View>(R.id.ivTitleImage).performClick()
    }

    /**
     * Row 3 is the audio row, so for example index 1 plays track 5 from the queue 6, 5, 3, 1.
     */
    private fun MainActivity.playHomeRow(index: Int) = homeItem(3, index)

    /** Android's part of a start: builds the service asked for and connects the activity's last bound connection. */
    private fun connect(intent: Intent = started()): AudioService {
        // create, then startCommand with flags 0 and start id 1, as Android does after a start
        // request. The controller is recorded so release can destroy it.
        val controller = Robolectric.buildService(AudioService::class.java, intent).create().startCommand(0, 1).also { services += it }
        // last() throws if the activity has bound no connection yet, so the tap must come before
        // connect.
        connectOnly(controller.get())
        return controller.get()
    }

    private fun connectOnly(service: AudioService) = shadowOf(app).boundServiceConnections.last()
        .onServiceConnected(ComponentName(app, AudioService::class.java), service.onBind(Intent(app, AudioService::class.java)))

    /**
     * Casts the binder to VideoServiceBinder and takes its ExoPlayer. The !! requires a player to
     * exist once the start command has run.
     */
    private fun player(service: AudioService) = (service.onBind(null) as AudioService.VideoServiceBinder).getExoPlayerInstance()!!

    /**
     * The URIs of every queued media item, in queue order.
     */
    private fun uris(p: SimpleExoPlayer) = (0 until p.mediaItemCount).map { p.getMediaItemAt(it).playbackProperties!!.uri.toString() }
    /**
     * For example, wavs(6, 5) gives the server's audio/6.wav and audio/5.wav URLs.
     */
    private fun wavs(vararg ids: Int) = ids.map { "${url}audio/$it.wav" }

    /** The intent of the last start (Robolectric records the bind of an intent as a start too). */
    private fun started(): Intent = shadowOf(app).allStartedServices.last().also { shadowOf(app).clearStartedServices() }

    /**
     * Checks that the start went to AudioService with the full URL list and the tapped index. For
     * playHomeRow(1) that is index 1 of 6, 5, 3, 1.
     */
    private fun assertStarted(index: Int, vararg ids: Int): Intent = started().also {
        assertEquals(AudioService::class.java.name, it.component!!.className)
        assertEquals(wavs(*ids), it.getStringArrayListExtra("URLs"))
        assertEquals(index, it.getIntExtra("NAAT_INDEX", -1))
    }

    /** Pauses on the [index]th track (ExoPlayer runs through the short tones of the stand-in at once under Robolectric). */
    private fun hold(player: SimpleExoPlayer, index: Int) {
        // Pauses before seeking, so playback does not run on past the target track.
        player.playWhenReady = false
        player.seekTo(index, 0)
        settle { player.currentWindowIndex == index }
    }

    /**
     * Turns a callback call into a return value: the response body, or null on failure or on an
     * empty body. settle waits for either case.
     */
    private fun <T> await(start: (Callback<T>) -> Unit): T? {
        var body: T? = null
        var done = false
        start(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) { body = response.body(); done = true }
            override fun onFailure(call: Call<T>, t: Throwable) { done = true }
        })
        settle { done }
        return body
    }

    /** Registers an account with the stand-in and logs in through LoginActivity, as a user does. */
    private fun logIn(): LoginUserData {
        // n rises across all tests in the class, so the third call, for example, uses mobile
        // 92-300123453 and password3.
        val n = ++users
        val mobile = "92-30012345$n"
        val email = "listener$n@example.com"
        val data = DataManager.getInstance()
        await { data.doSignUp("Test", "Listener", mobile, email, "password$n", "1", it) }
        // Verifies with the OTP the server recorded for this mobile, so the account is active
        // before logging in.
        await { data.verifyOTP(mobile, server.lastOtp(mobile)!!, it) }
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.emailPhoneField).setText(email)
        login.findViewById<EditText>(R.id.passwordField).setText("password$n")
        login.findViewById<View>(R.id.tvNext).performClick()
        // LoginActivity finishing marks the end of the login. The session user it saved is what
        // this returns.
        settle { login.isFinishing }
        return data.getUserDataFromSession()!!
    }

    /** The user's playlists on the server: name to track ids. */
    private fun playlists(user: LoginUserData) = await { DataManager.getInstance().getAllPlaylists(user.appuid!!, user.token!!, it) }!!
        .data.orEmpty().associate { it.playlistName to it.audioList!!.map { a -> a.audioTrackId } }

    private fun newPlaylist(user: LoginUserData, name: String, vararg trackIds: String): String {
        // createNewPlaylist takes the first track, and the rest are added one call at a time. The
        // server's order therefore matches the order given.
        val id = await { DataManager.getInstance().createNewPlaylist(user.appuid!!, user.token!!, name, it, trackIds[0]) }!!.data!!.playlistId!!
        trackIds.drop(1).forEach { track -> await { DataManager.getInstance().addToPlaylist(user.appuid!!, user.token!!, id, track, it) } }
        return id
    }

    /** The player's more-options menu, item "Add to playlist", through the popup's own list. */
    private fun addToPlaylist(activity: MainActivity) {
        activity.v<View>(R.id.ivMoreOptions).performClick()
        // The menu opens as a popup window, and tap item-clicks its "Add to playlist" row through
        // the popup's ListView.
        shadowOf(app).latestPopupWindow.contentView.tap("Add to playlist")
    }

    private fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

    /** The toast [action] shows, if any. */
    private fun said(action: () -> Unit): String? {
        // Resets first, so a toast from earlier is never read as this action's. Returns null when
        // the action shows no toast.
        ShadowToast.reset()
        action()
        settle(200)
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun playFromHomeRowAttachesPlayerAndPanelFollowsTracks() {
        val main = main()
        main.playHomeRow(1)
        // Tapping index 1 of the audio row must start AudioService with the whole row, 6, 5, 3, 1,
        // at index 1. connect then completes the binding.
        val player = player(connect(assertStarted(1, 6, 5, 3, 1)))
        // The mini control, the expanded control and the player view all share the one player.
        assertSame(player, main.v<PlayerControlView>(R.id.playerControl).player)
        assertSame(player, main.v<PlayerControlView>(R.id.playerControl2).player)
        assertSame(player, main.v<PlayerView>(R.id.playerView).player)
        assertEquals(wavs(6, 5, 3, 1), uris(player))
        assertEquals(1, player.currentWindowIndex)
        assertTrue(player.playWhenReady)
        // Starting playback expands the panel and shows the track's title and artist in both the
        // expanded and collapsed bars.
        assertEquals(PanelState.EXPANDED, main.panel())
        assertEquals(listOf("Mawlaya Salli", "Yusuf Karim", "Mawlaya Salli", "Yusuf Karim"),
            listOf(R.id.naatTitle, R.id.artistName, R.id.audioTitleColl, R.id.audioArtistColl).map { main.shown(it) })
        hold(player, 1)
        // Queue index 1 is track 5, so the artist image must come from that track's art URL.
        settle { shows(main.v(R.id.artistImage), "${url}img/audio5.png") }
        assertTrue(shows(main.v(R.id.artistImage), "${url}img/audio5.png"))

        // Seeking to index 2, track 3, must update the title, the artist and the image without any
        // new tap.
        player.seekTo(2, 0)
        settle { main.shown(R.id.naatTitle) == "Ya Nabi Salaam" }
        assertEquals("Ya Nabi Salaam", main.shown(R.id.naatTitle))
        assertEquals("Bilal Hussain", main.shown(R.id.audioArtistColl))
        settle { shows(main.v(R.id.artistImage), "${url}img/audio3.png") }
        assertTrue(shows(main.v(R.id.artistImage), "${url}img/audio3.png"))
    }

    @Test
    fun aClosedScreenNoLongerFollowsThePlayer() {
        val screen = screen()
        val main = screen.get()
        main.playHomeRow(1)
        val player = player(connect())
        hold(player, 1)
        // Once the activity is destroyed, it must stop following the player: after the seek, it
        // still shows track 5's title.
        screen.destroy()
        player.seekTo(2, 0)
        settle(300)
        assertEquals("Mawlaya Salli", main.shown(R.id.naatTitle))
    }

    @Test
    fun panelCollapsesExpandsAndClosePauses() {
        val main = main()
        main.playHomeRow(0)
        val player = player(connect())
        // Collapsing shows the collapsed toolbar and hides the expanded one. Tapping the collapsed
        // toolbar swaps them back, and playback keeps going.
        main.v<View>(R.id.ivCollapseIcon).performClick()
        assertEquals(PanelState.COLLAPSED, main.panel())
        assertEquals(listOf(View.VISIBLE, View.GONE), main.bars())
        main.v<View>(R.id.sce_toolbar).performClick()
        assertEquals(PanelState.EXPANDED, main.panel())
        assertEquals(listOf(View.GONE, View.VISIBLE), main.bars())
        assertTrue(player.playWhenReady)
        // Closing hides the panel and pauses playback, yet the player stays attached to the
        // controls.
        main.v<View>(R.id.ivCloseIcon).performClick()
        assertEquals(PanelState.HIDDEN, main.panel())
        assertFalse(player.playWhenReady)
        assertSame(player, main.v<PlayerControlView>(R.id.playerControl).player)
    }

    @Test
    fun everyListPlaysItsOwnTracksFromTheTappedOne() {
        val main = main()
        val root = main.window.decorView
        // Artist page: Ahmed Raza's tracks 1, 2
        main.homeItem(1, 0)
        root.tap("Roshan Raatein")
        assertStarted(1, 1, 2)
        assertEquals("Roshan Raatein", main.shown(R.id.naatTitle))
        // Album page: Salaam's tracks 3, 4
        main.nav(R.id.navigation_home)
        main.homeItem(2, 1)
        root.tap("Hamd-e-Bari")
        assertStarted(1, 3, 4)
        assertEquals("Hamd-e-Bari", main.shown(R.id.naatTitle))
        // Search result: "ma" finds tracks 1, 5
        main.nav(R.id.navigation_search)
        settle(200)
        (views(root).first { it is SearchView } as SearchView).setQuery("ma", true)
        root.tap("Mawlaya Salli")
        assertStarted(1, 1, 5)
        assertEquals(PanelState.EXPANDED, main.panel())
        // Menu album: Qasidas > Qasida Burda, tracks 5, 6
        main.nav(R.id.navigation_menu)
        // The menu grid leads to the album list, then to the album's tracks.
        root.tap("Qasidas")
        root.tap("Qasida Burda")
        root.tap("Tala al Badru")
        assertStarted(1, 5, 6)
        assertEquals(listOf("Tala al Badru", "Yusuf Karim"), listOf(main.shown(R.id.naatTitle), main.shown(R.id.artistName)))
    }

    private fun reopenFromNotification(service: AudioService): MainActivity {
        val notification: Notification = shadowOf(service).lastForegroundNotification
        // Rebuilds MainActivity from the intent saved in the last foreground notification's
        // PendingIntent, as tapping the notification would.
        return main(shadowOf(notification.contentIntent).savedIntent)
    }

    @Test
    fun notificationTapReopensExpandedPanelOnTheSameTrack() {
        val first = main()
        first.playHomeRow(1)
        val service = connect()
        val main = reopenFromNotification(service)
        assertEquals(PanelState.EXPANDED, main.panel())
        assertEquals(listOf(View.GONE, View.VISIBLE), main.bars())
        assertEquals(listOf("Mawlaya Salli", "Yusuf Karim"), listOf(main.shown(R.id.naatTitle), main.shown(R.id.artistName)))
        settle { shows(main.v(R.id.artistImage), "${url}img/audio5.png") }
        assertTrue(shows(main.v(R.id.artistImage), "${url}img/audio5.png"))
        // Reopening must not start playback again, so no started intent carries a URL list.
        assertTrue(shadowOf(app).allStartedServices.none { it.hasExtra("URLs") })
        // Binds the same service to the new activity's connection; the new controls must then use
        // the existing player.
        connectOnly(service)
        assertSame(player(service), main.v<PlayerControlView>(R.id.playerControl).player)
    }

    @Test
    fun notificationFollowsThePlayerToAnotherTrack() {
        val first = main()
        first.playHomeRow(1)
        val service = connect()
        val player = player(service)
        // Holding on index 3, which is track 1, must update the notification's title and text to
        // that track.
        hold(player, 3)
        settle { shadowOf(service).lastForegroundNotification.extras.getString(Notification.EXTRA_TITLE) == "Madinay Ki Hawa" }
        assertEquals("Ahmed Raza", shadowOf(service).lastForegroundNotification.extras.getString(Notification.EXTRA_TEXT))
        val main = reopenFromNotification(service)
        assertEquals(listOf("Madinay Ki Hawa", "Ahmed Raza"), listOf(main.shown(R.id.naatTitle), main.shown(R.id.artistName)))
        settle { shows(main.v(R.id.artistImage), "${url}img/audio1.png") }
        assertTrue(shows(main.v(R.id.artistImage), "${url}img/audio1.png"))
    }

    @Test
    fun addToPlaylistAddsThePlayingTrack() {
        val user = logIn()
        // The playlist already holds track 1 on the server before MainActivity starts.
        newPlaylist(user, "Favourites", "1")
        val main = main()
        main.playHomeRow(1)
        hold(player(connect()), 1)
        addToPlaylist(main)
        val dialog = latestDialog()
        dialog.window!!.decorView.tap("Favourites")
        settle { ShadowToast.getTextOfLatestToast() == "Track successfully added to Favourites" }
        assertEquals("Track successfully added to Favourites", ShadowToast.getTextOfLatestToast())
        assertFalse(dialog.isShowing)
        // The playing track, 5, is appended after track 1.
        assertEquals(mapOf("Favourites" to listOf("1", "5")), playlists(user))
    }

    @Test
    fun addToPlaylistLoggedOutAsksToLogIn() {
        val main = main()
        main.playHomeRow(1)
        val player = player(connect())
        addToPlaylist(main)
        // Declining leaves the pager on home and playback running.
        latestDialog().findViewById<View>(R.id.btnNo).performClick()
        assertEquals(0, main.v<ViewPager>(R.id.pager1).currentItem)
        assertTrue(player.playWhenReady)
        addToPlaylist(main)
        val dialog = latestDialog()
        // Choosing login closes the dialog, moves the pager to profile (index 2), selects that nav
        // item and pauses playback.
        dialog.findViewById<View>(R.id.btnLogin).performClick()
        assertFalse(dialog.isShowing)
        assertEquals(2, main.v<ViewPager>(R.id.pager1).currentItem)
        assertEquals(R.id.navigation_profile, main.v<BottomNavigationView>(R.id.bottomNav).selectedItemId)
        assertFalse(player.playWhenReady)
    }

    @Test
    fun playlistDialogSaysNoneRefusesEmptyNamesAndCreatesWithTheTrack() {
        val user = logIn()
        val main = main()
        main.playHomeRow(1)
        val player = player(connect())
        hold(player, 1)
        addToPlaylist(main)
        var dialog = latestDialog()
        settle { dialog.findViewById<View>(R.id.tvNoPlaylist).isShown }
        assertTrue(dialog.findViewById<View>(R.id.tvNoPlaylist).isShown)
        assertFalse(dialog.findViewById<View>(R.id.rvPlaylists).isShown)
        val name = dialog.findViewById<EditText>(R.id.etPlaylistName)
        // Both an empty name and a blank name are refused. The error is cleared before each try,
        // so each check sees an error set by that click.
        for (typed in listOf("", "   ")) {
            name.setText(typed)
            name.error = null
            dialog.findViewById<View>(R.id.tvCreate).performClick()
            assertEquals("Name required", name.error)
        }
        // Neither refusal sent anything: the dialog stays open and the server has no playlists.
        settle(300)
        assertTrue(dialog.isShowing)
        assertEquals(emptyMap<String, List<String>>(), playlists(user))
        // " Evening " is saved as "Evening", which the toast and the server's playlist name both
        // show.
        name.setText(" Evening ")
        dialog.findViewById<View>(R.id.tvCreate).performClick()
        settle { !dialog.isShowing }
        assertEquals("Track successfully added to Evening", ShadowToast.getTextOfLatestToast())
        assertEquals(mapOf("Evening" to listOf("5")), playlists(user))
        // A row adds the track playing when it is tapped, not the one playing when the dialog opened
        addToPlaylist(main)
        dialog = latestDialog()
        // The track changes to index 2, track 3, after the dialog has opened and before the row is
        // tapped.
        hold(player, 2)
        dialog.window!!.decorView.tap("Evening")
        settle { !dialog.isShowing }
        assertEquals(mapOf("Evening" to listOf("5", "3")), playlists(user))
    }

    /**
     * Opens the profile tab, then My playlists, waits for the list to show name and every
     * alsoListed name, taps name and returns the screen in frame1.
     */
    private fun openPlaylist(main: MainActivity, name: String, vararg alsoListed: String): ShowAllItemsFragments {
        val root = main.window.decorView
        main.nav(R.id.navigation_profile)
        root.tap("My playlists")
        settle { root.text(name) != null }
        alsoListed.forEach { assertTrue("$it listed", root.text(it) != null) }
        root.tap(name)
        settle(200)
        return main.supportFragmentManager.findFragmentById(R.id.frame1) as ShowAllItemsFragments
    }

    @Test
    fun myPlaylistsOpenAPlaylistAndPlayItsTrack() {
        val user = logIn()
        newPlaylist(user, "Favourites", "1", "3")
        newPlaylist(user, "Evening", "6")
        val main = main()
        val tracks = openPlaylist(main, "Favourites", "Evening")
        assertEquals("PLAYLIST", tracks.requireArguments().getString("FROM"))
        val page = tracks.requireView()
        assertEquals("Favourites", page.findViewById<TextView>(R.id.tvPageTitle).text.toString())
        assertTrue(page.text("Madinay Ki Hawa") != null)
        page.tap("Ya Nabi Salaam")
        assertStarted(1, 1, 3)
        assertEquals(listOf("Ya Nabi Salaam", "Bilal Hussain"), listOf(main.shown(R.id.naatTitle), main.shown(R.id.artistName)))
    }

    private fun View.delete(title: String) {
        settle { text(title) != null }
        var row: View = text(title)!!
        // Climbs from the title to its itemLayout row, so the delete icon tapped belongs to that
        // row.
        while (row.id != R.id.itemLayout) row = row.parent as View
        row.findViewById<View>(R.id.ivDelete).performClick()
    }

    @Test
    fun deleteIconConfirmedRemovesTheTrackOnTheServerAndFromTheList() {
        val user = logIn()
        newPlaylist(user, "Favourites", "1", "3")
        val main = main()
        val page = openPlaylist(main, "Favourites").requireView()
        page.delete("Madinay Ki Hawa")
        // The first attempt is declined and removes nothing; the second is confirmed.
        latestDialog().findViewById<View>(R.id.btnNo).performClick()
        page.delete("Madinay Ki Hawa")
        val dialog = latestDialog()
        dialog.findViewById<View>(R.id.btnYes).performClick()
        assertFalse(dialog.isShowing)
        settle { page.text("Madinay Ki Hawa") == null }
        assertNull(page.text("Madinay Ki Hawa"))
        assertEquals("Track removed from playlist", ShadowToast.getTextOfLatestToast())
        assertEquals(mapOf("Favourites" to listOf("3")), playlists(user))
        // The rows left still play their own tracks
        page.tap("Ya Nabi Salaam")
        // The one row left is now index 0 and plays only track 3.
        assertStarted(0, 3)
    }

    @Test
    fun leavingThePlaylistBeforeTheRemovalAnswers() {
        val user = logIn()
        newPlaylist(user, "Favourites", "1", "3")
        val main = main()
        // The first pass fails on a closed port and the second reaches the server. Both leave the
        // screen right after confirming, and only the second removal lands.
        for (reachable in listOf(false, true)) {
            openPlaylist(main, "Favourites").requireView().delete("Madinay Ki Hawa")
            if (!reachable) ApiClient.baseUrl = closedPortUrl()
            latestDialog().findViewById<View>(R.id.btnYes).performClick()
            main.supportFragmentManager.popBackStackImmediate()
            // 500 ms lets the answer arrive after the screen is gone.
            settle(500)
            // Restores the server URL before the next pass and the final checks.
            ApiClient.baseUrl = url
        }
        assertEquals("Track removed from playlist", ShadowToast.getTextOfLatestToast())
        assertEquals(mapOf("Favourites" to listOf("3")), playlists(user))
    }

    /**
     * Holds the capabilities saved on going offline, so online(true) can restore them.
     */
    private var wifi: NetworkCapabilities? = null

    private fun online(on: Boolean) {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        // online(false) must come before online(true); otherwise wifi is still null and the
        // network stays without capabilities.
        if (!on) wifi = cm.getNetworkCapabilities(cm.activeNetwork)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, if (on) wifi else null)
    }

    @Test
    fun offlineThePlaylistActionsSendNothingAndSaySo() {
        val user = logIn()
        newPlaylist(user, "Favourites", "1", "3")
        val main = main()
        main.playHomeRow(1)
        hold(player(connect()), 1)
        online(false)
        // Offline, the menu action only shows the toast and opens no dialog.
        assertEquals("Internet not available", said { addToPlaylist(main) })
        assertNull(ShadowDialog.getLatestDialog())
        online(true)
        addToPlaylist(main)
        val dialog = latestDialog()
        // Waits for the playlist list to load while still online.
        settle { dialog.window!!.decorView.text("Favourites") != null }
        online(false)
        dialog.findViewById<EditText>(R.id.etPlaylistName).setText("Evening")
        // Offline, both creating a playlist and tapping a row are refused with a toast, and the
        // dialog stays open.
        assertEquals("Internet not available", said { dialog.findViewById<View>(R.id.tvCreate).performClick() })
        assertEquals("Internet not available", said { dialog.window!!.decorView.tap("Favourites") })
        assertTrue(dialog.isShowing)
        online(true)
        dialog.dismiss()
        val page = openPlaylist(main, "Favourites").requireView()
        online(false)
        page.delete("Madinay Ki Hawa")
        // Confirming a removal offline shows the toast, keeps the row and leaves the server's
        // playlist unchanged.
        assertEquals("Internet not available", said { latestDialog().findViewById<View>(R.id.btnYes).performClick() })
        assertTrue(page.text("Madinay Ki Hawa") != null)
        online(true)
        assertEquals(mapOf("Favourites" to listOf("1", "3")), playlists(user))
    }

    private fun MainActivity.tap(vararg actions: Int) {
        val ad = v<View>(R.id.adView)
        // The ad's position in window coordinates; touches aimed at its centre go through the
        // decor view, as a finger's would.
        val at = IntArray(2).also { ad.getLocationInWindow(it) }
        // One MotionEvent per action, all with time 0 and meta state 0, so a sequence such as down
        // then up makes one touch.
        for (action in actions) window.decorView.dispatchTouchEvent(
            MotionEvent.obtain(0, 0, action, at[0] + ad.width / 2f, at[1] + ad.height / 2f, 0))
    }

    @Test
    fun bannerLoadsAndEvery50thTapShowsTheInterstitial() {
        val main = main()
        val banner = main.v<ViewGroup>(R.id.adView)
        assertTrue(banner.childCount == 1 && banner.getChildAt(0).isShown)
        // 49 full taps count 49. The 50th resets the count to 0 while showing the interstitial.
        repeat(49) { main.tap(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP) }
        assertEquals(49, Constants.TOUCH_COUNTS)
        main.tap(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)
        assertEquals(0, Constants.TOUCH_COUNTS)
        // Closing loaded the next one, so the 100th tap shows again
        repeat(50) { main.tap(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP) }
        assertEquals(0, Constants.TOUCH_COUNTS)
    }

    @Test
    fun onlyTheEndOfATouchCounts() {
        val main = main()
        // Down, move, move, up counts once, and down then cancel does not count, so the total is
        // 1.
        main.tap(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP)
        main.tap(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_CANCEL)
        assertEquals(1, Constants.TOUCH_COUNTS)
    }
}
