package com.misaren.util

import android.app.Application
import android.content.Context
import android.media.MediaPlayer
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import androidx.annotation.RawRes
import com.cloversites.echo.R

/**
 * Plays the pray-now notification sounds (next prayer, finished praying) and vibrates. One sound
 * plays at a time: a new sound stops the one before.
 */
class NotificationAudioPlayer(private val application: Application) {

    private var mediaPlayer: MediaPlayer? = null

    /**
     * Plays the setting's [sound] (a lowercased sound name, e.g. "hello"); "none" plays nothing.
     * "hello" has its own recording; the other names play the next-prayer chime when
     * [nextPrayer] is true and the prayed-for sound otherwise.
     */
    fun playSound(nextPrayer: Boolean, sound: String) {
        stopSound()
        val soundResId = soundResId(nextPrayer, sound) ?: return
        // create() prepares the player and returns null if the resource cannot be played.
        val player = MediaPlayer.create(application, soundResId) ?: return
        player.setOnCompletionListener {
            if (mediaPlayer === it) {
                mediaPlayer = null
            }
            it.release()
        }
        mediaPlayer = player
        player.start()
    }

    fun vibrate() {
        val vibrator = application.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(VIBRATION_MILLIS, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            @Suppress("DEPRECATION")
            vibrator.vibrate(VIBRATION_MILLIS)
        }
    }

    /** Stops and frees the sound that is playing, if any. */
    fun stopSound() {
        val player = mediaPlayer ?: return
        mediaPlayer = null
        player.stop()
        player.release()
    }

    @RawRes
    private fun soundResId(nextPrayer: Boolean, sound: String): Int? = when (sound) {
        "none" -> null
        "hello" -> R.raw.hello
        else -> if (nextPrayer) R.raw.chime else R.raw.prayed_for
    }

    private companion object {
        const val VIBRATION_MILLIS = 400L
    }
}
