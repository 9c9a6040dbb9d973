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

/**
 * FastAdapter row for one playable AudioContentModel1 in search results and audio lists, on
 * adapter_lna like AllAudioHelperModel1.
 */
open class SearchHelperModel(var description: AudioContentModel1? = null) : AbstractItem<SearchHelperModel.SearchViewHolder>() {
    override fun getViewHolder(v: View): SearchViewHolder {
        return SearchViewHolder(v)
    }

    override val layoutRes: Int
        get() = R.layout.adapter_lna

    override val type: Int
        get() = 0

    class SearchViewHolder(view: View) : FastAdapter.ViewHolder<SearchHelperModel>(view) {

        var tvArtistName: TextView = itemView.findViewById(R.id.tvArtistName)
        var tvAudioTitle: TextView = itemView.findViewById(R.id.tvAudioTitle)
        var ivArtistImage: CircleImageView = itemView.findViewById(R.id.ivArtistImage)
        var itemLayout: CardView = itemView.findViewById(R.id.itemLayout)
        var menuIcons: ImageView = itemView.findViewById(R.id.menuIcons)
        override fun bindView(item: SearchHelperModel, payloads: MutableList<Any>) {
            tvAudioTitle.text = item.description?.audioTitle
            tvArtistName.text = item.description?.artistName
            // The audio art, or the thumbnail when there is none
            val url = item.description?.audioArtURL.takeIf { !it.isNullOrEmpty() } ?: item.description?.thumbnailURL

            ImageLoader.getInstance().displayImage(
                    url, ivArtistImage,
                    object : ImageLoadingListener {
                        override fun onLoadingStarted(imageUri: String?, view: View?) {
                        }

                        override fun onLoadingFailed(imageUri: String?, view: View?, failReason: FailReason?) {
                            ivArtistImage.setImageResource(R.mipmap.ic_launcher_round)
                        }

                        override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
                        }

                        override fun onLoadingCancelled(imageUri: String?, view: View?) {
                        }
                    })

            menuIcons.visibility = View.INVISIBLE
        }

        override fun unbindView(item: SearchHelperModel) {
            tvAudioTitle.text = null
            tvArtistName.text = null
        }
    }
}
