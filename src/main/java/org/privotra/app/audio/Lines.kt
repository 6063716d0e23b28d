package org.privotra.app.audio

import java.security.MessageDigest

/**
 * The shipped voice lines and the deterministic filename rule mapping
 * line to packaged file.
 */
object Lines {
    const val SAVED = "Saved."
    const val REMIND = "Quick check. Did you spend anything today?"
    const val OVER = "Heads up. That category is now over budget."
    const val GOAL = "Nice. Your goal just got closer."
    const val GOAL_DONE = "You reached your goal. Well done!"

    /** sha1("en|"+line)[:16] + ".ogg" */
    fun fileFor(text: String): String {
        val digest = MessageDigest.getInstance("SHA-1")
            .digest("en|$text".toByteArray(Charsets.UTF_8))
        // Each byte gives two lowercase hex digits, so take(16) keeps the first 8 digest bytes.
        return digest.joinToString("") { "%02x".format(it) }.take(16) + ".ogg"
    }
}
