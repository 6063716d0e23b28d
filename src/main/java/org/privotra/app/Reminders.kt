package org.privotra.app

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import org.privotra.app.data.Store
import java.util.Calendar

/**
 * One daily check-in notification at the chosen time, armed as a single
 * AlarmManager alarm with a 5 minute window.
 */
object Reminders {
    /**
     * The same request code and intent are used every time, so cancel() matches the alarm armed
     * earlier.
     */
    private fun pending(context: Context) = PendingIntent.getBroadcast(
        context, 1, Intent(context, ReminderReceiver::class.java),
        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)

    /** (Re)arm the alarm from the saved setting. */
    fun sync(context: Context) {
        val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        am.cancel(pending(context))
        val s = Store(context)
        if (!s.remindOn) return
        // remindAt is minutes since midnight, e.g. 1290 -> 21:30.
        val at = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, s.remindAt / 60)
            set(Calendar.MINUTE, s.remindAt % 60)
            set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
            // Time already passed today (or less than 30 s away) -> tomorrow.
            if (timeInMillis <= System.currentTimeMillis() + 30_000) add(Calendar.DAY_OF_YEAR, 1)
        }
        // setWindow may deliver at any moment in the 5 minutes after at.
        am.setWindow(AlarmManager.RTC_WAKEUP, at.timeInMillis, 5 * 60_000L, pending(context))
    }
}
