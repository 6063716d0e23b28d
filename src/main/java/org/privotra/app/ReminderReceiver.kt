/*
 * When the daily reminder alarm fires, re-arms the next one and then posts a soundless "log
 * today's spending" notification, but only if no transaction is dated today. On API 33 and above,
 * it also needs notification permission before posting. If voice is on, it also plays the reminder
 * line and holds the broadcast open with goAsync until playback ends.
 */
package org.privotra.app

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import org.privotra.app.audio.Lines
import org.privotra.app.audio.Voice
import org.privotra.app.data.Store
import org.privotra.app.ui.MainActivity
import java.time.LocalDate

/** When the day's reminder fires, check whether anything was logged - nudge if not. */
class ReminderReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        // This runs before any early return because the alarm fires once; skipping it would end
        // all later reminders.
        Reminders.sync(context) // keep tomorrow's reminder armed
        val store = Store(context)
        // Uses the device's current local date, so any transaction dated today ends here with
        // nothing posted.
        if (store.txns().any { it.date == LocalDate.now() }) return
        if (Build.VERSION.SDK_INT >= 33 &&
            context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) return
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The sound is cleared so the notification itself stays silent; the optional spoken line
        // below is the only audio.
        val ch = NotificationChannel("money_quiet", "Daily reminder", NotificationManager.IMPORTANCE_DEFAULT)
            .apply { setSound(null, null) }
        nm.createNotificationChannel(ch)
        val open = PendingIntent.getActivity(context, 2, Intent(context, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        // The fixed id 4 means a later reminder replaces an earlier one rather than stacking.
        nm.notify(4, Notification.Builder(context, "money_quiet")
            .setSmallIcon(R.drawable.ic_notify)
            .setContentTitle("Log today's spending").setContentText("It takes 10 seconds.")
            .setContentIntent(open).setAutoCancel(true).build())
        // Speak the reminder line too; keep the receiver alive until playback is done.
        if (store.voiceOn) {
            // finish() must run or the broadcast is held open; notifyLine calls its callback on
            // completion, error and exception.
            val pending = goAsync()
            Voice.notifyLine(context, Lines.REMIND) { pending.finish() }
        }
    }
}
