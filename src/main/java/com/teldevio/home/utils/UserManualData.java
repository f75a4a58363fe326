/*
 * Holds the text and picture for one page of the in-app user manual or feature guide: a title,
 * step text, a drawable resource id and detail text. The pages can be built from literal values,
 * or resolved by the enum constructor from a ManualPage constant. That constructor looks up string
 * and drawable resources through the given context. Several pages reuse another page's strings or
 * image and differ only in the rest.
 */
package com.teldevio.home.utils;

import android.content.Context;

import com.teldevio.home.R;

public class UserManualData {
    public String title;
    public String step;
    /**
     * A drawable resource id, such as R.drawable.manual_change_wifi, not decoded image data.
     */
    public Integer image;
    /**
     * May be "" rather than null, as for featurePlantSensorDetail.
     */
    public String detail;
    /**
     * Set only by the enum constructor, and left null when the four-value constructor is used.
     */
    Context context;

    /**
     * Each constant has its own case in the constructor switch. A constant added without a case
     * falls to the default branch there.
     */
    public enum ManualPage {
        controllerWaterNow,
        timerWaterNow,
        createProgram,
        createRestriction,
        controllerCancelSchedule,
        timerCancelSchedule,
        selectWeatherProvider,
        enableSmartWatering,
        adjustSmartWatering,
        timerAdjustSmartWatering,
        changeWiFi,
        featurePlantSensorHomepage,
        featurePlantSensorDetail,
        featurePlantSensorSchedule,
        featurePlantSensorNotification,
        featurePlantSensorWiFi
    }

    /**
     * Values are stored as given and context stays null.
     */
    public UserManualData(String title, String step, Integer image, String detail) {
        this.title = title;
        this.step = step;
        this.image = image;
        this.detail = detail;
    }

    /**
     * context must be non-null because every case reads its resources, and a null page makes the
     * switch throw a NullPointerException.
     */
    public UserManualData (ManualPage page, Context context) {
        this.context = context;
        switch (page) {
            case controllerWaterNow:
                this.title = context.getResources().getString(R.string.manualSettingWaterNowTitle);
                this.step = context.getResources().getString(R.string.manualSettingWaterNowStep);
                this.image = R.drawable.manual_controller_waternow;
                this.detail = context.getResources().getString(R.string.manualSettingWaterNowDetail);
                break;

            case timerWaterNow:
                // The title is shared with controllerWaterNow, while the step, image and detail
                // are specific to the timer.
                this.title = context.getResources().getString(R.string.manualSettingWaterNowTitle);
                this.step = context.getResources().getString(R.string.manualSettingTimerWaterNowStep);
                this.image = R.drawable.manual_timer_waternow;
                this.detail = context.getResources().getString(R.string.manualSettingTimerWaterNowDetail);

                break;

            case createProgram:
                this.title = context.getResources().getString(R.string.manualSettingCreateProgramTitle);
                this.step = context.getResources().getString(R.string.manualSettingCreateProgramStep);
                this.image = R.drawable.manual_create_program;
                this.detail = context.getResources().getString(R.string.manualSettingCreateProgramDetail);

                break;

            case createRestriction:
                this.title = context.getResources().getString(R.string.manualSettingCreateRestrictionTitle);
                this.step = context.getResources().getString(R.string.manualSettingCreateRestrictionStep);
                // This reuses the cancel-schedule image also shown by controllerCancelSchedule.
                this.image = R.drawable.manual_controller_cancel_schedule;
                this.detail = context.getResources().getString(R.string.manualSettingCreateRestrictionDetail);
                break;

            case controllerCancelSchedule:
                this.title = context.getResources().getString(R.string.manualSettingCancelScheduleTitle);
                this.step = context.getResources().getString(R.string.manualSettingCancelScheduleStep);
                this.image = R.drawable.manual_controller_cancel_schedule;
                this.detail = context.getResources().getString(R.string.manualSettingCancelScheduleDetail);
                break;

            case timerCancelSchedule:
                this.title = context.getResources().getString(R.string.manualSettingCancelScheduleTitle);
                // Only the title is shared with controllerCancelSchedule; the step, image and
                // detail differ.
                this.step = context.getResources().getString(R.string.manualSettingTimerCancelScheduleStep);
                this.image = R.drawable.manual_timer_cancel_schedule;
                this.detail = context.getResources().getString(R.string.manualSettingTimerCancelScheduleDetail);
                break;

            case selectWeatherProvider:
                this.title = context.getResources().getString(R.string.manualSettingWeatherProviderTitle);
                this.step = context.getResources().getString(R.string.manualSettingWeatherProviderStep);
                this.image = R.drawable.manual_weather_provider;
                this.detail = context.getResources().getString(R.string.manualSettingWeatherProviderDetail);
                break;

            case enableSmartWatering:
                this.title = context.getResources().getString(R.string.manualSettingEnableSmartTitle);
                this.step = context.getResources().getString(R.string.manualSettingEnableSmartStep);
                this.image = R.drawable.manual_smart_schedule;
                this.detail = context.getResources().getString(R.string.manualSettingEnableSmartDetail);
                break;

            case adjustSmartWatering:
                this.title = context.getResources().getString(R.string.manualSettingAdjustSmartTitle);
                this.step = context.getResources().getString(R.string.manualSettingAdjustSmartStep);
                this.image = R.drawable.manual_adjust_smart_schedule;
                this.detail = context.getResources().getString(R.string.manualSettingAdjustSmartDetail);
                break;

            case timerAdjustSmartWatering:
                // Shares the title, image and detail with adjustSmartWatering; only the step text
                // differs.
                this.title = context.getResources().getString(R.string.manualSettingAdjustSmartTitle);
                this.step = context.getResources().getString(R.string.manualSettingTimerAdjustSmartStep);
                this.image = R.drawable.manual_adjust_smart_schedule;
                this.detail = context.getResources().getString(R.string.manualSettingAdjustSmartDetail);
                break;

            case changeWiFi:
                this.title = context.getResources().getString(R.string.manualSettingChangeWifiTitle);
                this.step = context.getResources().getString(R.string.manualSettingChangeWifiStep);
                this.image = R.drawable.manual_change_wifi;
                this.detail = context.getResources().getString(R.string.manualSettingChangeWifiDetail);
                break;

            case featurePlantSensorHomepage:
                this.title = context.getResources().getString(R.string.featurePlantSensorHomepageTitle);
                this.step = context.getResources().getString(R.string.featurePlantSensorHomepageStep);
                this.image = R.drawable.feature_plant_sensor_homepage;
                this.detail = context.getResources().getString(R.string.featurePlantSensorHomepageDetail);
                break;

            case featurePlantSensorDetail:
                this.title = context.getResources().getString(R.string.featurePlantSensorDetailTitle);
                this.step = context.getResources().getString(R.string.featurePlantSensorDetailStep);
                this.image = R.drawable.feature_plant_sensor_detail;
                // Set to an empty string rather than null so that callers can display it like any
                // other text.
                this.detail = "";
                break;

            case featurePlantSensorSchedule:
                this.title = context.getResources().getString(R.string.featurePlantSensorScheduleTitle);
                this.step = context.getResources().getString(R.string.featurePlantSensorScheduleStep);
                this.image = R.drawable.feature_plant_sensor_schedule;
                this.detail = context.getResources().getString(R.string.featurePlantSensorScheduleDetail);
                break;

            case featurePlantSensorNotification:
                // The title comes from the notification navigation string rather than a
                // featurePlantSensor resource.
                this.title = context.getResources().getString(R.string.notificationNav);
                this.step = context.getResources().getString(R.string.featurePlantSensorNotificationStep);
                this.image = R.drawable.feature_plant_sensor_notification;
                this.detail = context.getResources().getString(R.string.featurePlantSensorNotificationDetail);
                break;

            case featurePlantSensorWiFi:
                // Reuses all three changeWiFi strings; only the image is specific to this page.
                this.title = context.getResources().getString(R.string.manualSettingChangeWifiTitle);
                this.step = context.getResources().getString(R.string.manualSettingChangeWifiStep);
                this.image = R.drawable.feature_plant_sensor_wifi;
                this.detail = context.getResources().getString(R.string.manualSettingChangeWifiDetail);
                break;

            // Each of the 16 ManualPage constants has a case above, so this branch runs only for a
            // constant added later without one.
            default:
                // Empty strings and a valid drawable id keep every field non-null for callers.
                this.title = "";
                this.step = "";
                this.image = R.drawable.manual_controller_waternow; //should be unused
                this.detail = "";
                break;
        }
    }
}
