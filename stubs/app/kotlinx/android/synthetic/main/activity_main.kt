// Stand-in for the kotlin-android-extensions synthetic accessors of activity_main (the compiler
// plugin cannot run under Maven): one property per view MainActivity uses, found by id.
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.PlayerView
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import com.valvoto.bahar_ul_islam.R
import com.valvoto.bahar_ul_islam.utils.NonSwappableViewPager

/**
 * Each read calls findViewById again, unlike the kotlin-android-extensions synthetic properties,
 * which cache every view they find in a per-Activity map.
 */
val Activity.pager1: NonSwappableViewPager get() = findViewById(R.id.pager1)
val Activity.sliding_layout: SlidingUpPanelLayout get() = findViewById(R.id.sliding_layout)
val Activity.dragView: LinearLayout get() = findViewById(R.id.dragView)
val Activity.sce_toolbar: LinearLayout get() = findViewById(R.id.sce_toolbar)
val Activity.expanded_toolbar: RelativeLayout get() = findViewById(R.id.expanded_toolbar)
val Activity.ivCollapseIcon: ImageView get() = findViewById(R.id.ivCollapseIcon)
val Activity.ivCloseIcon: ImageView get() = findViewById(R.id.ivCloseIcon)
val Activity.ivMoreOptions: ImageView get() = findViewById(R.id.ivMoreOptions)
val Activity.playerView: PlayerView get() = findViewById(R.id.playerView)
val Activity.playerControl: PlayerControlView get() = findViewById(R.id.playerControl)
val Activity.playerControl2: PlayerControlView get() = findViewById(R.id.playerControl2)
val Activity.naatTitle: TextView get() = findViewById(R.id.naatTitle)
val Activity.artistName: TextView get() = findViewById(R.id.artistName)
val Activity.audioTitleColl: TextView get() = findViewById(R.id.audioTitleColl)
val Activity.audioArtistColl: TextView get() = findViewById(R.id.audioArtistColl)
val Activity.artistImage: ImageView get() = findViewById(R.id.artistImage)
val Activity.loader: RelativeLayout get() = findViewById(R.id.loader)
