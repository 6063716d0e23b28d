/*
 * Runs MainActivity under Robolectric and checks the daily reminder end to end: the alarm armed at
 * start and by the time field, the nudge posted when the alarm fires, and the CSV export chooser.
 */
package org.privotra.app

import android.Manifest
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.privotra.app.audio.Lines
import org.privotra.app.data.Store
import org.privotra.app.data.TxType
import org.privotra.app.data.Txn
import org.privotra.app.ui.MainActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId

@RunWith(RobolectricTestRunner::class)
class ReminderTest {
    /**
     * Starts the activity before each test, so App's start effect has already armed the alarm and
     * asked for the permission.
     */
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    private val app = RuntimeEnvironment.getApplication()
    private val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
    private val notes = shadowOf(app.getSystemService(NotificationManager::class.java))

    // Robolectric delivers no broadcast to a manifest receiver that has no intent filter.
    init { app.registerReceiver(ReminderReceiver(), IntentFilter("alarm"), Context.RECEIVER_NOT_EXPORTED) }

    private fun fire() {
        // single fails unless exactly one alarm is set; idling the main looper lets the receiver's
        // work finish before the asserts.
        alarms.fireAlarm(alarms.scheduledAlarms.single())
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test fun theStartArmsTheReminderAndAsksForThePermission() {
        assertEquals(1, alarms.scheduledAlarms.size)
        assertTrue(Store(app).askedNotify)
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(rule.activity).lastRequestedPermission.requestedPermissions.single())
    }

    @Test fun theTimeSetOnHomeArmsTheAlarmAndTurningItOffLeavesNone() {
        // Replacing the text runs the field's change handler, which saves 435 minutes and re-syncs
        // the alarm.
        rule.onNodeWithText("Reminder time (hh:mm)").performTextReplacement("07:15")
        val at = Instant.ofEpochMilli(alarms.scheduledAlarms.single().triggerAtTime).atZone(ZoneId.systemDefault())
        assertEquals(LocalTime.of(7, 15), at.toLocalTime())
        // Clicking the label toggles the whole row off.
        rule.onNodeWithText("Daily reminder").performClick()
        assertEquals(0, alarms.scheduledAlarms.size)
    }

    @Test fun theAlarmWithNothingLoggedTodayPostsTheNudgeThatOpensTheAppAndSaysIt() {
        // Set up before firing, so playback started by the alarm is recorded.
        val heard = heardLines()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        fire()
        val nudge = notes.getNotification(4)
        assertEquals("Log today's spending", shadowOf(nudge).contentTitle)
        assertEquals(MainActivity::class.java.name, shadowOf(nudge.contentIntent).savedIntent.component!!.className)
        assertEquals(listOf(Lines.REMIND), heard)
        // Firing leaves one alarm set, so the reminder stays armed after it goes off.
        assertEquals(1, alarms.scheduledAlarms.size)
    }

    @Test fun noNudgeWithoutThePermissionOrWhenSomethingIsLoggedToday() {
        // The permission is not granted yet, so nothing is posted.
        fire()
        assertEquals(0, notes.size())
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // An entry dated today suppresses the nudge even with the permission granted.
        Store(app).addTxn(Txn(1, LocalDate.now(), 100, TxType.EARNED, 0, 0, ""))
        fire()
        assertEquals(0, notes.size())
    }

    @Test fun exportStartsTheChooserCarryingTheCsv() {
        Store(app).addTxn(Txn(1, LocalDate.now(), 100, TxType.EARNED, 0, 0, "tip"))
        rule.onNodeWithText("Export CSV").performClick()
        // The next started activity is the chooser; the send intent travels inside it as
        // EXTRA_INTENT.
        val chooser = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("text/csv", send.type)
        // The shared text must equal the store's own CSV.
        assertEquals(Store(app).csv(), send.getStringExtra(Intent.EXTRA_TEXT))
    }
}
