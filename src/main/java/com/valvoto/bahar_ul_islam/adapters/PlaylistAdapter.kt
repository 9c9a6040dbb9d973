/*
 * Shows each PlaylistData as one TextView row with its name. A tap passes the playlist's name, id
 * and tracks to MainActivity.startPlaylistTracksFragment under the "PLAYLIST" kind. A null list
 * counts as empty.
 */
package com.valvoto.bahar_ul_islam.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.valvoto.bahar_ul_islam.R
import com.valvoto.bahar_ul_islam.activities.MainActivity
import com.valvoto.bahar_ul_islam.models.PlaylistData

/**
 * Lists the user's playlists by name; a tap opens that playlist's tracks in MainActivity.
 */
class PlaylistAdapter(
    private val activity: FragmentActivity?,
    private val playlists: ArrayList<PlaylistData>?
) : RecyclerView.Adapter<PlaylistAdapter.PlaylistViewHolder>() {

    class PlaylistViewHolder(val tvPlaylistName: TextView) : RecyclerView.ViewHolder(tvPlaylistName)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlaylistViewHolder {
        // item_playlists is a bare TextView
        return PlaylistViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_playlists, parent, false) as TextView)
    }

    override fun getItemCount(): Int {
        // Returning 0 for a null list means RecyclerView never calls onBindViewHolder, so the !!
        // there is only reached when a list is present.
        return playlists?.size ?: 0
    }

    override fun onBindViewHolder(holder: PlaylistViewHolder, position: Int) {
        val playlist = playlists!![position]
        holder.tvPlaylistName.text = playlist.playlistName
        // The listener captures this row's playlist, and a null audioList goes out as an empty
        // list. The host must be a MainActivity, or the cast throws on tap.
        holder.itemView.setOnClickListener {
            (activity as MainActivity).startPlaylistTracksFragment("PLAYLIST", playlist.playlistName, playlist.playlistId, playlist.audioList ?: arrayListOf())
        }
    }
}
