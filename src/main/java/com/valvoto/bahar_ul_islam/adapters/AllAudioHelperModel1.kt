/*
 * Wraps an AudioContentModel1 as a FastAdapter list item showing the audio title, artist name and
 * a circular cover picture in the adapter_lna row layout. FastAdapter builds an
 * AllAudioViewHolder1 through getViewHolder, and the holder looks up its views once. bindView
 * fills those views from the item's description, and unbindView clears the text when the row is
 * recycled. The cover comes from the ImageLoader singleton, and the launcher icon is shown when
 * loading fails.
 */
package com.valvoto.bahar_ul_islam.adapters

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.valvoto.bahar_ul_islam.R
import com.valvoto.bahar_ul_islam.models.AudioContentModel1
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.AbstractItem
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener

import de.hdodenhof.circleimageview.CircleImageView

open class AllAudioHelperModel1(var description: AudioContentModel1? = null) : AbstractItem<AllAudioHelperModel1.AllAudioViewHolder1>() {
    override fun getViewHolder(v: View): AllAudioViewHolder1 {
        return AllAudioViewHolder1(v)
    }

    override val layoutRes: Int
        get() = R.layout.adapter_lna

    /**
     * Constant 0, shared with the artist item, so FastAdapter treats both under one view type.
     */
    override val type: Int
        get() = 0

    class AllAudioViewHolder1(view: View) : FastAdapter.ViewHolder<AllAudioHelperModel1>(view) {

        var tvArtistName: TextView = itemView.findViewById(R.id.tvArtistName)
        var tvAudioTitle: TextView = itemView.findViewById(R.id.tvAudioTitle)
        var ivArtistImage: CircleImageView = itemView.findViewById(R.id.ivArtistImage)
        var itemLayout: CardView = itemView.findViewById(R.id.itemLayout)
        var menuIcons: ImageView = itemView.findViewById(R.id.menuIcons)
        var ivDelete: ImageView = itemView.findViewById(R.id.ivDelete)
        override fun bindView(item: AllAudioHelperModel1, payloads: MutableList<Any>) {
            tvAudioTitle.text = item.description?.audioTitle
            tvArtistName.text = item.description?.artistName
            // Falls back to the thumbnail when the audio art URL is missing or empty
            val url = if (item.description?.audioArtURL.isNullOrEmpty()) {
                // For example, an empty audioArtURL with a thumbnailURL set loads the thumbnail;
                // if both are missing, the null or empty value is passed to the loader as it is.
                item.description?.thumbnailURL
            } else {
                item.description?.audioArtURL
            }

            ImageLoader.getInstance().displayImage(
                    url, ivArtistImage,
                    object : ImageLoadingListener {
                        override fun onLoadingStarted(imageUri: String?, view: View?) {

                        }

                        override fun onLoadingFailed(imageUri: String?, view: View?, failReason: FailReason?) {
                            // On a failed load the launcher icon replaces the picture, so the
                            // circle is not left empty for a bad URL.
                            ivArtistImage.setImageResource(R.mipmap.ic_launcher_round)
                        }

                        override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
                        }

                        override fun onLoadingCancelled(imageUri: String?, view: View?) {

                        }
                    })

            // Hidden with INVISIBLE, so the menu keeps its space in the row.
            menuIcons.visibility = View.INVISIBLE
        }

        /**
         * Only the text is reset here; the image is replaced on the next bind.
         */
        override fun unbindView(item: AllAudioHelperModel1) {
            tvAudioTitle.text = null
            tvArtistName.text = null
        }
    }
}
