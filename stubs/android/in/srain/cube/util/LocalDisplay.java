// Stand-in for cube-sdk's LocalDisplay: dp to px with the display's density.
package in.srain.cube.util;

import android.content.res.Resources;

public class LocalDisplay {
    public static int dp2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
