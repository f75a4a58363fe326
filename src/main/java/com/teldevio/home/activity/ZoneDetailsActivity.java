/*
 * Shows one zone's settings and lets the user edit them: name, plant type and species, soil,
 * sprinkler, sunlight, slope, location, container, area, enabled switch, smart mode and photo.
 * onCreate loads the zone by id and keeps a clone of it, then builds and fills the rows. Each row
 * opens a child screen with startActivityForResult, and onActivityResult writes the returned value
 * into mZone and its label. Save sends mZone with update and may then upload a Base64 photo before
 * posting EventBus and MQTT notices and leaving. Cancel or back writes the clone back when the
 * stored zone differs, and an MQTT GetZones message closes the screen.
 */
package com.teldevio.home.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teldevio.home.R;
import com.teldevio.home.app.BaseActivity;
import com.teldevio.home.photo.BitmapUtil;
import com.teldevio.home.photo.CropFileUtils;
import com.teldevio.home.serverAPI.MqttAPI;
import com.teldevio.home.serverAPI.MqttConnection;
import com.teldevio.home.serverAPI.WebAPI;
import com.teldevio.home.spriteData.CurrentDeviceGroup;
import com.teldevio.home.spriteData.MessageEvent;
import com.teldevio.home.spriteData.Plant;
import com.teldevio.home.spriteData.PlantType;
import com.teldevio.home.spriteData.ProductType;
import com.teldevio.home.spriteData.Sensor;
import com.teldevio.home.spriteData.User;
import com.teldevio.home.spriteData.Zone;
import com.teldevio.home.utils.ActionSheetDialog;
import com.teldevio.home.utils.DateStringUtil;
import com.teldevio.home.utils.DensityUtil;
import com.teldevio.home.utils.ImageUtils;
import com.teldevio.home.utils.InstallControllerData;
import com.teldevio.home.utils.SpriteUtils;
import com.teldevio.home.utils.ToastUtil;
import com.teldevio.home.utils.UnitManager;
import com.teldevio.home.utils.ViewUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ZoneDetailsActivity extends BaseActivity implements View.OnClickListener {

    private final static String TAG = "ZonesDetail";
    /**
     * Request codes for startActivityForResult, matched in onActivityResult. PLANT, SOIL and
     * SPRINKLER are also sent to the image picker as its select-type extra, so these values must
     * stay distinct from each other and from the photo codes 1001 to 1003.
     */
    private static final int ZONE_NAME = 1;
    private static final int PREFERENCE = 2;
    private static final int PLANT = 3;
    private static final int SOIL = 4;
    private static final int SPRINKLER = 5;
    private static final int SUNLIGHT = 6;
    private static final int SLOPE = 7;
    private static final int PLANT_NAME = 8;
    private static final int AREA = 9;
    private static final int LOCATION = 10;
    private static final int CONTAINER = 11;

    /**
     * Big ImageView
     */
    RelativeLayout zone_details_image;
    ImageView default_image_view; // "no photo yet" view.
    /**
     * Zone name
     */
    RelativeLayout zone_details_name;
    TextView zone_details_name_text;

    /**
     * Plant name
     */
    RelativeLayout zone_details_plant_name;
    TextView zone_details_plant_name_text;

    /**
     * Plant type
     */
    LinearLayout zone_details_linear;
    RelativeLayout zone_details_senor;
    RelativeLayout zone_details_plant;
    TextView zone_details_plant_text;
    RelativeLayout zone_details_soil;
    TextView zone_details_soil_text;
    /**
     * sprinkler type
     */
    RelativeLayout zone_details_sprinkler;
    TextView zone_details_sprinkler_text;
    /**
     * sunlight
     */
    RelativeLayout zone_details_sunlight;
    TextView zone_details_sunlight_text;
    /**
     * slope
     */
    RelativeLayout zone_details_slope;
    TextView zone_details_slope_text;
    /**
     * Location
     */
    RelativeLayout zone_details_location;
    TextView zone_details_location_text;
    /**
     * Container
     */
    RelativeLayout zone_details_container;
    TextView zone_details_container_text;
    /**
     * Switch
     */
    Switch zone_details_toggle_button_enable;
    LinearLayout zone_details_switch;
    TextView zone_details_sensor;
    /**
     * footer
     */
    TextView zone_ith;
    /**
     * image
     */
    ImageView zone_details_imageView;
    /**
     * Base64 JPEG of the last photo taken or picked, filled by processImg. An empty string means
     * no new photo, and saveZone only uploads when it is non-empty.
     */
    String photo_code = "";
    private static final int REQUEST_PERMISSION = 2000;
    /**
     * Photo request codes. CROP_PHOTO goes through the same branch as TAKE_PHOTO in
     * onActivityResult.
     */
    private static final int CHOOSE_PICTURE = 1001;
    private static final int TAKE_PHOTO = 1002;
    private static final int CROP_PHOTO = 1003;
    Context mContext;
    /**
     * File URI made by getUriForFile just before the camera or gallery starts. The TAKE_PHOTO
     * result decodes it, and processImg shows it as the preview.
     */
    Uri imageUri;

    /**
     * Static, so it holds the last height computed by setPhotoSize across instances.
     */
    private static int screenDefaultHigh;
    int zone_id;
    Zone mZone;
    /**
     * Snapshot taken in onCreate before any edit. cancelSaveZone compares the stored zone with it
     * and sends it back with update when they differ.
     */
    private Zone copyZoneData; //为了判断是否相同
    Boolean selectedImage = false;
    RelativeLayout smart_zone_relative;
    TextView zone_smart_text;
    ImageView zone_plant_type_image;
    /**
     * imagePath and imageName are rewritten by each getUriForFile call. imageFolder is the
     * directory returned by createPhotoDir.
     */
    String imagePath;
    String imageName;
    String imageFolder;
    TextView plant_title;
    ZoneDetailsActivity zoneDetailsActivity;
    /**
     * Intent extra naming where the screen was opened from. The two install values hide the photo,
     * species, sensor and area rows and change where returnSettingView goes.
     */
    String zoneSource = null;
    RelativeLayout enabled_relative;
    TextView smart_zone_text_footer;
    Boolean needLoadZones = false;

    /**
     * Parallel lists of the chosen species. The names feed the species label and the Plant objects
     * are written into plant_species on save. Both are cleared together when the plant type
     * changes.
     */
    private List<String> selectedPlantBotanicName = new ArrayList<String>();
    private List<Plant> selectedPlants = new ArrayList<Plant>();

    /**
     * Area
     */
    RelativeLayout zone_details_area;
    TextView text_zoneDetails_areaFooter;
    TextView zone_details_area_text;
    TextView zone_details_area_title;
    private Boolean isVirtualZone = false;
    /**
     * Area as whole-number text, for example 12.7 becomes "12". It is sent to AdvancedActivity and
     * replaced by that screen's result.
     */
    private String area = "";
    /**
     * Read in initView, saveZone, returnSettingView and the switch listener. A zone_num of 1 hides
     * the name and enabled rows and lifts the blank-name check.
     */
    private CurrentDeviceGroup currentDeviceGroup;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zone_details);
        mContext = this;
        // A missing extra gives id 0, which is still passed to Zone.get.
        zone_id = getIntent().getIntExtra("zone_id", 0);
        zoneSource = getIntent().getStringExtra("zoneSource");
        isVirtualZone = getIntent().getBooleanExtra("isVirtualZone", false);
        mZone = Zone.get(zone_id);
        // The clone is taken before any field is edited, so cancelSaveZone can restore the values
        // from before this screen.
        copyZoneData=(Zone) mZone.clone();
        zoneDetailsActivity=this;
        // createPhotoDir uses mContext, so that field must be set first. If the folder can't be
        // made, createPhotoDir throws IllegalStateException and the screen fails to open.
        imageFolder = createPhotoDir();
        initView();
        // initListener runs before initDate. If the stored enabled state differs from the switch's
        // current state, the setChecked call in initDate fires the listener registered here.
        initListener();
        if (mZone != null) {
            initDate();
        }
        // Registered after the views exist. Only a GetZones action reacts, and it finishes this
        // screen.
        setMqttCallback();
    }



    /**
     * Returns the absolute path of the zone_photo folder under the app's external files directory
     * and creates it when missing. It throws IllegalStateException when that directory is
     * unavailable, when the path exists as a plain file, or when mkdirs fails.
     */
    private  String   createPhotoDir() {
        File appCacheDir=  mContext.getExternalFilesDir("/zone_photo/");

        if (appCacheDir == null) {
            throw   new IllegalStateException("Failed to get external storage files directory");
        } else  if (appCacheDir.exists()) {
            if (!appCacheDir.isDirectory()) {
                throw   new IllegalStateException(appCacheDir.getAbsolutePath() +   " already exists and is not a directory" );
            }
        } else  {
            if (!appCacheDir.mkdirs()) {
                throw   new IllegalStateException( "Unable to create directory: " +
                        appCacheDir.getAbsolutePath());
            }
        }
        return  appCacheDir.getAbsolutePath();
    }

    /**
     * InitView
     */
    private void initView() {
        zone_details_name = (RelativeLayout) findViewById(R.id.zone_details_name);
        zone_details_name_text = (TextView) findViewById(R.id.zone_details_name_text);

        zone_details_linear = (LinearLayout) findViewById(R.id.zone_details_linear);
        zone_details_senor = (RelativeLayout) findViewById(R.id.zone_details_senor);
        zone_details_plant = (RelativeLayout) findViewById(R.id.zone_details_plant);
        zone_details_plant_text = (TextView) findViewById(R.id.zone_details_plant_text);
        zone_details_plant_name = (RelativeLayout) findViewById(R.id.zone_details_plant_name);
        zone_details_plant_name_text = (TextView) findViewById(R.id.zone_details_plant_name_text);
        zone_details_soil = (RelativeLayout) findViewById(R.id.zone_details_soil);
        zone_details_soil_text = (TextView) findViewById(R.id.zone_details_soil_text);
        zone_details_sprinkler = (RelativeLayout) findViewById(R.id.zone_details_sprinkler);
        zone_details_sprinkler_text = (TextView) findViewById(R.id.zone_details_sprinkler_text);
        zone_details_sunlight = (RelativeLayout) findViewById(R.id.zone_details_sunlight);
        zone_details_sunlight_text = (TextView) findViewById(R.id.zone_details_sunlight_text);
        zone_details_slope = (RelativeLayout) findViewById(R.id.zone_details_slope);
        zone_details_slope_text = (TextView) findViewById(R.id.zone_details_slope_text);
        zone_details_location = (RelativeLayout) findViewById(R.id.zone_details_location);
        zone_details_location_text = (TextView) findViewById(R.id.zone_details_location_text);
        zone_details_container = (RelativeLayout) findViewById(R.id.zone_details_container);
        zone_details_container_text = (TextView) findViewById(R.id.zone_details_container_text);
        zone_details_toggle_button_enable = (Switch) findViewById(R.id.zone_details_toggleutton2);
        zone_details_switch = (LinearLayout) findViewById(R.id.zone_details_kaiguan);
        zone_details_sensor = (TextView) findViewById(R.id.zone_details_senser);
        zone_ith  = (TextView) findViewById(R.id.zone_ith);
        zone_details_imageView=(ImageView)findViewById(R.id.zone_details_imageView);
        zone_details_image=(RelativeLayout)findViewById(R.id.zone_details_image);
        default_image_view = (ImageView) findViewById(R.id.default_image_view);
        zone_plant_type_image=(ImageView)findViewById(R.id.zone_plant_type_image);
        zone_smart_text=(TextView)findViewById(R.id.zone_smart_text);
        smart_zone_relative=(RelativeLayout)findViewById(R.id.smart_zone_relative);
        zone_details_area = (RelativeLayout) findViewById(R.id.zone_details_area);
        zone_details_area_text = (TextView) findViewById(R.id.zone_details_area_text);
        zone_details_area_title = (TextView) findViewById(R.id.zone_details_area_title);
        plant_title = (TextView) findViewById(R.id.plant_title);
        enabled_relative = (RelativeLayout) findViewById(R.id.enabled_relative);
        smart_zone_text_footer = (TextView) findViewById(R.id.smart_zone_text_footer);
        text_zoneDetails_areaFooter = (TextView) findViewById(R.id.text_zoneDetails_areaFooter);

        TextView cancelView = (TextView) findViewById(R.id.top_cancel_text);
        cancelView.setVisibility(View.VISIBLE);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelSaveZone();
            }
        });
        // The save text uses this activity as its listener and is handled by the top_right_text
        // case in onClick.
        TextView right_text = (TextView) findViewById(R.id.top_right_text);
        right_text.setText(getString(R.string.save));
        right_text.setOnClickListener(this);

        TextView topTitle = (TextView) findViewById(R.id.top_title);
        topTitle.setText(mZone.name);
        // Install flows hide the photo, species, sensor and area rows. setPhotoSize only runs when
        // the photo row is shown.
        if(zoneSource != null && (zoneSource.equals(InstallControllerData.fromWhereConfigureZone.fromInstallDevice.name()) || zoneSource.equals(InstallControllerData.fromWhereConfigureZone.fromSettingInstallDevice.name()))){
            zone_details_image.setVisibility(View.GONE);
            zone_details_plant_name.setVisibility(View.GONE);
            zone_details_senor.setVisibility(View.GONE);
            zone_details_area.setVisibility(View.GONE);
            text_zoneDetails_areaFooter.setVisibility(View.GONE);
        }else{
            zone_details_image.setVisibility(View.VISIBLE);
            zone_details_plant_name.setVisibility(View.VISIBLE);
            zone_details_area.setVisibility(View.VISIBLE);
            text_zoneDetails_areaFooter.setVisibility(View.VISIBLE);
            setPhotoSize();
        }

        // Runs after the source check, so for a virtual zone it also hides the area row and footer
        // the previous branch may have shown. Only virtual zones keep the location and container
        // rows.
        if (isVirtualZone) {
            smart_zone_relative.setVisibility(View.GONE);
            zone_details_linear.setVisibility(View.GONE);
            zone_details_area.setVisibility(View.GONE);
            zone_details_senor.setVisibility(View.GONE);
            zone_details_name.setVisibility(View.GONE);
            enabled_relative.setVisibility(View.GONE);
            smart_zone_text_footer.setVisibility(View.GONE);
            text_zoneDetails_areaFooter.setVisibility(View.GONE);
            zone_ith.setVisibility(View.GONE);
            plant_title.setVisibility(View.GONE);
            topTitle.setText(R.string.settingPlantTitle);
        }else{
            zone_details_container.setVisibility(View.GONE);
            zone_details_location.setVisibility(View.GONE);
        }

        // Runs last, so for a single-zone group it overrides the name and switch visibility set
        // above.
        currentDeviceGroup = CurrentDeviceGroup.getCurrent();
        if(currentDeviceGroup.zone_num == 1){
            zone_details_name.setVisibility(View.GONE);
            enabled_relative.setVisibility(View.GONE);
            zone_ith.setVisibility(View.GONE);
        }

    }

    /**
     * initListener
     */
    private void initListener() {
        zone_details_name.setOnClickListener(this);
        zone_details_plant.setOnClickListener(this);
        zone_details_plant_name.setOnClickListener(this);
        zone_details_soil.setOnClickListener(this);
        zone_details_sprinkler.setOnClickListener(this);
        zone_details_sunlight.setOnClickListener(this);
        zone_details_slope.setOnClickListener(this);
        zone_details_location.setOnClickListener(this);
        zone_details_container.setOnClickListener(this);
        zone_details_image.setOnClickListener(this);
        smart_zone_relative.setOnClickListener(this);
        zone_details_area.setOnClickListener(this);
        // Turning the switch off is refused while ViewUtil reports programs that use this zone.
        // The switch is set back on and those programs are shown. That setChecked(true) re-enters
        // this listener with true, which only shows the sensor panel again.
        zone_details_toggle_button_enable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (!isChecked){
                    List<String> programDescription = ViewUtil.getProgramOccupy(mZone.id,currentDeviceGroup);
                    if (programDescription.size() != 0){
                        zone_details_toggle_button_enable.setChecked(true);
                        ViewUtil.showDialog(programDescription,mContext,getString(R.string.zonedDisableFailOnProgram));
                        return;
                    }
                }

                // Only shows or hides the panel. mZone.enabled is written from the switch in
                // saveZone.
                initSwitchEnable(isChecked);

            }
        });

    }

    /**
     * init date
     */
    private void initDate() {

        zone_details_name_text.setText(mZone.name);
        // Each label comes from SpriteUtils, which looks up the enum's string-array resource at
        // its index.
        zone_details_plant_text.setText(SpriteUtils.getItemFromArray(mContext, mZone.plant.res, mZone.plant.index));
        // When species are chosen and the type is not ALL, the type row is locked and its arrow
        // hidden, because the PLANT_NAME result sets the type from the species picker.
        if (mZone.plant_species.length > 0 && mZone.plant != PlantType.ALL) {
            zone_details_plant.setEnabled(false);
            zone_plant_type_image.setVisibility(View.INVISIBLE);
        } else {
            zone_details_plant.setEnabled(true);
            zone_plant_type_image.setVisibility(View.VISIBLE);
        }
        // Copies the stored species into both lists, clearing them first so a second call does not
        // duplicate entries.
        if (mZone.plant_species.length > 0) {
            selectedPlantBotanicName.clear();
            selectedPlants.clear();
            for (Plant plant : mZone.plant_species) {
                selectedPlantBotanicName.add(plant.botanical_name);
                selectedPlants.add(plant);
            }
            zone_details_plant_name_text.setText(DateStringUtil.transformedPlantValue(selectedPlantBotanicName));
            zone_details_plant_name.setEnabled(true);
        } else {
            zone_details_plant_name.setEnabled(true);
        }

        zone_details_soil_text.setText(SpriteUtils.getItemFromArray(mContext, mZone.soil.res, mZone.soil.index));
        zone_details_sprinkler_text.setText(SpriteUtils.getItemFromArray(mContext, mZone.sprinkler.res, mZone.sprinkler.index));
        zone_details_sunlight_text.setText(SpriteUtils.getItemFromArray(mContext, mZone.shade.res, mZone.shade.index));
        zone_details_slope_text.setText(SpriteUtils.getItemFromArray(mContext, mZone.slope.res, mZone.slope.index));
        zone_details_location_text.setText(SpriteUtils.getItemFromArray(mContext, mZone.location.res, mZone.location.index));
        zone_details_container_text.setText(SpriteUtils.getItemFromArray(mContext, mZone.container.res, mZone.container.index));
        zone_details_toggle_button_enable.setChecked(mZone.enabled);
        initSwitchEnable(mZone.enabled);
        // The cast drops the fraction before the number is turned into text.
        area = String.valueOf ((int) mZone.area);
        zone_details_sensor.setText(getSensorString( mZone));
        zone_ith.setText(String.format(getString(R.string.textZonesDetailsFooter),  mZone.ith));

        zone_details_area_text .setText(area);
        // The row title is formatted with the unit name for the user's unit setting.
        zone_details_area_title.setText(String.format(getString(R.string.textAreaCell), UnitManager.getArea(User.get().unit)));

        setImageView();
        initSmartEnabled();
    }
    /**
     * Add Mqtt callback listener
     */
    private void setMqttCallback() {
        MqttAPI.setMqttCallbackMessage(new MqttConnection.callbackMqttMessageListener() {
            @Override
            public void onSuccess(String topic, String action, String source, String params) {
                // Any other action is ignored.
                if(action.equals(MqttAPI.Actions.GetZones.name())){
                    finish();
                }

            }

            @Override
            public void onFailNetwork(VolleyError error) {
                ToastUtil.Show(mContext, getString(R.string.commonNetworkError));
            }

            @Override
            public void connectComplete(boolean b, String s) {

            }

            @Override
            public void onFailure(String messageId, Throwable thrown) {


            }
        });
    }

    /**
     * Compatible with Phone back key
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first runs cancelSaveZone, and the event is still passed to the base class
        // afterwards.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            cancelSaveZone();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds a new path in imageFolder named image_ plus the current milliseconds plus .jpg and
     * stores it in imagePath and imageName. On Android 7.0 and later it returns a FileProvider
     * content URI, because plain file URIs can't be handed to other apps there. On older versions
     * it returns a file URI. Each call replaces imagePath.
     */
    public Uri getUriForFile() {

        imageName = "image_" + System.currentTimeMillis() + ".jpg";
        imagePath = imageFolder + File.separator + imageName;
        File file = new File(imagePath);
        Uri imageUri;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //android 7.0 use  fileProvider
            imageUri = FileProvider.getUriForFile(mContext.getApplicationContext(), "com.teldevio.home.fileprovider", file);
        } else {
            imageUri = Uri.fromFile(file);
        }
        return imageUri;
    }

    /**
     * Save zone data
     */
    private void saveZone() {

        if (mZone == null) {
            return;
        }
        // Make sure name is not blank
        if (mZone.name.isEmpty() == true && currentDeviceGroup.zone_num != 1) {
            ToastUtil.Show(mContext, getString(R.string.ruleEmptyName));
            return;
        }
        // The switch state reaches mZone only here, so toggling without saving never changes the
        // zone.
        mZone.enabled = zone_details_toggle_button_enable.isChecked();
        // Save Plant
        if(selectedPlants.size() != 0) {
            // Copies the list into a new array in list order. An empty list gives a zero-length
            // array, never null.
            mZone.plant_species = new Plant[selectedPlants.size()];
            int i=0;
            for(Plant plant : selectedPlants){
                mZone.plant_species[i] = plant;
                i++;
            }
        } else {
            // No plants selected.
            mZone.plant_species = new  Plant[0];
        }

        // Modal spinner that can't be dismissed by touch. Both update callbacks hide it.
        final MaterialDialog saveProgress = new MaterialDialog.Builder(mContext).content(R.string.progressDialogSaving).progress(true, 0).canceledOnTouchOutside(false).show();
        // save Zone
        mZone.update(new Response.Listener<Void>() {
            @Override
            public void onResponse(Void response) {
                SpriteUtils.hideDialog(saveProgress);
                ToastUtil.Show(mContext, mZone.name + " saved");
                // The photo is uploaded only after the zone update succeeds, and returnSettingView
                // waits for the upload. If the upload fails, an error toast shows and the screen
                // stays open.
                if (photo_code.equals("") == false) {
                    WebAPI.updatePhoto(photo_code, mZone.id, new Response.Listener<Void>() {
                        @Override
                        public void onResponse(Void response) {
                            returnSettingView();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            ToastUtil.showException(mContext, error);
                        }
                    });
                } else {
                    returnSettingView();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                SpriteUtils.hideDialog(saveProgress);
                ToastUtil.showException(mContext, error);
            }
        });
    }
    /**
     * init smartEnable
     */
    private void initSmartEnabled() {

        // TIMER shows Disabled; every other SmartType shows Enabled.
        if (mZone.smart == Zone.SmartType.TIMER) {
            zone_smart_text.setText(getString(R.string.commonDisabled));
        } else {
            zone_smart_text.setText(getString(R.string.commonEnabled));
        }
    }

    /**
     * Return to Setting view
     */
    private void returnSettingView() {
        // Go back to Setting
        EventBus.getDefault().post(new MessageEvent(getString(R.string.key_zone_update)));
        // Listeners and the MQTT side are told about the change before the screen leaves.
        MqttAPI.notifyZoneUpdate();


        // In an install flow with a single-zone group, the user manual opens with from_install and
        // the valve product category, using CLEAR_TOP. Every other case just finishes.
        if(zoneSource != null && (zoneSource.equals(InstallControllerData.fromWhereConfigureZone.fromInstallDevice.name()) || zoneSource.equals(InstallControllerData.fromWhereConfigureZone.fromSettingInstallDevice.name()))){
            if(currentDeviceGroup.zone_num == 1) {
                Intent intent = null;
                intent = new Intent(this,UserManualActivity.class);
                intent.putExtra("from_install",true);
                intent.putExtra(getString(R.string.support_intent_product_category), ProductType.VALVE.index);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.out_to_left, R.anim.slide_out_right);
            }else{
                finish();
            }
        }else{
            finish();
        }

    }
    /**
     * load photo from http
     */
    private void setImageView() {
        // An empty or null photo shows the camera placeholder. Otherwise the photo URL loads into
        // the image view with 5dp rounded corners and the camera drawable as fallback.
        if (TextUtils.isEmpty(mZone.photo)) {
            default_image_view.setImageResource(R.drawable.camera);
            needLoadZones = true;
        }else{
            zone_details_imageView.setScaleType(ImageView.ScaleType.CENTER);
            ImageUtils.setRoundedImage(mZone.photo_url(), DensityUtil.dip2px(getBaseContext(), 5), R.drawable.camera, zone_details_imageView);
        }
    }

    /**
     * initSwitchEnable
     */
    private void initSwitchEnable(boolean isChecked) {
        if(isChecked) {
            zone_details_switch.setVisibility(View.VISIBLE);
        }else{
            zone_details_switch.setVisibility(View.GONE);
        }
    }

    /**
     * Compares the stored zone from Zone.get with the onCreate snapshot using Zone.equals, and
     * closes at once when they match. Otherwise it writes the snapshot back with update so the
     * server gets the earlier values. The screen closes whether that call succeeds or fails, with
     * a network toast on failure.
     */
    private void cancelSaveZone() {
        Zone saveZone = Zone.get(mZone.id);
        if(saveZone.equals(copyZoneData)){
            finish();
            overridePendingTransition(R.anim.out_to_left, R.anim.slide_out_right);
        }else {
            copyZoneData.update(new Response.Listener<Void>() {
                @Override
                public void onResponse(Void response) {
                    finish();
                    overridePendingTransition(R.anim.out_to_left, R.anim.slide_out_right);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    finish();
                    ToastUtil.Show(mContext, getString(R.string.commonNetworkError));
                }
            });
        }
    }
    /**
     * setPhotoSize
     */
    private void setPhotoSize() {
        // Width is the display width minus 160 px and height is three quarters of it. For a 1080
        // px display that is 920 wide and 920*3/4 = 690 high. The multiply comes before the
        // integer divide to keep precision.
        ViewGroup.LayoutParams lp = zone_details_imageView.getLayoutParams();
        lp.width = getWindowManager().getDefaultDisplay().getWidth()-160;
        int defaultX = 3;
        int defaultY = 4;
        screenDefaultHigh = lp.width * defaultX / defaultY;
        lp.height = screenDefaultHigh;
        zone_details_imageView.setLayoutParams(lp);
        lp = zone_details_image.getLayoutParams();
        // The outer row is 40 px taller than the image, 730 in the example above.
        lp.height = screenDefaultHigh + 40;
        zone_details_image.setLayoutParams(lp);
    }

    private String getSensorString(Zone zone) {
        // One sensor gives a string with its name, more than one gives the count, and none gives
        // the fallback text.
        List<Sensor> mine = zone.getSensors();
        String strSensors;
        if (mine.size() == 1) {
            // one sensor
            strSensors = String.format(getString(R.string.zoneConnectSingle), mine.get(0).name);
        } else if (mine.size() > 1) {
            // two or more sensors
            strSensors = String.format(getString(R.string.zoneConnectDual), (mine.size()));
        } else {
            // no sensor
            strSensors = getString(R.string.zoneSettingSensor0);
        }
        return    strSensors;
    }

    @Override
    public void onClick(View v) {
        // One intent is shared by all cases; each case sets its own target class and extras.
        Intent intent = new Intent();
        switch (v.getId()) {
            // The photo sheet offers camera or album. The camera needs external storage mounted,
            // otherwise a long toast shows.
            case R.id.zone_details_image:
                //select photo for  alter zone

                new ActionSheetDialog(mContext).builder().setTitle(getString(R.string.zoneSettingSelectZoneImage)).setCancelable(true).setCanceledOnTouchOutside(false).
                        addSheetItem(getString(R.string.zoneTakeOnePhoto), ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) throws ParseException {
                                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                    take_photo();
                                } else {
                                    Toast.makeText(getApplicationContext(), "need sd card", Toast.LENGTH_LONG).show();
                                }
                            }
                        }).addSheetItem(getString(R.string.zoneOpenPhotoAlbum), ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) throws ParseException {
                        select_photo();
                    }
                }).show();

                break;
            case R.id.smart_zone_relative:
                intent.setClass(mContext,ZonesPreferencesActivity.class);
                intent.putExtra(getString(R.string.intent_key_preferences_zone), mZone);
                // Passes the in-memory mZone and flags that an update is needed when it differs
                // from the stored zone.
                if (!mZone.equals(Zone.get(mZone.id))) {
                    intent.putExtra(getString(R.string.intent_key_preferences_need_update_zone), true);
                }
                startActivityForResult(intent, PREFERENCE);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.zone_details_name:
                // The edit screen starts from the current label, trimmed.
                intent.putExtra(getString(R.string.intent_key_common_message), zone_details_name_text.getText().toString().trim());
                intent.setClass(this, EditTextActivity.class);
                startActivityForResult(intent, ZONE_NAME);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.zone_details_plant:
                intent.setClass(mContext,ZoneDetailsSelectImageActivity.class);
                // The image picker gets the current index and a type code that is also the request
                // code.
                intent.putExtra(getString(R.string.intent_key_zone_select_index), mZone.plant.index);
                intent.putExtra(getString(R.string.intent_key_zone_select_type), PLANT);
                startActivityForResult(intent, PLANT);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.zone_details_plant_name:
                // The species screen gets both current lists so it can show the existing choice.
                intent.putExtra(getString(R.string.intent_key_plant_name), (Serializable) selectedPlantBotanicName);
                intent.putExtra(getString(R.string.intent_key_plant_selected), (Serializable) selectedPlants);
                intent.setClass(mContext,ZoneSpeciesActivity.class);
                startActivityForResult(intent,PLANT_NAME);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.zone_details_soil:
                intent.setClass(mContext,ZoneDetailsSelectImageActivity.class);
                intent.putExtra(getString(R.string.intent_key_zone_select_index), mZone.soil.index);
                intent.putExtra(getString(R.string.intent_key_zone_select_type), SOIL);
                startActivityForResult(intent, SOIL);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.zone_details_sprinkler:
                intent.setClass(mContext,ZoneDetailsSelectImageActivity.class);
                intent.putExtra(getString(R.string.intent_key_zone_select_index), mZone.sprinkler.index);
                intent.putExtra(getString(R.string.intent_key_zone_select_type), SPRINKLER);
                startActivityForResult(intent, SPRINKLER);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.zone_details_sunlight:
                intent.setClass(mContext,ZoneDetailsSelectActivity.class);
                intent.putExtra(getString(R.string.intent_key_zone_select_index), mZone.shade.index);
                // Text pickers get label and description arrays, a title, and the current index.
                intent.putExtra(getString(R.string.intent_key_zone_select_type),  getResources().getStringArray(R.array.sunlightTypes));
                intent.putExtra(getString(R.string.intent_key_zone_select_context),  getResources().getStringArray(R.array.sunlightContext));
                intent.putExtra(getString(R.string.intent_key_select_title), getString(R.string.zoneSettingDetailShadeTitle));
                startActivityForResult(intent, SUNLIGHT);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.zone_details_slope:
                intent.setClass(mContext,ZoneDetailsSelectActivity.class);
                intent.putExtra(getString(R.string.intent_key_zone_select_index), mZone.slope.index);
                intent.putExtra(getString(R.string.intent_key_zone_select_type), getResources().getStringArray(R.array.slopeTypes));
                intent.putExtra(getString(R.string.intent_key_zone_select_context), getResources().getStringArray(R.array.slopeContext));
                intent.putExtra(getString(R.string.intent_key_select_title), getString(R.string.zoneSettingDetailSlopeTitle));
                startActivityForResult(intent, SLOPE);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.zone_details_location:
                intent.setClass(mContext,ZoneDetailsSelectActivity.class);
                intent.putExtra(getString(R.string.intent_key_zone_select_index), mZone.location.index);
                intent.putExtra(getString(R.string.intent_key_zone_select_type), getResources().getStringArray(R.array.locationTypes));
                intent.putExtra(getString(R.string.intent_key_zone_select_context), getResources().getStringArray(R.array.locationContext));
                intent.putExtra(getString(R.string.intent_key_select_title), getString(R.string.settingLocationCell));
                startActivityForResult(intent, LOCATION);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.zone_details_container:
                intent.setClass(mContext,ZoneDetailsSelectActivity.class);
                intent.putExtra(getString(R.string.intent_key_zone_select_index), mZone.container.index);
                intent.putExtra(getString(R.string.intent_key_zone_select_type), getResources().getStringArray(R.array.containerTypes));
                intent.putExtra(getString(R.string.intent_key_zone_select_context), getResources().getStringArray(R.array.containerContext));
                intent.putExtra(getString(R.string.intent_key_select_title), getString(R.string.zoneSettingDetailContainerTitle));
                startActivityForResult(intent, CONTAINER);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.zone_details_area:
                intent.setClass(mContext,AdvancedActivity.class);
                // The area is passed as the text kept in the area field.
                intent.putExtra(getString(R.string.intent_key_preferences_area), area);
                startActivityForResult(intent, AREA);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.top_right_text:
                saveZone();
                break;
        }
    }
    /**
     * @Description take photo
     */
    private void take_photo() {

        // A fresh target file is made for each capture. The camera writes to EXTRA_OUTPUT, and the
        // result branch decodes imageUri.
        imageUri = getUriForFile();

        Intent intentCapture = new Intent("android.media.action.IMAGE_CAPTURE");
        intentCapture.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intentCapture.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intentCapture, TAKE_PHOTO);
    }

    /**
     * @Description select photo in phone
     */
    private void select_photo() {

        // From Android 6.0 the read permission is requested when missing. The picker is then
        // launched at once, without waiting for the answer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //Request permission on Runtime
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION);
            }
        }

        // Makes a fresh imagePath that the CHOOSE_PICTURE result copies the picked file into.
        imageUri = getUriForFile();

        Intent intentChoose = new Intent(Intent.ACTION_GET_CONTENT, null);
        intentChoose.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intentChoose.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intentChoose.setType("image/*");
        intentChoose.putExtra("return-data", false);
        startActivityForResult(intentChoose, CHOOSE_PICTURE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //clear old photo
        if (imagePath != null) {
            File file = new File(imagePath);
            file.delete();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is never checked. Each settings branch needs a non-null data intent, so a
        // child that returns no intent leaves the zone unchanged.
        switch (requestCode) {
            case ZONE_NAME:
                if (data != null) {
                    String title = data.getStringExtra(getString(R.string.intent_key_request_data));
                    zone_details_name_text.setText(title);
                    // The name is stored trimmed, as the label shows it.
                    mZone.name = zone_details_name_text.getText().toString().trim();
                }
                break;
            case SOIL:
                if (data != null) {
                    // A missing extra falls back to index 0 in this and the following picker
                    // branches.
                    int position = data.getIntExtra(getString(R.string.intent_key_request_data), 0);
                    mZone.soil = Zone.SoilType.getByIndex(position);
                    zone_details_soil_text.setText(SpriteUtils.getItemFromArray(mContext, mZone.soil.res, mZone.soil.index));
                }
                break;
            case PLANT:
                if (data != null) {
                    int position = data.getIntExtra(getString(R.string.intent_key_request_data), 0);
                    mZone.plant = PlantType.getByIndex(position);
                    zone_details_plant_text.setText(SpriteUtils.getItemFromArray(mContext, mZone.plant.res, mZone.plant.index));
                    // A new plant type drops the species, which saveZone then writes as none.
                    zone_details_plant_name_text.setText("");
                    selectedPlants.clear();
                    selectedPlantBotanicName.clear();
                }
                break;
            case SPRINKLER:
                if (data != null) {
                    int position = data.getIntExtra(getString(R.string.intent_key_request_data), 0);
                    mZone.sprinkler = Zone.SprinklerType.getByIndex(position);
                    zone_details_sprinkler_text.setText(SpriteUtils.getItemFromArray(mContext, mZone.sprinkler.res, mZone.sprinkler.index));
                }
                break;
            case SUNLIGHT:
                if (data != null) {
                    int position = data.getIntExtra(getString(R.string.intent_key_request_data), 0);
                    mZone.shade = Zone.ShadeType.getByIndex(position);
                    zone_details_sunlight_text.setText(SpriteUtils.getItemFromArray(mContext, mZone.shade.res, mZone.shade.index));
                }
                break;
            case SLOPE:
                if (data != null) {
                    int position = data.getIntExtra(getString(R.string.intent_key_request_data), 0);
                    mZone.slope = Zone.SlopeType.getByIndex(position);
                    zone_details_slope_text.setText(SpriteUtils.getItemFromArray(mContext, mZone.slope.res, mZone.slope.index));
                }
                break;
            case LOCATION:
                if (data != null) {
                    int position = data.getIntExtra(getString(R.string.intent_key_request_data), 0);
                    mZone.location = Zone.LocationType.getByIndex(position);
                    zone_details_location_text.setText(SpriteUtils.getItemFromArray(mContext, mZone.location.res, mZone.location.index));
                }
                break;
            case CONTAINER:
                if (data != null) {
                    int position = data.getIntExtra(getString(R.string.intent_key_request_data), 0);
                    mZone.container = Zone.ContainerType.getByIndex(position);
                    zone_details_container_text.setText(SpriteUtils.getItemFromArray(mContext, mZone.container.res, mZone.container.index));
                }
                break;
            case PREFERENCE:
                if (data != null) {
                    // Replaces mZone entirely with the zone returned by the preferences screen.
                    // Later edits and saveZone act on that object, and only the smart label is
                    // refreshed here.
                    mZone = (Zone) data.getSerializableExtra(getString(R.string.intent_key_request_data));
                    initSmartEnabled();
                }
                break;
            case PLANT_NAME:
                if (data != null) {
                    // Both lists are replaced by the picker's result and the label is rebuilt from
                    // the names.
                    selectedPlantBotanicName = (List<String>) data.getSerializableExtra(getString(R.string.intent_key_plant_name));
                    String plants = DateStringUtil.transformedPlantValue(selectedPlantBotanicName);
                    zone_details_plant_name_text.setText(plants);
                    selectedPlants = (List<Plant>) data.getSerializableExtra(getString(R.string.intent_key_plant_selected));
                    // When species were chosen, the plant type comes from the result extra,
                    // defaulting to index 0, and the type row is locked. An empty choice unlocks
                    // it.
                    if(selectedPlants.size() > 0){
                        mZone.plant = PlantType.getByIndex(data.getIntExtra(getString(R.string.intent_key_plant_type),0));
                        zone_details_plant_text.setText(SpriteUtils.getItemFromArray(mContext, mZone.plant.res, mZone.plant.index));
                        zone_details_plant.setEnabled(false);
                        zone_plant_type_image.setVisibility(View.INVISIBLE);
                    } else {
                        zone_details_plant.setEnabled(true);
                        zone_plant_type_image.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case AREA:
                if (data != null) {
                    // A missing extra becomes the text "null", and parseFloat then throws
                    // NumberFormatException. Non-numeric text fails the same way.
                    area = String.valueOf(data.getStringExtra(getString(R.string.intent_key_request_data)));
                    zone_details_area_text.setText(data.getStringExtra(getString(R.string.intent_key_request_data)));
                    mZone.area = Float.parseFloat(area);
                }
                break;
            case TAKE_PHOTO:
            case CROP_PHOTO:
                // The camera result is read from imageUri, not from data. A null bitmap leaves the
                // current photo as is.
                selectedImage = true;
                if (imageUri != null) {
                    Bitmap bitmap = BitmapUtil.decodeUriAsBitmap(mContext, imageUri);
                    // save small   photo
                    if(bitmap!=null){
                        processImg(imagePath, bitmap);
                    }
                }
                break;
            case CHOOSE_PICTURE:
                // Decodes the picked image, then copies the picked file to imagePath, which
                // processImg passes to rotateImage. If the stream can't be opened or the copy
                // fails, the method returns with no change.
                if (data != null && data.getData() != null) {
                    String path = CropFileUtils.getSmartFilePath(mContext, data.getData());
                    Uri uri = data.getData();
                    // save small   photo
                    ContentResolver cr = this.getContentResolver();
                    Bitmap bitmap = null;
                    InputStream in = null;
                    try {
                        in = cr.openInputStream(uri);
                        bitmap = BitmapFactory.decodeStream(in);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        return;
                    } finally {
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    boolean coy = CropFileUtils.copyFile(path, imagePath);
                    if (!coy) {
                        return;
                    }
                    processImg(imagePath, bitmap);
                }
                break;

            default:
                break;
        }
    }
    /**
     * Rotates the bitmap using imagePath; an IOException leaves it null and nothing else happens.
     * Otherwise it scales to at most 640x480, stores the Base64 JPEG in photo_code, writes the
     * bitmap to imagePath, then previews imageUri. The write comes before the preview so the URI
     * points to the processed image.
     */
    private void processImg(String imagePath, Bitmap bitmap) {
        Bitmap newbitmap = null;
        try {
            newbitmap = ImageUtils.rotateImage(imagePath, bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (newbitmap != null) {
            int maxWidth = 640;
            int maxHeight = 480;
            newbitmap = ImageUtils.resizeImage(newbitmap, maxWidth, maxHeight);
            photo_code = Bitmap2StrByBase64(newbitmap);

            saveImg(newbitmap);

            ImageUtils.setRoundedImage(String.valueOf(imageUri), DensityUtil.dip2px(getBaseContext(), 5), R.drawable.plant_default_big, zone_details_imageView);
            default_image_view.setVisibility(View.GONE);
        }
    }
    //save bitmap
    private void saveImg(Bitmap bitmap) {
        // Creates the file if needed and overwrites it with a quality-100 JPEG. I/O errors are
        // only printed.
        File file = new File(imagePath);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the gallery permission request code is checked here.
        if (requestCode == REQUEST_PERMISSION) {
            if (grantResults.length > 0) {
                int readPermissionResult = grantResults[0];
            }
        }
    }

    //bitmap to  string  for base64
    private String Bitmap2StrByBase64(Bitmap bit) {
        // Compresses to JPEG at quality 80 in memory. Base64.DEFAULT inserts a line break every 76
        // characters.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bit.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        byte[] bytes = bos.toByteArray();
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

}
