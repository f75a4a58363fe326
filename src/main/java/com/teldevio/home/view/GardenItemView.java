/*
 * Binds a garden zone to a card view. The constructor inflates the given layout into this frame
 * and binds the annotated child views. setView then sizes the card for the current device group,
 * picks the zone photo, fills the moisture, sunlight and temperature readouts and wires the click
 * targets. The current group is read from CurrentDeviceGroup when binding and again when the top
 * area is clicked. setupBasicMoisture and setupWaterTime do nothing here; GardenItemViewNormal
 * overrides them.
 */
package com.teldevio.home.view;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.teldevio.home.R;
import com.teldevio.home.activity.SensorDetailsActivity;
import com.teldevio.home.activity.ZoneDataActivity;
import com.teldevio.home.activity.ZoneDetailsActivity;
import com.teldevio.home.spriteData.CurrentDeviceGroup;
import com.teldevio.home.spriteData.PlantType;
import com.teldevio.home.spriteData.Sensor;
import com.teldevio.home.spriteData.Share;
import com.teldevio.home.spriteData.User;
import com.teldevio.home.spriteData.Zone;
import com.teldevio.home.utils.DateStringUtil;
import com.teldevio.home.utils.ImageUtils;
import com.teldevio.home.utils.UnitManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GardenItemView extends FrameLayout {
    /**
     * Context passed in by the creator; the click handlers use it to start activities and read
     * strings.
     */
    protected Context mContext;

    @BindView(R.id.zone_top)
    RelativeLayout zoneTop;
    @BindView(R.id.zone_name)
    TextView zoneName;
    @BindView(R.id.sensor_icon)
    ImageView sensorIcon;
    @BindView(R.id.zone_photo)
    ImageView zonePhoto;
    @BindView(R.id.moisture_layout)
    RelativeLayout moistureLayout;
    @BindView(R.id.moisture_text)
    TextView moistureText;
    @BindView(R.id.moisture_progress_bar)
    ProgressBar moistureProgressBar;
    @BindView(R.id.temp_layout)
    RelativeLayout tempLayout;
    @BindView(R.id.temp_text)
    TextView tempText;
    @BindView(R.id.temp_progress_bar)
    ProgressBar tempProgressBar;
    @BindView(R.id.sunlight_layout)
    RelativeLayout sunlightLayout;
    @BindView(R.id.sunlight_text)
    TextView sunlightText;
    @BindView(R.id.sunlight_progress_bar)
    ProgressBar sunlightProgressBar;
    @BindView(R.id.data_icon)
    ImageView dataIcon;
    @BindView(R.id.data_layout)
    LinearLayout dataLayout;

    /**
     * With attachToRoot true, inflate returns the root, which is this view itself. Subclasses
     * search it for the extra views they need.
     */
    protected View rootView;

    public GardenItemView(final Context context, int resource, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        rootView = LayoutInflater.from(context).inflate(resource, this, true);
        // ButterKnife.bind resolves to GardenItemView_ViewBinding, which fills every @BindView
        // field and throws if the layout lacks one. Every resource passed in must therefore
        // contain all fifteen ids.
        ButterKnife.bind(this, rootView);
    }

    /**
     * Reads the zone's sensor list several times, so getSensors() must not return null.
     */
    public void setView(final Zone zone) {

        //改变view
        CurrentDeviceGroup current = CurrentDeviceGroup.getCurrent();
        // With no current group, the card height and the readout visibility are left as they were.
        if (current != null) {
            if (current.isVirtual()) {
                sensorIcon.setVisibility(VISIBLE);
                CardView item_garden_cardview = (CardView) findViewById(R.id.item_garden_cardview);
                ViewGroup.LayoutParams layoutParams = item_garden_cardview.getLayoutParams();
                // The card is 165dp tall for virtual groups and 188dp otherwise. applyDimension
                // scales by screen density, so 165dp at density 2.0 gives 330 px, truncated by the
                // int cast.
                int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 165, getResources().getDisplayMetrics());
                layoutParams.height = dp;
                item_garden_cardview.setLayoutParams(layoutParams);
            } else {
                // A zone with no sensors hides the three readouts and the sensor icon. Setting
                // VISIBLE in the other branch undoes GONE left by an earlier setView call on this
                // view.
                if (zone.getSensors().size() == 0) {
                    moistureLayout.setVisibility(GONE);
                    sunlightLayout.setVisibility(GONE);
                    tempLayout.setVisibility(GONE);
                    sensorIcon.setVisibility(GONE);
                } else {
                    moistureLayout.setVisibility(VISIBLE);
                    sunlightLayout.setVisibility(VISIBLE);
                    tempLayout.setVisibility(VISIBLE);
                    sensorIcon.setVisibility(VISIBLE);
                }
                CardView item_garden_cardview = (CardView) findViewById(R.id.item_garden_cardview);
                ViewGroup.LayoutParams layoutParams = item_garden_cardview.getLayoutParams();
                int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 188, getResources().getDisplayMetrics());
                layoutParams.height = dp;
                item_garden_cardview.setLayoutParams(layoutParams);
            }
        }

        zoneName.setText(zone.getName());
        PlantType type = zone.plant;
        // An uploaded photo wins, then the first plant species' photo, then a built-in drawable
        // per plant type. If the type matches none of the seven listed, the image is left
        // unchanged. Rounded loads use radius 20 and fall back to the trees drawable.
        if (TextUtils.isEmpty(zone.photo)) {
            //如果没有上传图片，用默认图片
            if(zone.plant_species.length<1){
                //如果没有默认种类
                if (type == PlantType.TREES) {
                    zonePhoto.setImageResource(R.drawable.garden_trees);
                } else if (type == PlantType.SHRUBS) {
                    zonePhoto.setImageResource(R.drawable.garden_shrubs);
                } else if (type == PlantType.COOL_GRASS) {
                    zonePhoto.setImageResource(R.drawable.garden_cool_grass);
                } else if (type == PlantType.WARM_GRASS) {
                    zonePhoto.setImageResource(R.drawable.garden_warm_grass);
                } else if (type == PlantType.ANNUAL) {
                    zonePhoto.setImageResource(R.drawable.garden_annual);
                } else if (type == PlantType.PERENNIAL) {
                    zonePhoto.setImageResource(R.drawable.garden_perennial);
                } else if (type == PlantType.XERISCAPE) {
                    zonePhoto.setImageResource(R.drawable.garden_xeriscape);
                }
            }else{
                //如果有默认种类
                ImageUtils.setRoundedImage(zone.plant_species[0].photo_url(),  20, R.drawable.garden_trees, zonePhoto);
            }
        } else {
            //使用上传的图片
            ImageUtils.setRoundedImage(zone.photo_url(), 20, R.drawable.garden_trees, zonePhoto);

        }
        //是否使用默认的值（0），设置默认值
        boolean isUsingDefault = false;
        // Defaults apply only when there is a first sensor whose last report is missing or older
        // than the cutoff. A zone without sensors keeps isUsingDefault false and shows its own
        // stored values.
        if (zone.getSensors().size() > 0) {
            Sensor sensor = zone.getSensors().get(0);
            // The cutoff is one day before now. A report exactly at the cutoff is not "before" it,
            // so it still counts as fresh.
            Date date_one_day_ago = DateStringUtil.getTimeBeforeDay(new Date(), 1);
            //如果没有last_report或者超过24小时，设置默认值
            if (sensor.last_report != null && !DateStringUtil.getUtcTime(sensor.last_report.utc).before(date_one_day_ago)) {
                isUsingDefault = false;
            } else {
                isUsingDefault = true;
            }
        }
        // Default mode writes 0 plus each unit suffix and empties all three bars.
        if (isUsingDefault) {
            moistureText.setText("0" + UnitManager.getPercentage());
            moistureProgressBar.setProgress(0);

            sunlightText.setText("0" + UnitManager.getIllumination());
            sunlightProgressBar.setProgress(0);

            User.Unit unit = User.get().unit;
            tempText.setText("0" + UnitManager.getTemperature(unit));
            tempProgressBar.setProgress(0);
        } else {
            // Moisture is stored as a fraction and shown as a truncated percent. For example,
            // 0.456 becomes (int)45.6 = 45, which is used for both the text and the bar.
            String moisture = String.valueOf(((int)((zone.moisture)*100)));
            moistureText.setText(moisture + UnitManager.getPercentage());
            moistureProgressBar.setProgress((int)((zone.moisture)*100));


            // Sunlight and temperature text are truncated to whole numbers, so 23.9 shows as 23.
            String sunlight = String.valueOf(((int)(zone.sunlight)));
            sunlightText.setText(sunlight + UnitManager.getIllumination());
            sunlightProgressBar.setProgress((int)(zone.sunlight));


            String temp = String.valueOf(((int)(zone.temperature)));
            User.Unit unit = User.get().unit;
            tempText.setText(temp + UnitManager.getTemperature(unit));
            // US units map 0..120 onto the 0..100 bar; other units map -18..49 (a span of 67). For
            // example, 60 gives 50, and metric 20 gives 38/67*100 = 56.7, which the "0" pattern
            // rounds to 57. US symbols keep ASCII digits and the minus sign, so parseInt can read
            // the result in any locale.
            if (unit == User.Unit.US) {
                //进度按0~120的比例计算
                int tempInt = Integer.parseInt(new DecimalFormat("0", new DecimalFormatSymbols(Locale.US)).format((zone.temperature)/120*100));
                tempProgressBar.setProgress(tempInt);
            } else {
                //进度按-18~49的比例计算
                int tempInt = Integer.parseInt(new DecimalFormat("0", new DecimalFormatSymbols(Locale.US)).format(((zone.temperature)+18)/67*100));
                tempProgressBar.setProgress(tempInt);
            }

        }
        //点击
        dataIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoMPActivity(zone);
            }
        });
        dataLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoMPActivity(zone);
            }
        });
        zoneTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The group is read again at click time, so the target follows the group that is
                // current then, not the one used when binding.
                CurrentDeviceGroup current = CurrentDeviceGroup.getCurrent();
                if (current == null) {
                    return;
                }
                // In a virtual group the top area opens the first sensor's details, keyed by a
                // string-resource key, and does nothing when the zone has no sensors. Otherwise it
                // opens the zone details under the literal key "zone_id".
                if(current.isVirtual()){
                    List<Sensor> sensors = zone.getSensors();
                    if(sensors.size()>0){
                        Sensor sensor = sensors.get(0);

                        Intent intent = new Intent();
                        intent.setClass(mContext, SensorDetailsActivity.class);
                        intent.putExtra(mContext.getString(R.string.intent_key_common_sensor_id),sensor.id);
                        mContext.startActivity(intent);
                    }
                }else{
                    Intent intent = new Intent();
                    intent.setClass(mContext, ZoneDetailsActivity.class);
                    intent.putExtra("zone_id", zone.id);
                    mContext.startActivity(intent);
                }
            }
        });
        permissionSetting();
    }

    /**
     * Disables the top area when the relationship is PLAYER, so its click listener does not fire.
     * This method only ever disables; nothing in this class sets zoneTop enabled again.
     */
    private void permissionSetting() {
        CurrentDeviceGroup current = CurrentDeviceGroup.getCurrent();
        if (current == null) {
            return;
        }
        if (current.relationship() == Share.ShareRelationship.PLAYER) {
            zoneTop.setEnabled(false);
        }
    }


    /**
     * The whole Zone goes in as an extra, which this putExtra overload accepts only because Zone
     * is Serializable or Parcelable.
     */
    private void gotoMPActivity(Zone zone) {
        Intent intent = new Intent();
        intent.setClass(mContext, ZoneDataActivity.class);
        intent.putExtra("zone", zone);
        mContext.startActivity(intent);
    }

    /**
     * GardenItemViewNormal overrides this to show a moisture bar for zones without sensors.
     */
    public void setupBasicMoisture(Zone zone){

    }

    /**
     * GardenItemViewNormal overrides this to show the last and next watering times.
     */
    public void setupWaterTime(Zone zone){

    }
}
