/*
 * Lists event sessions under sticky day headers. The constructor keeps only the sessions the
 * filter accepts and sorts them by start time, so the sessions of one day sit together and share
 * that calendar day's header id. Times and days are formatted with the config's formats.
 */
package io.aida.plato.activities.event_calendars

import android.app.Activity
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter
import io.aida.plato.components.base.AppComponent
import io.aida.plato.models.EventCalendarConfig
import io.aida.plato.models.EventFilter
import io.aida.plato.models.EventSession
import io.aida.plato.org02447a79093f43d3b2867f02fd824989.R
import java.util.Calendar

/**
 * A row per session that the filter accepts (title, time, room) in time order, under a header per
 * day. Unless read only, the listener gets taps on the rows.
 */
class SessionAdapter(private val activity: Activity, sessions: List<EventSession>, appComponent: AppComponent,
                     private val listener: View.OnClickListener?, filter: EventFilter, private val config: EventCalendarConfig,
                     private val readOnly: Boolean) :
        RecyclerView.Adapter<SessionAdapter.SessionHolder>(), StickyRecyclerHeadersAdapter<SessionAdapter.DayHolder> {
    /**
     * Built once, so a later change to the filter or the source list needs a new adapter. Sessions
     * with equal start times keep their given order.
     */
    private val sessions = sessions.filter { filter.accepts(it) }.sortedBy { it.startTime }

    class SessionHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.title)
        val time: TextView = view.findViewById(R.id.time)
        val room: TextView = view.findViewById(R.id.room)
    }

    class DayHolder(val day: TextView) : RecyclerView.ViewHolder(day)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            SessionHolder(LayoutInflater.from(activity).inflate(R.layout.session_item, parent, false))

    override fun onBindViewHolder(holder: SessionHolder, position: Int) {
        val session = sessions[position]
        holder.title.text = session.title
        /**
         * With a time format of "HH:mm" this reads, for example, "09:00 - 10:30".
         */
        holder.time.text = DateFormat.format(config.timeFormat, session.startTime).toString() + " - " + DateFormat.format(config.timeFormat, session.endTime)
        holder.room.text = session.room
        /**
         * In read-only mode no listener is set, so rows ignore taps. Otherwise one listener serves
         * every row and receives the tapped row's view.
         */
        if (!readOnly) holder.itemView.setOnClickListener(listener)
    }

    override fun getItemCount() = sessions.size

    /** The session's day, as a number. */
    override fun getHeaderId(position: Int): Long {
        val day = Calendar.getInstance()
        day.timeInMillis = sessions[position].startTime
        // Day of year never exceeds 366, so year * 1000 + day is unique per day and grows with
        // time: day 32 of year Y gives Y * 1000 + 32. The day follows the device's default time
        // zone.
        return day.get(Calendar.YEAR) * 1000L + day.get(Calendar.DAY_OF_YEAR)
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup) =
            DayHolder(LayoutInflater.from(activity).inflate(R.layout.session_day, parent, false) as TextView)

    override fun onBindHeaderViewHolder(holder: DayHolder, position: Int) {
        holder.day.text = DateFormat.format(config.dayFormat, sessions[position].startTime)
    }
}
