/*
 * Runs the first installation form, where the user names a device or sensor and, for a new group,
 * enters its address. The intent supplies the install type, the page number, optional location
 * JSON and the group flags. The country list loads asynchronously and then pre-fills the form from
 * that location. Text watchers keep the field labels in step with their input and look up city and
 * state from the zip code. On Next, the fields are copied into a Device or Sensor and checked. New
 * groups also check or register the zip code with the server before InstallationControllerActivity
 * is started with the filled object and the next page number.
 */
package com.teldevio.home.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teldevio.home.R;
import com.teldevio.home.SpriteConfig;
import com.teldevio.home.app.InstallBaseActivity;
import com.teldevio.home.serverAPI.WebAPI;
import com.teldevio.home.spriteData.Address;
import com.teldevio.home.spriteData.Country;
import com.teldevio.home.spriteData.CurrentDeviceGroup;
import com.teldevio.home.spriteData.Device;
import com.teldevio.home.spriteData.DeviceGroup;
import com.teldevio.home.spriteData.LocationInfo;
import com.teldevio.home.spriteData.ProductType;
import com.teldevio.home.spriteData.Sensor;
import com.teldevio.home.spriteData.ZipcodeInfo;
import com.teldevio.home.utils.InstallControllerData.InstallationType;
import com.teldevio.home.utils.SpriteUtils;
import com.teldevio.home.utils.StringUtils;
import com.teldevio.home.utils.ToastUtil;
import com.teldevio.home.view.WheelView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The function: to  fill relative info about the device
 */
public class InformationFromControllerActivity extends InstallBaseActivity implements View.OnClickListener {
    /**
     * Parsed from the intent's step-type string and used to choose labels, which fields are read
     * and which object is passed on.
     */
    private InstallationType installType;
    private Button btNext;
    /**
     * Page number from the intent, default 1, passed forward as pageNo + 1.
     */
    private int pageNo;
    private Context mContext;
    /**
     * When true, the device is marked as an EXPAND group member if it joins an existing group, and
     * the flag is forwarded to the next step.
     */
    private Boolean isExpand = false;
    /**
     * False means the device joins the current group, so the address fields are hidden and the
     * group's address is copied instead.
     */
    private Boolean isNewGroup = true;
    /**
     * Filled for irrigation device, valve and BLE irrigation installs, and sent on as the device
     * extra.
     */
    private Device newDeviceInfo = new Device();
    /**
     * Replaced by the intent's sensor extra for standalone and plant sensor installs; otherwise it
     * stays a fresh Sensor whose name is still written on Next.
     */
    private Sensor newSensorInfo = new Sensor();

    private EditText device_name_edit,device_address_edit, device_zipcode_edit, device_city_edit, device_state_edit, device_country_edit;
    private TextView account_change_edit1_name, account_change_edit2_zip, account_change_edit3_address, account_change_edit4_city;
    private View install_information_view2, install_information_view3, install_information_view4, install_information_view5, install_sep_view;
    private TextView install_country_text, install_state_text;
    private MaterialDialog nextProgress;
    /**
     * Parsed from the optional location extra; it stays null when the extra is empty, and then no
     * prefill or coordinates are used.
     */
    private LocationInfo mLocationInfo = null;

    /**
     * Filled once by Country.load; it is empty until that response arrives, so name and code
     * lookups fall back to their defaults until then.
     */
    private List<Country> countries = new ArrayList<>();

    /**
     * valueOf throws if the step extra is missing or matches no InstallationType constant, so the
     * caller must always supply it. Views must be bound before the data load and the listeners use
     * them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information_from_controller);

        mContext = this;
        String step = getIntent().getStringExtra(getString(R.string.intent_key_step_type));
        installType = InstallationType.valueOf(step);

        // Only these two types arrive with an existing sensor; other types keep the default empty
        // Sensor.
        if (installType == InstallationType.standalone || installType == InstallationType.plantSensor) {
            newSensorInfo = (Sensor) getIntent().getSerializableExtra(getString(R.string.intent_key_sensor));
        }
        pageNo = getIntent().getIntExtra(getString(R.string.intent_key_page_num), 1);

        String location = getIntent().getStringExtra(getString(R.string.intent_key_location));
        if (!TextUtils.isEmpty(location))
            mLocationInfo = LocationInfo.fromJson(location);

        isExpand = getIntent().getBooleanExtra(getString(R.string.intent_key_is_expand), false);
        isNewGroup = getIntent().getBooleanExtra(getString(R.string.intent_key_is_new_group), true);

        // initView reads isNewGroup and installType, so both must be set first. listenerEdit
        // attaches the watchers, and the country callback runs only after onCreate returns, so its
        // setText calls reach those watchers.
        initView();
        initData();
        listenerEdit();
        viewTitle();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Binds all form views and then shapes the form for the install type: the label text and
     * whether the address block is shown.
     */
    private void initView() {
        device_name_edit = (EditText) findViewById(R.id.account_change_edit1);
        device_address_edit = (EditText) findViewById(R.id.account_change_edit3);
        device_zipcode_edit = (EditText) findViewById(R.id.account_change_edit2);
        device_city_edit = (EditText) findViewById(R.id.account_change_edit4);
        device_state_edit = (EditText) findViewById(R.id.account_change_edit5);
        device_country_edit = (EditText) findViewById(R.id.install_country);

        account_change_edit1_name = (TextView) findViewById(R.id.account_change_edit1_name);
        account_change_edit2_zip = (TextView) findViewById(R.id.account_change_edit2_zip);
        account_change_edit3_address = (TextView) findViewById(R.id.account_change_edit3_address);
        account_change_edit4_city = (TextView) findViewById(R.id.account_change_edit4_city);
        install_state_text = (TextView) findViewById(R.id.install_state_text);
        install_country_text = (TextView) findViewById(R.id.install_country_text);

        install_information_view2 = findViewById(R.id.install_information_view2);
        install_information_view3 = findViewById(R.id.install_information_view3);
        install_information_view4 = findViewById(R.id.install_information_view4);
        install_information_view5 = findViewById(R.id.install_information_view5);
        install_sep_view = findViewById(R.id.install_sep_view);

        TextView viewRightText = (TextView) findViewById(R.id.top_right_text);
        viewRightText.setVisibility(View.GONE);

        btNext = (Button) findViewById(R.id.button4);
        TextView viewPage = (TextView) findViewById(R.id.page_num);

        // Joining an existing group reuses that group's address, so the address inputs are not
        // needed.
        if (!isNewGroup) {
            hideAddressView();
        }

        // Valve-type products are checked first, so a valve never takes the sensor branches. Plant
        // sensors always hide the address, even for a new group.
        if (installType.getProductType() == ProductType.VALVE) {
            device_name_edit.setHint(getString(R.string.valveName));
            account_change_edit1_name.setText(getString(R.string.valveName));
        } else if (installType == InstallationType.plantSensor) {
            device_name_edit.setHint(getString(R.string.sensorName));
            account_change_edit1_name.setText(getString(R.string.sensorName));
            hideAddressView();
        } else if (installType == InstallationType.standalone) {
            device_name_edit.setHint(getString(R.string.sensorName));
            account_change_edit1_name.setText(getString(R.string.sensorName));
        }
        // The step label is fixed to step 1 of 5 whatever pageNo holds.
        viewPage.setText(getString(R.string.installationStep1Of5));
    }

    /**
     * Fetches the country list, defaults the country field to the US name, then pre-fills from
     * mLocationInfo. For the US, only the zip is known up front and city and state come from the
     * zip service. For other countries, state, city and street come straight from the location.
     */
    private void initData() {


        Response.Listener<List<Country>> countryListener = new Response.Listener<List<Country>>() {
            @Override
            public void onResponse(List<Country> countryList) {
                // Added, not replaced, so a second response would duplicate entries.
                countries.addAll(countryList);
                // Runs after the list is stored, because the lookup returns an empty string while
                // countries is empty.
                device_country_edit.setText(getCountryNameByCode("US"));

                if (mLocationInfo != null) {
                    if (!TextUtils.isEmpty(mLocationInfo.zipcode)) {
                        account_change_edit2_zip.setVisibility(View.VISIBLE);
                        // Setting the zip text also fires the zip Watcher. A zip of three or more
                        // digits that passes isNumeric triggers a second lookup, using the country
                        // code derived from the country field.
                        device_zipcode_edit.setText(mLocationInfo.zipcode);
                    } else {
                        account_change_edit2_zip.setVisibility(View.INVISIBLE);
                    }
                    if (mLocationInfo.country.equals("US")) {
                        // For US locations the country field keeps the US default set above. City
                        // and state fill in only if the lookup succeeds; a failure leaves them
                        // blank.
                        Response.Listener<ZipcodeInfo> listener = new Response.Listener<ZipcodeInfo>() {
                            @Override
                            public void onResponse(ZipcodeInfo response) {
                                account_change_edit4_city.setVisibility(View.VISIBLE);
                                device_city_edit.setText(response.city);
                                install_state_text.setVisibility(View.VISIBLE);
                                device_state_edit.setText(response.state);
                            }
                        };
                        Response.ErrorListener errorListener = new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {

                            }
                        };

                        WebAPI.getZipcodeInfo(mLocationInfo.zipcode, "US", listener, errorListener);
                    } else {
                        device_country_edit.setText(getCountryNameByCode(mLocationInfo.country));

                        if (!TextUtils.isEmpty(mLocationInfo.state)) {
                            install_state_text.setVisibility(View.VISIBLE);
                            device_state_edit.setText(mLocationInfo.state);
                        }
                        if (!TextUtils.isEmpty(mLocationInfo.city)) {
                            account_change_edit4_city.setVisibility(View.VISIBLE);
                            device_city_edit.setText(mLocationInfo.city);
                        }
                        // Street is built only when both parts are present, as number, a space,
                        // then route, e.g. "12" and "Main St" give "12 Main St".
                        if (!TextUtils.isEmpty(mLocationInfo.number) && !TextUtils.isEmpty(mLocationInfo.route)) {
                            account_change_edit3_address.setVisibility(View.VISIBLE);
                            device_address_edit.setText(mLocationInfo.number + " " + mLocationInfo.route);
                        }
                    }
                }
            }
        };

        Response.ErrorListener countryError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showException(mContext, error);
            }
        };

        // The listeners run later, when the request completes, not inside this call.
        Country.load(countryListener, countryError);
    }

    /**
     * Linear scan of the loaded list; returns an empty string when no code matches, including
     * before the list has loaded.
     */
    private String getCountryNameByCode(String code) {
        for (Country country : countries) {
            if (country.code.equals(code)) {
                return country.name;
            }
        }
        return "";
    }
    /**
     * Reverse lookup by exact display name. It falls back to "US" when nothing matches, so an
     * empty or unknown country field is treated as the United States.
     */
    private String getCountryCodeByName(String name) {
        for (Country country : countries) {
            if (country.name.equals(name)) {
                return country.code;
            }
        }
        return "US";
    }


    /**
     * Hides every address input, its separators and the country label, leaving only the name field
     * visible.
     */
    private void hideAddressView() {
        device_address_edit.setVisibility(View.GONE);
        device_zipcode_edit.setVisibility(View.GONE);
        device_city_edit.setVisibility(View.GONE);
        device_state_edit.setVisibility(View.GONE);
        device_country_edit.setVisibility(View.GONE);

        install_country_text.setVisibility(View.INVISIBLE);

        install_information_view2.setVisibility(View.GONE);
        install_information_view3.setVisibility(View.GONE);
        install_information_view4.setVisibility(View.GONE);
        install_information_view5.setVisibility(View.GONE);
        install_sep_view.setVisibility(View.GONE);

        // With the later fields gone, the keyboard's Next action on the name field closes the soft
        // keyboard. Returning false lets the default action handling run as well.
        device_name_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int keyCode, KeyEvent event) {
                if (keyCode == EditorInfo.IME_ACTION_NEXT) {
                    InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                return false;
            }
        });
    }

    /**
     * Routes the Next button and the country field to onClick, and attaches a Watcher to each text
     * field except country, which is filled only through the picker dialog.
     */
    private void listenerEdit() {
        btNext.setOnClickListener(this);

        device_name_edit.addTextChangedListener(new Watcher(device_name_edit));
        device_address_edit.addTextChangedListener(new Watcher(device_address_edit));
        device_zipcode_edit.addTextChangedListener(new Watcher(device_zipcode_edit));
        device_city_edit.addTextChangedListener(new Watcher(device_city_edit));
        device_state_edit.addTextChangedListener(new Watcher(device_state_edit));

        device_country_edit.setOnClickListener(this);
    }

    /**
     * Copies the form into the object this install type sends on. Irrigation and valve types fill
     * newDeviceInfo, standalone fills newSensorInfo with an address, and every other type sets
     * only the sensor name. Must run before infoIncompleteNotify, which reads these fields.
     */
    public void updateProductInfoFromTableView() {
        if (installType == InstallationType.irrigationDevice || installType == InstallationType.valve
                || installType == InstallationType.irrigationBleDevice) {
            newDeviceInfo.name = device_name_edit.getText().toString().trim();
            if (isNewGroup) {
                newDeviceInfo.setting.address.street= device_address_edit.getText().toString();
                // Runs of spaces are removed and letters upper-cased, e.g. "sw1a 1aa" becomes
                // "SW1A1AA".
                newDeviceInfo.setting.address.zipcode = device_zipcode_edit.getText().toString().replaceAll(" +","").toUpperCase();
                newDeviceInfo.setting.address.city = device_city_edit.getText().toString();
                newDeviceInfo.setting.address.state = device_state_edit.getText().toString();
                // The field holds a display name, so it is converted back to a code; an unmatched
                // name becomes "US".
                newDeviceInfo.setting.address.country = getCountryCodeByName(device_country_edit.getText().toString());

                // Coordinates come only from the passed-in location; without it the address keeps
                // whatever latitude and longitude the new Device already had.
                if (mLocationInfo != null) {
                    newDeviceInfo.setting.address.latitude = mLocationInfo.latitude;
                    newDeviceInfo.setting.address.longitude = mLocationInfo.longitude;
                }
            } else {
                // In an existing group, the device takes the group id and an exact copy of the
                // group's stored address and coordinates.
                CurrentDeviceGroup mCurrentDeviceGroup = CurrentDeviceGroup.getCurrent();
                newDeviceInfo.group_id = mCurrentDeviceGroup.id;
                if (isExpand) {
                    newDeviceInfo.group_type = DeviceGroup.GroupType.EXPAND;
                }

                newDeviceInfo.setting.address.street = mCurrentDeviceGroup.setting.address.street;
                newDeviceInfo.setting.address.zipcode = mCurrentDeviceGroup.setting.address.zipcode;
                newDeviceInfo.setting.address.city = mCurrentDeviceGroup.setting.address.city;
                newDeviceInfo.setting.address.state = mCurrentDeviceGroup.setting.address.state;
                newDeviceInfo.setting.address.country = mCurrentDeviceGroup.setting.address.country;
                newDeviceInfo.setting.address.latitude = mCurrentDeviceGroup.setting.address.latitude;
                newDeviceInfo.setting.address.longitude = mCurrentDeviceGroup.setting.address.longitude;
            }
        } else if (installType == InstallationType.standalone) {
            newSensorInfo.name = device_name_edit.getText().toString().trim();
            newSensorInfo.address.street = device_address_edit.getText().toString();
            newSensorInfo.address.zipcode = device_zipcode_edit.getText().toString().replaceAll(" +","").toUpperCase();
            newSensorInfo.address.city = device_city_edit.getText().toString();
            newSensorInfo.address.state = device_state_edit.getText().toString();
            newSensorInfo.address.country = getCountryCodeByName(device_country_edit.getText().toString());

            if (mLocationInfo != null) {
                newSensorInfo.address.latitude = mLocationInfo.latitude;
                newSensorInfo.address.longitude = mLocationInfo.longitude;
            }
        } else {
            newSensorInfo.name = device_name_edit.getText().toString().trim();
        }
    }
    /**
     * Handles the title bar buttons, the Next button, the no button and the country field.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
            case R.id.top_back_text:
                finish();
                // The exit animation is set right after finish so it applies to this activity's
                // closing transition.
                overridePendingTransition(R.anim.out_to_left, R.anim.slide_out_right);
                break;
            case R.id.top_right_text:
                startActivity(new Intent(InformationFromControllerActivity.this, WebActivity.class));
                break;
            // Next is disabled at once so repeated taps cannot start overlapping lookups. Every
            // early exit below re-enables it.
            case R.id.button4:
                updateProductInfoFromTableView();
                btNext.setEnabled(false);

                // These four types need name and address validation. Any other type, such as a
                // plant sensor, needs only a sensor name.
                if (installType == InstallationType.irrigationDevice || installType == InstallationType.valve
                        || installType == InstallationType.irrigationBleDevice || installType == InstallationType.standalone) {
                    String notification = infoIncompleteNotify();
                    if (notification != null) {
                        new MaterialDialog.Builder(mContext)
                                .content(notification)
                                .positiveText(R.string.okay)
                                .show();
                        btNext.setEnabled(true);
                        break;
                    }

                    // A new group's address goes through the zip check before moving on; an
                    // existing group's copied address skips the check.
                    if (isNewGroup) {
                        if (installType == InstallationType.standalone) {
                            checkZipCodeAndToNext(newSensorInfo.address);
                        } else {
                            checkZipCodeAndToNext(newDeviceInfo.setting.address);
                        }
                    } else {
                        deviceToNext();
                    }
                } else {
                    // Sensor-only path: a non-empty name is all that is needed, and the sensor
                    // goes to the next step directly.
                    if (TextUtils.isEmpty(newSensorInfo.name)) {
                        new MaterialDialog.Builder(mContext)
                                .content(R.string.sensorNameError)
                                .positiveText(R.string.okay)
                                .show();
                        btNext.setEnabled(true);
                        break;
                    }
                    btNext.setEnabled(true);

                    Intent intent = new Intent();
                    intent.putExtra(getString(R.string.intent_key_step_type), installType.toString());
                    intent.putExtra(getString(R.string.intent_key_sensor), newSensorInfo);
                    intent.putExtra(getString(R.string.intent_key_page_num), pageNo + 1);

                    intent.setClass(this, InstallationControllerActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
                break;
            case R.id.noButton:
                // CLEAR_TOP returns to an existing SelectItemViewControllerActivity instance and
                // removes the activities above it in the stack.
                Intent intent = new Intent(this, SelectItemViewControllerActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.install_country:
                selectCountry();
                break;
        }
    }

    /**
     * Shows the loaded country names in a wheel picker, sorted alphabetically and preselected to
     * the current field value. OK writes the chosen name back into the field; Cancel leaves it
     * unchanged.
     */
    private void selectCountry() {
        List<String> countryNames = new ArrayList<>();
        for (Country country : countries) {
            countryNames.add(country.name);
        }
        Collections.sort(countryNames);

        final LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.wheel_view, new LinearLayout(mContext), false);
        final WheelView wv = (WheelView) view.findViewById(R.id.wheel_view_wv);
        // Passed to WheelView.setOffset as 2.
        wv.setOffset(2);
        wv.setItems(countryNames);

        String deviceCountry = device_country_edit.getText().toString();
        // If the current text matches no name, such as the empty string before the list loads, no
        // selection is set.
        for (int i = 0; i < countryNames.size(); ++i) {
            if (countryNames.get(i).equals(deviceCountry)) {
                wv.setSeletion(i);
                break;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(view);

        builder.setPositiveButton(getString(R.string.okay), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                device_country_edit.setText(wv.getSeletedItem());
            }
        });
        builder.setNegativeButton(getString(R.string.commonCancelUpper), null);
        builder.show();
    }

    /**
     * Returns the message for the last failed check, or null when the form is complete; later
     * checks overwrite earlier ones, so a location error outranks a missing name. As a side effect
     * it trims US zip codes to five characters, e.g. "94105-1234" becomes "94105", before the zip
     * lookup uses them.
     */
    private String infoIncompleteNotify() {
        String notification = null;
        // Only the name belonging to the current install type is checked; the other object's name
        // is ignored.
        if (newSensorInfo.name.length() == 0 && installType == InstallationType.standalone) {
            notification = getString(R.string.sensorNameError);
        }

        if (newDeviceInfo.name.length() == 0 && installType != InstallationType.standalone) {
            notification = getString(R.string.deviceNameError);
        }

        if (isNewGroup) {
            if (installType == InstallationType.standalone) {
                // An empty zip takes priority over an empty state; the state is only checked once
                // a zip exists.
                if (newSensorInfo.address.zipcode.length() == 0) {
                    notification = getString(R.string.zipcodeError);
                } else if (newSensorInfo.address.state.length() == 0){
                    notification = getString(R.string.dialogStateEmpty);
                }
                if (newSensorInfo.address.country.equals("US") && newSensorInfo.address.zipcode.length() > 5){
                    newSensorInfo.address.zipcode = newSensorInfo.address.zipcode.substring(0, 5);
                }
                // Non-US addresses need a location with both coordinates nonzero, because the zip
                // registration in uploadZipcodeInfo builds on that location.
                if (!newSensorInfo.address.country.equals("US") && (mLocationInfo == null || mLocationInfo.longitude == 0 || mLocationInfo.latitude == 0)) {
                    notification = getString(R.string.locationError);
                }
            } else {
                if (newDeviceInfo.setting.address.zipcode.length() == 0) {
                    notification = getString(R.string.zipcodeError);
                } else if (newDeviceInfo.setting.address.state.length() == 0){
                    notification = getString(R.string.dialogStateEmpty);
                }
                if (newDeviceInfo.setting.address.country.equals("US") && newDeviceInfo.setting.address.zipcode.length() > 5){
                    newDeviceInfo.setting.address.zipcode = newDeviceInfo.setting.address.zipcode.substring(0, 5);
                }
                if (!newDeviceInfo.setting.address.country.equals("US") && (mLocationInfo == null || mLocationInfo.longitude == 0 || mLocationInfo.latitude == 0)) {
                    notification = getString(R.string.locationError);
                }
            }
        }

        return notification;
    }

    /**
     * Tied to one field. After each edit it shows that field's floating label when the text is
     * non-empty and hides it when empty. The zip field also triggers a city and state lookup.
     */
    class Watcher implements TextWatcher {
        private EditText editText = null;

        public Watcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            String device = editable.toString();

            if (editText == device_name_edit) {
                account_change_edit1_name.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(device)) {
                    account_change_edit1_name.setVisibility(View.INVISIBLE);
                }
            } else if (editText == device_zipcode_edit) {
                account_change_edit2_zip.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(device)) {
                    account_change_edit2_zip.setVisibility(View.INVISIBLE);
                }
                // Lookups start only at three or more characters that pass isNumeric, e.g. "941"
                // queries and "94" or "A1B" do not. Every later numeric edit sends another
                // request.
                if (device.length() < 3 || !StringUtils.isNumeric(device)) {
                    return;
                }

                Response.Listener<ZipcodeInfo> zipListener = new Response.Listener<ZipcodeInfo>() {
                    @Override
                    public void onResponse(ZipcodeInfo response) {
                        account_change_edit4_city.setVisibility(View.VISIBLE);
                        device_city_edit.setText(response.city);
                        install_state_text.setVisibility(View.VISIBLE);
                        device_state_edit.setText(response.state);
                    }
                };

                Response.ErrorListener errorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                };
                // The country code comes from the country field's current name, falling back to
                // "US" if unmatched. A successful reply overwrites city and state even if the user
                // typed them.
                WebAPI.getZipcodeInfo(device, getCountryCodeByName(device_country_edit.getText().toString()), zipListener, errorListener);
            } else if (editText == device_address_edit) {
                account_change_edit3_address.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(device)) {
                    account_change_edit3_address.setVisibility(View.INVISIBLE);
                }

            } else if (editText == device_city_edit) {
                account_change_edit4_city.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(device)) {
                    account_change_edit4_city.setVisibility(View.INVISIBLE);
                }
            } else if (editText == device_state_edit) {
                install_state_text.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(device)) {
                    install_state_text.setVisibility(View.INVISIBLE);
                }
            }

        }
    }

    /**
     * Wires the back arrow, back text and help text to onClick and sets their labels. The help
     * text was hidden in initView, so only back is visible.
     */
    private void viewTitle() {
        TextView viewLeft = (TextView) findViewById(R.id.top_back_text);
        ImageButton imageButton = (ImageButton) findViewById(R.id.top_back);
        TextView viewRight = (TextView) findViewById(R.id.top_right_text);

        viewLeft.setOnClickListener(this);
        imageButton.setOnClickListener(this);
        viewRight.setOnClickListener(this);

        imageButton.setVisibility(View.VISIBLE);
        viewLeft.setText(getString(R.string.commonBack));
        viewRight.setText(getString(R.string.commonHelp));
    }

    /**
     * Shows a blocking progress dialog and checks the zip code with the server. The given address
     * is the same object held by newDeviceInfo or newSensorInfo, so any change the callbacks make
     * travels with the extra in deviceToNext.
     */
    private void checkZipCodeAndToNext(final Address address) {
        nextProgress = new MaterialDialog.Builder(mContext)
                .content(R.string.homeLoading)
                .progress(true, 0)
                .canceledOnTouchOutside(false)
                .show();

        Response.Listener<ZipcodeInfo> zipListener = new Response.Listener<ZipcodeInfo>() {
            @Override
            public void onResponse(final ZipcodeInfo response) {
                SpriteUtils.hideDialog(nextProgress);
                btNext.setEnabled(true);
                // With autoFixState on, the server's country and state replace what the user
                // entered before moving on.
                if (SpriteConfig.autoFixState) {
                    address.country = response.country;
                    address.state = response.state;
                }

                deviceToNext();
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                btNext.setEnabled(true);
                // An unknown US zip is reported as an error and the user stays on the form. For
                // other countries the zip is registered instead, with the progress dialog still
                // showing.
                if (address.country.equals("US")) {
                    SpriteUtils.hideDialog(nextProgress);
                    ToastUtil.showException(mContext, error);
                } else {
                    uploadZipcodeInfo(address);
                }
            }
        };

        WebAPI.getZipcodeInfo(address.zipcode, address.country, zipListener, errorListener);
    }

    /**
     * Builds a ZipcodeInfo from mLocationInfo and then overrides zip, country, state and city with
     * the form's address. It is reached only for non-US addresses, whose validation already
     * required a location with nonzero coordinates. It proceeds on success and shows the error on
     * failure.
     */
    private void uploadZipcodeInfo(final Address address) {
        ZipcodeInfo zipcodeInfo = new ZipcodeInfo();
        zipcodeInfo.setZipcodeInfo(mLocationInfo);
        zipcodeInfo.zipcode = address.zipcode;
        zipcodeInfo.country = address.country;
        zipcodeInfo.state = address.state;
        zipcodeInfo.city = address.city;

        Response.Listener<ZipcodeInfo> listener = new Response.Listener<ZipcodeInfo>() {
            @Override
            public void onResponse(ZipcodeInfo response) {
                SpriteUtils.hideDialog(nextProgress);
                // Same optional correction as after a successful zip check, applied to the shared
                // address before it is sent on.
                if (SpriteConfig.autoFixState) {
                    address.country = response.country;
                    address.state = response.state;
                }
                deviceToNext();
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                SpriteUtils.hideDialog(nextProgress);
                ToastUtil.showException(mContext, error);
            }
        };
        WebAPI.addZipcodeInfo(zipcodeInfo, listener, errorListener);
    }


    /**
     * Starts InstallationControllerActivity with the install type and the next page number.
     * Standalone sends the sensor; every other caller sends the device plus the expand flag.
     */
    private void deviceToNext(){
        Intent intent;
        if (installType == InstallationType.standalone) {
            intent = new Intent();
            intent.putExtra(getString(R.string.intent_key_step_type), installType.toString());
            intent.putExtra(getString(R.string.intent_key_sensor), newSensorInfo);
            intent.putExtra(getString(R.string.intent_key_page_num), pageNo + 1);

            intent.setClass(this, InstallationControllerActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        } else {
            intent = new Intent();
            intent.putExtra(getString(R.string.intent_key_step_type), installType.toString());
            intent.putExtra(getString(R.string.intent_key_device), newDeviceInfo);
            intent.putExtra(getString(R.string.intent_key_page_num), pageNo + 1);
            intent.putExtra(getString(R.string.intent_key_is_expand), isExpand);

            intent.setClass(this, InstallationControllerActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }
}
