/*
 * Lists four product rows and, when one is tapped, opens SupportActivity with a category index and
 * a serial index chosen for that row. onCreate binds the views and registers this activity as the
 * listener for every row; onClick maps the tapped id to a ProductType and ProductSerial pair and
 * starts the screen with a slide-in transition. Two rows share ProductType.CONTROLLER and differ
 * only in serial, while the other two use SENSOR and VALVE. The extra keys are the same string
 * resources that SupportActivity reads back.
 */
package com.teldevio.home.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.teldevio.home.R;
import com.teldevio.home.app.BaseActivity;
import com.teldevio.home.spriteData.ProductSerial;
import com.teldevio.home.spriteData.ProductType;

public class SupportProductListActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.support_item_sprite)
    RelativeLayout support_item_sprite;
    @BindView(R.id.support_item_spark)
    RelativeLayout support_item_spark;
    @BindView(R.id.support_item_whisperer)
    RelativeLayout support_item_whisperer;
    @BindView(R.id.support_item_pixie)
    RelativeLayout support_item_pixie;
    Context context;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support_product_list);
        context = this;
        // Binding has to come before initListener, which calls methods on the bound row fields.
        ButterKnife.bind(this);
        bindExit();
        setTitle(getString(R.string.settingSupportProductTitle));
        initListener();
    }

    private void initListener() {
        support_item_sprite.setOnClickListener(this);
        support_item_spark.setOnClickListener(this);
        support_item_whisperer.setOnClickListener(this);
        support_item_pixie.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // One empty Intent is prepared up front; each case sets its target class, so a tap on an
        // id that no case matches starts nothing.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.support_item_sprite:
                intent.setClass(this, SupportActivity.class);
                // The integer index fields of the enums are sent, not the enum values, so
                // SupportActivity receives 0 for either one only if the extra is left out.
                intent.putExtra(getString(R.string.support_intent_product_category), ProductType.CONTROLLER.index);
                intent.putExtra(getString(R.string.support_intent_product_serial), ProductSerial.SPRITE.index);

                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.support_item_spark:
                intent.setClass(this, SupportActivity.class);
                intent.putExtra(getString(R.string.support_intent_product_category), ProductType.CONTROLLER.index);
                intent.putExtra(getString(R.string.support_intent_product_serial), ProductSerial.SPARK.index);

                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.support_item_whisperer:
                intent.setClass(this, SupportActivity.class);
                intent.putExtra(getString(R.string.support_intent_product_category), ProductType.SENSOR.index);
                intent.putExtra(getString(R.string.support_intent_product_serial), ProductSerial.WHISPERER.index);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.support_item_pixie:
                intent.setClass(this, SupportActivity.class);
                intent.putExtra(getString(R.string.support_intent_product_category), ProductType.VALVE.index);
                intent.putExtra(getString(R.string.support_intent_product_serial), ProductSerial.PIXIE.index);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
        }
    }
}
