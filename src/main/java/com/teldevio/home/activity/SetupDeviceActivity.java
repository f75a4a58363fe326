/*
 * Intro screen of an installation flow. The begin button starts InstallationControllerActivity at
 * page 3, passing on the step type this screen was started with. The close button finishes the
 * screen with its own exit animation.
 */
package com.teldevio.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.teldevio.home.R;
import com.teldevio.home.app.InstallBaseActivity;

public class SetupDeviceActivity extends InstallBaseActivity {
    @BindView(R.id.setup_finish)
    ImageButton setup_finish;
    @BindView(R.id.setup_begin)
    Button setup_begin;

    /**
     * getStringExtra replaces this "" with null when the launching intent has no step type.
     */
    private String installationType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_device);

        ButterKnife.bind(this);

        installationType = getIntent().getStringExtra(getString(R.string.intent_key_step_type));

        setup_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // The transition is set after finish so that it animates this screen's exit.
                SetupDeviceActivity.this.overridePendingTransition(R.anim.in_from_center, R.anim.in_from_ettom);
            }
        });
        setup_begin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SetupDeviceActivity.this, InstallationControllerActivity.class);
                intent.putExtra(getString(R.string.intent_key_step_type), installationType);
                // The controller is started at the hard-coded page number 3.
                intent.putExtra(getString(R.string.intent_key_page_num), 3);
                SetupDeviceActivity.this.startActivity(intent);
                SetupDeviceActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
    }
}
