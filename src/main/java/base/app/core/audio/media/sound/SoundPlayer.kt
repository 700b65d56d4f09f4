/*
 * Plays one of three raw sounds, each on its own MediaPlayer.
 */
package base.app.core.audio.media.sound

import android.media.MediaPlayer
import base.app.data.model.SoundItem
import com.priroto.walkerpal.R
import com.priroto.walkerpal.WPApplication

/** The app's short sounds: [0] a wrong answer, [1] a right answer, [2] coins. */
object SoundPlayer {
    val sounds = listOf(SoundItem(R.raw.sound_wrong), SoundItem(R.raw.sound_right), SoundItem(R.raw.sound_coins))

    fun play(item: SoundItem) {
        // create returns null when the sound can't be prepared, and then nothing plays. Releasing
        // on completion frees each player after a single play.
        val player = MediaPlayer.create(WPApplication.context, item.resId) ?: return
        player.setOnCompletionListener { it.release() }
        player.start()
    }
}
