/*
 * Lets the user edit one text value passed in through the intent. When the back button is pressed,
 * it hands the trimmed text back to the caller as the result, but only if that text differs from
 * the original. onCreate reads the value before the views are set up, and initView then places it
 * in the field.
 */
package com.teldevio.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.teldevio.home.R;
import com.teldevio.home.app.BaseActivity;

/**
 * Edits a single text value and returns it as the result when it was changed
 */

public class EditTextActivity extends BaseActivity {

    EditText    edittext;
    String message;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edittext);     //Bind layout file
        message = getIntent().getStringExtra(getString(R.string.intent_key_common_message));
        initUI();
        initView();
    }
    private void initView(){
        edittext=(EditText) findViewById(R.id.edittext);
        edittext.setText(message);
    }
    private void initUI(){
        setTitle(getString(R.string.commonName));   //The settings change the Name and find the relevant UI
        ImageButton ib = (ImageButton) this.findViewById(R.id.top_back);
        ib.setVisibility(View.VISIBLE);
        ib.setOnClickListener(new   View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str=edittext.getText().toString().trim() ;
                // The comparison uses the trimmed text, so only adding spaces around the original
                // sets no result, and the caller gets the default cancelled result.
                if(!message.equals(str)){
                    Intent res = new Intent();
                    res.putExtra(getString(R.string.intent_key_request_data), str);
                    // The caller must check for result code 1 to read the new text under the
                    // request-data key.
                    setResult(1, res);
                }
                finish();
                overridePendingTransition(R.anim.out_to_left, R.anim.slide_out_right);
            }
        });
    }
}
