/*
 * Shows a dialog with an optional image, caption, title, scrollable content and an OK button. Each
 * of its three constructors fills a different set of these values. onCreate binds the views once
 * and hides each optional part whose value is missing. When a plant id is given, the dialog
 * requests that plant's details and replaces the content with its description once the reply
 * arrives. OK calls the close listener if there is one and then dismisses.
 */
package com.teldevio.home.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teldevio.home.R;
import com.teldevio.home.serverAPI.WebAPI;
import com.teldevio.home.spriteData.Plant;
import com.teldevio.home.utils.DensityUtil;
import com.teldevio.home.utils.ImageUtils;
import com.teldevio.home.utils.LanguageUtil;
import com.teldevio.home.utils.ToastUtil;

/**
 * 对话框消息提示框
 */
public class PromptDialog extends Dialog implements View.OnClickListener {


    private Context mContext;
    private TextView titleView, contentView;
    private ImageView imageView;
    private TextView imageNameView;
    private Button okButton;
    private String title,positiveName,content,imageName,imageUrl;
    /**
     * A value of -1 means no drawable and no plant; any other value turns on the image or the
     * detail request.
     */
    private int imageRes=-1,plantId=-1;
    private OnCloseListener listener;

    public PromptDialog(Context context, int theme, int imageRes,  String title, String content ,OnCloseListener listener) {
        super(context,theme);
        this.mContext = context;
        this.imageRes = imageRes;
        this.title = title;
        this.content = content;
        this.listener = listener;
    }

    /**
     * This form uses the default theme and has no listener, so OK only dismisses.
     */
    public PromptDialog(Context context,int imageRes,  String title, String content) {
        super(context);
        this.mContext = context;
        this.imageRes = imageRes;
        this.title = title;
        this.content = content;
    }

    public PromptDialog(Context context, int theme, String imageUrl, String imageName, String title, int plantId ,OnCloseListener listener) {
        super(context,theme);
        this.mContext = context;
        this.imageUrl = imageUrl;
        this.imageName = imageName;
        this.title = title;
        this.plantId = plantId;
        this.listener = listener;
    }

    /**
     * A String argument picks this overload over Dialog's setTitle(CharSequence). The value is
     * read only in initView, so it must be set before the dialog is first shown.
     */
    public PromptDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public PromptDialog setPositiveButton(String title) {
        this.positiveName = title;
        return  this;
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_prompt);
        this.setCanceledOnTouchOutside(true);
        initView();
    }


    private void initView() {
        imageView = (ImageView) findViewById(R.id.prompt_image);
        imageNameView = (TextView) findViewById(R.id.prompt_image_text);

        titleView = (TextView) findViewById(R.id.prompt_title);
        contentView = (TextView) findViewById(R.id.prompt_content);
        okButton = (Button) findViewById(R.id.prompt_ok);

        // A drawable resource takes priority over a URL, and the image is hidden only when both
        // are absent.
        if (imageRes==-1&&TextUtils.isEmpty(imageUrl)) {
            imageView.setVisibility(View.GONE);
        } else{
            imageView.setVisibility(View.VISIBLE);
            if (imageRes != -1) {
                imageView.setImageResource(imageRes);
            } else{
                // The 5dp corner radius is converted to pixels for the current screen density.
                ImageUtils.setRoundedImage(imageUrl, DensityUtil.dip2px(getContext(), 5), R.drawable.plant_default_big, imageView);
            }
        }

        if (TextUtils.isEmpty(imageName)) {
            imageNameView.setVisibility(View.GONE);
        } else {
            imageNameView.setVisibility(View.VISIBLE);
            imageNameView.setText(imageName);
        }

        if (TextUtils.isEmpty(title)){
            titleView.setVisibility(View.GONE);
        }else{
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }

        // Lets long content scroll inside its own TextView.
        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());

        // Empty content leaves whatever text the layout already holds.
        if (!TextUtils.isEmpty(content)){
             contentView.setText(content);
        }

        if (plantId!=-1) {
            String lang = LanguageUtil.getLanguage(mContext);
            // The request runs asynchronously, so the content first shows the constructor text and
            // is replaced by the description when the reply arrives; a failure shows a toast
            // instead.
            WebAPI.getPlantDetails(plantId, lang, new Response.Listener<Plant>() {
                @Override
                public void onResponse(Plant plant) {
                    contentView.setText(plant.desc);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ToastUtil.showException(getContext(),error);
                }
            });
        }

        okButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id){
            case R.id.prompt_ok:
                // The listener is optional, and the dialog is dismissed whether or not one is set.
                if (listener != null) {
                    listener.onClick(this);
                }
                dismiss();
                break;
        }
    }


    /**
     * Called with the dialog when its button is pressed, before the dialog dismisses itself.
     */
    public interface OnCloseListener{
        void onClick(Dialog dialog);
    }
}
