package com.fenledor.mobile.floatview;

import android.graphics.Bitmap;

/**
 * One cell of the float menu: icon over title. dotNum is the number drawn in the red point when
 * the menu is built with drawRedPointNum(true).
 */
public class ZwFloatItem {

    private String title;
    private int titleColor;
    private int bgColor;
    private Bitmap icon;
    /**
     * Shown as given. Null or empty draws no red point even when drawRedPointNum is on.
     */
    private String dotNum;

    /**
     * Colours are ARGB ints, so alpha must be set; 0x00ff0000 is fully transparent.
     */
    public ZwFloatItem(String title, int titleColor, int bgColor, Bitmap icon, String dotNum) {
        this.title = title;
        this.titleColor = titleColor;
        this.bgColor = bgColor;
        this.icon = icon;
        this.dotNum = dotNum;
    }

    public String getTitle() {
        return title;
    }

    public int getTitleColor() {
        return titleColor;
    }

    /**
     * Colour of the cell while it is pressed.
     */
    public int getBgColor() {
        return bgColor;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public String getDotNum() {
        return dotNum;
    }
}
