/*
 * Fills the five @BindView fields of SensorUpdateActivity by looking up each view ID under a root
 * view, and sets them back to null on unbind.
 */
package com.teldevio.home.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.teldevio.home.R;

public class SensorUpdateActivity_ViewBinding implements Unbinder {
    /**
     * Holds the activity until unbind; null afterwards marks the bindings as cleared.
     */
    private SensorUpdateActivity target;

    @UiThread
    public SensorUpdateActivity_ViewBinding(SensorUpdateActivity target) {
        // Uses the window's decor view as the root, so every ID is searched across the whole
        // activity layout.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SensorUpdateActivity_ViewBinding(SensorUpdateActivity target, View source) {
        this.target = target;

        // Each lookup throws if the ID is missing or the view has the wrong type, with the field
        // name in the message.
        target.styleImage = Utils.findRequiredViewAsType(source, R.id.install_image, "field 'styleImage'", ImageView.class);
        target.tipsText = Utils.findRequiredViewAsType(source, R.id.tips, "field 'tipsText'", TextView.class);
        target.nextButton = Utils.findRequiredViewAsType(source, R.id.next, "field 'nextButton'", Button.class);
        target.setWifiButton = Utils.findRequiredViewAsType(source, R.id.set_wifi, "field 'setWifiButton'", Button.class);
        target.finishButton = Utils.findRequiredViewAsType(source, R.id.top_finish_all, "field 'finishButton'", ImageButton.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SensorUpdateActivity target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.styleImage = null;
        target.tipsText = null;
        target.nextButton = null;
        target.setWifiButton = null;
        target.finishButton = null;
    }
}
