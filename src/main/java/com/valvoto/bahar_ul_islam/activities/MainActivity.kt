/*
 * Hosts the app's main screen: four tab pages in a pager switched by the bottom navigation, detail
 * screens stacked in frame1 on the fragment back stack, and a sliding-up player panel. Playback
 * runs in AudioService. When HomeFragment reports a tap through playerCallback, startPlayer stores
 * the tapped list in Constants.listOfSentNaats and starts and binds the service with the URLs and
 * a start index. onServiceConnected then takes the service's ExoPlayer and attaches it to both
 * control bars. onTracksChanged indexes listOfSentNaats by the player's current window, so the
 * list and the URL order must stay aligned. The activity also shows a banner ad, an interstitial
 * every 50 taps, and a playlist bottom sheet backed by DataManager calls.
 */
package com.valvoto.bahar_ul_islam.activities

import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.util.Log
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.PopupMenu
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.viewpager.widget.ViewPager

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.valvoto.bahar_ul_islam.BaharUlIslam
import com.valvoto.bahar_ul_islam.R
import com.valvoto.bahar_ul_islam.adapters.ViewPagerAdapter
import com.valvoto.bahar_ul_islam.controllers.AudioService
import com.valvoto.bahar_ul_islam.data.DataManager
import com.valvoto.bahar_ul_islam.fragments.home.HomeFragment
import com.valvoto.bahar_ul_islam.fragments.list_naat_artist.ShowAllItemsFragments
import com.valvoto.bahar_ul_islam.fragments.menu.MenuFragment
import com.valvoto.bahar_ul_islam.fragments.menu.MenuItemFragment
import com.valvoto.bahar_ul_islam.fragments.profile.ProfileFragment
import com.valvoto.bahar_ul_islam.fragments.search.SearchFragment
import com.valvoto.bahar_ul_islam.models.AlbumModel1
import com.valvoto.bahar_ul_islam.models.ArtistModel1
import com.valvoto.bahar_ul_islam.models.AudioContentModel1
import com.valvoto.bahar_ul_islam.models.HomeFeedContentModel
import com.valvoto.bahar_ul_islam.models.PlaylistData
import com.valvoto.bahar_ul_islam.models.PlaylistGenericResponseModel
import com.valvoto.bahar_ul_islam.models.PlaylistGenericResponseModel2
import com.valvoto.bahar_ul_islam.utils.AudioPlayerCallback
import com.valvoto.bahar_ul_islam.utils.Constants
import com.valvoto.bahar_ul_islam.utils.HomeFeedItemCallback
import com.valvoto.bahar_ul_islam.utils.NonSwappableViewPager
import com.valvoto.bahar_ul_islam.utils.isOnline
import com.valvoto.bahar_ul_islam.utils.showExitDialog
import com.valvoto.bahar_ul_islam.utils.showNeedToLoginDialog
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener
import com.sothree.slidinguppanel.SlidingUpPanelLayout

import io.github.inflationx.viewpump.ViewPumpContextWrapper

import kotlinx.android.synthetic.main.activity_main.*

import kotlin.collections.ArrayList

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Acts as its own bottom-navigation listener, as the player and item callbacks for HomeFragment,
 * and as an ExoPlayer event listener that it registers once the service connects.
 */
class MainActivity : AppCompatActivity(), BottomNavigationView.OnNavigationItemSelectedListener,
        AudioPlayerCallback, HomeFeedItemCallback, Player.EventListener {
    private lateinit var mFragmentManager: FragmentManager
    private lateinit var adapter: ViewPagerAdapter
    lateinit var bottomNav: BottomNavigationView
    /**
     * Reloaded after every close, so a fresh ad can be ready for the next touch threshold in
     * dispatchTouchEvent.
     */
    private lateinit var mInterstitialAd: InterstitialAd
    private lateinit var mAdView: AdView

    /**
     * Stays null until onServiceConnected hands over the service's player; the player itself lives
     * in AudioService, not here.
     */
    internal var player: SimpleExoPlayer? = null

    /**
     * The four tab fragments are created once per activity and reused; setupViewPager adds these
     * same instances again when the pager is rebuilt.
     */
    private val menuFragment = MenuFragment()
    private val profileFragment = ProfileFragment()
    private val searchFragment = SearchFragment()
    private val homeFragment = HomeFragment.newInstance()

    /**
     * Created in onCreate; onDestroy removes any pending mRunnable from it.
     */
    private var mHandler: Handler ?= null
    /**
     * Cleared by mRunnable.
     */
    private var doubleBackToExitPressedOnce: Boolean = false

    /**
     * Set when this activity binds to AudioService, so onDestroy unbinds only a binding it made. It
     * is set false when the service disconnects unexpectedly.
     */
    private var boundToService: Boolean = false
    /**
     * Singleton that supplies the session user (appuid and token) and makes the playlist network
     * calls.
     */
    private var dataManager = DataManager.getInstance()

    /**
     * A single connection is shared by doBindService and onNotificationClickedFunction, and
     * onDestroy uses the same object to unbind.
     */
    private val connection = object : ServiceConnection {
        // Android calls this only when the service's process is lost, not after unbindService, so
        // the flag is cleared just for that case.
        override fun onServiceDisconnected(name: ComponentName?) {
            boundToService = false
        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {

            // Bound to AudioService: take its player and attach it to the views.
            if (service is AudioService.VideoServiceBinder) {
                System.out.print("service audio service player set")
                // The elvis throw stops the method if the binder holds no player, before any view
                // is wired.
                player = service.getExoPlayerInstance()?:throw NullPointerException()
                // The binder and player are kept in Constants, where they outlive this activity.
                Constants.serviceBinder = service

                //get exoplayer reference here
                Constants.exoplayerInstance = player
                playerView.player = player

                // Both control bars take the same player, so the collapsed bar and the expanded
                // panel always show the same playback state.
                playerControl.player = playerView.player
                playerControl2.player = playerView.player

                playerControl.setShowShuffleButton(true)
                // Registers the activity so onTracksChanged can refresh the title and artwork;
                // onDestroy removes it again.
                playerControl.player?.addListener(this@MainActivity)
                playerControl.player?.currentWindowIndex
                // Limits the repeat toggle in playerView to cycling between off and repeat-one.
                playerView.setRepeatToggleModes(Player.REPEAT_MODE_ONE)

            }
        }
    }

    private val mRunnable = object : Runnable {
        override fun run() {
            doubleBackToExitPressedOnce = false
        }
    }

    /**
     * The most recently shown track details, filled from notification extras in onCreate or by
     * setNaatVisuals; they default to empty strings.
     */
    private var recoveredNaatTitle : String = ""
    private var recoveredNaatArtist : String = ""
    private var recoveredNaatArtistImage : String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Created on the main thread, so it posts to the main looper.
        mHandler = Handler()

        mAdView = findViewById(R.id.adView)
        mInterstitialAd = InterstitialAd(this)

        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)

        // The interstitial uses the unit id from resources and loads its first ad at once.
        mInterstitialAd.adUnitId = getString(R.string.txt_interstitial_ad_id)
        mInterstitialAd.loadAd(AdRequest.Builder().build())
        mInterstitialAd.adListener = object: AdListener() {
            override fun onAdClosed() {
                mInterstitialAd.loadAd(AdRequest.Builder().build())
            }
        }

        mFragmentManager = supportFragmentManager
        adapter = ViewPagerAdapter(supportFragmentManager)
        bottomNav = findViewById(R.id.bottomNav)
        setupViewPager(pager1)
        setListeners()
        /**
         * Handling notification click here
         */
        if(intent.getStringExtra("FROM") == "NOTIF_CLK") {
            recoveredNaatTitle = intent.getStringExtra("RECOVER_NAAT_TITLE") ?: ""
            recoveredNaatArtist = intent.getStringExtra("RECOVER_NAAT_ARTIST") ?: ""
            recoveredNaatArtistImage = intent.getStringExtra("RECOVER_NAAT_ARTIST_IMAGE") ?: ""
            onNotificationClickedFunction()
        }
    }

    /**
     * Counts every finger lift anywhere in the activity. The counter stops rising at 50. At 50, 50
     * % 50 == 0, so the interstitial shows if it is loaded and the counter resets to 0. If no ad
     * is loaded, the counter stays at 50 and each later lift tries again.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {

        if (ev?.action == MotionEvent.ACTION_UP) {
            if (Constants.TOUCH_COUNTS < 50) Constants.TOUCH_COUNTS = Constants.TOUCH_COUNTS + 1
            if (Constants.TOUCH_COUNTS % 50 == 0) {
                if(mInterstitialAd.isLoaded) {
                    mInterstitialAd.show()
                    Constants.TOUCH_COUNTS = 0
                }
            }
        }

        // The event is always passed on, so counting taps never blocks normal touch handling.
        return super.dispatchTouchEvent(ev)
    }

    private fun releasePlayer() {
        // The is-check is false for null, so a second call does nothing.
        if (player is Player) {
            player?.playWhenReady = false
            player?.stop()
            player?.release()
            player = null
        }
    }

    /**
     * Re-registers the HomeFragment callbacks each time the activity returns, because onDestroy
     * clears them.
     */
    override fun onResume() {
        super.onResume()
        homeFragment.playerCallback = this
        homeFragment.itemCallback = this
    }

    override fun onRestart() {
        super.onRestart()
        homeFragment.playerCallback = this
        homeFragment.itemCallback = this
    }

    override fun onDestroy() {
        super.onDestroy()
        homeFragment.playerCallback = null
        homeFragment.itemCallback = null
        // Removes any pending mRunnable so it cannot run after the activity is gone.
        mHandler?.removeCallbacks(mRunnable)
        // The player outlives this activity in the service, so it must stop calling back into it.
        player?.removeListener(this)
        // Unbinds only if a bind was requested; unbinding a connection that was never bound
        // throws.
        if (boundToService) unbindService(connection)
    }

    private fun setListeners() {
        bottomNav.setOnNavigationItemSelectedListener(this)
        homeFragment.playerCallback = this
        homeFragment.itemCallback = this
        dragView.setOnClickListener(null)
        sliding_layout.addPanelSlideListener(object : SlidingUpPanelLayout.PanelSlideListener {
            override fun onPanelSlide(panel: View, slideOffset: Float) {
                // Crossfades the two toolbars as the panel moves. At slide offset 0.25, both
                // alphas are 0.5. By offset 0.5, the collapsed bar is at 0 and the expanded bar at
                // 1.
                sce_toolbar.alpha = 1 - (slideOffset * 2)
                expanded_toolbar.alpha = slideOffset * 2
            }

            // Settles visibility once the panel stops. DRAGGING shows both toolbars so the alpha
            // crossfade is visible, and other states such as HIDDEN leave them unchanged.
            override fun onPanelStateChanged(panel: View?, previousState: SlidingUpPanelLayout.PanelState?, newState: SlidingUpPanelLayout.PanelState?) {
                newState?.let {
                    when(it) {
                        SlidingUpPanelLayout.PanelState.EXPANDED -> {
                            sce_toolbar.visibility = View.GONE
                            expanded_toolbar.visibility = View.VISIBLE
                        }
                        SlidingUpPanelLayout.PanelState.COLLAPSED -> {
                            sce_toolbar.visibility = View.VISIBLE
                            expanded_toolbar.visibility = View.GONE
                        }
                        SlidingUpPanelLayout.PanelState.DRAGGING -> {
                            sce_toolbar.visibility = View.VISIBLE
                            expanded_toolbar.visibility = View.VISIBLE
                        }
                        else -> Unit
                    }
                }

            }

        })

        ivCollapseIcon.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                sliding_layout.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
            }
        })

        pager1.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            // Keeps the bottom navigation checked item in step with the page; positions 0 to 3
            // must match the order used in setupViewPager.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> bottomNav.menu.findItem(R.id.navigation_home).isChecked = true
                    1 -> bottomNav.menu.findItem(R.id.navigation_search).isChecked = true
                    2 -> bottomNav.menu.findItem(R.id.navigation_profile).isChecked = true
                    3 -> bottomNav.menu.findItem(R.id.navigation_menu).isChecked = true
                }
            }


        })

        sce_toolbar.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                sliding_layout.panelState = SlidingUpPanelLayout.PanelState.EXPANDED
            }

        })

        ivCloseIcon.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Only hides the panel and pauses. The service and its player keep running, so
                // playback can resume later.
                sliding_layout.panelState = SlidingUpPanelLayout.PanelState.HIDDEN
                player?.playWhenReady = false
            }

        })

        ivMoreOptions.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Reads the stored login flag at click time, defaulting to false, so the menu
                // reflects the current login state.
                val loginStatus = getSharedPreferences("BAHAR-UL-ISLAM", Context.MODE_PRIVATE).getBoolean("IS_LOGIN_CHECK", false)
                createMenu(ivMoreOptions, loginStatus)
            }

        })
    }

    /**
     * The order of addFrag sets page positions 0 to 3, which onNavigationItemSelected and
     * onPageSelected rely on. An offscreen limit of 2 keeps up to two pages on each side alive;
     * from page 1, all four stay created.
     */
    private fun setupViewPager(viewPager: NonSwappableViewPager) {
        adapter.addFrag(homeFragment, "Home")
        adapter.addFrag(searchFragment, "Search")
        adapter.addFrag(profileFragment, "Profile")
        adapter.addFrag(menuFragment, "Menu")
        viewPager.offscreenPageLimit = 2
        viewPager.adapter = adapter
    }

    /**
     * Collapses an expanded player, switches the page, then clears every detail fragment stacked
     * in frame1 so the chosen tab is shown bare. The loop calls the base back handling, which pops
     * one entry per call and skips this class's own onBackPressed logic.
     */
    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        if (sliding_layout.panelState == SlidingUpPanelLayout.PanelState.EXPANDED) {
            sliding_layout.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
        }
        when (menuItem.itemId) {
            R.id.navigation_home -> {
                pager1.currentItem = 0
            }

            R.id.navigation_search -> {
                pager1.currentItem = 1
            }

            R.id.navigation_profile -> {
                pager1.currentItem = 2
            }

            R.id.navigation_menu -> {
                pager1.currentItem = 3
            }
        }
        while (mFragmentManager.backStackEntryCount > 0) {
            super.onBackPressed()
        }
        // Returning true lets the navigation view mark the item as selected.
        return true
    }

    override fun attachBaseContext(newBase: Context) {
        // Wraps the base context with ViewPump so its inflation interceptors apply to every view
        // this activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    /**
     * Back is handled in priority order: collapse an expanded player, else pop a stacked detail
     * fragment, else ask for confirmation before finishing.
     */
    override fun onBackPressed() {
        if (sliding_layout.panelState == SlidingUpPanelLayout.PanelState.EXPANDED) {
            sliding_layout.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
        } else if (mFragmentManager.backStackEntryCount > 0) {
            super.onBackPressed()
        } else {
            showExitDialog(this@MainActivity, object : View.OnClickListener{
                override fun onClick(v: View?) {
                    finish()
                }
            })
        }

    }

    /**
     * The list is saved in Constants before the service starts, because onTracksChanged and the
     * playlist actions look up tracks by the player's window index. The URLs are sent in the same
     * order as the list. A track with no audioURL throws.
     */
    private fun startPlayer(listOfAudio: ArrayList<AudioContentModel1>, index: Int, from: String = "") {
        val listOfUris: ArrayList<String> = ArrayList()
        Constants.listOfSentNaats = listOfAudio
        for (audio in listOfAudio) {
            listOfUris.add(audio.audioURL!!)
        }

        val serviceIntent = Intent(this, AudioService::class.java)
        serviceIntent.putStringArrayListExtra("URLs", listOfUris)
        serviceIntent.putExtra("NAAT_INDEX", index)
        startForegroundService(this, serviceIntent)
    }

    /**
     * Binds first, then starts the service. Starting it keeps the service alive after this
     * activity unbinds. On API 26 and later, startForegroundService requires the service to call
     * startForeground within the platform's time limit.
     */
    private fun startForegroundService(context: Context, intent: Intent): ComponentName? {
        return if (Util.SDK_INT >= Build.VERSION_CODES.O) {
            doBindService(intent)
            context.startForegroundService(intent)
        } else {
            doBindService(intent)
            context.startService(intent)
        }
    }

    /**
     * BIND_AUTO_CREATE creates the service if needed. The flag is set as soon as the bind is
     * requested, whatever bindService returns.
     */
    private fun doBindService(intent: Intent) {
        bindService(intent, connection, BIND_AUTO_CREATE)
        boundToService = true
    }

    /**
     * Builds one progressive HTTP source per URL and adds each at position i, so window index i
     * matches list position i.
     */
    private fun buildPlaylist(listOfUri: ArrayList<String>, index: Int): ConcatenatingMediaSource {
        val mediaPlaylist = ConcatenatingMediaSource()
        for (i in listOfUri.indices) {
            val uri = Uri.parse(listOfUri[i])
            val mediaSource = ProgressiveMediaSource.Factory(
                    DefaultHttpDataSourceFactory("exoplayer-codelab"))
                    .createMediaSource(uri)
            mediaPlaylist.addMediaSource(i, mediaSource)
        }
        return mediaPlaylist
    }

    /**
     * Reattaches a player kept in Constants to both control bars and shows the collapsed panel,
     * but only if that player exists and is set to play.
     */
    private fun bindServiceIfAlive(){
        if(Constants.exoplayerInstance!=null && Constants.exoplayerInstance?.playWhenReady!!){
            playerControl.player = Constants.exoplayerInstance
            playerControl2.player = Constants.exoplayerInstance
            sliding_layout.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
            if (Constants.artistNameNaat != ""){
            }else{
            }
        }
    }

    /**
     * Runs when the player moves to another item. For example, window index 2 selects the third
     * entry of listOfSentNaats, and its title, artist and artwork replace what the panel showed.
     */
    override fun onTracksChanged(trackGroups: TrackGroupArray?, trackSelections: TrackSelectionArray?) {
        setNaatVisuals(Constants.listOfSentNaats[playerControl?.player?.currentWindowIndex?:throw NullPointerException()])
        Log.v("CURRENTNAAT", "Current Naat Playing ${Constants.listOfSentNaats[playerControl?.player?.currentWindowIndex?:throw NullPointerException()].audioTitle}")
    }

    /**
     * Acts only when the tapped entry is an audio item. The whole list is then sent to the service
     * with the tapped position as start index, the panel is filled at once without waiting for the
     * player, and the panel expands.
     */
    override fun playerCallback(position: Int, listOfAudio: ArrayList<HomeFeedContentModel>) {
        if (listOfAudio[position] is AudioContentModel1) {
            startPlayer(listOfAudio as ArrayList<AudioContentModel1> , position, "ALLNAAT")
            setNaatVisuals(listOfAudio[position] as AudioContentModel1)
            sliding_layout.panelState = SlidingUpPanelLayout.PanelState.EXPANDED
        }

    }

    /**
     * An empty type means the kind is inferred from the item: an ArtistModel1 opens as ARTIST with
     * its artistId, an AlbumModel1 as ALBUM with its albumId. Otherwise the given type is kept,
     * and the id comes from an artist, an album, or the item itself as a string.
     */
    override fun itemClicked(position: Int, item: Any?, type: String, isShowMore: Boolean) {
        if (type == "") {
            if (item is ArtistModel1) startNaatArtistFragment(type = "ARTIST", someId = item.artistId, isShowMore = isShowMore)
            else if (item is AlbumModel1) startNaatArtistFragment(type = "ALBUM", someId = item.albumId, isShowMore = isShowMore)
        } else {
            startNaatArtistFragment(
                    type = type,
                    someId = if (item is ArtistModel1) item.artistId else if (item is AlbumModel1) item.albumId else item as String?,
                    isShowMore = isShowMore
            )
        }
    }

    /**
     * Adds the list screen on top of frame1 rather than replacing it, and puts it on the back
     * stack so back or a tab change removes it. The id is put in the arguments only when one is
     * given.
     */
    fun startNaatArtistFragment(type: String, pageTitle: String = "", someId: String? = null, isShowMore: Boolean) {
        val fragment = ShowAllItemsFragments.newInstance()
        val bundle = Bundle()
        bundle.putString("FROM", type)
        bundle.putString("PAGE_TITLE_KEY", pageTitle)
        bundle.putBoolean("PAGE_VARIANT_KEY", isShowMore)
        if (someId != null) bundle.putString("ID_DATA_KEY", someId)
        fragment.arguments = bundle
        val transaction = mFragmentManager.beginTransaction()
        transaction.add(R.id.frame1, fragment)
        transaction.addToBackStack(null)
        transaction.commit()
    }

    /**
     * Replaces frame1's content. The track list and playlist id are set as fields on the fragment,
     * while the type and title travel in its arguments.
     */
    fun startPlaylistTracksFragment(type: String, pageTitle: String? = "", playListId:String?, audioList: ArrayList<AudioContentModel1>) {
        val fragment = ShowAllItemsFragments.newInstance()
        val bundle = Bundle()
        bundle.putString("FROM", type)
        bundle.putString("PAGE_TITLE_KEY", pageTitle)
        fragment.arguments = bundle
        fragment.playlistData = audioList
        playListId?.let {  fragment.playListId = it}
        val transaction = mFragmentManager.beginTransaction()
        transaction.replace(R.id.frame1, fragment)
        transaction.addToBackStack(null)
        transaction.commit()
    }

    /**
     * Opens the menu detail screen over frame1 with the same argument keys as the list screens,
     * and stacks it for back navigation.
     */
    fun startMenuAlbumsFragment(type: String, pageTitle: String = "", someId: String? = null) {
        val fragment = MenuItemFragment.newInstance()
        val bundle = Bundle()
        bundle.putString("PAGE_TITLE_KEY", pageTitle)
        bundle.putString("FROM", type)
        if (someId != null) bundle.putString("ID_DATA_KEY", someId)
        fragment.arguments = bundle
        val transaction = mFragmentManager.beginTransaction()
        transaction.add(R.id.frame1, fragment)
        transaction.addToBackStack(null)
        transaction.commit()
    }

    /**
     * Flips the bottom navigation between shown and gone, so each call undoes the previous one.
     */
    fun toggleBotNavVis() {
        if (bottomNav.visibility == View.VISIBLE) {
            bottomNav.visibility = View.GONE
        } else {
            bottomNav.visibility = View.VISIBLE
        }
    }

    /**
     * Any arguments already on the fragment are replaced by an empty bundle before it replaces
     * frame1's content.
     */
    fun changeFragment(frag: Fragment) {
        frag.arguments = Bundle()
        val transaction =
                mFragmentManager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        transaction.replace(R.id.frame1, frag)
        transaction.addToBackStack(null)
        transaction.commit()
    }



    /**
     * Fills both panel bars, remembers the track for notification recovery, and publishes it in
     * Constants. The non-null assertions throw if the title, artist or thumbnail URL is null. When
     * the artwork fails to load, the placeholder icon is shown.
     */
    fun setNaatVisuals(naat: AudioContentModel1?) {
        naatTitle.text = naat?.audioTitle
        recoveredNaatTitle =  naat?.audioTitle!!
        recoveredNaatArtist =  naat.artistName!!
        recoveredNaatArtistImage =  naat.thumbnailURL!!

        // Read by AudioService's notification, which reopens this screen with them.
        Constants.artistNameNaat =  naat.artistName!!
        Constants.titleNaat =  naat.audioTitle!!
        Constants.imageUrlNaat =  naat.thumbnailURL!!

        artistName.text = naat.artistName
        audioTitleColl.text = naat?.audioTitle
        audioArtistColl.text = naat?.artistName
        (applicationContext as BaharUlIslam).imageLoader.displayImage(naat.thumbnailURL!!, artistImage, object : ImageLoadingListener{
            override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
            }

            override fun onLoadingCancelled(imageUri: String?, view: View?) {

            }

            override fun onLoadingFailed(imageUri: String?, view: View?, failReason: FailReason?) {
                artistImage.setImageResource(R.drawable.app_icon_placeholder)
            }

            override fun onLoadingStarted(imageUri: String?, view: View?) {
            }

        })
    }

    /**
     * Any exception from the loader view is printed and ignored, so callers from network callbacks
     * do not crash here.
     */
    fun showLoader() {
        try { loader.visibility = View.VISIBLE } catch (e: Exception) { e.printStackTrace() }
    }

    fun hideLoader() {
        try { loader.visibility = View.GONE } catch (e: Exception) { e.printStackTrace() }
    }

    /**
     * No-op Player.EventListener callbacks; among the listener methods, only onTracksChanged acts.
     */
    override fun onTimelineChanged(timeline: Timeline?, manifest: Any?, reason: Int) {}

    override fun onLoadingChanged(isLoading: Boolean) {}

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters?) {}

    override fun onPositionDiscontinuity(reason: Int) {}

    override fun onRepeatModeChanged(repeatMode: Int) {}

    override fun onSeekProcessed() {}

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {}

    override fun onPlayerError(error: ExoPlaybackException?) {}

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {

    }

    /**
     * Shows the sheet at once while the user's playlists load. Missing session values are sent as
     * empty strings. Tapping a listed playlist adds the current track to it, and the create button
     * makes a new playlist. The view lookups assert non-null, so the layout must contain all five
     * ids.
     */
    internal fun showPlaylistDialog() {
        val bsdDialog = BottomSheetDialog(this)
        bsdDialog.setContentView(layoutInflater.inflate(R.layout.layout_add_to_playlist, null))
        val rvPlaylists: ListView = bsdDialog.findViewById(R.id.rvPlaylists)!!
        val etPlaylistName: EditText = bsdDialog.findViewById(R.id.etPlaylistName)!!
        val tvCreate: TextView = bsdDialog.findViewById(R.id.tvCreate)!!
        val tvNoPlaylist: TextView = bsdDialog.findViewById(R.id.tvNoPlaylist)!!
        val ivClose : ImageView = bsdDialog.findViewById(R.id.ivClose)!!

        showLoader()
        DataManager.getInstance().getAllPlaylists(dataManager.getUserDataFromSession()?.appuid ?: "",
                dataManager.getUserDataFromSession()?.token ?: "", object : Callback<PlaylistGenericResponseModel> {
            override fun onFailure(call: Call<PlaylistGenericResponseModel>, t: Throwable) {
                Log.e("BAHAR_UL_ISLAM", t.toString())
                Toast.makeText(this@MainActivity, "Failed to get playlists", Toast.LENGTH_SHORT).show()
                hideLoader()
            }

            override fun onResponse(call: Call<PlaylistGenericResponseModel>, response: Response<PlaylistGenericResponseModel>) {
                // Success is judged by the code field in the response body, not by the HTTP
                // status.
                if (response.body()?.code == 200) {

                    val playlistData: ArrayList<PlaylistData> = ArrayList()

                    // A non-null list, even an empty one, shows the list and hides the no-playlist
                    // text; only a null data field shows that text.
                    response.body()?.data?.let {
                        playlistData.clear()
                        playlistData.addAll(it)
                        tvNoPlaylist.isVisible = false
                        rvPlaylists.isVisible = true

                        val arlPlaylists : ArrayList<String> = ArrayList()
                        it.forEach {
                            arlPlaylists.add(it.playlistName.toString())
                        }
                        rvPlaylists.adapter = ArrayAdapter(this@MainActivity, R.layout.item_playlists, arlPlaylists)

                        rvPlaylists.setOnItemClickListener { parent, view, position, id ->
                            if(isOnline(this@MainActivity)) {
                                showLoader()
                                // The current track is the listOfSentNaats entry at the player's
                                // window index. A null player throws before any request is made.
                                val audioId: String? = Constants.listOfSentNaats.get(player?.currentWindowIndex ?: throw NullPointerException()).itemId
                                addToPlaylist(audioId ?: "", playlistData.get(position), bsdDialog)
                            }else
                                Toast.makeText(this@MainActivity, "Internet not available", Toast.LENGTH_SHORT).show()
                        }
                    }

                    if (response.body()?.data == null) {
                        tvNoPlaylist.isVisible = true
                        rvPlaylists.isVisible = false
                    }

                } else {
                    Log.e("BAHAR_UL_ISLAM", response.toString())
                }
                hideLoader()
            }
        })
        // Keeps the playlist list scrollable inside the sheet: while a finger is down, the parent
        // may not intercept the gesture.
        rvPlaylists.setOnTouchListener(PlaylistTouchListener)

        ivClose.setOnClickListener { bsdDialog.dismiss() }

        tvCreate.setOnClickListener {
            // The trimmed name must be non-empty. For example, a name of only spaces shows the
            // Name required error instead of calling the server.
            if (etPlaylistName.text.trim().toString().length>0) {
                if(isOnline(this@MainActivity)) {
                    showLoader()
                    createNewPlaylist(etPlaylistName.text.trim().toString(), bsdDialog)
                }else
                    Toast.makeText(this@MainActivity, "Internet not available", Toast.LENGTH_SHORT).show()

            } else {
                etPlaylistName.error = "Name required"
            }
        }

        bsdDialog.show()
    }

    /**
     * On a 200 code, confirms and closes the sheet; otherwise shows the server's message. The
     * loader is hidden on success, on error and on failure.
     */
    internal fun addToPlaylist(audioId: String, playlistObj: PlaylistData, dialog: Dialog) {
        dataManager.addToPlaylist(dataManager.getUserDataFromSession()?.appuid ?: "",
                dataManager.getUserDataFromSession()?.token ?: "", playlistObj.playlistId
                ?: "", audioId, object : Callback<PlaylistGenericResponseModel2> {
            override fun onFailure(call: Call<PlaylistGenericResponseModel2>, t: Throwable) {
                Toast.makeText(this@MainActivity, "Something went wrong", Toast.LENGTH_SHORT).show()
                Log.e("BAHAR_UL_ISLAM", "Something went wrong")
                hideLoader()
            }

            override fun onResponse(call: Call<PlaylistGenericResponseModel2>, response: Response<PlaylistGenericResponseModel2>) {
                if (response.body()?.code == 200) {
                    Toast.makeText(this@MainActivity, "Track successfully added to "+playlistObj.playlistName.toString(), Toast.LENGTH_SHORT).show()
                    dialog.dismiss()
                } else {
                    Toast.makeText(this@MainActivity, response.body()?.message.toString(), Toast.LENGTH_SHORT).show()
                }
                hideLoader()
            }
        })
    }

    /**
     * Sends the session credentials and the new name, plus the itemId of the current track, or "0"
     * when that track has no id. The track is looked up when the request is built, and a null
     * player throws.
     */
    private fun createNewPlaylist(playListName: String, bottomSheetDialog: BottomSheetDialog) {
        dataManager.createNewPlaylist(dataManager.getUserDataFromSession()?.appuid
                ?: "", dataManager.getUserDataFromSession()?.token
                ?: "", playListName, object : Callback<PlaylistGenericResponseModel2> {
            override fun onFailure(call: Call<PlaylistGenericResponseModel2>, t: Throwable) {
                Toast.makeText(this@MainActivity, "Something went wrong", Toast.LENGTH_SHORT).show()
                Log.e("BAHAR_UL_ISLAM", t.toString())
                hideLoader()
            }

            override fun onResponse(call: Call<PlaylistGenericResponseModel2>, response: Response<PlaylistGenericResponseModel2>) {
                if (response.body()?.code == 200) {
                    Toast.makeText(this@MainActivity, "Track successfully added to "+playListName, Toast.LENGTH_SHORT).show()
                    bottomSheetDialog.dismiss()
                } else {
                    Toast.makeText(this@MainActivity, response.body()?.message.toString(), Toast.LENGTH_SHORT).show()
                    Log.e("BAHAR_UL_ISLAM", response.toString())
                }
                hideLoader()
            }
        }, Constants.listOfSentNaats
                ?.get(player?.currentWindowIndex ?: throw NullPointerException())?.itemId ?: "0")
    }

    /**
     * Binds without starting the service, expands the panel with the expanded toolbar showing, and
     * shows the recovered track details until the player reports its next track.
     */
    private fun onNotificationClickedFunction() {
        bindService(Intent(this, AudioService::class.java), connection, BIND_AUTO_CREATE)
        boundToService = true
        sce_toolbar.visibility = View.GONE
        expanded_toolbar.visibility = View.VISIBLE
        sliding_layout.panelState = SlidingUpPanelLayout.PanelState.EXPANDED

        // Builds a temporary track from the recovered title and artist, with the thumbnail set
        // afterwards, so setNaatVisuals has non-null values to assert on.
        val naat = AudioContentModel1("", recoveredNaatTitle, recoveredNaatArtist)
        naat.thumbnailURL = recoveredNaatArtistImage
        setNaatVisuals(naat)
    }

    /**
     * Only item1 is handled. A logged-in user who is online gets the playlist sheet. A logged-out
     * user gets the login prompt, whose action switches to the profile tab and pauses playback.
     */
    fun createMenu(view: View, loggedIn: Boolean) {
        val popupMenu = PopupMenu(this, view)
        popupMenu.inflate(R.menu.options_menu)
        popupMenu.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                when (item.itemId) {
                    R.id.item1 -> {
                        if (loggedIn) {
                            if(isOnline(this@MainActivity))
                                showPlaylistDialog()
                            else
                                Toast.makeText(this@MainActivity, "Internet not available", Toast.LENGTH_SHORT).show()


                        } else {
                            showNeedToLoginDialog(this@MainActivity, object : View.OnClickListener{
                                override fun onClick(v: View?) {
                                    bottomNav.selectedItemId = R.id.navigation_profile
                                    player?.playWhenReady = false
                                }

                            })
                        }
                        // Returning true marks item1 as consumed; any other item returns false.
                        return true
                    }
                    else -> return false
                }
            }
        })
        popupMenu.show()
    }

    /**
     * After any result, rebuilds the pager adapter with the same fragment instances and restores
     * the page that was showing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val pagerPosition = pager1.currentItem
        adapter = ViewPagerAdapter(supportFragmentManager)
        setupViewPager(pager1)
        pager1.currentItem = pagerPosition
    }


}
