/*
 * Lets the signed-in user change the account email. The field starts with the current user's
 * email, and tapping the title bar's submit text checks the input and sends the new email and
 * password through User.updateEmail. Checks run in a fixed order (empty email, email format, empty
 * password), and the first failure shows a toast and stops. On success the page shows a success
 * toast and closes; on failure it shows the error and stays open for another try.
 */
package com.teldevio.home.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teldevio.home.R;
import com.teldevio.home.app.BaseActivity;
import com.teldevio.home.spriteData.User;
import com.teldevio.home.utils.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * email detail page
 * The function is to display and modify email information.
 */
public class EmailDetailActivity extends BaseActivity implements View.OnClickListener {
    private EmailDetailActivity emailDetailActivity;
    private EditText account_email;
    private EditText account_email_password;
    /**
     * Holds this activity so the anonymous response listeners can show toasts.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);      //Setting layout files
        setContentView(R.layout.activity_email_detail);
        this.context = this;
        this.emailDetailActivity = this;
        initView();
        initData();
        bindCancel();                                   //Customize the title bar.
        // The submit text calls onClick on this activity, which reacts only to that view's id.
        setRightText(getString(R.string.submit), (View.OnClickListener)this);
        setTitle(getString(R.string.accountSettingChangeEmailNav));

    }

    private void initView() {
        account_email = (EditText) findViewById(R.id.account_email);
        account_email_password = (EditText) findViewById(R.id.account_email_password);
    }
    private void initData() {
        User user = User.get();
        // With no signed-in user the field is left empty.
        if (user != null)
            account_email.setText(user.email);

    }


    @Override
    public void onClick(View view) {
            if (R.id.top_right_text == view.getId()) {
                String email = account_email.getText().toString().trim();
                if (email.isEmpty()) {
                    ToastUtil.Show(context, getString(R.string.ruleEmptyEmail));
                    return;
                }
                if (!isEmail(email)){
                    ToastUtil.Show(context, getString(R.string.registerEmailInvalid));
                    return;
                }

                String password = account_email_password.getText().toString().trim();
                if (password.isEmpty()) {
                    ToastUtil.Show(context, getString(R.string.ruleEmptyPassword));
                    return;
                }

                //Update email
                User.updateEmail(password, email, new Response.Listener<Void>() {
                    @Override
                    public void onResponse(Void object) {
                        ToastUtil.Show(context, getString(R.string.commonSuccess));
                        finish();
                    }
                }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showException(context, volleyError);
                    }
                });
            }

    }
    /**
     * Accepts a local part of letters, digits, '_', '-', '.' and '+', then '@'. After that comes
     * either a bracketed group of three dotted 1–3 digit numbers or one or more labels each
     * followed by a dot. It ends with two or more letters or 1–3 digits and an optional closing
     * bracket. A domain with no dot after '@' fails, since at least one label with a trailing dot
     * must come before the final part.
     */
    private boolean isEmail(String email) {
        String str = "^([a-zA-Z0-9_\\-\\.\\+]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,}|[0-9]{1,3})(\\]?)$";
        Pattern p = Pattern.compile(str);
        Matcher m = p.matcher(email);
        // matches() requires the whole string to fit the pattern, so extra text before or after
        // the address makes it fail.
        return m.matches();
    }
}
