package io.aida.plato.activities.my_calendar;

/** The user's meetings with the given user ("user"), and their "slot_requests". */
public final class MeetingsWithUserModalActivity extends UserModalActivity {
}
