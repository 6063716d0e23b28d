package org.privotra.app.audio

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer

/**
 * Plays the packaged spoken lines. The set of shipped files is resolved ONCE at
 * construction from the assets folder; a line without a file is skipped, and a
 * shipped line whose file fails to open degrades to silence rather than crashing.
 */
class Voice(context: Context) {
    private val app = context.applicationContext
    /**
     * Read once per instance; a null listing gives an empty set, and then every say just runs
     * onDone.
     */
    private val shipped: Set<String> = app.assets.list("voice")?.toHashSet() ?: emptySet()
    private var player: MediaPlayer? = null

    /**
     * Speak [text] aloud, then run [onDone] once it finishes. Interrupts
     * anything already playing. [onDone] also runs when the line has no
     * shipped file or when playback fails.
     */
    fun say(text: String, onDone: () -> Unit = {}) {
        val file = Lines.fileFor(text)
        // Checked before release(), so an unshipped line leaves the current playback running.
        if (file !in shipped) { onDone(); return }
        release()
        try {
            val afd = app.assets.openFd("voice/$file")
            player = MediaPlayer().apply {
                setAudioAttributes(AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build())
                setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
                // The caller owns the descriptor and may close it once setDataSource returns.
                afd.close()
                setOnCompletionListener { onDone() }
                // Returning true marks the error handled, so the completion listener does not also
                // run onDone.
                setOnErrorListener { _, _, _ -> onDone(); true }
                // prepare() blocks the calling thread until the file is ready.
                prepare()
                start()
            }
        } catch (e: Exception) {
            onDone()
            player = null
        }
    }

    /**
     * Does nothing when idle; stop() can throw in some player states, so that is swallowed before
     * release.
     */
    fun release() {
        player?.let {
            try { it.stop() } catch (_: Exception) {}
            it.release()
        }
        player = null
    }

    companion object {
        /**
         * Play one line on the notification stream (USAGE_NOTIFICATION).
         * [done] always runs.
         */
        fun notifyLine(context: Context, text: String, done: () -> Unit) {
            try {
                // No shipped-set check here: a missing file throws from openFd and the catch still
                // runs done.
                val afd = context.assets.openFd("voice/${Lines.fileFor(text)}")
                val mp = MediaPlayer()
                mp.setAudioAttributes(AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build())
                mp.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
                afd.close()
                // Each call owns its player and frees it in whichever listener fires.
                mp.setOnCompletionListener { it.release(); done() }
                mp.setOnErrorListener { p, _, _ -> p.release(); done(); true }
                mp.prepare(); mp.start()
            } catch (_: Exception) { done() }
        }
    }
}
