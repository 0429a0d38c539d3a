/*
 * Shows one video full screen in ExoPlayer and hands the playback position back to the caller.
 * Callers use launch or launchFromMediaSource, which pack the url, start position, volume, mute
 * flag, video id and analytics bundle into intent extras. onCreate reads those extras and builds
 * the player, the volume button and a VideoPlayerStateListener for analytics. The position always
 * travels under KEY_VIDEO_POSITION: in the launch extras, in the saved state and in the result
 * intent. The caller's callback gets the real position only if minimise runs before the activity
 * finishes; otherwise it gets 0.
 */
package com.dalteza.fusionapplication.feature.video

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.widget.ImageButton
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.dalteza.fusionapplication.databinding.ActivityFullScreenVideoPlayerBinding
import com.google.android.exoplayer2.audio.AudioAttributes
import com.dalteza.fusionapplication.feature.video.VolumeControl
import app.fragment.startForResult

class FullScreenVideoPlayerActivity : AppCompatActivity() {

    private lateinit var player: SimpleExoPlayer
    private lateinit var stateChangedListener: VideoPlayerStateListener
    private lateinit var binding: ActivityFullScreenVideoPlayerBinding
    private lateinit var audioAttributes: AudioAttributes
    private lateinit var dataSourceFactory: DefaultDataSourceFactory
    private lateinit var mediaSource: MediaSource
    /**
     * Position in milliseconds to seek to when the activity starts. onCreate sets it from the
     * launch extras or the saved state, and onPause refreshes it.
     */
    private var position: Long = 0L

    /**
     * Extras are read lazily on first use. A missing url becomes an empty string, a missing volume
     * becomes 0 and a missing mute flag becomes false.
     */
    private val url: String by lazy { intent?.extras?.getString(VIDEO_URL) ?: "" }
    private val volume: Float by lazy { intent?.extras?.getFloat(VIDEO_VOLUME) ?: 0.0f }
    private val isMuted: Boolean by lazy { intent?.extras?.getBoolean(VIDEO_MUTED) ?: false }

    companion object {
        private const val VIDEO_URL = "VIDEO_URL"
        const val KEY_VIDEO_POSITION = "KEY_VIDEO_POSITION"
        private const val VIDEO_VOLUME = "VIDEO_VOLUME"
        private const val VIDEO_MUTED = "VIDEO_MUTED"
        private const val VIDEO_ANALYTICS = "VIDEO_ANALYTICS"
        private const val VIDEO_ID = "VIDEO_ID"

        // Used when we have a media source to launch this activity from
        fun launchFromMediaSource(
            fragment: Fragment,
            lastPlaybackPosition: Long,
            volume: Float,
            isMuted: Boolean,
            videoId: String,
            mediaSource: MediaSource,
            analyticsBundle: Bundle,
            handleReturned: (position: Long) -> Unit
        ) {
            // Only the media item's URI is passed on, and the activity builds its own progressive
            // source from it. Other setup on the given MediaSource is not carried over, and a
            // source without a local configuration gives an empty url.
            val url = mediaSource.mediaItem.localConfiguration?.uri?.toString() ?: ""
            launch(
                fragment,
                lastPlaybackPosition,
                volume,
                isMuted,
                videoId,
                url,
                analyticsBundle,
                handleReturned
            )
        }

        // Used when we only have a url string for the video source
        fun launch(
            fragment: Fragment,
            lastPlaybackPosition: Long,
            volume: Float,
            isMuted: Boolean,
            videoId: String,
            url: String,
            analyticsBundle: Bundle,
            handleReturned: (position: Long) -> Unit
        ) {
            val bundle = Bundle().apply {
                putString(VIDEO_URL, url)
                putLong(KEY_VIDEO_POSITION, lastPlaybackPosition)
                putFloat(VIDEO_VOLUME, volume)
                putBoolean(VIDEO_MUTED, isMuted)
                putBundle(VIDEO_ANALYTICS, analyticsBundle)
                putString(VIDEO_ID, videoId)
            }
            val intent = Intent(fragment.context, FullScreenVideoPlayerActivity::class.java).putExtras(bundle)
            // The callback reads the position from the result data. It reports 0 when no data came
            // back, as happens when the activity closes without minimise having set a result.
            fragment.startForResult(
                intent,
                8000
            ) { _, data ->
                handleReturned(data?.getLongExtra(KEY_VIDEO_POSITION, 0L) ?: 0L)
            }
        }
    }

    /**
     * Stores the current playback position as an OK result but does not close the activity, so
     * each caller finishes it afterwards.
     */
    private fun minimise() {
        val intent = Intent().putExtra(KEY_VIDEO_POSITION, player.currentPosition)
        setResult(Activity.RESULT_OK, intent)
    }

    /**
     * The saved state and the launch extras both use KEY_VIDEO_POSITION. On first creation this
     * reads the caller's start position; after recreation it reads the last saved position.
     */
    private fun restoreInstanceState(savedInstanceState: Bundle?) {
        position = savedInstanceState?.getLong(KEY_VIDEO_POSITION, 0L) ?: 0L
    }

    /**
     * In portrait the video keeps its aspect ratio inside the view. In any other orientation it is
     * stretched to fill the whole view.
     */
    private fun setPlayerViewResizeMode(newConfig: Configuration) {
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            binding.playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
        } else {
            binding.playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL
        }
    }

    override fun onBackPressed() {
        // The result has to be set before super finishes the activity, or the caller receives no
        // position.
        minimise()
        super.onBackPressed()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setPlayerViewResizeMode(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityFullScreenVideoPlayerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Lets the device sensor rotate this screen; onDestroy sets portrait again.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR

        // onConfigurationChanged is not called for the starting configuration, so the resize mode
        // is applied here once.
        setPlayerViewResizeMode(resources.configuration)

        restoreInstanceState(savedInstanceState ?: intent?.extras)

        player = SimpleExoPlayer.Builder(this).build()
        stateChangedListener = VideoPlayerStateListener(player, this)
        // Video info must be set before the listener is added at the end of onCreate, because the
        // listener reads its lateinit fields on state events.
        stateChangedListener.setVideoInfo(videoId = intent?.extras?.getString(VIDEO_ID) ?: "", intent?.extras?.getBundle(VIDEO_ANALYTICS) ?: Bundle())

        binding.playerView.player = player

        val fullScreenButton = binding.playerView.findViewById<ImageButton>(com.aberdeenstandard.bcnfira.R.id.exo_full_screen).apply {
            setImageDrawable(ContextCompat.getDrawable(this@FullScreenVideoPlayerActivity, com.aberdeenstandard.bcnfira.R.drawable.ic_fullscreen_exit))
            setOnClickListener {
                minimise()
                finish()
            }
        }

        val volumeButton = binding.playerView.findViewById<ImageButton>(com.aberdeenstandard.bcnfira.R.id.exo_volume)
        // The starting state comes from the launch extras. On each click the flag passed is
        // whether the player's volume is currently zero.
        VolumeControl.bind(player, volumeButton, !isMuted, volume)
        volumeButton.setOnClickListener {
            if (it is ImageButton) {
                VolumeControl.bind(player, volumeButton, player.volume == 0.0f, volume)
            }
        }

        audioAttributes = AudioAttributes.Builder()
            .setUsage(C.USAGE_MEDIA)
            .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
            .build()

        val userAgent = Util.getUserAgent(this, getString(com.dallanex.kastlesdk.R.string.app_name))

        dataSourceFactory = DefaultDataSourceFactory(this, userAgent)
        mediaSource = ProgressiveMediaSource
            .Factory(dataSourceFactory)
            .createMediaSource(MediaItem.fromUri(url))

        // Passing true lets the player manage audio focus itself.
        player.setAudioAttributes(audioAttributes, true)
        player.prepare(mediaSource)
        // Playback starts on its own as soon as the prepared source is ready.
        player.playWhenReady = true
        player.addListener(stateChangedListener)
    }

    override fun onDestroy() {
        super.onDestroy()

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // The listener is detached and its references are cleared, so any later callback returns
        // early.
        player.removeListener(stateChangedListener)
        stateChangedListener.release()

        VolumeControl.release(player)
    }

    override fun onPause() {
        super.onPause()

        player.pause()
        // Saving the position here lets onStart resume from it when the activity comes back to the
        // foreground.
        position = player.currentPosition
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putLong(KEY_VIDEO_POSITION, player.currentPosition)
    }

    override fun onStart() {
        super.onStart()
        // Seeks only for a positive position, since at 0 the player already starts from the
        // beginning. The seek is posted through the player view to run 125 ms later.
        if (position > 0) {
            binding.playerView.postDelayed({ player.seekTo(position) }, 125)
        }
    }
}
