/*
 * Adds a user to the current group by email, with the relationship chosen by the caller. onCreate
 * reads the relationship once from an intent extra. The title bar's save text checks that an email
 * was typed, builds a Share with both values and saves it while a progress dialog blocks the page.
 * Success closes the page, while an error keeps it open so the user can retry.
 */
package com.teldevio.home.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.teldevio.home.R;
import com.teldevio.home.app.BaseActivity;
import com.teldevio.home.spriteData.Share;
import com.teldevio.home.utils.ToastUtil;

/**
 * Adds a user to the current group by e-mail
 */

public class GroupUserAddActivity extends BaseActivity {
    Context      context;
     @BindView(R.id.user_email)	EditText user_email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {//Setting layout files
        super.onCreate(savedInstanceState);

        //Bind layout file
        setContentView(R.layout.activity_group_user_add);
         ButterKnife.bind(this);

        this.context = this;

        //Relationship the new user gets in the group
        Share.ShareRelationship relationship = Share.ShareRelationship.valueOf(this.getIntent().getStringExtra(getString(R.string.key_relationship)));

        bindCancel();                                   //Customize the title bar.
        setTitle(getString(R.string.addUser));
        setRightText(getString(R.string.save), view -> {
            String email = user_email.getText().toString().trim();
            if(TextUtils.isEmpty(email)){
                // A tap outside doesn't close this dialog; only its button does.
                new MaterialDialog.Builder(this)
                        .content(R.string.shareEmptyEmail)
                        .positiveText(R.string.okay)
                        .canceledOnTouchOutside(false)
                        .show();
                return;
            }

            Share share = new Share();
            share.email = email;
            share.relationship = relationship;

            // Shows an indeterminate spinner that a tap outside can't dismiss while the save is
            // running.
            MaterialDialog progress = new MaterialDialog.Builder(context)
                    .content(R.string.progressDialogSaving)
                    .canceledOnTouchOutside(false)
                    .progress(true, 0)
                    .show();

            // Each callback dismisses the spinner. Only success closes the page, and
            // GroupUserActivity reloads its lists when it resumes.
            share.save(result -> {
                ToastUtil.Show(context, getString(R.string.commonSuccess));
                progress.dismiss();
                finish();
            }, volleyError -> {
                ToastUtil.showException(context, volleyError);
                progress.dismiss();
            });
        });
    }
}
