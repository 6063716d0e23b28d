/*
 * Test helper that records which voice lines Robolectric's media player opens.
 */
package org.privotra.app

import org.privotra.app.audio.Lines
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.FileDescriptor

val allLines = listOf(Lines.SAVED, Lines.REMIND, Lines.OVER, Lines.GOAL, Lines.GOAL_DONE)

/** From now on, the lines of Lines whose files Robolectric's media player sees opened, in order. */
fun heardLines(): List<String> {
    val assets = RuntimeEnvironment.getApplication().assets
    val offsets = allLines.associateWith { line -> assets.openFd("voice/" + Lines.fileFor(line)).use { it.startOffset } }
    val heard = mutableListOf<String>()
    // Every file descriptor source is keyed by its start offset alone, so a source matches the
    // line whose asset starts there; a source that matches no line makes first throw.
    DataSource.setFileDescriptorTransform { _, offset -> offset.toString() }
    ShadowMediaPlayer.setMediaInfoProvider { source ->
        heard += allLines.first { DataSource.toDataSource(FileDescriptor(), offsets.getValue(it), 0) == source }
        ShadowMediaPlayer.MediaInfo(1, 0)
    }
    return heard
}
