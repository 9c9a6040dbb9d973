/*
 * Wraps an ArtistModel1 as a FastAdapter list item that shows the artist's name and circular
 * picture in the adapter_lna row layout. FastAdapter calls getViewHolder to build an
 * AllArtistViewHolder1, whose fields look up the row's views once. bindView then fills those views
 * for the current item, and unbindView clears the text when the row is recycled. The picture is
 * fetched through the ImageLoader singleton, which has to be initialised before the first bind,
 * and the launcher icon is shown when a load fails.
 */
package com.valvoto.bahar_ul_islam.adapters

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.valvoto.bahar_ul_islam.R
import com.valvoto.bahar_ul_islam.models.ArtistModel1
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.AbstractItem
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener

import de.hdodenhof.circleimageview.CircleImageView

open class AllArtistHelperModel1(var description: ArtistModel1? = null) : AbstractItem<AllArtistHelperModel1.AllArtistViewHolder1>() {
    override fun getViewHolder(v: View): AllArtistViewHolder1 {
        return AllArtistViewHolder1(v)
    }

    override val layoutRes: Int
        get() = R.layout.adapter_lna

    /**
     * Constant 0, the same value the audio item returns, so FastAdapter files both item kinds
     * under one view type.
     */
    override val type: Int
        get() = 0

    class AllArtistViewHolder1(view: View) : FastAdapter.ViewHolder<AllArtistHelperModel1>(view) {

        var tvArtistName: TextView = itemView.findViewById(R.id.tvArtistName)
        var tvAudioTitle: TextView = itemView.findViewById(R.id.tvAudioTitle)
        var ivArtistImage: CircleImageView = itemView.findViewById(R.id.ivArtistImage)
        var menuIcons: ImageView = itemView.findViewById(R.id.menuIcons)
        var itemLayout: CardView = itemView.findViewById(R.id.itemLayout)
        override fun bindView(item: AllArtistHelperModel1, payloads: MutableList<Any>) {
            // The artist name goes into the title view and the artist-name view is set GONE, so
            // the row shows a single line of text; a null description leaves the title empty.
            tvAudioTitle.text = item.description?.artistName
            tvArtistName.visibility = View.GONE

            ImageLoader.getInstance().displayImage(
                    item.description?.pictureUrl, ivArtistImage,
                    object : ImageLoadingListener {
                        override fun onLoadingStarted(imageUri: String?, view: View?) {

                        }

                        override fun onLoadingFailed(imageUri: String?, view: View?, failReason: FailReason?) {
                            // Only the failure callback acts: it swaps in the launcher icon so a
                            // URL that cannot be loaded still leaves a picture in the circle.
                            ivArtistImage.setImageResource(R.mipmap.ic_launcher_round)
                        }

                        override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
                        }

                        override fun onLoadingCancelled(imageUri: String?, view: View?) {

                        }
                    })

            // INVISIBLE rather than GONE keeps the menu's space in the layout while hiding it.
            menuIcons.visibility = View.INVISIBLE
        }

        /**
         * Clears only the two text views; the picture stays until the next bind loads a new one.
         */
        override fun unbindView(item: AllArtistHelperModel1) {
            tvAudioTitle.text = null
            tvArtistName.text = null
        }
    }
}
