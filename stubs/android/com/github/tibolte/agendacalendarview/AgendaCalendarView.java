// Stand-in for agendacalendarview's AgendaCalendarView (this fork): a list of the days from min to max, each followed by its events drawn by the app's EventRenderer.
package com.github.tibolte.agendacalendarview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.github.tibolte.agendacalendarview.models.BaseCalendarEvent;
import com.github.tibolte.agendacalendarview.models.CalendarEvent;
import com.github.tibolte.agendacalendarview.models.DayItem;
import com.github.tibolte.agendacalendarview.render.EventRenderer;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Only a plain ListView of days and events is drawn here, while the library's AgendaCalendarView
 * also shows a week calendar above its agenda list.
 */
public class AgendaCalendarView extends FrameLayout {
    private final ListView mListView;
    private final List<Row> mRows = new ArrayList<>();
    private final List<EventRenderer<?>> mRenderers = new ArrayList<>();
    private Map<String, List<CalendarEvent>> mEvents = new HashMap<>();
    private Map<String, String> mWeather = new HashMap<>();
    private Calendar mMinDate;
    private Calendar mMaxDate;
    private Locale mLocale = Locale.getDefault();
    private CalendarPickerController mController;
    private Calendar mCurrent;
    private String mShownDay;

    // One line of the list: a day, or an event of that day.
    private static class Row {
        final Calendar day;
        final String key;
        final CalendarEvent event;
        final boolean header;

        Row(Calendar day, String key, CalendarEvent event, boolean header) {
            this.day = day;
            this.key = key;
            this.event = event;
            this.header = header;
        }
    }

    public AgendaCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mListView = new ListView(context);
        addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Row row = mRows.get(position);
                if (mController == null || row.header) {
                    return;
                }
                if (row.event == null) {
                    // Tapping a day row here stands in for tapping a day cell in the library's
                    // week calendar, which is where the library reports onDaySelected.
                    mController.onDaySelected(new DayItem(row.day.getTime()));
                } else {
                    mController.onEventSelected(row.event);
                }
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem >= 0 && firstVisibleItem < mRows.size()) {
                    showDay(mRows.get(firstVisibleItem));
                }
            }
        });
    }

    public void init(Map<String, List<CalendarEvent>> eventsByDay, Calendar minDate, Calendar maxDate,
                     Locale locale, CalendarPickerController controller) {
        mEvents = eventsByDay;
        mMinDate = (Calendar) minDate.clone();
        mMaxDate = (Calendar) maxDate.clone();
        mLocale = locale;
        mController = controller;
        mCurrent = Calendar.getInstance();
        rebuild();
    }

    // Sets the weather of the days, by "yyyy-MM-dd": the name of the weather's icon.
    public void getWeather(Map<String, String> weatherByDay) {
        mWeather = weatherByDay;
        rebuild();
    }

    public void addEventRenderer(EventRenderer<?> renderer) {
        mRenderers.add(renderer);
        rebuild();
    }

    // The day that the next loadEvents scrolls to.
    public void initCurrentCalendar(Calendar calendar) {
        mCurrent = (Calendar) calendar.clone();
    }

    public void loadEvents(Map<String, List<CalendarEvent>> eventsByDay) {
        mEvents = eventsByDay;
        rebuild();
    }

    private static String keyOf(Calendar day) {
        return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
    }

    private static Calendar startOfDay(Calendar calendar) {
        Calendar day = (Calendar) calendar.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    private void rebuild() {
        if (mMinDate == null) {
            return;
        }
        mRows.clear();
        Calendar day = startOfDay(mMinDate);
        Calendar last = startOfDay(mMaxDate);
        do {
            String key = keyOf(day);
            mRows.add(new Row((Calendar) day.clone(), key, null, false));
            List<CalendarEvent> events = mEvents == null ? null : mEvents.get(key);
            if (events != null) {
                CalendarManager.EventTypeTitle shown = null;
                for (CalendarEvent event : events) {
                    CalendarManager.EventTypeTitle title = CalendarManager.titleOf(event.getColor());
                    if (title != null && title != shown) {
                        CalendarEvent header = event.copy();
                        if (header instanceof BaseCalendarEvent) {
                            ((BaseCalendarEvent) header).setColor(title.toValue());
                            mRows.add(new Row((Calendar) day.clone(), key, header, true));
                        }
                    }
                    shown = title;
                    mRows.add(new Row((Calendar) day.clone(), key, event, false));
                }
            }
            day.add(Calendar.DATE, 1);
        } while (!day.after(last));

        int position = 0;
        String current = mCurrent == null ? null : keyOf(mCurrent);
        for (int i = 0; i < mRows.size(); i++) {
            Row row = mRows.get(i);
            if (row.event == null && current != null && row.key.compareTo(current) <= 0) {
                position = i;
            }
        }
        mListView.setAdapter(new RowAdapter());
        mListView.setSelection(position);
        showDay(mRows.get(position));
    }

    private void showDay(Row row) {
        if (row.key.equals(mShownDay)) {
            return;
        }
        mShownDay = row.key;
        mCurrent = (Calendar) row.day.clone();
        if (mController != null) {
            mController.onScrollToDate((Calendar) row.day.clone());
        }
    }

    private int rendererIndex(CalendarEvent event) {
        for (int i = 0; i < mRenderers.size(); i++) {
            if (mRenderers.get(i).getRenderType().isInstance(event)) {
                return i;
            }
        }
        return -1;
    }

    private class RowAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mRows.size();
        }

        @Override
        public Object getItem(int position) {
            return mRows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2 + mRenderers.size();
        }

        // 0: a day, 1: an event no renderer takes, 2 + i: an event of renderer i.
        @Override
        public int getItemViewType(int position) {
            Row row = mRows.get(position);
            if (row.event == null) {
                return 0;
            }
            return 2 + rendererIndex(row.event);
        }

        @Override
        @SuppressWarnings("unchecked")
        public View getView(int position, View convertView, ViewGroup parent) {
            Row row = mRows.get(position);
            int type = getItemViewType(position);
            if (type >= 2) {
                EventRenderer<CalendarEvent> renderer = (EventRenderer<CalendarEvent>) mRenderers.get(type - 2);
                View view = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(renderer.getEventLayout(), parent, false);
                renderer.render(view, row.event);
                return view;
            }
            // An event that no registered renderer takes gets a bare title row here, whereas the
            // library draws BaseCalendarEvent items with a default renderer that it adds itself.
            TextView text = convertView != null ? (TextView) convertView : new TextView(getContext());
            int padding = (int) (8 * getResources().getDisplayMetrics().density);
            text.setPadding(2 * padding, padding, 2 * padding, padding);
            if (type == 0) {
                String label = DateFormat.getDateInstance(DateFormat.FULL, mLocale).format(row.day.getTime());
                String weather = mWeather == null ? null : mWeather.get(row.key);
                if (weather != null) {
                    label += "  \u00b7  " + weather.toLowerCase(Locale.US).replace('_', ' ');
                }
                text.setText(label);
                text.setTypeface(Typeface.DEFAULT_BOLD);
                text.setBackgroundColor(Color.rgb(238, 238, 238));
            } else {
                text.setText(row.event.getTitle());
                text.setTypeface(Typeface.DEFAULT);
                text.setBackgroundColor(Color.TRANSPARENT);
            }
            return text;
        }
    }
}
