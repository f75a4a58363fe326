/*
 * Account settings screen. onCreate binds four text rows, and onClick handles five click targets:
 * it opens the email, password and unit editors, shows a language wheel, or logs out. onResume
 * refills the rows from User.get() each time the screen comes back, so edits made in those editors
 * show. A language choice is stored in the "language" preferences, posted on the EventBus and
 * applied by recreating the activity. Logout clears the login flag, finishes every registered
 * activity and restarts at WelcomeActivity.
 */
package com.teldevio.home.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldevio.home.R;
import com.teldevio.home.app.AppManager;
import com.teldevio.home.app.BaseActivity;
import com.teldevio.home.serverAPI.ServerConnection;
import com.teldevio.home.spriteData.MessageEvent;
import com.teldevio.home.spriteData.User;
import com.teldevio.home.utils.LanguageUtil;
import com.teldevio.home.utils.model.LanguageBean;
import com.teldevio.home.utils.model.LanguageCache;
import com.teldevio.home.view.WheelView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The signed-in account: name, email, unit and language, the editors for them, and log out.
 */
public class AccountActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds this activity so that the dialogs and intents built inside anonymous listeners can use
     * it.
     */
    private Context context;
    private TextView account_name;
    private TextView account_email;
    private TextView account_unit;
    private TextView account_language;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        context = this;
        bindExit();
        setTitle(getString(R.string.accountSettingNav));

        account_name = (TextView) findViewById(R.id.account_name);
        account_email = (TextView) findViewById(R.id.account_email);
        account_unit = (TextView) findViewById(R.id.account_unit);
        account_language = (TextView) findViewById(R.id.account_language);

        ((RelativeLayout) findViewById(R.id.account_email_row)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.account_password_row)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.account_unit_row)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.account_language_row)).setOnClickListener(this);
        findViewById(R.id.account_logout).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The editors change the cached user, so the rows are read again on every return.
        User user = User.get();
        // When no user is cached, the name, email and unit rows keep their previous text. The
        // language row is still filled, because it is read through LanguageUtil and not from the
        // user.
        if (user != null) {
            account_name.setText(user.name);
            account_email.setText(user.email);
            account_unit.setText(user.unit.getName());
        }
        // Maps the current language code to its LanguageBean and shows its full name;
        // selectLanguage later looks up this same text in the wheel's name list.
        account_language.setText(LanguageCache.getLanguageBeanByCode(LanguageUtil.getLanguage(context)).getFullName());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.account_email_row:
                startActivity(new Intent(context, EmailDetailActivity.class));
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.account_password_row:
                startActivity(new Intent(context, ChangeActivity.class));
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.account_unit_row:
                startActivity(new Intent(context, UnitActivity.class));
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.account_language_row:
                selectLanguage();
                break;
            case R.id.account_logout:
                logout();
                break;
        }
    }

    private void selectLanguage() {
        View inflate = LayoutInflater.from(context).inflate(R.layout.wheel_view, null, false);
        final WheelView wv = (WheelView) inflate.findViewById(R.id.wheel_view_wv);
        final List<String> languageNames = LanguageCache.getLanguageNameList();
        wv.setOffset(2);
        wv.setItems(languageNames);
        // The wheel starts on the row whose name equals the language text on screen, which
        // onResume took from the same LanguageCache.
        wv.setSeletion(languageNames.indexOf(account_language.getText().toString()));

        new AlertDialog.Builder(context)
                .setView(inflate)
                .setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LanguageBean languageBean = LanguageCache.getLanguageBeanByName(wv.getSeletedItem());
                        // Choosing the language already in use closes the dialog with no change
                        // and no recreate.
                        if (languageBean.getLanguageCode().equals(LanguageUtil.getLanguage(context))) {
                            return;
                        }
                        // Saved where BaseActivity.attachBaseContext and LanguageUtil read it, then
                        // sent with the profile when it differs from the user's.
                        getSharedPreferences("language", MODE_PRIVATE).edit()
                                .putString("language", languageBean.getLanguageCode()).apply();
                        // The preference is written first so that updateLanguage sees the new
                        // code. Screens listening for key_change_language are then told, and
                        // recreate() rebuilds this one in the new language.
                        LanguageUtil.updateLanguage(context);
                        EventBus.getDefault().post(new MessageEvent(getString(R.string.key_change_language)));
                        recreate();
                    }
                })
                .setNegativeButton(R.string.commonCancelUpper, null)
                .show();
    }

    private void logout() {
        // With the login flag cleared WelcomePM does not sign in again; WelcomeActivity.goLogin
        // clears the stored account and caches and opens the login screen.
        ServerConnection.UserPF.saveLogin("-1");
        AppManager.getAppManager().finishAllActivity();
        Intent intent = new Intent(context, WelcomeActivity.class);
        // Together with finishAllActivity above, CLEAR_TOP leaves WelcomeActivity as the only
        // screen, with no settings screens behind it to go back to.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
