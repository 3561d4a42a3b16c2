package io.aida.plato.activities.my_calendar;

/** Where the user picks a slot to ask the given user for a meeting. */
public final class SelectSlotModalActivity extends UserModalActivity {
}
