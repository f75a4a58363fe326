// Stand-in for Colours' Colour: the named colours the app asks for, as opaque packed ARGB ints.
package com.mattyork.colours;

import android.graphics.Color;

public class Colour {
    public static int limeColor() {
        return Color.rgb(165, 194, 92);
    }

    public static int skyBlueColor() {
        return Color.rgb(135, 206, 235);
    }

    public static int fuschiaColor() {
        return Color.rgb(255, 0, 255);
    }

    public static int tomatoColor() {
        return Color.rgb(255, 99, 71);
    }

    public static int violetColor() {
        return Color.rgb(138, 43, 226);
    }

    public static int yellowGreenColor() {
        return Color.rgb(154, 205, 50);
    }
}
