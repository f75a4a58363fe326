/*
 * Shows a support menu for one product line picked by the caller and opens a different screen for
 * each row tapped. onCreate reads a category index and a serial index from the launching intent,
 * hides the troubleshooting and FAQ rows when no current device group exists, and registers this
 * activity as the click listener for all six rows. onClick drops repeated taps, builds a URL
 * through getUrl from the stored serial, the current language and the configured domain, and then
 * starts one of three screens with a slide-in transition: a web page screen given a title and that
 * URL, the manual screen, or the customer service screen.
 */
package com.teldevio.home.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.teldevio.home.R;
import com.teldevio.home.SpriteConfig;
import com.teldevio.home.app.BaseActivity;
import com.teldevio.home.spriteData.CurrentDeviceGroup;
import com.teldevio.home.spriteData.ProductSerial;
import com.teldevio.home.utils.LanguageUtil;
import com.teldevio.home.utils.NoDoubleClickUtils;

public class SupportActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Row views are filled in by ButterKnife.bind in onCreate and stay null until then, so no
     * method here may touch them earlier.
     */
    @BindView(R.id.support_user_manual)
    RelativeLayout rl_manual;
    @BindView(R.id.support_installation)
    RelativeLayout rl_installation;
    @BindView(R.id.support_video)
    RelativeLayout rl_video;
    @BindView(R.id.support_troubleshooting)
    RelativeLayout rl_troubleShooting;
    @BindView(R.id.support_faq)
    RelativeLayout rl_faq;
    @BindView(R.id.support_contact)
    RelativeLayout rl_contact;

    /**
     * Category index taken from the intent, 0 when the extra is absent; it is passed on unchanged
     * to the manual and contact screens.
     */
    private Integer productCategory;
    /**
     * Serial index taken from the intent, 0 when the extra is absent; getUrl turns it into a
     * ProductSerial value.
     */
    private Integer productSerial;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        context = this;
        // Binding must happen before initView and initListener, both of which dereference the
        // bound row fields.
        ButterKnife.bind(this);

        // The extra keys are string resources, the same ones SupportProductListActivity writes
        // under, so sender and receiver stay in step.
        productCategory = getIntent().getIntExtra(getString(R.string.support_intent_product_category), 0);
        productSerial = getIntent().getIntExtra(getString(R.string.support_intent_product_serial), 0);

        bindExit();
        setTitle(getString(R.string.settingSupportCell));
        initView();
        initListener();
    }

    private void initView() {

        // Visibility is decided once, at creation, from whether a current device group is set; it
        // is not rechecked while the screen stays open.
        if (CurrentDeviceGroup.getCurrent() == null){
            rl_troubleShooting.setVisibility(View.GONE);
            rl_faq.setVisibility(View.GONE);
        } else {
            rl_troubleShooting.setVisibility(View.VISIBLE);
            rl_faq.setVisibility(View.VISIBLE);
        }
    }

    private void initListener() {
        rl_manual.setOnClickListener(this);
        rl_installation.setOnClickListener(this);
        rl_video.setOnClickListener(this);
        rl_troubleShooting.setOnClickListener(this);
        rl_faq.setOnClickListener(this);
        rl_contact.setOnClickListener(this);
    }

    @SuppressLint({ "StringFormatMatches", "StringFormatInvalid" })
    @Override
    public void onClick(View v) {
        // Returns early when NoDoubleClickUtils reports a repeat tap, so one quick double tap
        // starts at most one screen.
        if (NoDoubleClickUtils.isDoubleClick()) return;
        Intent intent;
        // The URL is computed for every tap before the switch; for the manual and contact rows
        // getUrl matches no case and returns an empty string that goes unused.
        String url = getUrl(productSerial, v);

        switch (v.getId()) {
            // The manual screen is given the category index rather than a URL.
            case R.id.support_user_manual:
                intent = new Intent(this, UserManualActivity.class);
                intent.putExtra(getString(R.string.support_intent_product_category), productCategory);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.support_installation:
                // The four web rows below differ only in the title resource; each passes the URL
                // that getUrl chose for the same view id.
                intent = new Intent(this, WebSupportActivity.class);
                intent.putExtra(getString(R.string.support_intent_key_title), getString(R.string.settingInstallationCell));
                intent.putExtra(getString(R.string.support_intent_key_url), url);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.support_video:
                intent = new Intent(this, WebSupportActivity.class);
                intent.putExtra(getString(R.string.support_intent_key_title), getString(R.string.settingDemoCell));
                intent.putExtra(getString(R.string.support_intent_key_url), url);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.support_troubleshooting:
                intent = new Intent(this, WebSupportActivity.class);
                intent.putExtra(getString(R.string.support_intent_key_title), getString(R.string.settingTroubleshootingCell));
                intent.putExtra(getString(R.string.support_intent_key_url), url);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.support_faq:
                intent = new Intent(this, WebSupportActivity.class);
                intent.putExtra(getString(R.string.support_intent_key_title), getString(R.string.settingFaqCell));
                intent.putExtra(getString(R.string.support_intent_key_url), url);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;

            case R.id.support_contact:
                // Besides the category index, the contact screen receives a literal 0 under the
                // key "from".
                Intent sendMailIntent = new Intent(this, CustomerServiceActivity.class);
                sendMailIntent.putExtra("from", 0);
                sendMailIntent.putExtra(getString(R.string.support_intent_product_category), productCategory);
                startActivity(sendMailIntent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
        }
    }

    /**
     * Picks a URL format resource by the tapped view id and fills its placeholders in a fixed
     * order: domain, ProductSerial value, language; for example a FAQ tap reads support_url_faq
     * and substitutes those three values. The video row uses its resource string as is, with no
     * formatting, and any other id returns "".
     */
    private String getUrl(Integer productSerial, View v) {
        String url = "";
        String format;
        String language = LanguageUtil.getLanguage(context);
        // The enum value itself, not the integer index, is what String.format receives, so its
        // string form is what enters the URL.
        ProductSerial serial = ProductSerial.getByIndex(productSerial);
        switch (v.getId()) {
            case R.id.support_troubleshooting:
                format = getString(R.string.support_url_troubleshooting);
                url = String.format(format, SpriteConfig.domain, serial, language);
                break;
            case R.id.support_faq:
                format = getString(R.string.support_url_faq);
                url = String.format(format, SpriteConfig.domain, serial, language);
                break;
            case R.id.support_installation:
                format = getString(R.string.support_url_installation_manual);
                url = String.format(format, SpriteConfig.domain, serial, language);
                break;
            case R.id.support_video:
                url = getString(R.string.support_url_video);
                break;
        }
        return url;
    }

}
