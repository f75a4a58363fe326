package com.teldevio.home.home;

import android.app.Activity;
import android.view.View;

import com.teldevio.home.R;
import com.teldevio.home.fragment.DiscoverFragment;
import com.teldevio.home.spriteData.Share;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIns;

import static org.junit.Assert.assertEquals;

/** MainActivity's Discover tab, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {
    private StandIns s;

    @Before
    public void setUp() throws Exception {
        s = Stage.start();
    }

    @After
    public void tearDown() throws Exception {
        s.stop();
    }

    @Test
    public void playerSeesNoRainfallMenuAfterSwitchingTabs() throws Exception {
        Stage.user("pia");
        Stage.account(s, "olga", "Austin", "Sprite-6", 2, "IRC3001");
        Share share = new Share();
        share.email = "pia@example.com";
        share.relationship = Share.ShareRelationship.PLAYER;
        Stage.<Share>call(share::save);
        Activity main = Stage.launch("pia");

        Stage.tab(main, 2);
        View menu = Stage.fragment(main, DiscoverFragment.class).getView().findViewById(R.id.menu_add);
        assertEquals(View.GONE, menu.getVisibility());
        Stage.tab(main, 0);
        Stage.tab(main, 2);

        assertEquals(View.GONE, menu.getVisibility());
    }
}
