package com.teldevio.home;

import com.teldevio.home.spriteData.ProductType;

/**
 * Where the app finds the cloud, the broker and a product's own access point, and the switches
 * that change its behaviour. All mutable: the login screen's server dialog resets the addresses.
 */
public class SpriteConfig {

    // host name of the cloud
    public static String web = "cloud.teldevio.example";
    public static String httpPort = "443";
    // website base for support and legal pages
    public static String domain = "https://" + web;
    // REST base, no trailing "/"
    public static String apiDomain = "https://" + web + "/api";
    // broker URI without port; mqttPort carries the colon
    public static String mqttDomain = "tcp://" + web;
    public static String mqttPort = ":1883";
    // seconds to wait for an MQTT reply
    public static int mqttTimeout = 30;

    // app type sent at login and with the push token
    public static String source = "android";
    public static String WuApiKey = "";

    public static boolean debug_server = false;
    public static boolean develop_mode = false;
    public static boolean autoFixState = true;
    public static boolean checkDisabledZoneInConstraint = true;
    public static boolean enableSensorUserCalibrate = true;
    public static boolean safeDelayedWaternow = true;

    // a product's own access point: controllers and valve timers, and plant sensors
    public static String controllerApHost = "http://192.168.2.1:81";
    public static String sensorApHost = "http://192.168.4.1:81";
    // the sensor's live readings, and its host in the zone test
    public static String sensorWsAddress = "ws://192.168.4.1:443";
    public static String sensorHost = "http://192.168.4.1:80";

    // outside services: mail, weather stations, reverse geocoding
    public static String mailApiUrl = "https://api.mailgun.net/v3";
    public static String weatherHost = "https://api.weather.com";
    public static String geocodeUrl = "https://maps.googleapis.com/maps/api/geocode/json";

    private static String apHost(ProductType productType) {
        return productType == ProductType.SENSOR ? sensorApHost : controllerApHost;
    }

    public static String getDeviceInfoURL(ProductType productType) {
        return apHost(productType) + "/device_info";
    }

    public static String getDeviceWifiURL(ProductType productType) {
        return apHost(productType) + "/wifi_info";
    }
}
