/*
 * Binds one home-feed section's items into tiles and appends a trailing show more tile. The
 * adapter keeps the section's id and type. For any type other than BANNERS, each tile loads its
 * thumbnail with Universal Image Loader and routes taps either to the audio player callback or to
 * the item callback. The show more tile reports the section id and a content label taken from the
 * last real item, with a final argument of true. Ordinary item taps pass false.
 */
package com.valvoto.bahar_ul_islam.adapters

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.valvoto.bahar_ul_islam.R
import com.valvoto.bahar_ul_islam.models.AlbumModel1
import com.valvoto.bahar_ul_islam.models.ArtistModel1
import com.valvoto.bahar_ul_islam.models.AudioContentModel1
import com.valvoto.bahar_ul_islam.models.HomeFeedContentModel
import com.valvoto.bahar_ul_islam.utils.AudioPlayerCallback
import com.valvoto.bahar_ul_islam.utils.HomeFeedItemCallback
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener
import java.util.ArrayList

class AdapterHomeFeedLists(
    private val context: Context?,
    var homeFeedItemId: String?,
    private val list: ArrayList<HomeFeedContentModel>?,
    var type: String?,
    private val playerCallback: AudioPlayerCallback,
    private val itemListener: HomeFeedItemCallback
) : RecyclerView.Adapter<GroupsViewHolder>() {

    /**
     * For example, five items give a count of six, with position 5 as the show more row; an empty
     * list shows nothing, not even show more.
     */
    override fun getItemCount(): Int {
        // One extra row for the "show more" item
        return if (list!!.size > 0)
            list.size + 1
        else
            0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupsViewHolder =
        GroupsViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.adapter_homefeed_list, parent, false)
        )

    override fun onBindViewHolder(holder: GroupsViewHolder, position: Int) {


        list?.let { theList ->
            when (type) {
                "BANNERS" -> {

                }

                else -> {
                    // Position equals the list size only on the extra row. So theList[position -
                    // 1] is the last real item, which exists because the extra row is counted only
                    // for a non-empty list.
                    if (position == theList.size) {
                        holder.showMoreLayout.visibility = View.VISIBLE
                        holder.tvShowMore.visibility = View.VISIBLE
                        holder.showMoreLayout.setOnClickListener {

                            // The label comes from the last item's class: ArtistModel1 gives
                            // ARTIST, AlbumModel1 gives ALBUM, and anything else gives AUDIO.
                            itemListener.itemClicked(holder.adapterPosition, homeFeedItemId, if (theList[position - 1] is ArtistModel1) "ARTIST" else if (theList[position - 1] is AlbumModel1) "ALBUM" else "AUDIO", true)
                        }
                        // Returning here skips the click and image binding used by ordinary tiles.
                        return
                    }
                    // A recycled "show more" holder must not keep its cover on a normal item.
                    holder.showMoreLayout.visibility = View.GONE

                    // Audio items go to the player with their position and the whole list. Any
                    // other item goes to itemListener with its own type, or an empty string when
                    // that type is null.
                    holder.ivTitleImage.setOnClickListener {
                        if (theList[position] is AudioContentModel1)
                            playerCallback.playerCallback(position, theList)
                        else
                            itemListener.itemClicked(holder.adapterPosition, theList[position], theList[position].type ?: "", false)
                    }

                    ImageLoader.getInstance().displayImage(theList[position].thumbnailURL, holder.ivTitleImage, object : ImageLoadingListener {
                        override fun onLoadingStarted(imageUri: String?, view: View?) {
                        }

                        override fun onLoadingCancelled(imageUri: String?, view: View?) {
                        }

                        override fun onLoadingFailed(imageUri: String?, view: View?, failReason: FailReason?) {
                            // A failed load shows the app placeholder icon in the tile.
                            holder.ivTitleImage.setImageResource(R.drawable.app_icon_placeholder)
                        }

                        override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {

                        }

                    })
                }
            }


        }


    }
}
