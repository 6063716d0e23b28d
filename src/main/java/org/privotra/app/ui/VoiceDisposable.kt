/*
 * Lets a DisposableEffect release the voice when the effect leaves composition or restarts.
 */
package org.privotra.app.ui

import androidx.compose.runtime.DisposableEffectResult
import org.privotra.app.audio.Voice

class VoiceDisposable(private val voice: Voice) : DisposableEffectResult {

    override fun dispose() {
        voice.release()
    }
}
