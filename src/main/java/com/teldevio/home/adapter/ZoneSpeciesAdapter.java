/*
 * Lists plants by botanical and common name, each with a rounded photo loaded from the configured
 * domain, and offers an edit mode with delete controls on each row. openSwitch sets isOpen and
 * redraws, which shows or hides the delete and choice images on every row. Tapping a row's delete
 * image toggles its delete text, and tapping that text passes the row position to the listener set
 * through setOnDelete; removing the plant is up to that listener. Lifting a finger off the photo
 * opens a PromptDialog with the plant's details.
 */
package com.teldevio.home.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldevio.home.R;
import com.teldevio.home.SpriteConfig;
import com.teldevio.home.spriteData.Plant;
import com.teldevio.home.utils.ImageUtils;
import com.teldevio.home.view.PromptDialog;

import java.util.List;

public class ZoneSpeciesAdapter extends BaseAdapter {
    /**
     * Held by reference, so changes the caller makes to this list show up after
     * notifyDataSetChanged.
     */
    List<Plant> selectOtherPlant;
    Context context;
    /**
     * Overwritten by each getView call, so after a pass it holds the last row bound. The touch and
     * click listeners look plants up by position instead.
     */
    Plant currentPlant;
    /**
     * False until openSwitch is called; decides whether the delete and choice images show.
     */
    boolean isOpen;

    /**
     * May stay null, and then tapping the delete text does nothing.
     */
    private OnsetDelete Onclick = null;

    public interface OnsetDelete {
        void onClickButton(int position);
    }


    public ZoneSpeciesAdapter(List<Plant> plants, Context context) {
        this.selectOtherPlant = plants;
        this.context = context;
    }

    @Override
    public int getCount() {
        return selectOtherPlant.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the Plant.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with a null parent, so the layout root's layout_ attributes are not applied
            // and the list supplies default layout parameters.
            view = View.inflate(context, R.layout.item_plant_species_adapter, null);
            holder.tvBotanicalName = (TextView) view.findViewById(R.id.plant_botanical_name);
            holder.ivPhoto = (ImageView) view.findViewById(R.id.plant_photo);
            holder.tvCommonName = (TextView) view.findViewById(R.id.plant_common_name);
            holder.selectBox = (CheckBox) view.findViewById(R.id.plant_select);
            holder.item_plant_delete_text = (TextView) view.findViewById(R.id.item_delete_text);
            holder.item_plant_delete_image = (ImageView) view.findViewById(R.id.item_plant_delete_image);
            holder.item_plant_choice_image = (ImageView) view.findViewById(R.id.item_plant_choice_image);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        currentPlant = this.selectOtherPlant.get(position);
        holder.tvBotanicalName.setText(currentPlant.botanical_name);
        holder.tvCommonName.setText(currentPlant.common_name);
        // Set on every bind because a recycled view would otherwise keep a listener that captured
        // the previous position. It returns true for every event, so it consumes the whole
        // gesture, and only ACTION_UP opens the dialog.
        holder.ivPhoto.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    showDetailDialog(selectOtherPlant.get(position));
                }
                return true;
            }
        });
        // The URL is the cloud's address (SpriteConfig.domain) with the plant's photo field as path,
        // with default_icon_small as the fallback image.
        String plantIconUrl = SpriteConfig.domain + "/" + currentPlant.photo;
        ImageUtils.setRoundedImage(plantIconUrl, 10, R.drawable.default_icon_small, holder.ivPhoto);
        // Reapplied on each bind so recycled rows follow the current edit-mode switch.
        if(isOpen){
            holder.item_plant_delete_image.setVisibility(View.VISIBLE);
            holder.item_plant_choice_image.setVisibility(View.VISIBLE);
        }
        else{
            holder.item_plant_delete_image.setVisibility(View.GONE);
            holder.item_plant_choice_image.setVisibility(View.GONE);
        }
        // Reset on every bind, so any delete text the user opened collapses whenever the list
        // redraws, for example after openSwitch.
        holder.item_plant_delete_text.setVisibility(View.GONE);
        holder.item_plant_delete_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works only on this row through the captured holder: the first tap shows the
                // delete text and the second hides it.
                if(holder.item_plant_delete_text.getVisibility() == View.VISIBLE)
                    holder.item_plant_delete_text.setVisibility(View.GONE);
                else
                    holder.item_plant_delete_text.setVisibility(View.VISIBLE);

            }
        });

        holder.item_plant_delete_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the final parameter captured at bind time, so the callback receives
                // the row index from the last redraw.
                if(Onclick != null){
                    Onclick.onClickButton(position);
                }
            }
        });

        return view;
    }



    private class ViewHolder {
        ImageView item_plant_choice_image;
        TextView tvBotanicalName;
        ImageView ivPhoto;
        TextView tvCommonName;
        CheckBox selectBox;
        TextView item_plant_delete_text;
        ImageView item_plant_delete_image;
    }

    public void showDetailDialog(Plant plant) {
        // A null plant shows nothing.
        if (plant == null)
            return;
        String plantIconUrl = SpriteConfig.domain + "/" + plant.photo;
        // Uses the same photo URL form as getView. The close listener only dismisses the dialog.
        PromptDialog dialog = new PromptDialog(context, R.style.dialog, plantIconUrl, plant.botanical_name, plant.common_name, plant.id,
                new PromptDialog.OnCloseListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    public void openSwitch(boolean isOpen){
        this.isOpen = isOpen;
        // Redraws the visible rows so the new mode takes effect at once.
        notifyDataSetChanged();
    }
    public void setOnDelete(OnsetDelete Onset){
        // Replaces any earlier listener; passing null turns delete callbacks off.
        this.Onclick = Onset;
    }
}
