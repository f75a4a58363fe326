/*
 * Renders one selectable weather-source row. The constructor inflates item_weather into this
 * layout and caches its child views. setData fills the image, name and description from a
 * WeatherProviderModel. The Checkable methods pass checked state to and from the row's CheckBox,
 * so a list can control selection through this view.
 */
package com.teldevio.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldevio.home.R;
import com.teldevio.home.spriteData.Setting;
import com.teldevio.home.utils.DensityUtil;
import com.teldevio.home.utils.ImageUtils;
import com.teldevio.home.utils.model.WeatherProviderModel;

public class WeatherListItemView extends LinearLayout implements Checkable{
    private ImageView imageView, settingImage;
    private TextView nameView, despView;
    private CheckBox selectBox;

    private Context mContext;

    public WeatherListItemView(Context context, AttributeSet attrs){
        super(context, attrs);
        mContext = context;
        // With attachToRoot true, inflate returns this view itself, so the lookups below search
        // the children just added under it.
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_weather, this, true);
        imageView = (ImageView) view.findViewById(R.id.weather_image);
        settingImage = (ImageView) view.findViewById(R.id.pws_setting);
        nameView = (TextView) view.findViewById(R.id.weather_name);
        despView = (TextView) view.findViewById(R.id.weather_desp);
        selectBox = (CheckBox) view.findViewById(R.id.weather_select);
    }

    public void setData(WeatherProviderModel model){
       // The corner radius is 5 dp, converted to pixels for the current screen density.
       ImageUtils.setLocalRoundedImage(model.getImageId(), DensityUtil.dip2px(mContext, 5.0F), imageView);
        nameView.setText(model.getName());
        despView.setText(model.getDesp());
        // The settings icon shows only when the name maps to WUNDERGROUND_PWS. Any other result
        // hides it with GONE, so it takes no space.
        if (Setting.WeatherSrc.getEnumByName(model.getName()) == Setting.WeatherSrc.WUNDERGROUND_PWS)
            settingImage.setVisibility(View.VISIBLE);
        else
            settingImage.setVisibility(View.GONE);
    }

    @Override
    public boolean isChecked() {
        // Checked state is held only by selectBox; this view keeps no copy of it.
        return selectBox.isChecked();
    }

    @Override
    public void setChecked(boolean checked) {
        selectBox.setChecked(checked);
    }

    @Override
    public void toggle() {
        selectBox.toggle();
    }
}
