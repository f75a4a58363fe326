/*
 * Defines a rule tying watering to a weather measure: a name, an enabled flag, target zones, an
 * active date range, the measure compared, a threshold value and a day offset. Gson maps it to and
 * from JSON, and validate checks the name first on its own and then against the names of cached
 * Constraint objects. effectiveDescription turns a day offset into a localized label through the
 * given Context.
 */
package com.teldevio.home.spriteData;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.teldevio.home.R;
import com.teldevio.home.exception.DataException;
import com.teldevio.home.exception.SpriteException;
import com.teldevio.home.utils.SpriteUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class WeatherConstraint extends DBData implements Serializable {

    /**
     * Offsets from -3 to +3 days relative to the day being judged; toValue gives the int that
     * effective_days stores.
     */
    public enum EffectiveDay {
        ThreeDaysAgo(-3),
        TwoDaysAgo(-2),
        TheDaysBefore(-1),
        ThatDay(0),
        AfterToday(+1),
        TwoDaysLater(+2),
        ThreeDaysLater(+3);

        private int value;
        private EffectiveDay(int v) {this.value = v;}

        public int toValue() {
            return this.value;
        }
    }

    /**
     * Names which weather measure the threshold in value is compared against.
     */
    public enum WeatherData {EFF_RAIN, RAIN, T, TMIN, TMAX, WIND_SPEED }

    public String name = "Rain";
    /**
     * enabled and value are boxed, so an explicit null in the JSON leaves them null rather than
     * false or 0.0.
     */
    public Boolean enabled = true;
    public int[] zones = new int[0];
    public Date start_on = new Date();
    /**
     * A new constraint runs from its creation time until 50 years later, computed by
     * SpriteUtils.addYears.
     */
    public Date end_on = SpriteUtils.addYears(new Date(), 50);
    public WeatherData weather_data = WeatherData.EFF_RAIN;
    public Float value = 0.0f;
    /**
     * -1 is the same offset as EffectiveDay.TheDaysBefore.
     */
    public int effective_days = -1;
    
    public static WeatherConstraint fromJson(String json) {
        return gson.fromJson(json, WeatherConstraint.class);
    }

    @Override
    public String toJson() {
        return gson.toJson(this);
    }

    /**
     * The local check runs first, so an empty name is reported before any conflict search; either
     * step throws DataException and stops validation.
     */
    @Override
    public void validate() throws SpriteException {
        local_validate();
        global_validate();
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so either fails here.
     */
    private void local_validate() throws DataException {
        // Local validate
        // a) Check name
        if(TextUtils.isEmpty(this.name)) {
            throw new DataException(DataException.DataError.InvalidPropertyError, 
                                    31, "Name cannot be empty");
        }
    }

    /**
     * Skips the entry with the same id, so a constraint being edited may keep its own name; equals
     * is case-sensitive, so "Rain" and "rain" do not conflict.
     */
    private void global_validate() throws DataException {
        // Check name conflict. Name must be unique
        List<Constraint> constraints = Constraint.get();
        for (Constraint constraint: constraints) {
            if(this.id != constraint.id) {
                if(constraint.name.equals(this.name)) {
                    throw new DataException(DataException.DataError.InvalidCollectionPropertyError, 
                                            31, "Constraint name \"" + constraint.name + "\" is already in use");
                }
            }
        }
    }

    /**
     * Each element is parsed from its string form; a JSONException stops the loop and returns the
     * items parsed before it.
     */
    public static List<WeatherConstraint> fromJsonArray(JSONArray jsonArray) {
        List<WeatherConstraint> objects = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                objects.add(fromJson(jsonArray.getJSONObject(i).toString()));
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return objects;
    }

    public static List<WeatherConstraint> get() { return null; }
    public static WeatherConstraint get(int id) { return null; }
    public void save(final Response.Listener<WeatherConstraint> success, final Response.ErrorListener error) { }
    public void wob(final Response.Listener<Void> success, final Response.ErrorListener error) { }
    public void destroy(final Response.Listener<Void> success, final Response.ErrorListener error) { }

    /**
     * Maps offsets -3 to 3 to string resources; any other value, for example 5, takes the default
     * branch and gets the same label as 0.
     */
    public static String effectiveDescription(Context context, int day) {
        String d = "";
        switch (day) {
            case -3: d = context.getString(R.string.settingPreferenceRainPrevious3th); break;
            case -2: d = context.getString(R.string.settingPreferenceRainPrevious2th); break;
            case -1: d = context.getString(R.string.settingPreferenceRainPrevious1th); break;
            case 0: d = context.getString(R.string.settingPreferenceRainyDay); break;
            case 1: d = context.getString(R.string.settingPreferenceNext1Day); break;
            case 2: d = context.getString(R.string.settingPreferenceNext2Day); break;
            case 3: d = context.getString(R.string.settingPreferenceNext3Day); break;
            default: d = context.getString(R.string.settingPreferenceRainyDay); break;
        }
        return d;
    }

    /**
     * Prints zones through Arrays.toString, so the zone ids appear rather than an array reference.
     */
    @Override
    public String toString() {
        return "WeatherConstraint{" +
                "name='" + name + '\'' +
                ", id=" + id +
                ", zones=" + Arrays.toString(zones) +
                ", enabled=" + enabled +
                ", start_on=" + start_on +
                ", end_on=" + end_on +
                ", weather_data=" + weather_data +
                ", effective_days=" + effective_days +
                ", value=" + value +
                '}';
    }
}
