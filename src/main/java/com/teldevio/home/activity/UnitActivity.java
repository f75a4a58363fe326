/*
 * Lets the user pick a measurement unit from a scrolling wheel and save it to the account.
 * initData labels each unit with its localized detail text, shows the user's current unit and
 * fills the wheel's list in enum order. onClick serves two controls: the unit row opens the wheel
 * in a dialog and changes only the local choice, while the top-right submit text sends the choice
 * to the server, but only if it differs from the stored one. The field unit holds the pending
 * choice and currentUser the stored one; the two are compared on submit.
 */
package com.teldevio.home.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teldevio.home.R;
import com.teldevio.home.app.BaseActivity;
import com.teldevio.home.spriteData.MessageEvent;
import com.teldevio.home.spriteData.User;
import com.teldevio.home.utils.SpriteUtils;
import com.teldevio.home.utils.ToastUtil;
import com.teldevio.home.view.WheelView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class UnitActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.unit_setting)
    RelativeLayout unit_setting;
    @BindView(R.id.unit_text)
    TextView unit_text;
    @BindView(R.id.unit_desc)
    TextView unit_desc;

    private Context context;
    private User currentUser;
    private User.Unit unit;
    private List<String> unitList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unit);
        context = this;
        ButterKnife.bind(this);

        bindCancel();
        // This activity is passed as the listener; the submit click is handled in onClick under
        // R.id.top_right_text.
        setRightText(getString(R.string.submit), this);
        setTitle(getString(R.string.accountSettingChangeUnitNav));

        initData();
        initListener();
    }

    private void initData() {
        // The detail texts are set on the enum constants before unit.getDetail is read below;
        // reversing the order would show whatever detail the constants held before.
        User.Unit.US.setDetail(getString(R.string.accountSettingUnitUsDetail));
        User.Unit.SI.setDetail(getString(R.string.accountSettingUnitSiDetail));
        User.Unit.CA.setDetail(getString(R.string.accountSettingUnitCaDetail));

        currentUser = User.get();
        unit = currentUser.unit;
        unit_text.setText(unit.getName());
        unit_desc.setText(unit.getDetail());

        // The list follows values() order, so wheel index i is the constant with ordinal i;
        // initData runs once per onCreate, so the list is filled only once.
        for (User.Unit i : User.Unit.values()) {
            unitList.add(i.getName());
        }
    }

    private void initListener() {
        unit_setting.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.unit_setting:
                View inflate = LayoutInflater.from(context).inflate(R.layout.wheel_view, null, false);
                final WheelView wv = (WheelView) inflate.findViewById(R.id.wheel_view_wv);
                wv.setOffset(2);
                wv.setItems(unitList);

                // Preselects the wheel row whose name matches the displayed unit. With an empty
                // label no row is preselected, and if two names matched, the later one would win
                // because the loop does not stop early.
                String unitText = unit_text.getText().toString();
                if (!TextUtils.isEmpty(unitText)) {
                    for (int i = 0; i < unitList.size(); i++) {
                        if (unitList.get(i).equals(unitText)) {
                            wv.setSeletion(i);
                        }
                    }
                }

                new AlertDialog.Builder(context)
                        .setView(inflate)
                        .setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The label, the pending unit and its detail are updated together.
                                // The chosen name is mapped back to a constant through getByName,
                                // so the wheel names must match the Unit names.
                                unit_text.setText(wv.getSeletedItem());
                                unit = User.Unit.getByName(unit_text.getText().toString());
                                unit_desc.setText(unit.getDetail());
                            }
                        })
                        .setNegativeButton(R.string.commonCancelUpper, null)
                        .show();
                break;
            case R.id.top_right_text:
                // Only a changed unit triggers a network save; submitting an unchanged one just
                // closes the screen.
                if (!unit.equals(currentUser.unit)) {
                    // Indeterminate progress that cannot be dismissed by touching outside; it
                    // stays up for the request, and both callbacks hide it.
                    final MaterialDialog saveProgress = new MaterialDialog.Builder(context)
                            .content(R.string.progressDialogSaving)
                            .progress(true, 0)
                            .canceledOnTouchOutside(false)
                            .show();
                    User.update(unit, null, new Response.Listener<Void>() {
                        @Override
                        public void onResponse(Void response) {
                            SpriteUtils.hideDialog(saveProgress);
                            ToastUtil.Show(context, getString(R.string.commonSuccess));
                            // On success, other screens are notified through the event bus before
                            // the activity closes.
                            EventBus.getDefault().post(new MessageEvent(getString(R.string.intent_key_network_status)));
                            finish();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            SpriteUtils.hideDialog(saveProgress);
                            // On failure the error is shown and the activity stays open with the
                            // pending choice, so the user can submit again.
                            ToastUtil.showException(context, error);
                        }
                    });
                } else {
                    finish();
                }
                break;
        }
    }
}
