/*
 * Renders a vertical home feed in which each row is either an auto-advancing banner pager or a
 * titled horizontal list of content. getItemViewType maps each row's type string to a view type,
 * and onBindViewHolder uses it to show one of the two sections of a shared layout. The bind also
 * re-parses the row's content into the matching model class through Gson and hands it to a nested
 * AdapterHomeFeedLists. Title taps and child events go to the HomeFeedItemCallback and
 * AudioPlayerCallback given at construction. Banner rows keep their Timer in the pager's tag, so
 * setDashboardViewPagerData and onViewRecycled can cancel the previous one.
 */
package com.valvoto.bahar_ul_islam.adapters

import android.content.Context
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valvoto.bahar_ul_islam.R
import com.valvoto.bahar_ul_islam.models.AlbumModel1
import com.valvoto.bahar_ul_islam.models.ArtistModel1
import com.valvoto.bahar_ul_islam.models.AudioContentModel1
import com.valvoto.bahar_ul_islam.models.BannerModel1
import com.valvoto.bahar_ul_islam.models.HomeFeedContentModel
import com.valvoto.bahar_ul_islam.models.HomeFeedModel
import com.valvoto.bahar_ul_islam.utils.AudioPlayerCallback
import com.valvoto.bahar_ul_islam.utils.HomeFeedItemCallback
import java.util.Timer
import java.util.TimerTask

/**
 * Holds the feed rows and the two callbacks; context may be null and is passed on to child
 * adapters and layout managers.
 */
class HomeFeedAdapter(
    var context: Context?,
    var homeFeedList: ArrayList<HomeFeedModel>,
    val playerCallback: AudioPlayerCallback,
    val itemCallback: HomeFeedItemCallback,
) : RecyclerView.Adapter<HomeFeedAdapter.HomeFeedViewHolder>() {

    /**
     * These are the view type codes returned by getItemViewType; any type string not matched there
     * falls to VIEW_TYPE_LIST.
     */
    companion object{
        const val VIEW_TYPE_BANNER = 0
        const val VIEW_TYPE_ARTIST = 1
        const val VIEW_TYPE_ALBUM = 2
        const val VIEW_TYPE_AUDIO = 3
        const val VIEW_TYPE_LIST = 4
    }

    /**
     * Every view type inflates the same row layout, which holds both the banner card and the list
     * section; binding hides the one that is not needed.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeFeedViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_home_feed_rv, parent, false)
        return HomeFeedViewHolder(view)
    }

    override fun getItemCount(): Int {
        return homeFeedList.size
    }

    /**
     * Matching is exact and case-sensitive, so a row typed "banners" is treated as a plain list
     * rather than a banner row.
     */
    override fun getItemViewType(position: Int): Int {
        return when(homeFeedList[position].type){
            "BANNERS" -> VIEW_TYPE_BANNER
            "ARTIST" -> VIEW_TYPE_ARTIST
            "ALBUM" -> VIEW_TYPE_ALBUM
            "AUDIO" -> VIEW_TYPE_AUDIO
            else -> VIEW_TYPE_LIST
        }
    }

    /**
     * Each branch sets both section visibilities, since a recycled holder may last have shown the
     * other section.
     */
    override fun onBindViewHolder(holder: HomeFeedViewHolder, position: Int) {
        when(getItemViewType(position)){
            VIEW_TYPE_BANNER -> {
                holder.bannerLayout.visibility = View.VISIBLE
                holder.contentLayout.visibility = View.GONE
                // Serializing contentList back to JSON and parsing it with the TypeToken turns the
                // generic content into a list of the model class this row type uses.
                val bannerList: ArrayList<BannerModel1> = Gson().fromJson(
                    Gson().toJson(homeFeedList[position].contentList),
                    object : TypeToken<ArrayList<BannerModel1?>?>() {}.type
                )
                // The pager is started at page 1, not 0.
                setDashboardViewPagerData(bannerList, holder.bannerViewPager, context,1)
            }
            VIEW_TYPE_ARTIST -> {
                holder.bannerLayout.visibility = View.GONE
                holder.contentLayout.visibility = View.VISIBLE
                holder.tvRowTitle.text = homeFeedList[position].title
                // Artist titles report the holder's current adapter position with no item id, and
                // pass true as the last argument.
                holder.tvRowTitle.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(p0: View?) {
                        itemCallback.itemClicked(holder.adapterPosition,null,"ARTIST",true)
                    }
                })
                holder.childRecycler.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                val contentList: ArrayList<HomeFeedContentModel> = Gson().fromJson(
                    Gson().toJson(homeFeedList[position].contentList),
                    object : TypeToken<ArrayList<ArtistModel1?>?>() {}.type
                )
                // The child adapter receives the same callbacks, so taps inside the horizontal
                // list reach the same handlers as title taps.
                holder.childRecycler.adapter = AdapterHomeFeedLists(context,"",contentList,"ARTIST", playerCallback, itemCallback)
            }
            VIEW_TYPE_ALBUM -> {
                holder.bannerLayout.visibility = View.GONE
                holder.contentLayout.visibility = View.VISIBLE
                holder.tvRowTitle.text = homeFeedList[position].title
                holder.tvRowTitle.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(p0: View?) {
                        // Unlike the other rows, album titles also pass the row's homeFeedItemId.
                        itemCallback.itemClicked(holder.adapterPosition,homeFeedList[position].homeFeedItemId,"ALBUM",true)
                    }
                })
                holder.childRecycler.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                val contentList: ArrayList<HomeFeedContentModel> = Gson().fromJson(
                    Gson().toJson(homeFeedList[position].contentList),
                    object : TypeToken<ArrayList<AlbumModel1?>?>() {}.type
                )
                // The album row's id is also given to the child adapter, where the other branches
                // pass an empty string.
                holder.childRecycler.adapter = AdapterHomeFeedLists(context,homeFeedList[position].homeFeedItemId,contentList,"ALBUM", playerCallback, itemCallback)
            }
            VIEW_TYPE_AUDIO -> {
                holder.bannerLayout.visibility = View.GONE
                holder.contentLayout.visibility = View.VISIBLE
                holder.tvRowTitle.text = homeFeedList[position].title
                holder.tvRowTitle.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(p0: View?) {
                        itemCallback.itemClicked(holder.adapterPosition,null,"AUDIO",true)
                    }
                })
                holder.childRecycler.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                val contentList: ArrayList<HomeFeedContentModel> = Gson().fromJson(
                    Gson().toJson(homeFeedList[position].contentList),
                    object : TypeToken<ArrayList<AudioContentModel1?>?>() {}.type
                )
                holder.childRecycler.adapter = AdapterHomeFeedLists(context,"",contentList,"AUDIO", playerCallback, itemCallback)
            }
            else -> {
                // Unrecognised types get no title click listener here and keep their raw type
                // string when passed to the child adapter.
                holder.bannerLayout.visibility = View.GONE
                holder.contentLayout.visibility = View.VISIBLE
                holder.tvRowTitle.text = homeFeedList[position].title
                holder.childRecycler.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                val contentList: ArrayList<HomeFeedContentModel> = Gson().fromJson(
                    Gson().toJson(homeFeedList[position].contentList),
                    object : TypeToken<ArrayList<HomeFeedContentModel?>?>() {}.type
                )
                holder.childRecycler.adapter = AdapterHomeFeedLists(context,"",contentList,homeFeedList[position].type, playerCallback, itemCallback)
            }
        }
    }

    /** A banner row set aside for reuse stops its Timer; binding it again starts a new one. */
    override fun onViewRecycled(holder: HomeFeedViewHolder) {
        (holder.bannerViewPager.tag as? Timer)?.cancel()
    }

    /**
     * Looks up each view of the shared row layout once, when the holder is created.
     */
    class HomeFeedViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var bannerLayout: CardView = itemView.findViewById(R.id.bannerLayout)
        var contentLayout: RelativeLayout = itemView.findViewById(R.id.contentLayout)
        var bannerViewPager: ViewPager = itemView.findViewById(R.id.bannerViewPager)
        var tvRowTitle: TextView = itemView.findViewById(R.id.tvRowTitle)
        var childRecycler: RecyclerView = itemView.findViewById(R.id.childRecycler)
    }

    /**
     * Sets up the pager, then advances it every 3000 ms on the thread that created the Handler.
     * For example, with 3 banners and a start of 1 the pages run 1, 2, 0, 1, and so on. Each call
     * starts a new Timer and cancels the one the pager had, so a rebound row keeps one Timer.
     */
    fun setDashboardViewPagerData(banners: List<HomeFeedContentModel>?, viewPager: ViewPager, mContext: Context?, mCurrentPage:Int){
        // This local copy is advanced by the Runnable closure on every tick.
        var currentPage = mCurrentPage
        if(banners != null){
            val adapterViewPagerHome = ViewPagerAdapterHomeFeed(mContext, banners)
            viewPager.adapter = adapterViewPagerHome
        }
        // This is null when banners is null; otherwise it is the count at which the page index
        // wraps back to 0.
        val numPages = banners?.size
        // The Handler binds to the Looper of the calling thread, which for a bind is the main
        // thread, so each page change runs where views may be touched.
        val handler = Handler()
        val update = Runnable {
            if (currentPage == numPages) {
                currentPage = 0
            }
            // The post-increment shows the current index, then moves on to the next one.
            viewPager.setCurrentItem(currentPage++, true)
        }
        // Timer runs its tasks on its own background thread, which is why run only posts update to
        // the handler.
        val swipeTimer = Timer()
        (viewPager.tag as? Timer)?.cancel()
        // The Timer is stored in the tag so the next call here, or onViewRecycled, can find and
        // cancel it.
        viewPager.tag = swipeTimer
        // A delay of 0 makes the first page change happen at once, then every 3000 ms after that.
        swipeTimer.schedule(object : TimerTask() {
            override fun run() {
                handler.post(update)
            }
        }, 0, 3000)
    }
}
