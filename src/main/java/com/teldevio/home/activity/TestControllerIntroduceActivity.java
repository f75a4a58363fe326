/*
 * Shows the instruction screen that precedes the connect step, reusing the connect layout with its
 * Wi-Fi button hidden and choosing image and text from the "installationType" extra; the begin
 * button closes this screen and opens TestControllerConnectActivity with the same extra passed on
 * unchanged.
 */
package com.teldevio.home.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldevio.home.R;
import com.teldevio.home.app.InstallBaseActivity;
import com.teldevio.home.utils.InstallControllerData;

public class TestControllerIntroduceActivity extends InstallBaseActivity {
    /**
     * Kept as the raw extra string, compared with enum names in initDate and forwarded as it is.
     */
    private String installationType;

    private TextView view1;

    private ImageView install_image;
    private Button nextSetup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_controller_connect);
        // initDate calls equals on this value, so the extra must be present.
        installationType = getIntent().getStringExtra("installationType");
        Log.e("TestControllerAct", "installationType" + installationType);
        initView();
        initDate();
        nextSetup.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // finish() only schedules closing, so this activity can still start the
                        // next one and set the transition.
                        TestControllerIntroduceActivity.this.finish();
                        Intent intent = new Intent(TestControllerIntroduceActivity.this,TestControllerConnectActivity.class);
                        intent.putExtra("installationType",installationType);
                        TestControllerIntroduceActivity.this.startActivity(intent);

                        // Must follow startActivity to apply the slide animation to that
                        // transition.
                        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

                    }
                });


    }
    private void initView() {
        Button test_controller_settingWifi = (Button) findViewById(R.id.test_controller_settingWifi);
        test_controller_settingWifi.setVisibility(View.GONE);
        view1 = (TextView) findViewById(R.id.install_text);
        nextSetup= (Button) findViewById(R.id.button4);
        install_image= (ImageView) findViewById(R.id.install_image);
        nextSetup.setText(getString(R.string.commonBegin));

        ImageButton finish_all = (ImageButton) findViewById(R.id.top_finish_all);
        finish_all.setVisibility(View.VISIBLE);
        finish_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TestControllerIntroduceActivity.this.finish();
            }
        });
    }


    private void initDate() {
        // irrigationDevice and every type other than valve get the same image and text; only valve
        // differs.
        if (installationType.equals(InstallControllerData.InstallationType.irrigationDevice.name())) {
            install_image.setBackgroundResource(R.drawable.rst);
            view1.setText(getString(R.string.testRunInstallControllerInstruction));

        } else if (installationType.equals(InstallControllerData.InstallationType.valve.name())) {
            // setImageResource is used here because getDrawable below returns the image drawable,
            // not the background, and the cast requires this resource to be an animation.
            install_image.setImageResource(R.drawable.install_valve_transition);

            AnimationDrawable drawable=(AnimationDrawable) install_image.getDrawable();
            drawable.start();
            view1.setText(getString(R.string.installationValveDistanceInstruction));
        } else {
            install_image.setBackgroundResource(R.drawable.rst);
            view1.setText(getString(R.string.testRunInstallControllerInstruction));
        }
    }



}
