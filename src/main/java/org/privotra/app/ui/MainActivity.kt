/*
 * Starts the app by installing appContent as this activity's Compose content after the base class
 * has run its onCreate.
 */
package org.privotra.app.ui

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent(content = appContent)
    }
}
