/*
 * Shows the current device group's programs in three lists (repeating, backup and one-time) and
 * lets the user open, add or delete them. initView looks up the views, builds one ProgramAdapter
 * per backing list and wires the click handlers. initData runs on every onStart, refills those
 * same list objects from Program.get() and notifies the adapters, so it depends on initView having
 * created them in onCreate first. Adding or opening a program starts ProgramDetailsActivity with a
 * usage extra for add or edit. The top-right text toggles an edit mode, in which adapter taps
 * reach onClickButton; it confirms the choice, calls program.destroy and reloads the lists.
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
import com.teldevio.home.adapter.ProgramAdapter;
import com.teldevio.home.app.BaseActivity;
import com.teldevio.home.serverAPI.MqttAPI;
import com.teldevio.home.spriteData.CurrentDeviceGroup;
import com.teldevio.home.spriteData.DeviceGroup;
import com.teldevio.home.spriteData.Program;
import com.teldevio.home.spriteData.Share;
import com.teldevio.home.utils.ToastUtil;
import com.teldevio.home.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

public class ProgramsActivity extends BaseActivity implements View.OnClickListener , ProgramAdapter.OnsetDelete {

    ListViewForScrollView setting_programs_list, setting_programs_oneTime_list, setting_programs_backup_list;
    LinearLayout setting_programs_add, setting_programs_oneTime_add, setting_programs_backup_add, repeat_programs, one_time_programs, backup_programs;
    TextView top_right_text;
    Context context;
    /**
     * Backing lists for the three adapters. initData clears and refills these same instances
     * rather than replacing them, so the adapters keep pointing at current data.
     */
    List<Program> programData = new ArrayList<>(), backupProgramData = new ArrayList<>(), oneTimeProgramData = new ArrayList<>();
    ProgramAdapter programsAdapter, backupProgramsAdapter, oneTimeProgramsAdapter;
    TextView backup_programs_introduce, program_introduce, program_normal_title, new_program_text, backup_program_title;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_programs);
        initView();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Runs on each start, so the lists are rebuilt whenever the user returns here, including
        // after ProgramDetailsActivity closes.
        initData();
    }

    private void initData()
    {
        programData.clear();
        backupProgramData.clear();
        oneTimeProgramData.clear();

        CurrentDeviceGroup current = CurrentDeviceGroup.getCurrent();
        // With no current group, all three lists stay empty.
        if (current != null) {
            List<Program> programs = Program.get();
            for (Program program : programs) {
                // A program whose repeat option is not NONE goes to the backup list if is_backup
                // is set and to the repeating list otherwise. A program with NONE always goes to
                // the one-time list, even if is_backup is true.
                if (program.repeat_opt != Program.RepeatOpt.NONE) {
                    if (program.is_backup) {
                        backupProgramData.add(program);
                    } else {
                        programData.add(program);
                    }
                } else {
                    oneTimeProgramData.add(program);
                }
            }
        }

        // The backup add row shows only while the backup list is empty and the user's share
        // relationship is not PLAYER. Once one backup program exists, the row is hidden.
        if (backupProgramData.size() > 0 || (current != null && current.relationship() == Share.ShareRelationship.PLAYER)){
            setting_programs_backup_add.setVisibility(View.GONE);
        } else { //empty, add button;
            setting_programs_backup_add.setVisibility(View.VISIBLE);
        }
        // The adapters were built in initView over these list objects, so notifying them is enough
        // to redraw the rows.
        programsAdapter.notifyDataSetChanged();
        backupProgramsAdapter.notifyDataSetChanged();
        oneTimeProgramsAdapter.notifyDataSetChanged();
    }

    private void initView() {
        this.context = this;
        repeat_programs = (LinearLayout) findViewById(R.id.repeat_programs);
        one_time_programs = (LinearLayout) findViewById(R.id.one_time_programs);
        program_normal_title = (TextView) findViewById(R.id.program_normal_title);
        new_program_text = (TextView) findViewById(R.id.new_program_text);
        program_introduce = (TextView) findViewById(R.id.program_introduce);
        setting_programs_list = (ListViewForScrollView) findViewById(R.id.setting_restrictions_list);
        setting_programs_oneTime_list = (ListViewForScrollView) findViewById(R.id.setting_programs_oneTime_list);
        setting_programs_add = (LinearLayout) findViewById(R.id.setting_programs_add);
        setting_programs_oneTime_add = (LinearLayout) findViewById(R.id.setting_programs_oneTime_add);
        top_right_text = (TextView) findViewById(R.id.top_right_text);
        backup_programs = (LinearLayout) findViewById(R.id.backup_programs);
        backup_program_title = (TextView) findViewById(R.id.backup_program_title);
        setting_programs_backup_add = (LinearLayout) findViewById(R.id.setting_programs_backup_add);
        backup_programs_introduce = (TextView) findViewById(R.id.backup_programs_introduce);
        setting_programs_backup_list = (ListViewForScrollView) findViewById(R.id.setting_programs_backup_list);

        bindExit();

        CurrentDeviceGroup current = CurrentDeviceGroup.getCurrent();
        // Virtual groups are shown as reminders: the one-time section and the normal title are
        // hidden, and the footer and add texts are swapped.
        if (current.isVirtual()) {
            setTitle(getString(R.string.settingRemindersCell));
            one_time_programs.setVisibility(View.GONE);
            program_normal_title.setVisibility(View.GONE);
            program_introduce.setText(R.string.reminderSettingFooter);
            new_program_text.setText(R.string.reminderSettingAdd);
        } else {
            setTitle(getString(R.string.settingProgramsCell));
            program_introduce.setText(R.string.programSettingFooter);
        }
        // This activity is passed as the listener for the right-hand text, and its taps are
        // handled in the R.id.top_right_text case of onClick.
        setRightText(getString(R.string.edit), this);
        programsAdapter = new ProgramAdapter(programData, context);
        setting_programs_list.setAdapter(programsAdapter);
        //Action when clicking each list of any program
        setting_programs_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, ProgramDetailsActivity.class);
                intent.putExtra(getString(R.string.intent_key_programs), programData.get(position));
                intent.putExtra(getString(R.string.intent_key_programs_usage), getString(R.string.intent_value_program_edit));
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        backupProgramsAdapter = new ProgramAdapter(backupProgramData, context);
        setting_programs_backup_list.setAdapter(backupProgramsAdapter);
        setting_programs_backup_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, ProgramDetailsActivity.class);
                intent.putExtra(getString(R.string.intent_key_programs), backupProgramData.get(position));
                intent.putExtra(getString(R.string.intent_key_programs_usage), getString(R.string.intent_value_program_edit));
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        oneTimeProgramsAdapter = new ProgramAdapter(oneTimeProgramData, context);
        setting_programs_oneTime_list.setAdapter(oneTimeProgramsAdapter);
        setting_programs_oneTime_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, ProgramDetailsActivity.class);
                intent.putExtra(getString(R.string.intent_key_programs), oneTimeProgramData.get(position));
                intent.putExtra(getString(R.string.intent_key_programs_usage), getString(R.string.intent_value_program_edit));
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        setting_programs_add.setOnClickListener(this);
        setting_programs_backup_add.setOnClickListener(this);
        setting_programs_oneTime_add.setOnClickListener(this);
        // The two flags (isOneTime, isBackup) tell each adapter which list it serves. They come
        // back unchanged in onClickButton to choose the list to index.
        programsAdapter.setOnDelete(this, false, false);
        backupProgramsAdapter.setOnDelete(this, false, true);
        oneTimeProgramsAdapter.setOnDelete(this, true, false);

        // The screen starts outside edit mode. onClick reads this text to decide which way to
        // toggle.
        top_right_text.setText(getString(R.string.edit));
        // backup programs are only shown for SPARK devices
        if (current.device_type == DeviceGroup.GroupSerial.SPARK) {
            backup_programs.setVisibility(View.VISIBLE);
        } else {
            backup_programs.setVisibility(View.GONE);
        }
        // Runs last, so its hiding of controls for a PLAYER overrides the visibility set above.
        permissionSetting();
    }

    private void permissionSetting() {
        CurrentDeviceGroup current = CurrentDeviceGroup.getCurrent();
        if (null == current) {
            return;
        }
        // A PLAYER gets a read-only screen: the edit toggle, add rows and footers are hidden. The
        // backup add row is handled separately in initData.
        if (current.relationship() == Share.ShareRelationship.PLAYER) {
            top_right_text.setVisibility(View.GONE);
            setting_programs_add.setVisibility(View.GONE);
            setting_programs_oneTime_add.setVisibility(View.GONE);
            program_introduce.setVisibility(View.GONE);
            backup_programs_introduce.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.setting_programs_add:
                // The repeating add sends only the add usage. The backup and one-time cases below
                // each add one extra boolean flag.
                intent = new Intent(context, ProgramDetailsActivity.class);
                intent.putExtra(getString(R.string.intent_key_programs_usage), getString(R.string.intent_value_program_add));
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.setting_programs_backup_add:
                intent = new Intent(context, ProgramDetailsActivity.class);
                intent.putExtra(getString(R.string.intent_key_programs_usage), getString(R.string.intent_value_program_add));
                // Marks the new program as a backup by storing true under the
                // intent_value_program_backup key.
                intent.putExtra(getString(R.string.intent_value_program_backup), true);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.setting_programs_oneTime_add:
                intent = new Intent(context, ProgramDetailsActivity.class);
                intent.putExtra(getString(R.string.intent_key_programs_usage), getString(R.string.intent_value_program_add));
                // Marks the new program as one-time by storing true under the
                // intent_value_program_programType key.
                intent.putExtra(getString(R.string.intent_value_program_programType), true);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.top_right_text:
                // The mode is read from the visible text. While it reads as the edit string, a tap
                // enters edit mode and the label changes to done; otherwise the tap leaves edit
                // mode.
                if (top_right_text.getText().toString().trim().equals(getString(R.string.edit))) {
                    top_right_text.setText(getString(R.string.done));
                    // In edit mode the adapters are switched on, and the lists are disabled so row
                    // taps do not open the details screen while deleting.
                    programsAdapter.openSwitch(true);
                    backupProgramsAdapter.openSwitch(true);
                    oneTimeProgramsAdapter.openSwitch(true);

                    setting_programs_list.setEnabled(false);
                    setting_programs_backup_list.setEnabled(false);
                    setting_programs_oneTime_list.setEnabled(false);
                } else {
                    top_right_text.setText(getString(R.string.edit));
                    programsAdapter.openSwitch(false);
                    backupProgramsAdapter.openSwitch(false);
                    oneTimeProgramsAdapter.openSwitch(false);

                    setting_programs_list.setEnabled(true);
                    setting_programs_backup_list.setEnabled(true);
                    setting_programs_oneTime_list.setEnabled(true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClickButton(int position, boolean isOneTime, boolean isBackup) {
        // The flags choose the list to index, with isOneTime checked first. For example, (2,
        // false, true) picks the third backup program.
        final Program program = isOneTime ? oneTimeProgramData.get(position) :
                (isBackup ? backupProgramData.get(position) : programData.get(position));
        AlertDialog.Builder dialog;
        dialog = new AlertDialog.Builder(this);
        // The user confirms in a dialog; Cancel has no listener and only closes it.
        dialog.setMessage(getString(R.string.alertDialogRestrictionsDeleteRestrictionTitle));
        dialog.setNegativeButton(getString(R.string.cancel), null);
        dialog.setPositiveButton(getString(R.string.okay), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // On success it shows a toast, calls MqttAPI.notifyProgramUpdate and then initData
                // to rebuild the three lists. On failure it only shows the error, and the lists
                // stay as they were.
                program.destroy(new Response.Listener<Void>() {
                    @Override
                    public void onResponse(Void response)
                    {
                        ToastUtil.Show(context, getString(R.string.commonSuccess));
                        MqttAPI.notifyProgramUpdate();
                        initData();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        ToastUtil.showException(context, error);
                    }
                });
            }
        }).show();
    }

}
