/*
 * Renders one plant row with a section letter, botanical and common names, water and sunlight
 * ratings, a temperature range and a rounded photo. A checkbox backs the row's Checkable state, so
 * a list can drive selection through it. Releasing a touch on the photo opens a PromptDialog for
 * the bound plant, whose description is fetched by id. Before setData runs no plant is bound, so
 * the photo tap does nothing.
 */
package com.teldevio.home.view;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.teldevio.home.R;
import com.teldevio.home.SpriteConfig;
import com.teldevio.home.spriteData.PlantSortModel;
import com.teldevio.home.utils.ImageUtils;

public class PlantListItemView extends LinearLayout implements Checkable {
    private TextView tvBotanicalName;
    private ImageView ivPhoto;
    private TextView tvLetter;
    private RatingBar waterBar;
    private RatingBar sunlightBar;
    private TextView lowerTemp;
    private TextView upperTemp;
    private TextView tvCommonName;
    private CheckBox selectBox;
    private PlantSortModel mPlant;

    public PlantListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with attachToRoot true makes the row layout a child of this LinearLayout.
        View contentView = LayoutInflater.from(context).inflate(R.layout.item_plant, this, true);
        tvBotanicalName = (TextView) contentView.findViewById(R.id.plant_botanical_name);
        ivPhoto = (ImageView) contentView.findViewById(R.id.plant_photo);
        tvLetter = (TextView) contentView.findViewById(R.id.catalog);
        waterBar = (RatingBar) contentView.findViewById(R.id.plant_water);
        sunlightBar = (RatingBar) contentView.findViewById(R.id.plant_sunlight);
        lowerTemp = (TextView) contentView.findViewById(R.id.plant_lower_temp);
        upperTemp = (TextView) contentView.findViewById(R.id.plant_upper_temp);
        tvCommonName = (TextView) contentView.findViewById(R.id.plant_common_name);
        selectBox = (CheckBox) contentView.findViewById(R.id.plant_select);

        ivPhoto.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The dialog opens only when the touch is released, and returning true consumes
                // every touch on the photo so it does not reach the row.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    showDetailDialog(mPlant);
                }
                return true;
            }
        });
    }

    /**
     * 设置item中的显示
     * @param plant
     * @param showLetter 是否显示字母分类
     */
    public void setData(PlantSortModel plant, boolean showLetter) {
        mPlant = plant;
        if (showLetter) {
            tvLetter.setVisibility(VISIBLE);
            tvLetter.setText(plant.sortLetters);
        } else {
            tvLetter.setVisibility(GONE);

        }

        tvBotanicalName.setText(plant.botanical_name);
        tvCommonName.setText(plant.common_name);
        waterBar.setRating(plant.water);
        sunlightBar.setRating(plant.sunlight);
        // Temperatures are truncated, so a minimum of 12.9 shows as "12˚".
        lowerTemp.setText((int) plant.t_min + "˚");
        upperTemp.setText((int) plant.t_max + "˚");
        // The photo path is relative to the cloud's address, SpriteConfig.domain. 10 is the corner
        // radius passed to setRoundedImage.
        ImageUtils.setRoundedImage(SpriteConfig.domain + "/" + plant.photo, 10, R.drawable.default_icon_small, ivPhoto);
    }

    private void showDetailDialog(PlantSortModel plant) {
        if (plant == null) {
            return;
        }

        // The photo URL becomes the dialog image, the botanical name its caption, the common name
        // its title, and the id makes the dialog load the plant description.
        PromptDialog dialog = new PromptDialog(getContext(), R.style.dialog, plant.photo_url(), plant.botanical_name, plant.common_name,
                plant.id, new PromptDialog.OnCloseListener() {
            @Override
            public void onClick(Dialog dialog) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public boolean isChecked() {
        // Checked state lives only in the checkbox; the row keeps no copy of its own.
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
