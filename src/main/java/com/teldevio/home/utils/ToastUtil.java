/*
 * Shows short messages and error dialogs. The two methods that take string text share one static
 * Toast and cancel the previous one before showing the next, so only the latest is visible. The
 * resource-id Show and the exception helpers fall outside that sharing. showException and
 * showDialogException both pick a SpriteException's own description, or fall back to the generic
 * network error string.
 */
package com.teldevio.home.utils;

import android.content.Context;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.teldevio.home.R;
import com.teldevio.home.exception.SpriteException;

public class ToastUtil {
    /**
     * 解决 多次连续点击 不停的弹出 toast 问题
     */
    private static Toast mToast;

    public static void Show(Context context, String toastString) {
        if (mToast != null) {
            // Cancelling first hides a toast that is still on screen before the replacement
            // appears.
            mToast.cancel();
            mToast = Toast.makeText(context, toastString, Toast.LENGTH_SHORT);
        } else {
            mToast = Toast.makeText(context, toastString, Toast.LENGTH_SHORT);
        }
        mToast.show();
    }
    public static void ShowLong(Context context, String toastString){
        if (mToast != null) {
            mToast.cancel();
            mToast = Toast.makeText(context, toastString, Toast.LENGTH_LONG);
        } else {
            mToast = Toast.makeText(context, toastString, Toast.LENGTH_LONG);
        }
        mToast.show();
    }
    public static void Show(Context context, int resId){
        // This toast is not stored in mToast, so later calls cannot cancel it and it may stack
        // with others.
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
    public static void showException(Context mContext, VolleyError volleyError){
        if(volleyError instanceof SpriteException){
            ToastUtil.Show(mContext, ((SpriteException) volleyError).description());
        }else{
            ToastUtil.Show(mContext, mContext.getString(R.string.commonNetworkError));
        }
    }
    public static void showDialogException(Context mContext, VolleyError volleyError){
        // Any VolleyError that is not a SpriteException gets the generic network error text.
        String description = (volleyError instanceof SpriteException)?((SpriteException) volleyError).description():mContext.getString(R.string.commonNetworkError);
        new MaterialDialog.Builder(mContext)
                .content(description)
                .positiveText(R.string.okay)
                .canceledOnTouchOutside(false)
                .show();
    }
}
