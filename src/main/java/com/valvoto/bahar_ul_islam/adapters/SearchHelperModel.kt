/*
 * Wraps a nullable AudioContentModel1 as a FastAdapter item and hands all view work to an
 * AllAudioHelperModel1.AllAudioViewHolder1 built on the same view. Each bind and unbind wraps the
 * same description in a new AllAudioHelperModel1, so both row types render a track the same way.
 */
package com.valvoto.bahar_ul_islam.adapters

import android.view.View

import androidx.cardview.widget.CardView

import com.valvoto.bahar_ul_islam.R
import com.valvoto.bahar_ul_islam.models.AudioContentModel1
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.AbstractItem

/**
 * FastAdapter row for one playable AudioContentModel1 in search results and audio lists; it binds
 * adapter_lna as AllAudioHelperModel1 does.
 */
open class SearchHelperModel(var description: AudioContentModel1? = null) : AbstractItem<SearchHelperModel.SearchViewHolder>() {
    override fun getViewHolder(v: View): SearchViewHolder {
        return SearchViewHolder(v)
    }

    override val layoutRes: Int
        get() = R.layout.adapter_lna

    /**
     * Every instance reports type 0, so FastAdapter treats all of them as one view type that
     * shares adapter_lna holders.
     */
    override val type: Int
        get() = 0

    class SearchViewHolder(view: View) : FastAdapter.ViewHolder<SearchHelperModel>(view) {

        /**
         * Made once per inflated view and reused on every rebind of this holder.
         */
        private val row = AllAudioHelperModel1.AllAudioViewHolder1(view)
        var itemLayout: CardView = row.itemLayout

        override fun bindView(item: SearchHelperModel, payloads: MutableList<Any>) {
            row.bindView(AllAudioHelperModel1(item.description), payloads)
        }

        override fun unbindView(item: SearchHelperModel) {
            row.unbindView(AllAudioHelperModel1(item.description))
        }
    }
}
