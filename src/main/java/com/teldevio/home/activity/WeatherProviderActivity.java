/*
 * Lets the user choose the weather source for the current device group and saves that choice back
 * to the group. onCreate builds the list from three parallel resource arrays and preselects the
 * provider named in the intent. Tapping the station-based provider opens showStationDialog, which
 * checks the entered station ID remotely. If the dialog is cancelled or the check fails, the
 * selection falls back to primaryPos. Submit copies pwsName and stationIdStr into
 * currentDeviceGroup.setting and calls update, so those three fields are the state that the list,
 * the dialog and the submit handler share.
 */
package com.teldevio.home.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindArray;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teldevio.home.R;
import com.teldevio.home.adapter.WeatherListAdapter;
import com.teldevio.home.app.BaseActivity;
import com.teldevio.home.spriteData.CurrentDeviceGroup;
import com.teldevio.home.spriteData.Setting;
import com.teldevio.home.spriteData.Share;
import com.teldevio.home.utils.SpriteUtils;
import com.teldevio.home.utils.ToastUtil;
import com.teldevio.home.utils.model.WeatherProviderModel;

import java.util.ArrayList;
import java.util.List;

public class WeatherProviderActivity extends BaseActivity {

    @BindView(R.id.weather_provider_list)
    ListView listView;

    @BindArray(R.array.weatherDesp)
    String[] despArray;

    @BindArray(R.array.weather_name)
    String[] nameArray;

    /**
     * The length of this array sets the loop count in onCreate, so nameArray and despArray need at
     * least as many entries, in the same order, or index i overruns them.
     */
    int[] imageArray = {R.drawable.teldevio_weather, R.drawable.accu_weather, R.drawable.open_weather, R.drawable.wunderground};

    List<WeatherProviderModel> dataList = new ArrayList<>();

    /**
     * The row the list returns to when the station dialog is cancelled or the ID is rejected; it
     * stays 1 unless the intent names a provider that findPos finds.
     */
    private int primaryPos = 1;
    private boolean modifiedPwsId = false;
    /**
     * The display name of the chosen row; Submit turns it into a WeatherSrc through getEnumByName,
     * and it stays empty until a row is tapped or the intent supplies a matching name.
     */
    private String pwsName = "";
    /**
     * Starts as the saved station ID and is replaced only after a successful remote check; Submit
     * writes it back whichever provider is chosen.
     */
    private String stationIdStr = "";
    private EditText stationIdText;
    private CurrentDeviceGroup currentDeviceGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather_provider);
        ButterKnife.bind(this);
        setTitle(getString(R.string.deviceSettingWeatherCell));
        // The group's setting object is edited in place by Submit before update sends it.
        currentDeviceGroup = CurrentDeviceGroup.getCurrent();
        stationIdStr = currentDeviceGroup.setting.address.pws;
        ImageView backBtn = findViewById(R.id.top_back);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        for(int i = 0; i < imageArray.length; i++) {
            WeatherProviderModel weatherProviderModel = new WeatherProviderModel(imageArray[i], nameArray[i], despArray[i]);
            dataList.add(weatherProviderModel);
        }
        WeatherListAdapter adapter = new WeatherListAdapter(this, dataList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selection is kept by name rather than position, so the submit handler and
                // the fallback paths all work through dataList names.
                pwsName = dataList.get(position).getName();
                view.setSelected(true);
                // Only the WUNDERGROUND_PWS source needs a station ID; any other row just records
                // its name.
                if (Setting.WeatherSrc.getEnumByName(pwsName) == Setting.WeatherSrc.WUNDERGROUND_PWS) {
                    showStationDialog();
                }
            }
        });
        // If the extra is missing or matches no name, primaryPos stays 1 and pwsName stays empty
        // until the user taps a row.
        String nameText = getIntent().getStringExtra(getString(R.string.key_weather_provider));
        if (!TextUtils.isEmpty(nameText)) {
            int pos = findPos(nameText);
            if (pos != -1) {
                primaryPos = pos;
                pwsName = nameText;
                listView.setItemChecked(pos, true);
            }
        }
        TextView submit = findViewById(R.id.top_right_text);
        submit.setText(getString(R.string.submit));
        // A PLAYER relationship hides Submit, so that user can browse the providers but cannot
        // save a choice.
        if (currentDeviceGroup.relationship() == Share.ShareRelationship.PLAYER)
            submit.setVisibility(View.GONE);
        else
            submit.setVisibility(View.VISIBLE);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentDeviceGroup.setting.weather_src = Setting.WeatherSrc.getEnumByName(pwsName);
                currentDeviceGroup.setting.address.pws = stationIdStr;
                //将修改信息保存
                final MaterialDialog progressDialog = new MaterialDialog.Builder(WeatherProviderActivity.this)
                        .content(R.string.progressDialogSaving)
                        .progress(true, 0)
                        .canceledOnTouchOutside(false)
                        .show();
                // update runs asynchronously; on success the progress dialog closes and the screen
                // finishes, and on error only the dialog closes, so the user can retry.
                currentDeviceGroup.update(new Response.Listener<Void>() {
                    @Override
                    public void onResponse(Void response) {
                        ToastUtil.Show(WeatherProviderActivity.this, getString(R.string.commonSuccess));
                        progressDialog.dismiss();
                        finish();
                        overridePendingTransition(R.anim.out_to_left, R.anim.slide_out_right);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        ToastUtil.showException(WeatherProviderActivity.this, error);
                    }
                });
            }
        });
    }

    /**
     * Linear, case-sensitive search by exact name; returns -1 when no row matches, for example a
     * name absent from nameArray.
     */
    private int findPos(String currentName) {
        for (int index=0; index<dataList.size(); index++) {
            WeatherProviderModel model = dataList.get(index);
            if(model.getName().equals(currentName))
                return index;
        }
        return -1;
    }

    private void showStationDialog() {
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .customView(R.layout.dialog_weather_pws, true)
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listView.setItemChecked(primaryPos, true);
                        pwsName = dataList.get(primaryPos).getName();
                    }
                })
                .build();
        stationIdText = (EditText) dialog.getCustomView().findViewById(R.id.station_id_edit);
        stationIdText.setText(stationIdStr);
        // Moves the cursor to the end of the prefilled ID so typing appends to it.
        stationIdText.setSelection(stationIdText.getText().length());
        final TextView findStationLink = (TextView) dialog.getCustomView().findViewById(R.id.find_station_id);
        SpannableString spanText = new SpannableString(getString(R.string.deviceSettingWeatherPWSFindStationTitle));
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.GRAY);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                gotoWeatherUndergroundUrl();
            }
        };
        // The span runs from index 1 to length - 1, leaving the first and last characters
        // unclickable; for a 10-character string, characters 1 to 8 are the link, and the string
        // needs at least two characters.
        spanText.setSpan(clickableSpan, 1, spanText.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
        findStationLink.setMovementMethod(LinkMovementMethod.getInstance());
        findStationLink.setText(spanText);
        Button done = (Button) dialog.getCustomView().findViewById(R.id.done_button);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Line breaks and surrounding spaces are removed, so " ABC123\n" becomes "ABC123".
                final String newStationId = stationIdText.getText().toString().replaceAll("\r|\n", "").trim();
                // dismiss, unlike cancel, does not run the cancel listener, so after an empty ID
                // the station row stays selected with the previous stationIdStr.
                if(newStationId.equals("")){
                    dialog.dismiss();
                    new MaterialDialog.Builder(WeatherProviderActivity.this)
                            .content(R.string.deviceSettingWeatherPWSStationIdEmptyError)
                            .positiveText(R.string.okay)
                            .show();
                }else{
                    final MaterialDialog progressDialog = new MaterialDialog.Builder(WeatherProviderActivity.this)
                            .content(R.string.homeLoading)
                            .canceledOnTouchOutside(false)
                            .progress(true, 0)
                            .show();

                    // Only a successful check stores the new ID; until then stationIdStr keeps its
                    // old value.
                    Setting.checkPWSWeatherInfo(newStationId,
                            new Response.Listener<Void>() {
                                @Override
                                public void onResponse(Void response) {
                                    dialog.dismiss();
                                    SpriteUtils.hideDialog(progressDialog);
                                    stationIdStr = newStationId;
                                    modifiedPwsId = true;
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    dialog.dismiss();
                                    SpriteUtils.hideDialog(progressDialog);
                                    new MaterialDialog.Builder(WeatherProviderActivity.this)
                                            .content(R.string.deviceSettingWeatherPWSStationIdInvalidError)
                                            .positiveText(R.string.okay)
                                            .show();
                                    // A rejected ID reverts the selection the same way cancelling
                                    // does.
                                    listView.setItemChecked(primaryPos, true);
                                    pwsName = dataList.get(primaryPos).getName();
                                }
                            });
                }
            }
        });
        dialog.show();
    }

    private void gotoWeatherUndergroundUrl() {
        // The page address comes from the group's address object and opens in whichever app
        // handles ACTION_VIEW.
        Uri weatherUndergroundUrl = Uri.parse(currentDeviceGroup.setting.address.pws_station_url());
        Intent intent = new Intent(Intent.ACTION_VIEW, weatherUndergroundUrl);
        startActivity(intent);
    }
}
