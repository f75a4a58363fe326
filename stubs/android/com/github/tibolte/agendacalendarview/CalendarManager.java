// Stand-in for agendacalendarview's CalendarManager (this fork): the kinds of section header the agenda puts above each run of events of one kind.
package com.github.tibolte.agendacalendarview;

public class CalendarManager {
    // Header rows carry these as their colour; event colours are the app's type codes 1..14.
    public enum EventTypeTitle {
        SMART(101),
        PROGRAM(102),
        MANUAL(103),
        REGULATION(104),
        WEATHER(105),
        RESTRICTION(106),
        MOISTURE(107);

        private final int value;

        EventTypeTitle(int value) {
            this.value = value;
        }

        public int toValue() {
            return value;
        }
    }

    // The header kind of an event colour (type code), or null for none.
    static EventTypeTitle titleOf(int color) {
        switch (color) {
            case 1:
            case 4:
            case 6:
                return EventTypeTitle.SMART;
            case 2:
            case 5:
            case 7:
                return EventTypeTitle.PROGRAM;
            case 3:
            case 8:
                return EventTypeTitle.MANUAL;
            case 9:
                return EventTypeTitle.RESTRICTION;
            case 10:
            case 12:
                return EventTypeTitle.WEATHER;
            case 11:
                return EventTypeTitle.REGULATION;
            case 13:
            case 14:
                return EventTypeTitle.MOISTURE;
            default:
                return null;
        }
    }
}
