/*
 * Builds a row of equal-width tabs from the added items and swaps fragments in one container view
 * as tabs are chosen. addItem fills four parallel lists, and build turns them into tab views and
 * shows tab 0. switchFragment hides the current fragment and adds or shows the chosen one in a
 * single transaction, then recolors every tab. Fragments live in the host FragmentActivity's
 * support FragmentManager, which is found by unwrapping the view's context. To rebuild the bar,
 * clearItem removes the old fragments and items before new ones are added and built.
 */
package com.teldevio.home.view;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom navigation: one tab (icon over title) per item. A tab's fragment is added to the
 * container the first time the tab is chosen and afterwards only hidden and shown, so the
 * fragments keep their state and see onHiddenChanged.
 */
public class BottomBar extends LinearLayout {
    /**
     * View id that fragments are added into. Set it before build(), which adds the first fragment
     * at once.
     */
    private int containerId;
    private int iconWidth;
    private int iconHeight;
    private int titleColorBefore = Color.parseColor("#999999");
    private int titleColorAfter = Color.parseColor("#42bd56");

    private final List<Class<? extends Fragment>> fragmentClasses = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    private final List<Integer> iconsBefore = new ArrayList<>();
    private final List<Integer> iconsAfter = new ArrayList<>();

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<ImageView> iconViews = new ArrayList<>();
    private final List<TextView> titleViews = new ArrayList<>();
    /**
     * -1 while no tab is shown.
     */
    private int currentIndex = -1;

    public BottomBar(Context context) {
        this(context, null);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        iconWidth = dp2px(30);
        iconHeight = dp2px(30);
    }

    /**
     * Removes the tabs and the fragments added for them, before the bar is built again.
     */
    public void clearItem() {
        // The transaction is begun only if some fragment was actually added, so clearing a bar
        // that was never shown commits nothing.
        FragmentTransaction transaction = null;
        for (Fragment fragment : fragments) {
            if (fragment != null) {
                if (transaction == null) {
                    transaction = getFragmentManager().beginTransaction();
                }
                transaction.remove(fragment);
            }
        }
        if (transaction != null) {
            // commitAllowingStateLoss lets this run after the activity has saved its state, where
            // commit() would throw. The removal may then be lost if that state is restored.
            transaction.commitAllowingStateLoss();
        }
        fragments.clear();
        fragmentClasses.clear();
        titles.clear();
        iconsBefore.clear();
        iconsAfter.clear();
        iconViews.clear();
        titleViews.clear();
        removeAllViews();
        currentIndex = -1;
    }

    public BottomBar setContainer(int containerViewId) {
        this.containerId = containerViewId;
        return this;
    }

    public BottomBar setIconHeight(int dp) {
        this.iconHeight = dp2px(dp);
        return this;
    }

    public BottomBar setIconWidth(int dp) {
        this.iconWidth = dp2px(dp);
        return this;
    }

    public BottomBar setTitleBeforeAndAfterColor(String beforeColor, String afterColor) {
        this.titleColorBefore = Color.parseColor(beforeColor);
        this.titleColorAfter = Color.parseColor(afterColor);
        return this;
    }

    /**
     * Each call appends to the four lists at the same index; the tab is only drawn by the next
     * build().
     */
    public BottomBar addItem(Class<? extends Fragment> fragmentClass, String title, int iconBefore, int iconAfter) {
        fragmentClasses.add(fragmentClass);
        titles.add(title);
        iconsBefore.add(iconBefore);
        iconsAfter.add(iconAfter);
        return this;
    }

    /**
     * Makes the tab views for the added items and shows the first tab.
     */
    public void build() {
        // build() drops its own references to earlier fragments but does not remove them from the
        // FragmentManager; clearItem does that.
        removeAllViews();
        iconViews.clear();
        titleViews.clear();
        fragments.clear();
        for (int i = 0; i < fragmentClasses.size(); i++) {
            final int index = i;
            LinearLayout tab = new LinearLayout(getContext());
            tab.setOrientation(VERTICAL);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, dp2px(4), 0, dp2px(4));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchFragment(index);
                }
            });

            ImageView icon = new ImageView(getContext());
            icon.setLayoutParams(new LayoutParams(iconWidth, iconHeight));
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            tab.addView(icon);

            TextView title = new TextView(getContext());
            title.setText(titles.get(i));
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            title.setGravity(Gravity.CENTER);
            tab.addView(title);

            // A width of 0 with weight 1 shares the bar's width equally among the tabs.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            iconViews.add(icon);
            titleViews.add(title);
            // A placeholder that keeps fragments index-aligned with the tabs; switchFragment
            // creates each fragment the first time its tab is chosen.
            fragments.add(null);
        }
        // Reset so that switchFragment(0) below always runs, even if tab 0 was current before.
        currentIndex = -1;
        if (!fragmentClasses.isEmpty()) {
            switchFragment(0);
        }
    }

    /**
     * Goes back to the first tab after the items were rebuilt.
     */
    public void initParam() {
        // If tab 0 is already current with its fragment, switchFragment returns at once and
        // nothing changes.
        if (!fragmentClasses.isEmpty()) {
            switchFragment(0);
        }
        requestLayout();
    }

    private void switchFragment(int index) {
        // A repeated tap on the current tab does nothing. The null check lets the first switch to
        // a tab run even when currentIndex already names it.
        if (index == currentIndex && fragments.get(index) != null) {
            return;
        }
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (currentIndex >= 0 && fragments.get(currentIndex) != null) {
            transaction.hide(fragments.get(currentIndex));
        }
        Fragment fragment = fragments.get(index);
        if (fragment == null) {
            // Fragment.instantiate builds the class through its public no-argument constructor, so
            // each item's class needs one.
            fragment = Fragment.instantiate(getContext(), fragmentClasses.get(index).getName());
            fragments.set(index, fragment);
            transaction.add(containerId, fragment);
        } else {
            transaction.show(fragment);
        }
        // The hide and the add or show go in one transaction, so the old and new fragments never
        // appear together.
        transaction.commitAllowingStateLoss();
        currentIndex = index;

        // Every tab is repainted: the chosen one with its after icon and color, all others with
        // their before ones.
        for (int i = 0; i < iconViews.size(); i++) {
            boolean selected = i == index;
            iconViews.get(i).setImageResource(selected ? iconsAfter.get(i) : iconsBefore.get(i));
            titleViews.get(i).setTextColor(selected ? titleColorAfter : titleColorBefore);
        }
    }

    private FragmentManager getFragmentManager() {
        Context context = getContext();
        // Walks down the wrapper chain, such as past a ContextThemeWrapper, to the
        // FragmentActivity. If none is found, the cast below throws ClassCastException.
        while (!(context instanceof FragmentActivity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return ((FragmentActivity) context).getSupportFragmentManager();
    }

    private int dp2px(int dp) {
        // Converts by screen density and truncates: 30 dp is 60 px at density 2.0 and 45 px at
        // 1.5.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
