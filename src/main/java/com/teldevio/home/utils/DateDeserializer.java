package com.teldevio.home.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Reads and writes the server's zone-less dates in the phone's default time zone: "yyyy-MM-dd"
 * for a day, "HH:mm:ss" (or "HH:mm") for a time of day, "yyyy-MM-dd HH:mm:ss" for an instant.
 */
public class DateDeserializer implements JsonDeserializer<Date>, JsonSerializer<Date> {

    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE = "yyyy-MM-dd";
    private static final String TIME = "HH:mm:ss";
    private static final String[] PATTERNS = {DATE_TIME, DATE, TIME, "HH:mm"};

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        String text = json.getAsString().trim();
        for (String pattern : PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(text, position);
            if (date != null && position.getIndex() == text.length()) {
                return date;
            }
        }
        throw new JsonParseException("Unparseable date: \"" + text + "\"");
    }

    /**
     * A time of day is held on 1970-01-01 and a day at midnight, so each is written in the form
     * it was read from.
     */
    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(src);
        String pattern = DATE_TIME;
        if (cal.get(Calendar.YEAR) == 1970 && cal.get(Calendar.DAY_OF_YEAR) == 1) {
            pattern = TIME;
        } else if (cal.get(Calendar.HOUR_OF_DAY) == 0 && cal.get(Calendar.MINUTE) == 0
                && cal.get(Calendar.SECOND) == 0 && cal.get(Calendar.MILLISECOND) == 0) {
            pattern = DATE;
        }
        return new JsonPrimitive(new SimpleDateFormat(pattern, Locale.US).format(src));
    }
}
