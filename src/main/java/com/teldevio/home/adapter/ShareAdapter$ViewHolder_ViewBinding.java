/*
 * Binds the four views of a ShareAdapter.ViewHolder by resource id through ButterKnife and clears
 * them again on unbind. findRequiredViewAsType throws when a view is missing or has another type,
 * and the quoted field name goes into that error.
 */
package com.teldevio.home.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.teldevio.home.R;

public class ShareAdapter$ViewHolder_ViewBinding implements Unbinder {

    private ShareAdapter.ViewHolder target;

    @UiThread
    public ShareAdapter$ViewHolder_ViewBinding(ShareAdapter.ViewHolder target, View source) {
        this.target = target;

        target.imageView = Utils.findRequiredViewAsType(source, R.id.item_device_user_image, "field 'imageView'", ImageView.class);
        target.name_text = Utils.findRequiredViewAsType(source, R.id.item_device_user_name, "field 'name_text'", TextView.class);
        target.email_text = Utils.findRequiredViewAsType(source, R.id.item_device_user_email, "field 'email_text'", TextView.class);
        target.delete_text = Utils.findRequiredViewAsType(source, R.id.item_device_user_delete, "field 'delete_text'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ShareAdapter.ViewHolder target = this.target;
        // unbind may run only once: target is nulled just below, so a second call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Dropping the target before clearing its fields releases the holder and its views for
        // collection.
        this.target = null;

        target.imageView = null;
        target.name_text = null;
        target.email_text = null;
        target.delete_text = null;
    }
}
