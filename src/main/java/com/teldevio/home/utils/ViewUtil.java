package com.teldevio.home.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.teldevio.home.R;
import com.teldevio.home.SpriteConfig;
import com.teldevio.home.activity.WebSupportActivity;
import com.teldevio.home.spriteData.CurrentDeviceGroup;
import com.teldevio.home.spriteData.Device;
import com.teldevio.home.spriteData.DeviceGroup;
import com.teldevio.home.spriteData.ProductSerial;
import com.teldevio.home.spriteData.Program;
import com.teldevio.home.view.WheelView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ViewUtil {
    private static final long ANIM_DURATION_MS = 300;

    /** The side a panel slides in from and out to. */
    public enum Direction {
        LEFT, BOTTOM
    }

    /**
     * Makes the view VISIBLE at once and slides it in from the given side.
     */
    public static void animOpen(View view, Direction direction) {
        view.setVisibility(View.VISIBLE);
        view.startAnimation(slide(direction, true));
    }

    /**
     * Makes the view GONE at once; the parent keeps drawing it while it slides out.
     */
    public static void animClose(View view, Direction direction) {
        view.startAnimation(slide(direction, false));
        view.setVisibility(View.GONE);
    }

    private static Animation slide(Direction direction, boolean open) {
        float fromX = 0, toX = 0, fromY = 0, toY = 0;
        if (direction == Direction.LEFT) {
            fromX = open ? -1f : 0f;
            toX = open ? 0f : -1f;
        } else {
            fromY = open ? 1f : 0f;
            toY = open ? 0f : 1f;
        }
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, toX,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(ANIM_DURATION_MS);
        return animation;
    }

    /**
     * Sets the grid's height to the sum of its rows, so a grid inside a ScrollView lays out every
     * cell.
     */
    public static void setGridViewHeightBasedOnChildren(GridView gridView) {
        ListAdapter adapter = gridView.getAdapter();
        if (adapter == null) {
            return;
        }
        int columns = Math.max(gridView.getNumColumns(), 1);
        int rows = (adapter.getCount() + columns - 1) / columns;
        int columnWidth = gridView.getColumnWidth();
        int widthSpec = columnWidth > 0
                ? View.MeasureSpec.makeMeasureSpec(columnWidth, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        for (int row = 0; row < rows; row++) {
            int rowHeight = 0;
            for (int i = row * columns; i < Math.min((row + 1) * columns, adapter.getCount()); i++) {
                View item = adapter.getView(i, null, gridView);
                item.measure(widthSpec, heightSpec);
                rowHeight = Math.max(rowHeight, item.getMeasuredHeight());
            }
            totalHeight += rowHeight;
        }
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = totalHeight + gridView.getVerticalSpacing() * Math.max(rows - 1, 0)
                + gridView.getPaddingTop() + gridView.getPaddingBottom();
        gridView.setLayoutParams(params);
    }

    /**
     * The product picture for a group type in a status, as DeviceGroup.getImageRes draws it.
     */
    public static int getImageRes(DeviceGroup.GroupSerial type, Device.DeviceStatus status) {
        if (type == DeviceGroup.GroupSerial.SENSOR) {
            return R.drawable.home_sensor;
        } else if (type == DeviceGroup.GroupSerial.SPRITE) {
            if (status == Device.DeviceStatus.WATERING) {
                return R.drawable.irc_watering;
            } else if (status == Device.DeviceStatus.ONLINE) {
                return R.drawable.irc_online;
            } else if (status == Device.DeviceStatus.STANDBY) {
                return R.drawable.irc_standby;
            } else {
                return R.drawable.irc_offline;
            }
        } else if (type == DeviceGroup.GroupSerial.SPARK) {
            if (status == Device.DeviceStatus.WATERING) {
                return R.drawable.spark_watering;
            } else if (status == Device.DeviceStatus.ONLINE) {
                return R.drawable.spark_online;
            } else if (status == Device.DeviceStatus.STANDBY) {
                return R.drawable.spark_standby;
            } else {
                return R.drawable.spark_offline;
            }
        } else if (type == DeviceGroup.GroupSerial.PIXIE) {
            if (status == Device.DeviceStatus.WATERING) {
                return R.drawable.hft_watering;
            } else if (status == Device.DeviceStatus.ONLINE) {
                return R.drawable.hft_online;
            } else if (status == Device.DeviceStatus.STANDBY || status == Device.DeviceStatus.SLEEPING) {
                return R.drawable.hft_standby;
            } else {
                return R.drawable.hft_offline;
            }
        } else {
            return R.drawable.irc_loading;
        }
    }

    /**
     * Opens the product's troubleshooting page, which tells how to bring it back online.
     */
    public static void showProductReconnectHelp(DeviceGroup.GroupSerial type, Context context) {
        ProductSerial serial = ProductSerial.SPRITE;
        if (type == DeviceGroup.GroupSerial.SPARK) {
            serial = ProductSerial.SPARK;
        } else if (type == DeviceGroup.GroupSerial.PIXIE) {
            serial = ProductSerial.PIXIE;
        } else if (type == DeviceGroup.GroupSerial.SENSOR) {
            serial = ProductSerial.WHISPERER;
        }
        String url = String.format(context.getString(R.string.support_url_troubleshooting),
                SpriteConfig.domain, serial, LanguageUtil.getLanguage(context));
        Intent intent = new Intent(context, WebSupportActivity.class);
        intent.putExtra(context.getString(R.string.support_intent_key_title), context.getString(R.string.settingTroubleshootingCell));
        intent.putExtra(context.getString(R.string.support_intent_key_url), url);
        context.startActivity(intent);
    }

    /**
     * Minutes as "mm:00"; the part before ':' is the minutes.
     */
    public static String getTimeText(int minutes) {
        return String.format(Locale.US, "%02d:00", minutes);
    }

    /**
     * A wheel dialog over the items, starting at the target's current text; OK writes the chosen
     * item into the target.
     */
    public static void selectByWheelView(List<String> items, final TextView target, Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.wheel_view, new LinearLayout(context), false);
        final WheelView wheelView = (WheelView) view.findViewById(R.id.wheel_view_wv);
        wheelView.setOffset(2);
        wheelView.setItems(items);
        wheelView.setSeletion(Math.max(items.indexOf(target.getText().toString()), 0));
        new AlertDialog.Builder(context)
                .setView(view)
                .setPositiveButton(context.getString(R.string.okay), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        target.setText(wheelView.getSeletedItem());
                    }
                })
                .setNegativeButton(context.getString(R.string.commonCancelUpper), null)
                .show();
    }

    /**
     * Names of the group's programs that water the zone; empty if none.
     */
    public static List<String> getProgramOccupy(int zoneId, CurrentDeviceGroup group) {
        List<String> names = new ArrayList<>();
        for (Program program : group.getPrograms()) {
            for (int id : program.zones) {
                if (id == zoneId) {
                    names.add(program.name);
                    break;
                }
            }
        }
        return names;
    }

    /**
     * An information dialog: the title above the list of items, closed with OK.
     */
    public static void showDialog(List<String> items, Context context, String title) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(items.toArray(new String[items.size()]), null)
                .setPositiveButton(context.getString(R.string.okay), null)
                .show();
    }
}
