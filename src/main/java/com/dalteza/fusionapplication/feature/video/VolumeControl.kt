package com.dalteza.fusionapplication.feature.video

import android.widget.ImageButton
import com.aberdeenstandard.bcnfira.R
import com.google.android.exoplayer2.Player
import java.util.WeakHashMap

/**
 * Ties a player's sound to its volume button: bind() plays at the given volume (or mutes) and
 * shows the matching icon; release() forgets the player's button.
 */
object VolumeControl {
    private val buttons = WeakHashMap<Player, ImageButton>()

    @JvmStatic
    fun bind(player: Player, button: ImageButton?, soundOn: Boolean, volume: Float) {
        player.volume = if (soundOn) volume else 0f
        button?.setImageResource(if (soundOn) R.drawable.ic_volume_on else R.drawable.ic_volume_off)
        if (button != null) buttons[player] = button
    }

    @JvmStatic
    fun release(player: Player) {
        buttons.remove(player)?.setOnClickListener(null)
    }
}
