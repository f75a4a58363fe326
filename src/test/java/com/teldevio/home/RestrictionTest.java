/*
 * Runs restrictions through add, rename and delete from Settings, Restrictions. A weekly morning
 * window and an odd-day all-day restriction are saved, then read back from Constraint.get() after
 * reloadIndex. The first is then renamed and deleted. add and open each reopen the list from tab
 * 4, so every step starts from a new list screen.
 */
package com.teldevio.home;

import android.widget.ListView;
import android.widget.TextView;

import com.teldevio.home.activity.RestrictionDetailsActivity;
import com.teldevio.home.activity.RestrictionsActivity;
import com.teldevio.home.spriteData.Constraint;
import com.teldevio.home.utils.DateStringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Restrictions: Settings, Restrictions. */
@RunWith(RobolectricTestRunner.class)
public class RestrictionTest extends AgendaFixture {

    @Test
    public void restrictionsAreAddedRenamedAndDeleted() throws Exception {
        signIn("IRC0001", "Sprite-6", "IRRIGATION_CONTROLLER", 6);

        RestrictionDetailsActivity weekly = add();
        // Saving before a name is typed must be refused with the empty-name toast.
        weekly.findViewById(R.id.top_right_text).performClick();
        assertEquals(text(R.string.ruleEmptyName), toast());
        ((TextView) weekly.findViewById(R.id.rester_details_name_text)).setText("Mornings");
        // These taps are expected to produce WEEKLY, SPECIFIC hours and a week with Sunday off, as
        // checked after the reload.
        weekly.findViewById(R.id.res_weekly_item).performClick();
        weekly.findViewById(R.id.restriction_layout1).performClick();
        weekly.findViewById(R.id.rester_details_text4).performClick();
        // The 06:00 start and 09:00 end are read back together as "06:00-09:00".
        setTimeDialog(weekly, R.id.rester_details_starttime, 6, 0);
        setTimeDialog(weekly, R.id.rester_details_endtime, 9, 0);
        weekly.findViewById(R.id.top_right_text).performClick();
        assertTrue(toast(), Phone.waitFor(weekly::isFinishing));

        RestrictionDetailsActivity odd = add();
        ((TextView) odd.findViewById(R.id.rester_details_name_text)).setText("Odd days");
        odd.findViewById(R.id.res_odd_item).performClick();
        odd.findViewById(R.id.rester_details_text1).performClick();
        odd.findViewById(R.id.top_right_text).performClick();
        assertTrue(toast(), Phone.waitFor(odd::isFinishing));

        reloadIndex();
        // Restrictions come back in the order they were added: Mornings at 0 and Odd days at 1.
        Constraint mornings = Constraint.get().get(0);
        assertEquals(Constraint.RepeatOpt.WEEKLY, mornings.repeat_opt);
        assertEquals(Constraint.TimeConditionRange.SPECIFIC, mornings.range_opt);
        assertEquals("06:00-09:00", DateStringUtil.getDateString("HH:mm", mornings.start_time) + "-"
                + DateStringUtil.getDateString("HH:mm", mornings.end_time));
        assertFalse("Sunday is off", mornings.weekly[6]);
        // Index 0 of weekly is on and index 6 (Sunday) is off. All six zones are included although
        // none were picked.
        assertTrue(mornings.weekly[0]);
        assertEquals(6, mornings.zones.length);
        Constraint oddDays = Constraint.get().get(1);
        assertEquals("Odd days", oddDays.name);
        assertEquals(Constraint.RepeatOpt.ODDDAY, oddDays.repeat_opt);
        assertEquals(Constraint.TimeConditionRange.ALLDAY, oddDays.range_opt);

        // Renaming position 0 must change its stored name to Dawn.
        RestrictionDetailsActivity rename = open(0);
        ((TextView) rename.findViewById(R.id.rester_details_name_text)).setText("Dawn");
        rename.findViewById(R.id.top_right_text).performClick();
        assertTrue(toast(), Phone.waitFor(rename::isFinishing));
        reloadIndex();
        assertEquals("Dawn", Constraint.get().get(0).name);

        RestrictionDetailsActivity delete = open(0);
        delete.findViewById(R.id.restriction_delete).performClick();
        assertTrue(toast(), Phone.waitFor(delete::isFinishing));
        reloadIndex();
        // Deleting Dawn leaves Odd days as the only restriction, now at position 0.
        assertEquals(1, Constraint.get().size());
        assertEquals("Odd days", Constraint.get().get(0).name);
    }

    private RestrictionDetailsActivity add() throws Exception {
        RestrictionsActivity list = openFromTab(4, R.id.setting_restriction, RestrictionsActivity.class);
        list.findViewById(R.id.setting_restrictions_add).performClick();
        return next(list, RestrictionDetailsActivity.class);
    }

    private RestrictionDetailsActivity open(int position) throws Exception {
        RestrictionsActivity list = openFromTab(4, R.id.setting_restriction, RestrictionsActivity.class);
        ListView rows = list.findViewById(R.id.setting_restrictions_list);
        // The row is taken from the list's laid-out children, so position must be one of the rows
        // on screen.
        rows.performItemClick(rows.getChildAt(position), position, position);
        return next(list, RestrictionDetailsActivity.class);
    }
}
