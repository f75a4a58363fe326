/*
 * Shows the current device group's zones in two lists, enabled and disabled, and opens
 * ZoneDetailsActivity for a tapped zone. onCreate builds the views and adapters over listTrue and
 * listFalse, then shows either a finish button, when the zoneSource extra names one of two install
 * flows, or a back button. onStart refills both lists in place so they reflect changes made on the
 * details screen. The finish button reloads the device group and, on success or failure alike,
 * opens UserManualActivity with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.teldevio.home.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teldevio.home.R;
import com.teldevio.home.adapter.ZoneAdapter;
import com.teldevio.home.app.BaseActivity;
import com.teldevio.home.spriteData.CurrentDeviceGroup;
import com.teldevio.home.spriteData.Share;
import com.teldevio.home.spriteData.Zone;
import com.teldevio.home.utils.InstallControllerData;
import com.teldevio.home.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

public class ZonesActivity extends BaseActivity {
    Context context;
    View zones_view1, zones_view2, zones_view3, zones_view4;
    ListViewForScrollView zones_list1, zones_list2;
    ZoneAdapter zonesAdapter1, zonesAdapter2;
    ImageButton top_finish_all;
    /**
     * Enabled zones shown by zones_list1; its adapter holds this same instance, so it is refilled
     * in place and never reassigned.
     */
    List<Zone> listTrue = new ArrayList<>();
    List<Zone> listFalse = new ArrayList<>();
    /**
     * Passed on to ZoneDetailsActivity whenever it is set.
     */
    String zoneSource = null;
    private MaterialDialog progress;
    private String reloadSchedule = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zones);
        context = this;
        initView();
        zoneSource = getIntent().getStringExtra("zoneSource");
        // Compared against the names of two enum constants, so the extra must carry the exact
        // constant name.
        if (zoneSource != null && (zoneSource.equals(InstallControllerData.fromWhereConfigureZone.fromInstallDevice.name())
                || zoneSource.equals(InstallControllerData.fromWhereConfigureZone.fromSettingInstallDevice.name()))) {
            top_finish_all.setVisibility(View.VISIBLE);
        } else {
            final ImageView top_back = (ImageView) findViewById(R.id.top_back);
            top_back.setVisibility(View.VISIBLE);
            top_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    overridePendingTransition(R.anim.out_to_left, R.anim.slide_out_right);
                }
            });
        }
        initList();
    }


    @Override
    protected void onStart() {
        // Runs on every start, so coming back from the details screen reloads both lists.
        initDate();
        super.onStart();
    }

    private void initList() {
        zones_list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, ZoneDetailsActivity.class);
                if (zoneSource != null) {
                    intent.putExtra("zoneSource", zoneSource);
                }
                intent.putExtra("zone_id", listTrue.get(position).id);
                // Only taps in the enabled list send zoneNo; the disabled list's listener does
                // not.
                intent.putExtra("zoneNo", String.valueOf(1));
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        zones_list2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, ZoneDetailsActivity.class);
                intent.putExtra("zone_id", listFalse.get(position).id);
                if (zoneSource != null) {
                    intent.putExtra("zoneSource", zoneSource);
                }
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        top_finish_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog cannot be dismissed by touching outside it; both load callbacks
                // dismiss it.
                progress = new MaterialDialog.Builder(context)
                        .content(R.string.homeLoading)
                        .progress(true, 0)
                        .canceledOnTouchOutside(false)
                        .show();
                backToUserManual();
            }
        });
    }

    private void initDate() {
        listTrue.clear();
        listFalse.clear();
        // Without a current device group, both lists stay empty and all four section views stay
        // hidden.
        if (CurrentDeviceGroup.getCurrent() != null) {
            listTrue.addAll(Zone.getEnabledZones());
            listFalse.addAll(Zone.getDisabledZones());
        }
        // All four views are hidden first; the first pair is shown only when enabled zones exist,
        // the second pair only when disabled zones exist.
        zones_view1.setVisibility(View.GONE);
        zones_view2.setVisibility(View.GONE);
        zones_view3.setVisibility(View.GONE);
        zones_view4.setVisibility(View.GONE);

        if (!listTrue.isEmpty()) {
            zones_view1.setVisibility(View.VISIBLE);
            zones_view2.setVisibility(View.VISIBLE);
        }
        if (!listFalse.isEmpty()) {
            zones_view3.setVisibility(View.VISIBLE);
            zones_view4.setVisibility(View.VISIBLE);
        }

        zonesAdapter1.notifyDataSetInvalidated();
        zonesAdapter2.notifyDataSetInvalidated();
    }

    private void initView() {
        this.setTitle(getString(R.string.settingZonesCell));
        zones_list1 = (ListViewForScrollView) findViewById(R.id.zones_list1);
        // Each adapter keeps a reference to its list, which initDate refills.
        zonesAdapter1 = new ZoneAdapter(listTrue, context);
        zones_list1.setAdapter(zonesAdapter1);
        zones_list2 = (ListViewForScrollView) findViewById(R.id.zones_list2);
        zonesAdapter2 = new ZoneAdapter(listFalse, context);
        zones_list2.setAdapter(zonesAdapter2);
        top_finish_all = (ImageButton) findViewById((R.id.top_finish_all));
        zones_view1 = findViewById(R.id.zones_view1);
        zones_view2 = findViewById(R.id.zones_view2);
        zones_view3 = findViewById(R.id.zones_view3);
        zones_view4 = findViewById(R.id.zones_view4);
        // Runs last because it disables the list views found above.
        permissionSetting();
    }

    private void permissionSetting() {
        CurrentDeviceGroup current = CurrentDeviceGroup.getCurrent();
        if (current == null) {
            return;
        }
        Share.ShareRelationship relationship = current.relationship();
        // The PLAYER relationship disables both lists, so their zones cannot be opened.
        if (relationship == Share.ShareRelationship.PLAYER) {
            zones_list1.setEnabled(false);
            zones_list2.setEnabled(false);
        }
    }

    private void backToUserManual() {
        // Success and error take the same path, so a failed reload does not stop the user leaving.
        CurrentDeviceGroup.load(new Response.Listener<Void>() {
            @Override
            public void onResponse(Void response) {
                progress.dismiss();
                gotoUserManual();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.dismiss();
                gotoUserManual();
            }
        });
    }


    private void gotoUserManual() {
        Intent userManualIntent = new Intent(this, UserManualActivity.class);
        // Tells UserManualActivity it was opened from the install flow.
        userManualIntent.putExtra("from_install", true);
        userManualIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(userManualIntent);
        overridePendingTransition(R.anim.out_to_left, R.anim.slide_out_right);
    }
}
