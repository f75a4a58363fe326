/*
 * Shows a swipeable user manual for the product category passed in the launching intent. initData
 * picks a fixed list of pages for that category. initView inflates one page view per entry and
 * hands them to a pager, adds one dot per page that tracks the selected page, and wires a "more"
 * link that opens a dialog with the current page's details. Leaving the screen goes through
 * back(), which either returns to the main screen when opened from installation or simply
 * finishes. pagesList, the pager's page order and the dot order share one index, and every lookup
 * by position relies on this.
 */
package com.teldevio.home.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.teldevio.home.R;
import com.teldevio.home.adapter.ManualPagerAdapter;
import com.teldevio.home.app.BaseActivity;
import com.teldevio.home.spriteData.MessageEvent;
import com.teldevio.home.spriteData.ProductType;
import com.teldevio.home.utils.DensityUtil;
import com.teldevio.home.utils.UserManualData;
import com.teldevio.home.view.PromptDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class UserManualActivity extends BaseActivity {
    private static final String TAG = UserManualActivity.class.getSimpleName();
    @BindView (R.id.manual_back)
    ImageButton backBtn;
    @BindView (R.id.manual_title)
    TextView titleView;
    @BindView (R.id.manual_more)
    TextView moreView;
    @BindView (R.id.manual_point_ll)
    LinearLayout pointLayout;
    @BindView (R.id.manual_pager)
    ViewPager viewPager;

    ManualPagerAdapter adapter;
    /**
     * Dot currently drawn as selected; it is swapped on each page change so only one dot shows the
     * selected image.
     */
    Button mPreSelectedBtn;

    private List<UserManualData> pagesList = new ArrayList<>();
    Context context;
    /**
     * Raw category index from the intent, turned into a ProductType where needed; it is 0 when the
     * extra is missing.
     */
    private Integer productCategory;
    private boolean isFromInstall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_manual);
        context = this;
        ButterKnife.bind(this);
        // Both extras are read before initData and initView, which depend on them.
        isFromInstall = getIntent().getBooleanExtra("from_install", false);
        productCategory = getIntent().getIntExtra(getString(R.string.support_intent_product_category), 0);
        initData();
        initView();
    }

    private void initData() {
        ProductType type = ProductType.getByIndex(productCategory);
        // Cleared so the list holds only this category's pages.
        pagesList.clear();
        // The controller and valve manuals each have seven pages and share several of them, while
        // the sensor manual has five; any other category leaves the list empty.
        switch (type) {
            case CONTROLLER:
                pagesList.add(new UserManualData(UserManualData.ManualPage.controllerWaterNow, context));
                pagesList.add(new UserManualData(UserManualData.ManualPage.enableSmartWatering, context));
                pagesList.add(new UserManualData(UserManualData.ManualPage.adjustSmartWatering, context));
                pagesList.add(new UserManualData(UserManualData.ManualPage.selectWeatherProvider, context));
                pagesList.add(new UserManualData(UserManualData.ManualPage.createProgram, context));
                pagesList.add(new UserManualData(UserManualData.ManualPage.controllerCancelSchedule, context));
                pagesList.add(new UserManualData(UserManualData.ManualPage.changeWiFi, context));
                break;
            case SENSOR:
                pagesList.add(new UserManualData(UserManualData.ManualPage.featurePlantSensorHomepage, context));
                pagesList.add(new UserManualData(UserManualData.ManualPage.featurePlantSensorDetail, context));
                pagesList.add(new UserManualData(UserManualData.ManualPage.featurePlantSensorSchedule, context));
                pagesList.add(new UserManualData(UserManualData.ManualPage.featurePlantSensorNotification, context));
                pagesList.add(new UserManualData(UserManualData.ManualPage.featurePlantSensorWiFi, context));
                break;
            case VALVE:
                pagesList.add(new UserManualData(UserManualData.ManualPage.timerWaterNow, context));
                pagesList.add(new UserManualData(UserManualData.ManualPage.enableSmartWatering, context));
                pagesList.add(new UserManualData(UserManualData.ManualPage.timerAdjustSmartWatering, context));
                pagesList.add(new UserManualData(UserManualData.ManualPage.selectWeatherProvider, context));
                pagesList.add(new UserManualData(UserManualData.ManualPage.createProgram, context));
                pagesList.add(new UserManualData(UserManualData.ManualPage.timerCancelSchedule, context));
                pagesList.add(new UserManualData(UserManualData.ManualPage.changeWiFi, context));
                break;
        }
    }

    private void initView() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        titleView.setText(R.string.manualSettingNav);

        LayoutInflater inflater = getLayoutInflater();
        List<View> mlist = new ArrayList<>();
        // Each page shows the entry's title, image resource and step text; the entry's detail text
        // is kept for the "more" dialog.
        for (int i = 0; i < pagesList.size(); i++) {
            View pageView = inflater.inflate(R.layout.page_manual, null);
            TextView pageTitle = (TextView) pageView.findViewById(R.id.manual_page_title);
            pageTitle.setText(pagesList.get(i).title);
            ImageView image = (ImageView) pageView.findViewById(R.id.manual_page_image);
            image.setImageResource(pagesList.get(i).image);
            TextView step = (TextView) pageView.findViewById(R.id.manual_page_content);
            step.setText(pagesList.get(i).step);
            mlist.add(pageView);
        }

        adapter = new ManualPagerAdapter(this, mlist);
        viewPager.setAdapter(adapter);

        //create view in point layout
        for (int i = 0; i < pagesList.size(); i++) {
            Button button = new Button(this);

            // Each dot is 8 dp square, converted to pixels, with a start margin of 10 that is
            // given directly in pixels.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(this, 8), DensityUtil.dip2px(this, 8));
            params.setMarginStart(10);
            button.setLayoutParams(params);
            button.setBackgroundResource(R.drawable.icon_dot_normal);
            pointLayout.addView(button);
        }
        // The first dot starts selected to match the pager's initial page 0.
        mPreSelectedBtn = (Button) pointLayout.getChildAt(0);
        // With no pages, no dot is selected, no page listener is added and the "more" link is
        // hidden, since there is no page to describe.
        if (pagesList.size() > 0) {
            mPreSelectedBtn.setBackgroundResource(R.drawable.icon_dot_select);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    if (mPreSelectedBtn != null)
                        mPreSelectedBtn.setBackgroundResource(R.drawable.icon_dot_normal);

                    // position indexes pointLayout's children because the dots were added in page
                    // order; for example, moving to page 3 resets the previous dot and selects
                    // child 3.
                    Button currentBrn = (Button) pointLayout.getChildAt(position);
                    currentBrn.setBackgroundResource(R.drawable.icon_dot_select);
                    mPreSelectedBtn = currentBrn;
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        } else {
            moreView.setVisibility(View.GONE);
        }

        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current pager index also indexes pagesList, since the pages were built from
                // that list in order.
                final int position = viewPager.getCurrentItem();
                PromptDialog dialog = new PromptDialog(UserManualActivity.this, R.style.dialog, -1,
                        pagesList.get(position).title, pagesList.get(position).detail,
                        new PromptDialog.OnCloseListener() {
                            @Override
                            public void onClick(Dialog dialog) {
                                dialog.dismiss();
                            }
                        });
                dialog.show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        back();
    }

    private void back() {
        // When opened from installation, MainActivity is started with CLEAR_TOP, which removes
        // activities above an existing instance, and an add-device event is posted; for sensor
        // products the intent also carries 2 under the back-home key. Otherwise the screen simply
        // finishes.
        if (isFromInstall) {
            Intent intent = new Intent(this, MainActivity.class);
            if (ProductType.getByIndex(productCategory) == ProductType.SENSOR) {
                intent.putExtra(getString(R.string.intent_key_back_home), 2);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            EventBus.getDefault().post(new MessageEvent(getString(R.string.intent_key_add_device)));
        } else {
            finish();
        }
        // The exit animation is applied in both cases.
        overridePendingTransition(R.anim.out_to_left, R.anim.slide_out_right);
    }
}
