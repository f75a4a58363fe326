/*
 * Applies a stored language choice to an app's resources and syncs it to the user's server
 * profile. The choice lives in the "language" preferences file and falls back to the system
 * language. Unsupported codes resolve through LanguageSupportUtil to the system preferred locale.
 */
package com.teldevio.home.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teldevio.home.spriteData.User;

import java.util.Locale;

public class LanguageUtil {

    private static final String TAG = "LanguageUtil";

    /**
     * Sets the locale on the Configuration obtained from the context's resources. The
     * updateConfiguration call, which pushes the configuration back into the resources, runs only
     * below Android N.
     */
    public static void applyLanguage(Context context, String lang) {

        Resources resources = context.getResources();

        Configuration configuration = resources.getConfiguration();

        Locale locale = LanguageSupportUtil.getSupportLanguage(lang);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            configuration.setLocale(locale);
        }else{
            configuration.locale = locale;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }

    /**
     * From N on, it returns a new context built from a locale-adjusted configuration, so callers
     * must use the returned context rather than the one passed in. Below N, it changes the given
     * context's resources in place and returns that same context.
     */
    public static Context attachBaseContext(Context context, String lang) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context = createConfigurationResources(context, lang);
        } else {
            applyLanguage(context, lang);
        }
        return context;
    }



    public static void updateLanguage(Context context){
        final String lang = getLanguage(context);
        // Sends the update when the stored code differs from the profile's code or the profile is
        // still flagged as using the default language. Both listeners are empty, so success and
        // failure are ignored and no retry happens.
        if(!lang.equals(User.get().lang.getCode()) || (User.get().default_lang)){
            User.update(null, User.Language.getLanguageByCode(lang), new Response.Listener<Void>() {
                @Override
                public void onResponse(Void response) {
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
        }

    }


    /**
     * The preference key and the file are both named "language". A missing or empty value falls
     * back to the default locale's language code, for example "en", so the result is never null.
     */
    public static String getLanguage(Context context){
        SharedPreferences preferences = context.getSharedPreferences("language", Context.MODE_PRIVATE);
        String lang = preferences.getString("language", "");
        if(TextUtils.isEmpty(lang)){
            lang = Locale.getDefault().getLanguage();
        }
        return lang;
    }


    @TargetApi(Build.VERSION_CODES.N)
    private static Context createConfigurationResources(Context context, String lang) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // An empty lang skips the lookup and uses the system locale directly; a non-empty
        // unsupported code reaches the same fallback inside getSupportLanguage.
        configuration.setLocale(TextUtils.isEmpty(lang) ? LanguageSupportUtil.getSystemPreferredLanguage() : LanguageSupportUtil.getSupportLanguage(lang));
        return context.createConfigurationContext(configuration);
    }
}
