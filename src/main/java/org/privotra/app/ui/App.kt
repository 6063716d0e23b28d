/*
 * Hosts the whole app: one Store and one Voice per composition of App, the current tab in state,
 * and a bottom row of chips that switches it. On first composition it syncs the daily reminder. On
 * Android 13 and up it also asks for the notification permission, setting askedNotify in the store
 * first, so a later start with the flag set skips asking.
 */
package org.privotra.app.ui

import android.Manifest
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import org.privotra.app.Reminders
import org.privotra.app.audio.Voice
import org.privotra.app.data.Store

/** One screen per Tab, with the row of tab labels below it; arms the reminder on start. */
@Composable
fun App() {
    val context = LocalContext.current
    val store = remember { Store(context) }
    val voice = remember { Voice(context) }
    // Keyed on voice, so VoiceDisposable's dispose step runs when App leaves composition.
    DisposableEffect(voice) { VoiceDisposable(voice) }
    var tab by remember { mutableStateOf(Tab.HOME) }
    // The result is ignored; only askedNotify decides whether to ask again.
    val ask = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {}
    // Runs once each time App enters composition, not on recomposition.
    LaunchedEffect(Unit) {
        Reminders.sync(context)
        if (Build.VERSION.SDK_INT >= 33 && !store.askedNotify) {
            store.askedNotify = true
            ask.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }
    Column(Modifier.fillMaxSize().background(C.Cream)) {
        // weight(1f) gives the scrolling screen the height left after the tab row, keeping the row
        // at the bottom.
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(16.dp)) {
            when (tab) {
                Tab.HOME -> HomeScreen(store)
                Tab.BUDGET -> BudgetScreen(store)
                // onDone switches back to Home.
                Tab.ADD -> AddScreen(store, voice) { tab = Tab.HOME }
                Tab.WORTH -> WorthScreen(store)
                Tab.GOALS -> GoalsScreen(store, voice)
            }
        }
        FlowRow(Modifier.fillMaxWidth().background(C.Card).padding(4.dp), Arrangement.Center) {
            Tab.entries.forEach { Choice(it.label, it == tab, { tab = it }) }
        }
    }
}
