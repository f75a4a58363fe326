/*
 * Changes the account password, or requests a reset for the signed-in email. Submit checks the
 * trimmed inputs in a fixed order and shows the first failing message: current password present,
 * new present, confirmation present, new equals confirmation, new at least 6 characters. Only then
 * is the update sent. On success the locally saved password is replaced so the stored credential
 * matches the account.
 */
package com.teldevio.home.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teldevio.home.R;
import com.teldevio.home.app.BaseActivity;
import com.teldevio.home.serverAPI.ServerConnection;
import com.teldevio.home.spriteData.User;
import com.teldevio.home.utils.ToastUtil;

public class ChangeActivity extends BaseActivity implements View.OnClickListener{

    Context context;
    EditText current_password;
    EditText new_password;
    EditText verify_password;
    RelativeLayout forgot_password_button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change);

        this.context = this;
        this.initView();
        bindCancel();
        setRightText(getString(R.string.submit), this);
        setTitle(getString(R.string.accountSettingPasswordCell));
    }

    private void initView() {
        current_password = (EditText) findViewById(R.id.account_change_edit1);
        new_password = (EditText) findViewById(R.id.account_change_edit2);
        verify_password = (EditText) findViewById(R.id.account_change_edit3);
        forgot_password_button = (RelativeLayout) findViewById(R.id.forgot_password_button);
        // Only this layout is wired here; the toolbar buttons reach onClick through bindCancel and
        // setRightText.
        forgot_password_button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.forgot_password_button:
                new MaterialDialog.Builder(context)
                        .content(R.string.accountSettingResetPasswordCell)
                        .negativeText(R.string.cancel)
                        .positiveText(R.string.okay)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                final MaterialDialog progress = new MaterialDialog.Builder(context)
                                        .content(R.string.homeLoading)
                                        .progress(true, 0)
                                        .canceledOnTouchOutside(false)
                                        .show();
                                // Sends the reset for the stored account email, not for any text
                                // typed on this screen.
                                User.resetPassword(User.getEmail(), new Response.Listener<Void>() {
                                    @Override
                                    public void onResponse(Void response) {
                                        progress.dismiss();
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtil.Show(ChangeActivity.this, getString(R.string.passwordChangeSuccess));
                                            }
                                        });
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(final VolleyError error) {
                                        progress.dismiss();
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // A network time under 1 ms shows the exception
                                                // itself; any longer time shows the generic
                                                // network-error text.
                                                if (error.getNetworkTimeMs() < 1)
                                                    ToastUtil.showException(ChangeActivity.this, error);
                                                else
                                                    ToastUtil.Show(ChangeActivity.this, getString(R.string.commonNetworkError));
                                            }
                                        });
                                    }
                                });
                            }
                        })
                        .show();
                break;
            case R.id.top_back:
                finish();
                break;
            case R.id.top_back_text:
                finish();
                break;
            case R.id.top_right_text:
                final String current_password_str = current_password.getText().toString().trim();
                if (current_password_str.isEmpty()) {
                    ToastUtil.Show(context, getString(R.string.toastUtilChangeOriginalPasswordNotEmpty));
                    return;
                }

                final String new_password_str = new_password.getText().toString().trim();
                if (new_password_str.isEmpty()) {
                    ToastUtil.Show(context, getString(R.string.toastUtilChangeNewPasswordNotEmpty));
                    return;
                }

                String verify_password_str = verify_password.getText().toString().trim();
                if (verify_password_str.isEmpty()) {
                    ToastUtil.Show(context, getString(R.string.toastUtilChangeSecondPasswordNotEmpty));
                    return;
                }

                // Checked before length, so "abc12" typed twice fails only on length, while
                // "abcdef" and "abcdeg" fail here first.
                if (!new_password_str.equals(verify_password_str)) {
                    ToastUtil.Show(context, getString(R.string.registerPasswordDiff));
                    return;
                }

                // Measured after trimming, so "  abc12  " counts as 5 characters and is refused.
                if (new_password_str.length() < 6) {
                    ToastUtil.Show(context, getString(R.string.toastUtilChangePasswordShort));
                    return;
                }

                // The confirmation string is sent as the new password; it equals new_password_str
                // because of the check above.
                User.updatePassword(current_password_str, verify_password_str, new Response.Listener<Void>(){
                    @Override
                    public void onResponse(Void response) {
                        ToastUtil.Show(context, getString(R.string.commonSuccess));
                        //change password，update save password
                        ServerConnection.UserPF.savePassword(new_password_str);
                        finish();
                    }
                }, new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showException(context, error );
                    }
                });

                break;
        }
    }
}
