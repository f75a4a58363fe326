/*
 * Shows the user's device groups two ways: as a pull-to-refresh list, and as markers on a Google
 * map. Both views can be narrowed by a search box or by a customer picked from a wheel dialog.
 * onResume and each refresh reload the groups from DeviceGroup.get(), sort them, rebuild the map
 * subset and reapply the filter. On the map, groups that lie close together at the current zoom
 * share one marker; tapping that marker lists its groups in a bottom panel. Tapping any group
 * makes it current, moves the MQTT subscriptions to that group's devices and opens
 * CorpHomeActivity.
 */
package com.teldevio.home.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.teldevio.home.R;
import com.teldevio.home.SpriteConfig;
import com.teldevio.home.adapter.DeviceGroupListAdapter;
import com.teldevio.home.app.AppManager;
import com.teldevio.home.app.BaseActivity;
import com.teldevio.home.serverAPI.MqttAPI;
import com.teldevio.home.spriteData.CurrentDeviceGroup;
import com.teldevio.home.spriteData.Device;
import com.teldevio.home.spriteData.DeviceGroup;
import com.teldevio.home.spriteData.Info;
import com.teldevio.home.spriteData.MessageEvent;
import com.teldevio.home.spriteData.Share;
import com.teldevio.home.utils.MapUtils;
import com.teldevio.home.utils.OnMapAndViewReadyListener;
import com.teldevio.home.utils.SpriteUtils;
import com.teldevio.home.utils.ToastUtil;
import com.teldevio.home.utils.ViewUtil;
import com.teldevio.home.view.WheelView;

import in.srain.cube.util.LocalDisplay;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;

public class DeviceGroupListActivity extends BaseActivity
        implements GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener,
        GoogleMap.OnCameraIdleListener, OnMapAndViewReadyListener.OnGlobalLayoutAndMapReadyListener {

    private static final String TAG = "DeviceGroupListActivity";
    Context mContext;
    @BindView(R.id.group_menu)
    ConstraintLayout group_menu;
    @BindView(R.id.group_menu_cover)
    View group_menu_cover;
    @BindView(R.id.menu_notify_tag)
    View notifyTag;
    @BindView(R.id.group_search_title)
    EditText group_search_title;
    @BindView(R.id.group_search_clear)
    ImageView group_search_clear;
    @BindView(R.id.group_list_frame)
    PtrFrameLayout mPtrFrameLayout;
    @BindView(R.id.group_list)
    ListView group_list;
    @BindView(R.id.group_map)
    FrameLayout group_map;
    @BindView(R.id.group_map_list)
    ListView group_map_list;
    @BindView(R.id.group_list_loading)
    View group_list_loading;
    @BindView(R.id.group_list_btn)
    TextView group_list_btn;
    @BindView(R.id.group_map_btn)
    TextView group_map_btn;

    /**
     * Drives the main list; it is rebound to each newly loaded list through setDeviceGroupList or
     * updateListView.
     */
    DeviceGroupListAdapter mDeviceGroupAdapter;
    /**
     * Created on the first marker click and reused after that for the list under the map.
     */
    DeviceGroupListAdapter mDeviceGroupMapAdapter;
    /**
     * Full group list; the reference is replaced on every resume and refresh, not updated in
     * place.
     */
    List<DeviceGroup> mDeviceGroupList = new ArrayList<>();
    /**
     * Groups drawn on the map; setHasLatLngList rebuilds it, and the keyword filter can narrow it.
     */
    List<DeviceGroup> hasLatLngList = new ArrayList<>();
    /**
     * Reused buffer for keyword matches; it is cleared at the start of each filter pass.
     */
    List<DeviceGroup> mFilterList = new ArrayList<>();

    private long mExitTime;  // 双击返回退出

    /**
     * Distinct customer names, sorted, shown in the wheel; filled in onResume.
     */
    List<String> customerList = new ArrayList<>();
    /**
     * Inflated once and reused as the content of the single customerDialog.
     */
    View customerView;
    WheelView customerWheelView;
    AlertDialog customerDialog;

    private GoogleMap mMap;
    /**
     * Set in onCreate and cleared by the first onResume, so that only later resumes redraw the map
     * there.
     */
    boolean firstCreate = false;
    /**
     * Zoom that resetMap clusters at; it starts at 10 and changes only when handleZoomChange sees
     * a different idle zoom.
     */
    float currentZoom = 10;

    @Override
    protected  void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_list);
        // The MQTT client is set up here, before showDeviceDetail makes any subscribe or
        // unsubscribe call.
        MqttAPI.initMqttAPI(this.getApplicationContext());
        mContext = this;
        // Must run before any @BindView field is used; initUpdate and the adapter setup below
        // depend on it.
        ButterKnife.bind(this);

        // Register for EventBus
        EventBus.getDefault().register(this);

        initUpdate();

        // The adapter starts on the empty list; onResume hands it the loaded groups.
        mDeviceGroupAdapter = new DeviceGroupListAdapter(mDeviceGroupList, this, true);
        group_list.setAdapter(mDeviceGroupAdapter);
        // The row id, cast to int, is passed on as a group id, and showDeviceDetail looks it up
        // with DeviceGroup.get. isFastClick drops rapid repeat taps so only one load starts.
        group_list.setOnItemClickListener((parent, view, position, id) -> {
            if (SpriteUtils.isFastClick()) {
                return;
            }

            showDeviceDetail((int)id);
        });
        // Same handling for the panel that opens under the map after a marker click.
        group_map_list.setOnItemClickListener((parent, view, position, id) -> {
            if (SpriteUtils.isFastClick()) {
                return;
            }

            showDeviceDetail((int)id);
        });

        menuSet();

        // Every edit, including text set in code by the customer dialog or the clear button,
        // reruns the filter.
        group_search_title.addTextChangedListener(new FilterTextWatcher());

        // Inflating against a throwaway parent with attachToRoot false lets layout params resolve
        // without attaching the view, so the dialog can take it later.
        customerView = LayoutInflater.from(mContext).inflate(
                R.layout.wheel_view, new LinearLayout(mContext), false);
        customerWheelView = customerView.findViewById(R.id.wheel_view_wv);
        customerWheelView.setOffset(2);
        // customerList is still empty here; onResume fills the wheel.
        customerWheelView.setItems(customerList);

        // set map and list area visible
        mPtrFrameLayout.setVisibility(View.VISIBLE);
        group_map.setVisibility(View.GONE);

        // init map
        firstCreate = true;
        // The helper calls onMapReady back once the map is usable; until then mMap stays null and
        // every map method returns early.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        new OnMapAndViewReadyListener(mapFragment, this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.i(TAG, "onResume");

        // Because the reference changes, the adapter is given the new list further down.
        mDeviceGroupList = DeviceGroup.get();

        setHasLatLngList(mDeviceGroupList);

        // The set drops duplicate names. Groups with no customer are skipped, non-owned groups add
        // their customer string whole, and owned groups with more than one share have it split on
        // commas.
        Set<String> customers = new HashSet<>();
        for (DeviceGroup deviceGroup : mDeviceGroupList) {
            // some group has no customer, just ignore it
            if (TextUtils.isEmpty(deviceGroup.customer())) {
                continue;
            }

            if (deviceGroup.relationship() != Share.ShareRelationship.OWNER) {
                customers.add(deviceGroup.customer());
                continue;
            }

            // For example, an owned group with two shares and customer "a,b" adds "a" and "b".
            // Spaces are not trimmed, so "a, b" adds " b".
            if (deviceGroup.shares.size() > 1) {
                customers.addAll(Arrays.asList(deviceGroup.customer().split(",")));
                continue;
            }

            customers.add(deviceGroup.customer());
        }
        // Sorted by String.compareTo, so uppercase letters sort before lowercase, and the wheel is
        // moved back to the first entry.
        customerList = new ArrayList<>(customers);
        Collections.sort(customerList, String::compareTo);
        customerWheelView.setItems(customerList);
        customerWheelView.setSeletion(0);

        // Sorting happens before the adapter gets the list, so rows appear in customer order.
        sortDeviceGroup(mDeviceGroupList);

        mDeviceGroupAdapter.setDeviceGroupList(mDeviceGroupList);
        // When a keyword is present, this narrows the list and map again and redraws the map
        // itself.
        reapplySearchFilter();

        // Skip the first resume; markers are added once the map is ready and the camera settles.
        if (firstCreate) {
            firstCreate = false;
        } else {
            // resetMap redraws at currentZoom using the hasLatLngList just rebuilt.
            resetMap();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the register call in onCreate, so no events are delivered to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread because it touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEvent event){
        String messageText = event.getMessage();

        Log.i(TAG, messageText);

        // When a notification arrives or all are marked read, the current group is reloaded and
        // the menu dot is updated; load errors are ignored.
        if (messageText.equals(getString(R.string.key_notify_receive)) ||
                messageText.equals(getString(R.string.key_notify_all_read))) {
            CurrentDeviceGroup.load(result -> menuSet(), error -> {});
            return;
        }

        if (messageText.equals(getString(R.string.intent_key_delete_device))) {
            return;
        }

        // recreate rebuilds the activity so every string is loaded again in the new language.
        if (messageText.equals(getString(R.string.key_change_language))) {
            recreate();
            return;
        }
    }

    /**
     * Each group's customer is read from DeviceGroup.get(id), not from the list item itself.
     * Groups with an empty customer go last. For example, customers "b", "" and "a" end up ordered
     * "a", "b", "".
     */
    private void sortDeviceGroup(List<DeviceGroup> deviceGroupList) {
        Collections.sort(deviceGroupList, (g1, g2) -> {
            String c1 = DeviceGroup.get(g1.id).customer();
            String c2 = DeviceGroup.get(g2.id).customer();
            if (TextUtils.isEmpty(c1) && TextUtils.isEmpty(c2)) {
                return 0;
            }
            if (TextUtils.isEmpty(c1)) {
                return 1;
            }
            if (TextUtils.isEmpty(c2)) {
                return -1;
            }
            return c1.compareTo(c2);
        });
    }

    /**
     * Configures the pull-to-refresh header and the reload it triggers.
     */
    private void initUpdate(){
        // keep no area click event
        group_list_loading.setOnClickListener(null);

        // keep no area touch event
        group_list_loading.setOnTouchListener(null);

        final MaterialHeader header = new MaterialHeader(mContext);
        int[] colors = {0xff41bc55};
        header.setColorSchemeColors(colors);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        PtrFrameLayout.LayoutParams params = new PtrFrameLayout.LayoutParams(-1, -2);
        header.setLayoutParams(params);
        header.setPadding(0, LocalDisplay.dp2px(15), 0, LocalDisplay.dp2px(10));
        header.setPtrFrameLayout(mPtrFrameLayout);

        // Minimum refresh time in ms.
        mPtrFrameLayout.setLoadingMinTime(1000);

        // This is how long the header stays visible after the refresh is done.
        mPtrFrameLayout.setDurationToCloseHeader(1000);
        mPtrFrameLayout.setHeaderView(header);
        mPtrFrameLayout.addPtrUIHandler(header);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the list is scrolled fully to the top. An
                // empty list has no child 0, so it cannot be refreshed by pulling.
                if (content instanceof ListView) {
                    return group_list.getFirstVisiblePosition() == 0 && group_list.getChildAt(0) != null && group_list.getChildAt(0).getTop() == 0;
                }
                return false;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The overlay stays over the list until the load ends, on success or on failure.
                group_list_loading.setVisibility(View.VISIBLE);

                // Repeats the onResume reload but leaves the customer wheel as it is.
                // setHasLatLngList must run before resetMap so the markers match the new data.
                CurrentDeviceGroup.load(result -> {
                    mDeviceGroupList = DeviceGroup.get();
                    setHasLatLngList(mDeviceGroupList);
                    sortDeviceGroup(mDeviceGroupList);
                    mDeviceGroupAdapter.setDeviceGroupList(mDeviceGroupList);
                    resetMap();
                    // Runs after resetMap, so an active keyword narrows the map and list once
                    // more.
                    reapplySearchFilter();

                    // refreshComplete is called on both paths; otherwise the header would stay
                    // open.
                    mPtrFrameLayout.refreshComplete();
                    group_list_loading.setVisibility(View.GONE);
                }, error -> {
                    ToastUtil.showException(mContext, error);

                    if (group_list_loading != null) {
                        group_list_loading.setVisibility(View.GONE);
                    }
                    mPtrFrameLayout.refreshComplete();
                });
            }
        });
    }

    /**
     * Setting a new list on the adapter does not fire the TextWatcher, so the filter is run by
     * hand. An empty keyword is skipped because the caller has already shown the full list.
     */
    private void reapplySearchFilter() {
        if (!TextUtils.isEmpty(group_search_title.getText().toString().trim())) {
            new FilterTextWatcher().afterTextChanged(group_search_title.getText());
        }
    }

    /**
     * Copies the list, resets each group's cluster link and drops any group whose latitude and
     * longitude are both exactly 0. A group at (0, 12.5) is kept.
     */
    private void setHasLatLngList(List<DeviceGroup> list) {
        hasLatLngList.clear();
        hasLatLngList.addAll(list);
        Iterator<DeviceGroup> iterator = hasLatLngList.iterator();
        while (iterator.hasNext()) {
            // The cluster link is reset on the object returned by DeviceGroup.get, while the copy
            // keeps the list's own item.
            DeviceGroup deviceGroup = DeviceGroup.get(iterator.next().id);

            deviceGroup.setting.address.sameLocationWithId = -1;

            // remove devices without address
            if (deviceGroup.setting.address.latitude == 0 &&
                    deviceGroup.setting.address.longitude == 0) {
                iterator.remove();
            }
        }
    }

    /**
     * If the tapped group is already current, CorpHomeActivity opens at once. Otherwise a blocking
     * progress dialog shows, the old group's devices are unsubscribed and the group is made
     * current. Only after that succeeds are the new devices subscribed and the home screen opened.
     */
    private void showDeviceDetail(int id) {
        CurrentDeviceGroup currentDeviceGroup = CurrentDeviceGroup.getCurrent();
        if (currentDeviceGroup != null && currentDeviceGroup.id == id) {
            Intent intent = new Intent(mContext, CorpHomeActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        } else {
            MaterialDialog progressDialog = new MaterialDialog.Builder(mContext)
                    .content(getString(R.string.homeLoading))
                    .progress(true, 0)
                    .canceledOnTouchOutside(false)
                    .show();
            // unsubscribe old devices
            if (currentDeviceGroup != null) {
                for (Device device : currentDeviceGroup.getDevices()) {
                    MqttAPI.unSubscribe(device.serial);
                }
            }

            // The id passed to setAsCurrent is read back from the loaded group.
            DeviceGroup deviceGroup = DeviceGroup.get(id);
            deviceGroup.setAsCurrent(deviceGroup.id, result -> {
                SpriteUtils.hideDialog(progressDialog);

                // subscribe new devices
                for (Device device : CurrentDeviceGroup.getCurrent().getDevices()) {
                    MqttAPI.subscribeToTopic(device.serial);
                }
                Intent intent = new Intent(mContext, CorpHomeActivity.class);
                startActivity(intent);
            }, error -> {
                // On failure the dialog closes and the error is shown; no activity is opened.
                SpriteUtils.hideDialog(progressDialog);
                ToastUtil.showException(mContext, error);
            });
        }
    }

    @OnClick(R.id.group_customer_select)
    public void groupCustomerSelect() {
        // The keyboard is hidden so the wheel dialog is not covered.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }

        // The wheel goes back to the first customer each time the picker opens.
        customerWheelView.setSeletion(0);
        // The dialog is built and shown on first use, then only shown again.
        if (customerDialog == null) {
            customerDialog = new AlertDialog.Builder(mContext).setView(customerView)
                    .setPositiveButton(getString(R.string.okay), (dialog, which) -> {
                        // Writing the chosen customer into the search box fires FilterTextWatcher,
                        // which filters on it.
                        group_search_title.setText(customerWheelView.getSeletedItem());
                    })
                    .setNegativeButton(getString(R.string.commonNo), null).show();
        } else {
            customerDialog.show();
        }
    }

    @OnClick(R.id.group_search_clear)
    public void groupSearchClear() {
        // Empty text sends the watcher down its branch that restores the full list and map.
        group_search_title.setText("");

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * Only afterTextChanged does work. It reads the text straight from group_search_title and
     * ignores its argument, so reapplySearchFilter can call it directly.
     */
    private class FilterTextWatcher implements TextWatcher {

        public void afterTextChanged(Editable s) {
            // group list refresh
            // group map list close
            if (group_map_list.getVisibility() == View.VISIBLE) {
                // The panel shows the groups of a marker that may no longer exist after the filter
                // runs, so it is closed.
                ViewUtil.animClose(group_map_list, ViewUtil.Direction.BOTTOM);
            }

            String keyword = group_search_title.getText().toString().trim().toLowerCase();

            // An empty or all-space keyword restores the full list. The clear icon becomes
            // INVISIBLE, which keeps its layout space.
            if (TextUtils.isEmpty(keyword)) {
                mDeviceGroupAdapter.updateListView(mDeviceGroupList);
                group_search_clear.setVisibility(View.INVISIBLE);
                setHasLatLngList(mDeviceGroupList);
                resetMap();
            } else {
                group_search_clear.setVisibility(View.VISIBLE);

                mFilterList.clear();

                for (DeviceGroup deviceGroup: mDeviceGroupList) {
                    // Customer, name and city are joined with commas and lowercased, then searched
                    // as a substring. For example, the keyword "north" matches a city
                    // "Northfield".
                    String fullContent = (deviceGroup.customer() + "," + deviceGroup.name + "," +
                            deviceGroup.setting.address.city).toLowerCase();

                    if (fullContent.contains(keyword)) {
                        mFilterList.add(deviceGroup);
                    }
                }

                // The map shows only the matched groups that have a location.
                mDeviceGroupAdapter.updateListView(mFilterList);
                setHasLatLngList(mFilterList);
                resetMap();
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    }

    /**
     * The dot is visible only while the count of new notifications is above 0.
     */
    public void menuSet() {
        if (Info.get().new_notification_num > 0) {
            notifyTag.setVisibility(View.VISIBLE);
        } else {
            notifyTag.setVisibility(View.GONE);
        }
    }

    /**
     * Each menu action opens its screen with a transition, then hides the menu and cover without
     * animation.
     */
    @OnClick(R.id.group_menu_add_device)
    public void addDevice() {
        Intent intent = new Intent(mContext, SelectItemViewControllerActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_top, R.anim.in_from_center);

        group_menu.setVisibility(View.GONE);
        group_menu_cover.setVisibility(View.GONE);
    }

    /**
     * Toggles the side menu; the cover behind it catches taps outside the menu.
     */
    @OnClick(R.id.group_menu_btn)
    public void showMenu() {
        if (group_menu.getVisibility() == View.GONE) {
            ViewUtil.animOpen(group_menu, ViewUtil.Direction.LEFT);
            group_menu_cover.setVisibility(View.VISIBLE);
        } else {
            ViewUtil.animClose(group_menu, ViewUtil.Direction.LEFT);
            group_menu_cover.setVisibility(View.GONE);
        }
    }

    /**
     * A tap on the cover closes the menu with the same animation used by the toggle.
     */
    @OnClick(R.id.group_menu_cover)
    public void hideMenu() {
        ViewUtil.animClose(group_menu, ViewUtil.Direction.LEFT);
        group_menu_cover.setVisibility(View.GONE);
    }

    @OnClick({R.id.group_menu_notification_btn, R.id.group_menu_notification_text})
    public void showNotification() {
        Intent intent = new Intent(mContext, NotificationActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_top, R.anim.in_from_center);

        group_menu.setVisibility(View.GONE);
        group_menu_cover.setVisibility(View.GONE);
    }

    @OnClick({R.id.group_menu_community_btn, R.id.group_menu_community_text})
    public void showCommunity() {
        Intent intent = new Intent(mContext, CommunityActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_top, R.anim.in_from_center);

        group_menu.setVisibility(View.GONE);
        group_menu_cover.setVisibility(View.GONE);
    }

    /**
     * The URL comes from a format string filled with SpriteConfig.domain. This action leaves the
     * menu as it is.
     */
    @OnClick({R.id.group_menu_refer_btn, R.id.group_menu_refer_text})
    public void showRefer() {
        Intent intent = new Intent(mContext, WebSupportActivity.class);
        intent.putExtra(getString(R.string.support_intent_key_url),
                String.format(getString(R.string.setting_url_refer), SpriteConfig.domain));
        startActivity(intent);
    }

    @OnClick({R.id.group_menu_contact_btn, R.id.group_menu_contact_text})
    public void showContact() {
        Intent intent = new Intent(mContext, CustomerServiceActivity.class);
        intent.putExtra("from", 0);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

        group_menu.setVisibility(View.GONE);
        group_menu_cover.setVisibility(View.GONE);
    }

    @OnClick({R.id.group_menu_account_btn, R.id.group_menu_account_text})
    public void showAccount() {
        Intent intent = new Intent(mContext, AccountActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

        group_menu.setVisibility(View.GONE);
        group_menu_cover.setVisibility(View.GONE);
    }

    @OnClick({R.id.group_menu_about_btn, R.id.group_menu_about_text})
    public void showAbout() {
        Intent intent = new Intent(mContext, AboutActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

        group_menu.setVisibility(View.GONE);
        group_menu_cover.setVisibility(View.GONE);
    }

    /**
     * Styles the list tab as selected and the map tab as unselected, shows the list and closes any
     * open marker panel.
     */
    @OnClick(R.id.group_list_btn)
    public void showList() {
        // btn style
        group_list_btn.setBackgroundResource(R.drawable.tab_device_list_empty);
        group_list_btn.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
        group_map_btn.setBackgroundResource(R.drawable.tab_device_map_full);
        group_map_btn.setTextColor(ContextCompat.getColor(mContext, R.color.white));

        // group area
        mPtrFrameLayout.setVisibility(View.VISIBLE);
        group_map.setVisibility(View.GONE);
        if (group_map_list.getVisibility() == View.VISIBLE) {
            ViewUtil.animClose(group_map_list, ViewUtil.Direction.BOTTOM);
        }

        group_menu.setVisibility(View.GONE);
        group_menu_cover.setVisibility(View.GONE);
    }

    /**
     * Only visibility changes here; markers already drawn stay on the map.
     */
    @OnClick(R.id.group_map_btn)
    public void showMap() {
        // btn style
        group_list_btn.setBackgroundResource(R.drawable.tab_device_list_full);
        group_list_btn.setTextColor(ContextCompat.getColor(mContext, R.color.white));
        group_map_btn.setBackgroundResource(R.drawable.tab_device_map_empty);
        group_map_btn.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));

        // group area
        mPtrFrameLayout.setVisibility(View.GONE);
        group_map.setVisibility(View.VISIBLE);

        group_menu.setVisibility(View.GONE);
        group_menu_cover.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        doubleExit();
    }


    /**
     * The first press shows a toast and stamps the time, and a second press within 1000 ms exits
     * through AppManager. For example, presses at t and t+800 exit, while a second press at t+1200
     * only shows the toast again. mExitTime starts at 0, so the first press never exits.
     */
    private void doubleExit() {
        if ((System.currentTimeMillis() - mExitTime) > 1000) {
            ToastUtil.Show(this, getString(R.string.toastUtilMainClickAgainToExit));
            mExitTime = System.currentTimeMillis();
        } else {
            AppManager appManager = AppManager.getAppManager();
            appManager.AppExit(this);
        }
    }

    /**
     * Hides the zoom buttons, routes marker, map and camera-idle events to this activity, then
     * places the camera.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.i(TAG, "onMapReady");

        mMap = googleMap;
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.setOnMarkerClickListener(this);
        mMap.setOnMapClickListener(this);
        mMap.setOnCameraIdleListener(this);

        initCamera();
    }

    /**
     * The snippet holds the JSON written by addMarkersToMap for that marker's groups.
     */
    @Override
    public boolean onMarkerClick(final Marker marker) {
        Log.i(TAG, "onMarkerClick");

        String json = marker.getSnippet();
        List<DeviceGroup> list = null;
        try {
            list = DeviceGroup.fromJsonArray(new JSONArray(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Returning true consumes the click, so the map does not center on the marker or open its
        // info window, even when the JSON could not be read.
        if (list == null || list.size() == 0) {
            return true;
        }

        // The map adapter is built on the first click only; later clicks swap in the new groups.
        if (mDeviceGroupMapAdapter == null) {
            mDeviceGroupMapAdapter = new DeviceGroupListAdapter(list, mContext, false);
            group_map_list.setAdapter(mDeviceGroupMapAdapter);
        } else {
            mDeviceGroupMapAdapter.updateListView(list);
        }

        ViewUtil.animOpen(group_map_list, ViewUtil.Direction.BOTTOM);

        return true;
    }

    /**
     * A tap on empty map area closes the marker panel.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        Log.i(TAG, "onMapClick");
        if (group_map_list.getVisibility() == View.VISIBLE) {
            ViewUtil.animClose(group_map_list, ViewUtil.Direction.BOTTOM);
        }
    }

    /**
     * Fires after each camera move ends, including the one made by initCamera.
     */
    @Override
    public void onCameraIdle() {
        float zoom = mMap.getCameraPosition().zoom;
        Log.i(TAG, "onCameraIdle: " + zoom);
        handleZoomChange(zoom);
    }

    /**
     * Groups are clustered greedily. Each group not yet claimed claims every later unclaimed group
     * within the threshold of its own position, and then one marker is drawn per claiming group.
     */
    private void addMarkersToMap(float zoom) {
        if (hasLatLngList == null || hasLatLngList.size() == 0) {
            return;
        }

        // Links left from the previous zoom are cleared so clusters are rebuilt from scratch.
        for (DeviceGroup deviceGroup: hasLatLngList) {
            deviceGroup.setting.address.sameLocationWithId = -1;
        }

        // groups closer than this distance share one marker
        double distance = 4.0076E07 / (Math.pow(2, zoom) * 256) * 5;

        // The threshold halves with each zoom level up. At zoom 10 it is 4.0076E07 / 262144 * 5,
        // about 764.4; at zoom 11 it is about 382.2.
        Log.i(TAG, "distance: " + distance);

        // The outer loop stops one short of the end because the last group has no later group to
        // claim.
        for (int i = 0; i < hasLatLngList.size() - 1; i++) {
            DeviceGroup deviceGroup = hasLatLngList.get(i);
            if (deviceGroup.setting.address.sameLocationWithId != -1) {
                continue;
            }

            for (int k = i + 1; k < hasLatLngList.size(); k++) {
                DeviceGroup deviceGroup2 = hasLatLngList.get(k);
                if (deviceGroup2.setting.address.sameLocationWithId != -1) {
                    continue;
                }

                // Distance is measured from the claiming group, not from the cluster. If B is near
                // A and C is near B but not near A, C gets its own marker.
                if (MapUtils.getDistance(deviceGroup.setting.address.latitude,
                        deviceGroup.setting.address.longitude,
                        deviceGroup2.setting.address.latitude,
                        deviceGroup2.setting.address.longitude) < distance) {
                    // sameLocationWithId now points at the claiming group's id; -1 means the group
                    // heads its own marker.
                    deviceGroup2.setting.address.sameLocationWithId = deviceGroup.id;
                }
            }
        }

        for (DeviceGroup deviceGroup: hasLatLngList) {
            if (deviceGroup.setting.address.sameLocationWithId != -1) {
                continue;
            }

            LatLng latLng = new LatLng(deviceGroup.setting.address.latitude,
                    deviceGroup.setting.address.longitude);

            // The list holds the head first, then its members in list order.
            List<DeviceGroup> sameLocationList = getSameLocationDevices(hasLatLngList, deviceGroup);

            // The title is the comma-joined group ids, for example "3,8,12".
            StringBuilder title = new StringBuilder();
            for (int i=0; i<sameLocationList.size(); ++i) {
                title.append(sameLocationList.get(i).id);
                if (i != sameLocationList.size() - 1) {
                    title.append(",");
                }
            }

            // The marker stands at the head's position, and its JSON snippet is read back in
            // onMarkerClick.
            mMap.addMarker(new MarkerOptions().position(latLng)
                    .title(title.toString())
                    .snippet(DeviceGroup.listToJson(sameLocationList))
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
        }
    }

    /**
     * Collects the head plus every group whose sameLocationWithId equals the head's id.
     */
    private List<DeviceGroup> getSameLocationDevices(List<DeviceGroup> deviceGroups,
                                                     DeviceGroup deviceGroup) {
        List<DeviceGroup> list = new ArrayList<>();
        list.add(deviceGroup);
        for (DeviceGroup deviceGroup2: deviceGroups) {
            if (deviceGroup2.setting.address.sameLocationWithId == deviceGroup.id) {
                list.add(deviceGroup2);
            }
        }
        return list;
    }

    /**
     * False until onMapReady has stored the map.
     */
    private boolean checkReady() {
        if (mMap == null) {
            return false;
        }
        return true;
    }

    /**
     * Removes all markers from the map.
     */
    public void clearMap() {
        if (!checkReady()) {
            return;
        }
        mMap.clear();
    }

    /**
     * Redraws the markers for the current zoom.
     */
    public void resetMap() {
        // Calls made before the map is ready are ignored; onMapReady's camera move later leads to
        // a full draw through onCameraIdle.
        if (!checkReady()) {
            return;
        }

        // Clear the map because we don't want duplicates of the markers.
        mMap.clear();

        // Clusters at the last idle zoom that handleZoomChange recorded, not at a zoom read from
        // the camera.
        addMarkersToMap(currentZoom);
    }

    /**
     * Moves the camera to show all groups with a location, or a default spot if there are none.
     */
    private void initCamera() {
        // With no located groups, the camera goes to a fixed point at zoom 10.
        if (hasLatLngList == null || hasLatLngList.size() == 0) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(45.552274, -122.621181), 10));
            return;
        }

        // The bounds grow to take in every located group.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        for (DeviceGroup deviceGroup: hasLatLngList) {
            LatLng tmpLatLng = new LatLng(deviceGroup.setting.address.latitude,
                    deviceGroup.setting.address.longitude);

            builder.include(tmpLatLng);
        }

        // Display size is the fallback until the map view has a nonzero size.
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        View mapView = getSupportFragmentManager().findFragmentById(R.id.map).getView();
        if (mapView != null && mapView.getWidth() > 0 && mapView.getHeight() > 0) {
            width = mapView.getWidth();
            height = mapView.getHeight();
        }
        // On a 1080 px wide map the padding is (int) 129.6 = 129 px.
        int padding = (int) (width * 0.12); // offset from edges of the map, 12% of map width

        // The bounds are fitted to the map view's size once it has been laid out, and to the full
        // display size otherwise.
        mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), width, height, padding));
    }

    /**
     * Redraws the clusters only when the idle zoom really changed.
     */
    public void handleZoomChange(float zoom) {
        if (!checkReady()) {
            return;
        }

        // A change smaller than 0.001 counts as no change, so a pan at the same zoom does not
        // redraw.
        if (Math.abs(zoom - currentZoom) < 0.001) {
            return;
        }

        // The open panel may list groups from a cluster that is about to split or merge, so it is
        // closed.
        if (group_map_list.getVisibility() == View.VISIBLE) {
            ViewUtil.animClose(group_map_list, ViewUtil.Direction.BOTTOM);
        }

        // The zoom is stored before the redraw so later resetMap calls use the same zoom.
        currentZoom = zoom;

        mMap.clear();
        addMarkersToMap(zoom);
    }
}
