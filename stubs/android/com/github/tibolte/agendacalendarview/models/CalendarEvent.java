// Stand-in for agendacalendarview's CalendarEvent: an entry of the agenda.
package com.github.tibolte.agendacalendarview.models;

public interface CalendarEvent {
    long getId();

    int getColor();

    String getTitle();

    CalendarEvent copy();
}
