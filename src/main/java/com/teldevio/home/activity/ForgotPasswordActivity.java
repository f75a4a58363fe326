/*
 * Sends a password-reset request for a user name typed by the user. The layout comes from
 * getContentViewLayoutID, and ui looks up the views that initViewsAndEvents uses, so ui has to run
 * before it. Tapping the send text shows a progress dialog and calls User.resetPassword. On either
 * outcome it hides the dialog and shows a toast on the UI thread.
 */
package com.teldevio.home.activity;

import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teldevio.home.R;
import com.teldevio.home.app.AlwaysOnActivity;
import com.teldevio.home.spriteData.User;
import com.teldevio.home.utils.SpriteUtils;
import com.teldevio.home.utils.ToastUtil;

public class ForgotPasswordActivity extends AlwaysOnActivity {
  EditText et_name;
  TextView btn_email_psw;
  ProgressDialog pro;
  TextView top_title;
  ImageButton top_back;

  @Override
  protected int getContentViewLayoutID() {
    return R.layout.activity_forgot_password;
  }

  @Override
  protected void ui() {

    top_back = (ImageButton) findViewById(R.id.top_back);
    top_back.setVisibility(View.VISIBLE);
    top_back.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        finish();
      }
    });
    top_title = (TextView) findViewById(R.id.top_title);
    et_name = (EditText) findViewById(R.id.name_email);
    btn_email_psw = (TextView) findViewById(R.id.email_psw);


  }

  @Override
  protected void initViewsAndEvents() {
    // A user name passed in by the caller prefills the field, and null or empty leaves it blank.
    String userName = getIntent().getStringExtra("username");
    if (!TextUtils.isEmpty(userName)) {
      et_name.setText(userName);

    }

    btn_email_psw.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        String name = et_name.getText().toString().trim();

        // An empty name stops here, before any dialog or request is made.
        if (TextUtils.isEmpty(name)) {
          ToastUtil.Show(ForgotPasswordActivity.this, getString(R.string.toastUtilLoginNameUnableEmpty));
          return;
        }

        // Stored in pro so that both callbacks and onPause can hide it.
        pro = ProgressDialog.show(ForgotPasswordActivity.this, "", getString(R.string.progressDialogSending));


        User.resetPassword(name, new Response.Listener<Void>() {

          @Override
          public void onResponse(Void response) {
            SpriteUtils.hideDialog(pro);
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                ToastUtil.Show(ForgotPasswordActivity.this, getString(R.string.resetPasswordSuccess));

              }
            });

          }
        }, new Response.ErrorListener() {

          @Override
          public void onErrorResponse(VolleyError error) {

            SpriteUtils.hideDialog(pro);
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                // When the error records less than 1 ms of network time, its own message is shown
                // through showException; otherwise a generic network-error message is shown.
                if (error.getNetworkTimeMs() < 1)
                  ToastUtil.showException(ForgotPasswordActivity.this, error);
                else
                  ToastUtil.Show(ForgotPasswordActivity.this, getString(R.string.commonNetworkError));
              }
            });

          }
        });
      }
    });


  }

  @Override
  protected void onPause() {
    super.onPause();
    // Hides the progress dialog when the page leaves the foreground; pro is still null here if no
    // request was ever sent.
    SpriteUtils.hideDialog(pro);
  }

}
