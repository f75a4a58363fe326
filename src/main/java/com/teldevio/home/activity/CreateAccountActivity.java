/*
 * Presents a sign-up form, checks its fields in a fixed order and, when every check passes,
 * registers the account through User.signup while a progress dialog is shown. ui() wires the
 * widgets, masks both password fields and builds a consent sentence whose two phrases open web
 * pages built from string resources and SpriteConfig.domain. onClick copies the form into the
 * string fields and stops at the first failed rule with a toast. The success callback later reads
 * those same fields to store the login name and password before moving to WelcomeActivity.
 */
package com.teldevio.home.activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.Browser;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teldevio.home.R;
import com.teldevio.home.SpriteConfig;
import com.teldevio.home.app.AlwaysOnActivity;
import com.teldevio.home.serverAPI.ServerConnection;
import com.teldevio.home.spriteData.User;
import com.teldevio.home.utils.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CreateAccountActivity extends AlwaysOnActivity implements View.OnClickListener {
    Context context = this;

    // Declare layout widget
    TextView create_button, introduce;
    /**
     * Email and password are each typed twice; onClick rejects the form when a pair differs.
     */
    EditText create_user, create_email1, create_email2, create_password1, create_password2;

    // Data to hold sign up information
    String user, password1, password2, email1, email2;

    // Dialogs
    ProgressDialog pro;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_create_account;
    }

    @Override
    protected void initViewsAndEvents() {

    }

    @Override
    protected void ui() {
        // Exit the activity
        ((ImageButton)findViewById(R.id.top_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Initialize UI
        create_user = (EditText) findViewById(R.id.create_user);
        create_email1 = (EditText) findViewById(R.id.create_email1);
        create_email2 = (EditText) findViewById(R.id.create_email2);
        create_password1 = (EditText) findViewById(R.id.creat_password1);
        create_password1.setTypeface(Typeface.DEFAULT);
        // The transformation shows dots while getText() still returns the real characters.
        create_password1.setTransformationMethod(new PasswordTransformationMethod());
        create_password2 = (EditText) findViewById(R.id.creat_password2);
        create_password2.setTypeface(Typeface.DEFAULT);
        create_password2.setTransformationMethod(new PasswordTransformationMethod());
        create_button = (TextView) findViewById(R.id.create_button);
        introduce = (TextView) findViewById(R.id.introduce);
        create_button.setOnClickListener(this);

        // Create related terms statement
        final String str = "By creating account you indicate that you have read and agree to " + "Zenit's Privacy Policy" + " and " + "Terms of Service";
        // The offsets below index into str: the lead-in is 65 characters, so after the 8-character
        // brand prefix "Privacy Policy" spans 73 to 87. After " and " at 87 to 92, "Terms of
        // Service" runs from 92 to str.length(), which is 108. Any change to the sentence means
        // recomputing these numbers.
        SpannableString ss = new SpannableString(str);

        // Create the Privacy Policy link
        ss.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.WHITE);
                ds.setUnderlineText(true);
            }
            @Override
            public void onClick(View v) {
                // The string resource is a format pattern that receives SpriteConfig.domain, so
                // the page host follows the app configuration.
                String strUrl = String.format(getString(R.string.create_account_url_privacy_policy), SpriteConfig.domain);
                Uri uri = Uri.parse(strUrl);
                Context context = v.getContext();
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // EXTRA_APPLICATION_ID tells the browser which app made the request, so links from
                // this app can reuse one browser window.
                intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.w("URLSpan", "Actvity was not found for intent, " + intent.toString());
                }
            }
        }, 73, 87, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Create the Terms of Service link
        ss.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.WHITE);
                ds.setUnderlineText(true);
            }
            @Override
            public void onClick(View v) {
                // Handled the same way as the privacy link, but with the terms-of-service resource
                // as the format pattern.
                String strUrl = String.format(getString(R.string.create_account_url_service), SpriteConfig.domain);
                Uri uri = Uri.parse(strUrl);
                Context context = v.getContext();
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.w("URLSpan", "Actvity was not found for intent, " + intent.toString());
                }
            }
        }, 92, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Make the terms and url clickable
        introduce.setMovementMethod(LinkMovementMethod.getInstance());
        // Without the LinkMovementMethod set just above, taps would not reach the ClickableSpans.
        introduce.setText(ss);
    }

    // Verify if a string is at the format of email address
    public boolean isEmail(String email) {
        String str = "^([a-zA-Z0-9_\\-\\.\\+]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,}|[0-9]{1,3})(\\]?)$";
        // The pattern is compiled on every call, and matches() requires the whole string to fit,
        // not just a part of it.
        Pattern p = Pattern.compile(str);
        Matcher m = p.matcher(email);
        return m.matches();
    }

    @Override
    public void onClick(View view) {
        // Check if the input information is valid
        user =  create_user.getText().toString().trim();
        // The rules run in order, and the first failure shows a toast and returns, so later fields
        // are not read. Because of trimming, " abc " counts as 3 characters and fails the
        // 4-character minimum.
        if(user.isEmpty()){
            ToastUtil.Show(context, getString(R.string.toastUtilCreateAccountUserNameUnableEmpty));
            return;
        }
        if(user.length() < 4){
            ToastUtil.Show(context, getString(R.string.toastUtilCreateAccountUserNameLengthWarning));
            return;
        }
        email1 = create_email1.getText().toString().trim();
        if(email1.isEmpty()){
            ToastUtil.Show(context, getString(R.string.ruleEmptyEmail));
            return;
        }
        if(!isEmail(email1)){
            ToastUtil.Show(context, getString(R.string.registerEmailInvalid));
            return;
        }
        email2 = create_email2.getText().toString().trim();
        // The confirmation is also trimmed and must match exactly, letter case included.
        if(!email2.equals(email1)){
            ToastUtil.Show(context,getString(R.string.registerEmailDiff));
            return;
        }
        // Trimming also drops spaces at the ends of the password, and the trimmed value is what
        // gets sent and stored.
        password1 = create_password1.getText().toString().trim();
        if(password1.isEmpty()){
            ToastUtil.Show(context, getString(R.string.toastUtilCreateAccountPasswordUnableEmpty));
            return;
        }
        // Anything under 6 characters after trimming is refused, e.g. "abc12" with 5.
        if(password1.length() < 6){
            ToastUtil.Show(context, getString(R.string.toastUtilCreateAccountPassWordLengthWarning));
            return;
        }
        password2 = create_password2.getText().toString().trim();
        if(!password2.equals(password1)){
            ToastUtil.Show(context,getString(R.string.registerPasswordDiff));
            return;
        }
        // Start sign up
        pro = ProgressDialog.show(context, "", getString(R.string.progressDialogConnecting));
        // The dialog shown just above stays open until one of the two callbacks dismisses it.
        User.signup(user, password1, email1,
                new Response.Listener<User>() {
                    @Override
                    public void onResponse(final User user) {
                        pro.dismiss();
                        ToastUtil.Show(context, getString(R.string.commonSuccess));
                        ServerConnection.UserPF.saveLogin("0");
                        // The stored name and password come from the fields set in onClick. They
                        // are qualified with CreateAccountActivity.this because the callback
                        // parameter is also named user.
                        ServerConnection.UserPF.saveName(CreateAccountActivity.this.user);
                        ServerConnection.UserPF.savePassword(CreateAccountActivity.this.password1);
                        Intent intent = new Intent(CreateAccountActivity.this, WelcomeActivity.class);
                        // With FLAG_ACTIVITY_CLEAR_TOP, an existing WelcomeActivity in the task is
                        // brought forward and the activities above it, this one included, are
                        // closed; otherwise a new one is started.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pro.dismiss();
                        // On failure the form keeps its contents, so the user can retry after the
                        // error dialog.
                        ToastUtil.showDialogException(context, error);
                    }
                }
        );
    }

}
