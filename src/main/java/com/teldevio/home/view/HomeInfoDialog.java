/*
 * Dialog that lists devices either by status or by battery, chosen by the isStatus flag. The
 * constructor only stores its arguments. onCreate sets the layout and builds the title, adapter
 * and button. The button reports to the listener and then closes the dialog.
 */
package com.teldevio.home.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.teldevio.home.R;
import com.teldevio.home.adapter.HomeInfoListAdapter;
import com.teldevio.home.spriteData.Device;

import java.util.List;

public class HomeInfoDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private TextView infoTitle;
    private ListViewForScrollView infoList;
    private Button infoButton;
    private HomeInfoListAdapter infoListAdapter;
    private PromptDialog.OnCloseListener listener;
    private List<Device> devices;
    private Boolean isStatus;//是status 还是电量

    public HomeInfoDialog(Context context, List<Device> devicess,Boolean isStatuss,PromptDialog.OnCloseListener listener) {
        super(context);
        mContext = context;
        devices=devicess;
        isStatus = isStatuss;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_home_info);
        // Tapping outside dismisses the dialog without calling the listener.
        setCanceledOnTouchOutside(true);
        initView();
    }

    /**
     * isStatus is unboxed for the title check, so a null flag would throw a NullPointerException
     * here.
     */
    private void initView() {
        infoTitle=(TextView) findViewById(R.id.info_title);
        infoList=(ListViewForScrollView) findViewById(R.id.info_list);
        infoButton=(Button) findViewById(R.id.info_button);
        //dialog title
        if(isStatus){
            infoTitle.setText(mContext.getString(R.string.homeCellStatus));
        }else{
            infoTitle.setText(mContext.getString(R.string.homeCellBattery));
        }
        //list
        infoListAdapter = new HomeInfoListAdapter(devices,mContext,isStatus);
        infoList.setAdapter(infoListAdapter);
        infoButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.info_button) {
            // The listener may be null. The dialog is dismissed either way, after the callback.
            if(listener!=null) {
                listener.onClick(this);
            }
            this.dismiss();

        }

    }
}
