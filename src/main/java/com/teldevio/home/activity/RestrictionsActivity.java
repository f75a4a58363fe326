/*
 * Lists the saved constraints of the current device group and lets the user open, add or delete
 * them. The list is reloaded in onStart, so it refreshes whenever the user returns from
 * RestrictionDetailsActivity. The Edit/Done text in the title bar switches the adapter into delete
 * mode. While in that mode, tapping a row does not open it. A delete asks for confirmation,
 * removes the constraint through the server call, sends an MQTT update notice and then reloads the
 * list.
 */
package com.teldevio.home.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teldevio.home.R;
import com.teldevio.home.adapter.RestrictionAdapter;
import com.teldevio.home.app.BaseActivity;
import com.teldevio.home.serverAPI.MqttAPI;
import com.teldevio.home.spriteData.Constraint;
import com.teldevio.home.spriteData.CurrentDeviceGroup;
import com.teldevio.home.utils.ToastUtil;
import com.teldevio.home.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

public class RestrictionsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, RestrictionAdapter.OnsetDelete {

    Context context;
    TextView top_right_text;
    TextView restriction_introduce;
    ListViewForScrollView setting_programs_list;
    LinearLayout setting_restrictions_add;

    RestrictionAdapter constrainsAdapter;

    /**
     * The adapter keeps this same list object, which is why initDate clears and refills it instead
     * of replacing it.
     */
    List<Constraint> constraintData = new ArrayList<>();

    /**
     * Never changed in this class, so every row tap opens the details screen with the usage flag
     * set to true.
     */
    boolean isEditRestriction = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restrictions);

        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();

        initDate();
    }

    /**
     * Clears the list first, so that with no current device group the screen shows an empty list
     * rather than stale entries.
     */
    private void initDate(){
        constraintData.clear();

        if(CurrentDeviceGroup.getCurrent() != null){
            constraintData.addAll(Constraint.get());
        }

        constrainsAdapter.notifyDataSetChanged();
    }

    private void initView() {
        context = this;

        bindExit();
        setTitle(getString(R.string.settingRestrictionsCell));

        top_right_text = (TextView) findViewById(R.id.top_right_text);
        top_right_text.setText(getString(R.string.edit));
        top_right_text.setOnClickListener(this);

        restriction_introduce = (TextView) findViewById(R.id.restriction_introduce);
        restriction_introduce.setText(getString(R.string.constraintSettingFooter));

        setting_programs_list = (ListViewForScrollView) findViewById(R.id.setting_restrictions_list);
        // The adapter is created before onStart's first initDate call, which relies on
        // constrainsAdapter not being null.
        constrainsAdapter = new RestrictionAdapter(constraintData, context);
        setting_programs_list.setAdapter(constrainsAdapter);
        setting_programs_list.setOnItemClickListener(this);

        setting_restrictions_add = (LinearLayout) findViewById(R.id.setting_restrictions_add);
        setting_restrictions_add.setOnClickListener(this);

        constrainsAdapter.setOnDelete(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.setting_restrictions_add:
                // Adding a constraint opens the details screen without extras, which is what tells
                // it apart from the edit path in onItemClick.
                startActivity(new Intent(context, RestrictionDetailsActivity.class));
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

                break;
            case R.id.top_right_text:
                // The mode is read from the label's current text. Edit switches to Done, turns on
                // the adapter's delete switches and removes the row-click listener. Done reverses
                // all three.
                if (top_right_text.getText().toString().trim().equals(getString(R.string.edit))) {
                    top_right_text.setText(getString(R.string.done));

                    constrainsAdapter.openSwitch(true);

                    setting_programs_list.setOnItemClickListener(null);
                } else {
                    setting_programs_list.setOnItemClickListener(this);

                    top_right_text.setText(getString(R.string.edit));

                    constrainsAdapter.openSwitch(false);
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intent = new Intent(context, RestrictionDetailsActivity.class);
        // Passes the constraint at the tapped position along with the usage flag, under keys taken
        // from string resources.
        intent.putExtra(getString(R.string.intent_key_restriction_data), constraintData.get(i));
        intent.putExtra(getString(R.string.intent_key_restriction_usage), isEditRestriction);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * Called by the adapter's delete button for a list position. Nothing is removed until the user
     * confirms, and cancelling just closes the dialog.
     */
    @Override
    public void onClickButton(int position) {
        final Constraint constraint = constraintData.get(position);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(R.string.alertDialogRestrictionsDeleteRestrictionTitle);

        builder.setNegativeButton(getString(R.string.cancel), null);

        builder.setPositiveButton(getString(R.string.okay), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The list is only reloaded after the server call succeeds. On failure the entry
                // stays in the list and the error is shown.
                constraint.destroy(new Response.Listener<Void>() {
                    @Override
                    public void onResponse(Void response) {
                        ToastUtil.Show(context, getString(R.string.commonSuccess));

                        MqttAPI.notifyConstraintUpdate();

                        initDate();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showException(context, error);
                    }
                });
            }
        }).show();
    }
}
