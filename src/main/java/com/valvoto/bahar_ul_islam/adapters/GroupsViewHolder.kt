/*
 * Holds the views of one group row for a plain RecyclerView adapter: the title image, its loading
 * progress bar, and the show-more layout with its text. Each is looked up once when the holder is
 * created, so binding code can reuse it.
 */
package com.valvoto.bahar_ul_islam.adapters

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvoto.bahar_ul_islam.R

class GroupsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var ivTitleImage: ImageView=itemView.findViewById(R.id.ivTitleImage)
    var imageProgress: ProgressBar=itemView.findViewById(R.id.imageProgress)
    var showMoreLayout: LinearLayout=itemView.findViewById(R.id.showMoreLayout)
    var tvShowMore: TextView=itemView.findViewById(R.id.tvShowMore)
}
