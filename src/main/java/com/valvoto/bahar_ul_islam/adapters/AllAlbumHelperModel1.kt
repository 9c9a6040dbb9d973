/*
 * Wraps one AlbumModel1 as a FastAdapter list item that inflates adapter_lna and fills it with the
 * album name, the artist name and a circular image. The nested holder writes the texts and starts
 * the image load in bindView, and it clears the texts in unbindView. The image comes from the
 * album art when that is set and from the thumbnail otherwise. The row's menu icon is always
 * hidden.
 */
package com.valvoto.bahar_ul_islam.adapters

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.valvoto.bahar_ul_islam.R
import com.valvoto.bahar_ul_islam.models.AlbumModel1
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.AbstractItem
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener
import de.hdodenhof.circleimageview.CircleImageView

open class AllAlbumHelperModel1(
    var description: AlbumModel1? = null
) : AbstractItem<AllAlbumHelperModel1.AllAlbumViewHolder1>() {

    override fun getViewHolder(v: View): AllAlbumViewHolder1 {
        return AllAlbumViewHolder1(v)
    }

    override val layoutRes: Int get() {
        return R.layout.adapter_lna
    }

    /**
     * Each instance returns the same constant, so every album item shares a single view type.
     */
    override val type: Int get() {
        return 0
    }

    /**
     * Looks up its views once at construction, so adapter_lna must contain all five ids with these
     * view classes or creating the holder throws.
     */
    class AllAlbumViewHolder1(view: View) : FastAdapter.ViewHolder<AllAlbumHelperModel1>(view) {

        var ivArtistImage: CircleImageView = view.findViewById(R.id.ivArtistImage)
        var menuIcons: ImageView = view.findViewById(R.id.menuIcons)
        var itemLayout: CardView = view.findViewById(R.id.itemLayout)
        var tvAudioTitle: TextView = view.findViewById(R.id.tvAudioTitle)
        var tvArtistName: TextView = view.findViewById(R.id.tvArtistName)

        override fun bindView(item: AllAlbumHelperModel1, payloads: MutableList<Any>) {
            tvAudioTitle.text = item.description?.albumName
            tvArtistName.text = item.description?.artistName

            // Album art if present, otherwise the thumbnail
            ImageLoader.getInstance()
                .displayImage(item.description?.albumArtURL.takeIf {
                    // For example, a null or empty albumArtURL falls back to thumbnailURL, while
                    // any non-empty album art is used even if a thumbnail exists.
                    !it.isNullOrEmpty()
                } ?: item.description?.thumbnailURL, ivArtistImage, object : ImageLoadingListener {
                    override fun onLoadingStarted(imageUri: String?, view: View?) {
                    }

                    override fun onLoadingCancelled(imageUri: String?, view: View?) {
                    }

                    override fun onLoadingFailed(imageUri: String?, view: View?, failReason: FailReason?) {
                        // On failure the round launcher icon stands in for the artwork.
                        ivArtistImage.setImageResource(R.mipmap.ic_launcher_round)
                    }

                    override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
                    }

                })
            // INVISIBLE rather than GONE hides the menu icon but keeps its space in the layout.
            menuIcons.visibility = View.INVISIBLE
        }

        /**
         * Only the texts are cleared; the image stays until the next bind loads a new one.
         */
        override fun unbindView(item: AllAlbumHelperModel1) {
            tvAudioTitle.text = null
            tvArtistName.text = null
        }
    }
}
