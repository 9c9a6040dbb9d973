package com.valvoto.bahar_ul_islam.adapters

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvoto.bahar_ul_islam.R

/**
 * Looks up all four views once. It throws if an id is missing or its widget has a different type.
 */
class GroupsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var ivTitleImage: ImageView=itemView.findViewById<View>(R.id.ivTitleImage) as ImageView
    var imageProgress: ProgressBar=itemView.findViewById<View>(R.id.imageProgress) as ProgressBar
    var showMoreLayout: LinearLayout=itemView.findViewById<View>(R.id.showMoreLayout) as LinearLayout
    var tvShowMore: TextView=itemView.findViewById<View>(R.id.tvShowMore) as TextView
}
