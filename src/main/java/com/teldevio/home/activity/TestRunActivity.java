/*
 * Lists the product types that can be test-run and opens the matching test screen when one is
 * tapped. initData fills listItems with one map per product. The SimpleAdapter maps each map's
 * productImage, itemNames and accessoryImage keys onto the row's views. In develop mode, tapping
 * the controller rewrites the same listItems in place with zone-count choices and swaps in a new
 * item listener that maps the chosen count to irrigationDevice or irrigationBleDevice. Otherwise
 * each choice starts its screen directly, passing the installation type name as a string extra.
 */
package com.teldevio.home.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.teldevio.home.R;
import com.teldevio.home.SpriteConfig;
import com.teldevio.home.app.InstallBaseActivity;
import com.teldevio.home.spriteData.ProductType;
import com.teldevio.home.utils.InstallControllerData.InstallationType;
import com.teldevio.home.utils.SpriteUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestRunActivity extends InstallBaseActivity implements AdapterView.OnItemClickListener {
    @BindView(R.id.top_finish_all)
    ImageButton finishButton;
    @BindView(R.id.text_about)
    TextView text_about;

    private SimpleAdapter simpleAdapter;
    private List<Map<String, Object>> listItems = new ArrayList<>();
    private ListView test_listView;
    private Animation animation;

    private Context mContext;

    private int accessoryImage = R.drawable.list_more;

    /**
     * Indexed by ProductType.index, not by row position, so its order must follow the enum's index
     * values.
     */
    private int[] productImage = {
            R.drawable.setting_controller, R.drawable.sensor_image,
            R.drawable.icon_valve_small};

    //测试用数据
    private int[] controllerImage = {
            R.drawable.setting_controller, R.drawable.setting_controller,
            R.drawable.setting_controller, R.drawable.setting_controller,
    };

    private int[] zonesOfDevice = new int[]{
            6, 8, 12, 16
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_run);
        ButterKnife.bind(this);
        // mContext must be set before initData, which passes it to SpriteUtils to read the item
        // names.
        mContext = this;
        initData();
        // The adapter keeps a reference to listItems, so later changes to that list appear after
        // notifyDataSetChanged without building a new adapter.
        simpleAdapter = new SimpleAdapter(this, listItems,
                R.layout.setup_product_item, new String[] { "productImage", "itemNames", "accessoryImage" }, new int[] {
                R.id.image1, R.id.name, R.id.image2 });
        test_listView = this.findViewById(R.id.test_listView);
        test_listView.setAdapter(simpleAdapter);
        test_listView.setOnItemClickListener(this);

        finishButton.setVisibility(View.VISIBLE);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initData() {
        ProductType[] productTypes = {ProductType.CONTROLLER, ProductType.VALVE, ProductType.SENSOR};
        for (int i = 0; i < productTypes.length; i++) {

            Map<String, Object> map = new HashMap<>();
            ProductType productType = productTypes[i];

            map.put("productImage", productImage[productType.index]);
            map.put("itemNames", SpriteUtils.getItemFromArray(mContext, productType.res, productType.index));
            map.put("accessoryImage", accessoryImage);
            // The row keeps the product's index so onItemClick can recover the ProductType through
            // getByIndex.
            map.put("id",productType.index);

            listItems.add(map);
        }


    }

    private void showDeviceTypeSelection(){
        // Clears and refills the same list object the adapter holds.
        listItems.clear();

        for (int i=0; i < zonesOfDevice.length; i++) {

            Map<String, Object> map = new HashMap<>();

            map.put("productImage", controllerImage[i]);
            map.put("itemNames", zonesOfDevice[i] +" "+ getString(R.string.settingZonesCell));
            map.put("accessoryImage", accessoryImage);
            // zoneNum is read back by the replacement click listener; these rows carry no id key,
            // so the listener is replaced below to read zoneNum instead.
            map.put("zoneNum",zonesOfDevice[i]);

            listItems.add(map);
        }


        animation = AnimationUtils.loadAnimation(this, R.anim.list_anim);
        LayoutAnimationController lac = new LayoutAnimationController(animation);
        // Order 0 is LayoutAnimationController.ORDER_NORMAL, so rows animate top to bottom; a
        // delay of 0.5 starts each row half an animation duration after the previous one.
        lac.setOrder(0);
        lac.setDelay(0.5f);

        test_listView.setLayoutAnimation(lac);
        simpleAdapter.notifyDataSetChanged();


        test_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                int zoneNumber = (int) listItems.get(position).get("zoneNum");

                Intent intent = new Intent(TestRunActivity.this,TestControllerIntroduceActivity.class);

                // The 6 and 12 zone choices map to irrigationDevice, and 8 and 16 map to
                // irrigationBleDevice; the name is passed as the installationType extra.
                if (zoneNumber==6|| zoneNumber==12){
                    intent.putExtra("installationType", InstallationType.irrigationDevice.name());

                }else {
                    intent.putExtra("installationType", InstallationType.irrigationBleDevice.name());

                }
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores positions past the end of the list.
        if (position > (listItems.size() - 1)) {
            return;
        }

        ProductType productType = ProductType.getByIndex((Integer) listItems.get(position).get("id"));
        Intent intent;
        switch (productType) {
            case VALVE:
                intent = new Intent(this, TestControllerIntroduceActivity.class);

                intent.putExtra("installationType", InstallationType.valve.name());

                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case SENSOR:
                intent = new Intent(this, SensorRealtimeSetActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;

            case CONTROLLER:
                // In develop mode this tap opens a second list level; otherwise it goes straight
                // to the introduce screen as irrigationDevice.
                if (SpriteConfig.develop_mode) {
                    showDeviceTypeSelection();
                }else {
                    intent = new Intent(this, TestControllerIntroduceActivity.class);
                    intent.putExtra("installationType", InstallationType.irrigationDevice.name());

                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
                break;
            default:
                break;
        }
    }
}
