/*
 * Shows an alert built in steps. builder() inflates the layout and creates the Dialog, the setters
 * fill in and reveal each part, and show() sizes and opens the window. builder() must run before
 * any setter or show, since they use the views and Dialog it creates.
 */
package com.teldevio.home.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.teldevio.home.R;

/**
 * A centred alert with a title, a message and up to two buttons. A button runs its listener and
 * then closes the dialog.
 */
public class CustomAlertDialog {
    private Context context;
    private Dialog dialog;
    private TextView txtTitle;
    private TextView txtMsg;
    private Button btnNeg;
    private Button btnPos;

    public CustomAlertDialog(Context context) {
        this.context = context;
    }

    public CustomAlertDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_custom_alert, null);
        txtTitle = (TextView) view.findViewById(R.id.custom_alert_title);
        txtMsg = (TextView) view.findViewById(R.id.custom_alert_msg);
        btnNeg = (Button) view.findViewById(R.id.custom_alert_negative);
        btnPos = (Button) view.findViewById(R.id.custom_alert_positive);

        dialog = new Dialog(context);
        // FEATURE_NO_TITLE must be requested before setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        return this;
    }

    public CustomAlertDialog setTitle(String title) {
        txtTitle.setText(title);
        txtTitle.setVisibility(View.VISIBLE);
        return this;
    }

    public CustomAlertDialog setMsg(String msg) {
        txtMsg.setText(msg);
        txtMsg.setVisibility(View.VISIBLE);
        return this;
    }

    public CustomAlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
        setButton(btnPos, text, listener);
        return this;
    }

    public CustomAlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
        setButton(btnNeg, text, listener);
        return this;
    }

    /**
     * Reveals the button and wraps the listener so the dialog closes after it runs. With a null
     * listener the button only closes the dialog. Setting the same button again replaces its
     * handler.
     */
    private void setButton(Button button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        });
    }

    public void show() {
        // The width is set before showing, at 85% of the screen width, e.g. 918 px on a 1080 px
        // screen.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85);
        dialog.getWindow().setAttributes(lp);
        dialog.show();
    }
}
