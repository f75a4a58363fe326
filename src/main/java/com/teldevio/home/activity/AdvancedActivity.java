/*
 * Lets the user enter a zone area as digits and returns it to the caller as a string extra with
 * result code 1. Both the toolbar back arrow and the hardware back key go through the same
 * validation, so the screen only closes with a value in the range (0, 10000].
 */
package com.teldevio.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.teldevio.home.R;
import com.teldevio.home.app.BaseActivity;
import com.teldevio.home.utils.ToastUtil;

public class AdvancedActivity extends BaseActivity {

    EditText zone_advanced_area;

    /**
     * Pre-filled from the intent extra; stays "" when there is no intent, and becomes null if the
     * extra is missing.
     */
    String area = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advanced);
        ImageView backButton = (ImageView) findViewById(R.id.top_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        setTitle(getString(R.string.textAreaTitle));

        Intent intent = getIntent();
        if (null != intent) {
            area = intent.getStringExtra(getString(R.string.intent_key_preferences_area));
        }

        zone_advanced_area = (EditText) findViewById(R.id.zone_advanced_area);

        zone_advanced_area.setText(area);
        // Restricts typing to digits, so parseFloat below receives an integer string.
        zone_advanced_area.setKeyListener(DigitsKeyListener.getInstance("1234567890"));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Intercepted so the system back key cannot close the screen without validation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void back() {
        if (zone_advanced_area.getText().toString().isEmpty()){
            ToastUtil.Show(this,getString(R.string.toastUtilAdvanceActivityAreaIsEmptyWarning));
            return;
        }

        Float areaValue = Float.parseFloat(zone_advanced_area.getText().toString());
        // Bounds check, e.g. "0" and "10001" are rejected, while "1" and "10000" are returned.
        if (areaValue <= 0 || areaValue > 10000){
            ToastUtil.Show(this,getString(R.string.toastUtilAdvanceActivityAreaNotInvalid));
            return;
        }

        Intent intent = new Intent();
        intent.putExtra(getString(R.string.intent_key_request_data), zone_advanced_area.getText().toString().trim());
        setResult(1, intent);
        this.finish();
        overridePendingTransition(R.anim.out_to_left, R.anim.slide_out_right);
    }

}
