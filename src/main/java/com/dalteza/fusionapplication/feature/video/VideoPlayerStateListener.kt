/*
 * Turns ExoPlayer state changes into video analytics events. When playback reaches the end it logs
 * a watched-to-end event and rewinds; a pause while ready logs a pause event plus how far playback
 * got. setVideoInfo must be called before the first state change, and after release every callback
 * returns without doing anything. Subclasses can override the end and pause handling and see every
 * state change through onPlayerStateUpdated.
 */
package com.dalteza.fusionapplication.feature.video

import android.content.Context
import android.os.Bundle
import com.dalteza.fusionapplication.utility.analytics.VideoAnalytics
import com.dalteza.fusionapplication.utility.analytics.model.EventName
import com.google.android.exoplayer2.Player

open class VideoPlayerStateListener(private var player: Player?, private var context: Context?) : Player.Listener {

    private lateinit var videoId: String
    private lateinit var analyticsBundle: Bundle

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        val player = this.player ?: return
        val context = this.context ?: return

        if (playbackState == Player.STATE_ENDED) {
            logVideoWatchedToEnd(context, player)
        }

        // Only a pause of a ready player counts; buffering or ended states with playWhenReady
        // false are not logged as pauses.
        if (!playWhenReady && playbackState == Player.STATE_READY) {
            handlePause(context)
        }

        onPlayerStateUpdated(playWhenReady, playbackState)
    }

    open protected fun onPlayerStateUpdated(playWhenReady: Boolean, playbackState: Int) { }

    open protected fun logVideoWatchedToEnd(context: Context, player: Player) {
        // Rewinds to the start before the event is logged.
        player.seekTo(0)
        VideoAnalytics.trackVideoEvent(context, EventName.VIDEO_WATCH_TO_END, videoId, analyticsBundle, null, null)
    }

    open protected fun handlePause(context: Context) {
        logPauseAndProgress(context)
    }

    protected fun logPauseAndProgress(context: Context) {
        val player = this.player ?: return

        VideoAnalytics.trackVideoEvent(context, EventName.VIDEO_PAUSED, videoId, analyticsBundle, null, null)
        // The percentage uses integer division: 45000 ms into a 180000 ms video gives 4500000 /
        // 180000 = 25.
        VideoAnalytics.trackVideoEvent(context, EventName.VIDEO_PERCENTAGE_TRACKING, videoId, analyticsBundle, null, (player.currentPosition * 100/player.duration).toInt())
    }

    fun setVideoInfo(videoId: String, analyticsBundle: Bundle) {
        this.videoId = videoId
        this.analyticsBundle = analyticsBundle
    }

    fun release() {
        this.context = null
        this.player = null
    }
}
