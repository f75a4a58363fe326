/*
 * Builds a list dialog in steps. builder() inflates the layout and creates the Dialog, the setters
 * record options, addSheetItem queues rows, and show() turns the queued items into views and sizes
 * the window. builder() must run before setTitle, setCancelable, setCanceledOnTouchOutside and
 * show, because they use the views and Dialog it creates. setGravityBottom and addSheetItem only
 * store values, so they may come earlier.
 */
package com.teldevio.home.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.teldevio.home.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * An iOS-style sheet: an optional title, one row per item and, when the sheet is cancelable, a
 * Cancel row. It sits at the bottom of the screen, or in the middle with setGravityBottom(false).
 * Tapping an item closes the sheet and calls the item's listener.
 */
public class ActionSheetDialog {
    /**
     * With more than seven items the scroll area is fixed at half the screen height, e.g. 960 px
     * on a 1920 px screen, so eight or more rows scroll.
     */
    private static final int MAX_ROWS_BEFORE_SCROLL = 7;

    private Context context;
    private Dialog dialog;
    private TextView txtTitle;
    private TextView txtCancel;
    private LinearLayout itemsLayout;
    private ScrollView itemsScroll;
    private boolean gravityBottom = true;
    private boolean cancelable = true;
    private List<SheetItem> sheetItemList = new ArrayList<>();
    /**
     * Taken in the constructor. Used for dp conversion and for the window and scroll sizes.
     */
    private DisplayMetrics metrics;

    public enum SheetItemColor {
        Blue("#037BFF");

        private final String color;

        SheetItemColor(String color) {
            this.color = color;
        }
    }

    public interface OnSheetItemClickListener {
        /**
         * May throw ParseException. The row's click handler catches and logs it.
         */
        void onClick(int which) throws ParseException;
    }

    private static class SheetItem {
        String name;
        SheetItemColor color;
        OnSheetItemClickListener listener;

        SheetItem(String name, SheetItemColor color, OnSheetItemClickListener listener) {
            this.name = name;
            this.color = color;
            this.listener = listener;
        }
    }

    public ActionSheetDialog(Context context) {
        this.context = context;
        metrics = context.getResources().getDisplayMetrics();
    }

    public ActionSheetDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_action_sheet, null);
        txtTitle = (TextView) view.findViewById(R.id.action_sheet_title);
        txtCancel = (TextView) view.findViewById(R.id.action_sheet_cancel);
        itemsLayout = (LinearLayout) view.findViewById(R.id.action_sheet_items);
        itemsScroll = (ScrollView) view.findViewById(R.id.action_sheet_scroll);
        // Cancel only dismisses the sheet; no item listener runs.
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        // FEATURE_NO_TITLE must be requested before setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        return this;
    }

    public ActionSheetDialog setTitle(String title) {
        txtTitle.setText(title);
        txtTitle.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * The flag is also kept for show(), which hides the Cancel row when it is false.
     */
    public ActionSheetDialog setCancelable(boolean cancel) {
        cancelable = cancel;
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheetDialog setGravityBottom(boolean bottom) {
        gravityBottom = bottom;
        return this;
    }

    public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color, OnSheetItemClickListener listener) {
        sheetItemList.add(new SheetItem(strItem, color, listener));
        return this;
    }

    private void setSheetItems() {
        // Rows are rebuilt from the list on each show, so clearing first keeps a second show from
        // doubling them.
        itemsLayout.removeAllViews();
        if (sheetItemList.size() > MAX_ROWS_BEFORE_SCROLL) {
            ViewGroup.LayoutParams params = itemsScroll.getLayoutParams();
            params.height = metrics.heightPixels / 2;
            itemsScroll.setLayoutParams(params);
        }
        // 45 dp in pixels, e.g. 135 px at a density of 3.
        int rowHeight = dp2px(45);
        for (int i = 0; i < sheetItemList.size(); i++) {
            final int index = i;
            final SheetItem item = sheetItemList.get(i);
            // A 1 px divider goes above every row but the first. When a title is visible it goes
            // above the first row too, which separates that row from the title.
            if (i > 0 || txtTitle.getVisibility() == View.VISIBLE) {
                View divider = new View(context);
                divider.setBackgroundColor(Color.parseColor("#c9c9c9"));
                itemsLayout.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            TextView textView = new TextView(context);
            textView.setText(item.name);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(Color.parseColor(item.color.color));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses before calling the listener. The listener gets the row's position
                    // in the order items were added, starting at 0.
                    dialog.dismiss();
                    if (item.listener != null) {
                        try {
                            item.listener.onClick(index);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            itemsLayout.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
        }
    }

    public void show() {
        setSheetItems();
        txtCancel.setVisibility(cancelable ? View.VISIBLE : View.GONE);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // At the bottom the sheet spans the full width. Centred, it takes 85% of the screen width,
        // e.g. 918 px of 1080.
        if (gravityBottom) {
            window.setGravity(Gravity.START | Gravity.BOTTOM);
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        } else {
            window.setGravity(Gravity.CENTER);
            lp.width = (int) (metrics.widthPixels * 0.85);
        }
        window.setAttributes(lp);
        dialog.show();
    }

    private int dp2px(int dp) {
        // Converts with the stored display metrics, truncating toward zero.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }
}
