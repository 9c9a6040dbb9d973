/*
 * Builds one SimpleExoPlayer in onCreate and lends it out through VideoServiceBinder. Each start
 * replaces the queue with the intent's URLs and plays from NAAT_INDEX. A player listener copies
 * the current item's title, artist and image from Constants.listOfSentNaats into Constants and
 * reposts the foreground notification, which buildNotification reads from those same fields. The
 * caller must fill listOfSentNaats in the same order as the URLs, or the notification names
 * another naat.
 */
package com.valvoto.bahar_ul_islam.controllers

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.IBinder

import androidx.core.app.NotificationCompat

import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.valvoto.bahar_ul_islam.R
import com.valvoto.bahar_ul_islam.activities.MainActivity
import com.valvoto.bahar_ul_islam.utils.Constants

/**
 * Owns the one player that bound activities share. A start plays the "URLs" extra from
 * "NAAT_INDEX" in the foreground, with a notification of the current naat.
 */
class AudioService : Service() {

    private lateinit var player: SimpleExoPlayer

    inner class VideoServiceBinder : Binder() {
        /**
         * Lends out the service's own player, which onDestroy releases; holders must stop using it
         * after that.
         */
        fun getExoPlayerInstance(): SimpleExoPlayer? = player
    }

    override fun onCreate() {
        super.onCreate()
        // Built here, so a binder handed out before the first start already has the player.
        player = SimpleExoPlayer.Builder(this).build()
        player.addListener(object : Player.Listener {
            override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
                // getOrNull keeps the previous title when the index has no entry, for example a
                // list of 2 naats while window 3 plays.
                Constants.listOfSentNaats.getOrNull(player.currentWindowIndex)?.let {
                    Constants.titleNaat = it.audioTitle ?: ""
                    Constants.artistNameNaat = it.artistName ?: ""
                    Constants.imageUrlNaat = it.thumbnailURL ?: ""
                }
                // Reposting under NOTIFICATION_ID replaces the shown notification rather than
                // adding a second one.
                startForeground(NOTIFICATION_ID, buildNotification())
            }
        })
    }

    override fun onBind(intent: Intent?): IBinder {
        return VideoServiceBinder()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // One source per URL in list order, so a window index is a position in Constants.listOfSentNaats.
        val playlist = ConcatenatingMediaSource()
        // A missing extra leaves the playlist empty, and the player is still prepared and set
        // playing on it.
        intent?.getStringArrayListExtra("URLs")?.forEach {
            playlist.addMediaSource(ProgressiveMediaSource.Factory(DefaultHttpDataSourceFactory("exoplayer-codelab"))
                .createMediaSource(MediaItem.fromUri(it)))
        }
        player.setMediaSource(playlist)
        player.prepare()
        // Seeks to position 0 of window NAAT_INDEX, which defaults to 0; index 2 starts the third
        // URL.
        player.seekTo(intent?.getIntExtra("NAAT_INDEX", 0) ?: 0, 0)
        player.playWhenReady = true
        startForeground(NOTIFICATION_ID, buildNotification())
        // If the system kills the service, it does not restart it with a null intent.
        return START_NOT_STICKY
    }

    private fun buildNotification(): Notification {
        // Re-creating an existing channel with the same values has no effect, so this can run for
        // every notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(
                NotificationChannel(CHANNEL_ID, "Playback", NotificationManager.IMPORTANCE_LOW))
        }
        // A tap reopens MainActivity on the expanded player with the naat shown here.
        val intent = Intent(this, MainActivity::class.java)
            .putExtra("FROM", "NOTIF_CLK")
            .putExtra("RECOVER_NAAT_TITLE", Constants.titleNaat)
            .putExtra("RECOVER_NAAT_ARTIST", Constants.artistNameNaat)
            .putExtra("RECOVER_NAAT_ARTIST_IMAGE", Constants.imageUrlNaat)
        // Request code 0 with FLAG_UPDATE_CURRENT refreshes the extras of a single pending intent,
        // so a tap carries the latest naat.
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher_round)
            .setContentTitle(Constants.titleNaat)
            .setContentText(Constants.artistNameNaat)
            .setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT))
            .build()
    }

    override fun onDestroy() {
        player.release()
        super.onDestroy()
    }

    companion object {
        private const val NOTIFICATION_ID = 1
        private const val CHANNEL_ID = "AUDIO_PLAYBACK"
    }
}
