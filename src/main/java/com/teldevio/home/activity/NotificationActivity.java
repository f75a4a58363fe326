/*
 * Shows the user's notifications in a swipeable list. On create it shows a loading dialog, loads
 * the notifications from the server and sorts them newest first, and only then builds the adapter
 * and list handlers. Tapping a row marks an unread item read and opens its text in a dialog, and a
 * left swipe offers delete, which removes the row once the server confirms. The title bar's right
 * text marks all notifications read on the server and reloads the list, and both read paths post
 * an all-read event on the EventBus.
 */
package com.teldevio.home.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.teldevio.home.R;
import com.teldevio.home.adapter.NotificationAdapter;
import com.teldevio.home.app.BaseActivity;
import com.teldevio.home.serverAPI.WebAPI;
import com.teldevio.home.spriteData.MessageEvent;
import com.teldevio.home.spriteData.Notification;
import com.teldevio.home.spriteData.Notification.NotificationStatus;
import com.teldevio.home.utils.DensityUtil;
import com.teldevio.home.utils.SpriteUtils;
import com.teldevio.home.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class NotificationActivity extends BaseActivity {

    @BindView(R.id.notification_list)
    SwipeMenuListView mListView;

    /**
     * Backing list shared with the adapter; it is cleared and refilled in place on each load, and
     * the delete and tap handlers also change it and then notify the adapter.
     */
    private List<Notification> mDataList = new ArrayList<>();
    private NotificationAdapter mNotificationAdapter;

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        mContext = this;
        ButterKnife.bind(this);

        ImageButton backBtn = (ImageButton) findViewById(R.id.top_back);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // Runs the custom exit animation pair right after finish so the screen leaves with
                // it instead of the default transition.
                overridePendingTransition(R.anim.in_from_center, R.anim.in_from_ettom);
            }
        });
        setTitle(getString(R.string.notificationNav));
        setRightText(getString(R.string.notificationReadAllTitle), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAllRead();

            }
        });
        // List views and handlers are not set up here; initView runs only after a successful load,
        // so a failed first load leaves the list with no adapter.
        initDataView();
    }

    /*
     * initialize notification table view
     */
    private void initView() {
        // Called after every successful load, including reloads started by setAllRead, so each
        // call builds a fresh adapter over the same list and registers every listener again.
        mNotificationAdapter = new NotificationAdapter(mContext, mDataList);
        mListView.setAdapter(mNotificationAdapter);

        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(ContextCompat.getColor(mContext, R.color.delete_red)));
                // The delete button is 90 dp wide, converted to pixels for the current screen
                // density.
                deleteItem.setWidth(DensityUtil.dip2px(NotificationActivity.this, 90));
                deleteItem.setTitle(getString(R.string.commonDelete));
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };

        mListView.setMenuCreator(creator);
        // Only a right-to-left swipe reveals the menu.
        mListView.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // Captures the object, not the index, so the removal after the asynchronous delete
                // targets the right row even if positions have shifted meanwhile.
                final Notification target = mDataList.get(position);
                target.destroy(new Response.Listener<Void>() {
                    @Override
                    public void onResponse(Void response) {
                        // The row is removed only on server success; on failure it stays and an
                        // error toast is shown.
                        mDataList.remove(target);
                        mNotificationAdapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showException(mContext, error);
                    }
                });
                return false;
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Notification notification = mDataList.get(position);
                // Items that are already read skip the server update and the event, and go
                // straight to the dialog.
                if (notification.status == NotificationStatus.UNREAD) {
                    // Status is set locally before the request, and the adapter is refreshed
                    // without waiting for a reply, so the row shows as read at once.
                    notification.status = NotificationStatus.READ;
                    notification.update(new Response.Listener<Void>() {
                        @Override
                        public void onResponse(Void response) {
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    });
                    mNotificationAdapter.notifyDataSetChanged();

                    // If this tap cleared the last unread item, subscribers are told through the
                    // all-read event.
                    if (hasAllRead()) {
                        EventBus.getDefault().post(new MessageEvent(getString(R.string.key_notify_all_read)));
                    }
                }
                new MaterialDialog.Builder(mContext)
                        .iconRes(R.mipmap.logo)
                        .limitIconToDefaultSize()
                        .title(notification.title)
                        .content(notification.text)
                        .positiveText(R.string.okay)
                        .show();

            }
        });
    }

    /*
     * load notifications data
     */
    private void initDataView() {
        // Modal indeterminate spinner that cannot be dismissed by touching outside; it is hidden
        // on both the success and the error path.
        final MaterialDialog dialog = new MaterialDialog.Builder(this)
                .content(R.string.homeLoading)
                .progress(true, 0)
                .canceledOnTouchOutside(false)
                .show();

        Notification.load(new Response.Listener<List<Notification>>() {
            @Override
            public void onResponse(List<Notification> response) {
                SpriteUtils.hideDialog(dialog);
                mDataList.clear();
                mDataList.addAll(response);
                // Orders by notify_time.utc descending by comparing the second item to the first;
                // with utc values 5 and 9, the item at 9 comes first.
                Collections.sort(mDataList, (n1, n2) -> n2.notify_time.utc.compareTo(n1.notify_time.utc));
                initView();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                SpriteUtils.hideDialog(dialog);
                ToastUtil.showException(mContext, error);
            }
        });
    }

    /*
     * set all notification messages to be read
     */
    private void setAllRead() {
        // With nothing loaded, no request is sent.
        if (mDataList.size() < 1) {
            return;
        }

        WebAPI.readAllNotification(response -> {
            // Reloads the whole list from the server instead of flipping statuses locally, which
            // also rebuilds the adapter through initView.
            initDataView();
            EventBus.getDefault().post(new MessageEvent(getString(R.string.key_notify_all_read)));
        }, error -> ToastUtil.showException(mContext, error));
    }

    /**
     * Scans every item, returning false at the first UNREAD one; an empty list returns true.
     */
    private boolean hasAllRead() {
        for (Notification notify : mDataList) {
            if (notify.status == NotificationStatus.UNREAD) {
                return false;
            }
        }
        return true;
    }

}
