/*
 * Builder-made overlay that adds two views to the activity's content frame: a square logo and,
 * beside it, a hidden ZwFloatMenuView. show runs only from Builder.showWithListener, so each menu
 * is shown once, when built. openOrCloseMenu toggles the menu's visibility and keeps that in
 * menuOpen. destroyFloat detaches both views and clears the fields, after which toggling does
 * nothing; a new Builder is needed to show it again.
 */
package com.fenledor.mobile.floatview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenledor.mobile.utils.ZwUtils;

import java.util.ArrayList;

/**
 * A logo laid over the activity's content (its android.R.id.content frame, so it lives with the
 * game view). A tap on the logo opens or closes the menu row beside it; a tap on an item goes to
 * the listener's onItemClick. The menu keeps the item list it was given and reads it on each
 * opening.
 */
public class ZwFloatLogoMenu {

    /**
     * Logo side in dp; it also sets the menu's gap from the edge and its corner radius.
     */
    private static final int LOGO_SIZE_DP = 48;

    private final Activity activity;
    private final Bitmap logo;
    private final boolean drawCicleMenuBg;
    private final int backMenuColor;
    private final Drawable bgDrawable;
    /**
     * Kept by reference, so items the caller adds or removes later show at the next opening.
     */
    private final ArrayList<ZwFloatItem> itemList;
    /**
     * 0 puts logo and menu on the left edge; any other value puts them on the right.
     */
    private final int defaultLocation;
    private final boolean drawRedPointNum;
    private final ZwFloatMenuView.OnMenuClickListener listener;

    private ImageView logoView;
    private ZwFloatMenuView menuView;
    /**
     * True only between an opening and the next closing or destroyFloat.
     */
    private boolean menuOpen;

    private ZwFloatLogoMenu(Builder builder) {
        this.activity = builder.activity;
        this.logo = builder.logo;
        this.drawCicleMenuBg = builder.drawCicleMenuBg;
        this.backMenuColor = builder.backMenuColor;
        this.bgDrawable = builder.bgDrawable;
        // A null list becomes an empty one, so the menu opens as an empty row instead of failing
        // in refresh.
        this.itemList = builder.itemList != null ? builder.itemList : new ArrayList<ZwFloatItem>();
        this.defaultLocation = builder.defaultLocation;
        this.drawRedPointNum = builder.drawRedPointNum;
        this.listener = builder.listener;
    }

    private void show() {
        FrameLayout content = activity.findViewById(android.R.id.content);
        // With no content frame nothing is added; menuView stays null, so openOrCloseMenu and
        // destroyFloat then do nothing.
        if (content == null) {
            Log.e("fenledor", "float logo: the activity has no content view");
            return;
        }
        // 0 = left edge, anything else = right edge, both vertically centred.
        boolean left = defaultLocation == 0;
        // Both views share this gravity, so the menu lines up vertically with the logo.
        int side = (left ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL;
        int logoSize = dp(LOGO_SIZE_DP);

        menuView = new ZwFloatMenuView(activity, itemList, drawRedPointNum, listener);
        menuView.setId(ZwUtils.addRInfo("id", "fenledor_float_menu"));
        menuView.setBackground(menuBackground());
        menuView.setVisibility(View.GONE);
        FrameLayout.LayoutParams menuParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, side);
        // Margin is the logo width plus 4dp, pushing the menu just past the logo; at density 2.0
        // that is 96 + 8 = 104 px from the edge.
        if (left) {
            menuParams.leftMargin = logoSize + dp(4);
        } else {
            menuParams.rightMargin = logoSize + dp(4);
        }
        // The menu is added before the logo, so the logo is drawn above it where they overlap.
        content.addView(menuView, menuParams);

        logoView = new ImageView(activity);
        logoView.setId(ZwUtils.addRInfo("id", "fenledor_float_logo"));
        logoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        logoView.setImageBitmap(logo);
        logoView.setContentDescription(activity.getString(ZwUtils.addRInfo("string", "fenledor_float_logo")));
        logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOrCloseMenu();
            }
        });
        content.addView(logoView, new FrameLayout.LayoutParams(logoSize, logoSize, side));
        Log.d("fenledor", "float logo shown");
    }

    /**
     * A set drawable wins; otherwise a flat shape in backMenuColor, white unless changed.
     */
    private Drawable menuBackground() {
        if (bgDrawable != null) {
            return bgDrawable;
        }
        GradientDrawable background = new GradientDrawable();
        background.setColor(backMenuColor);
        if (drawCicleMenuBg) {
            // Radius is half the logo size, for example 96 / 2 = 48 px at density 2.0, and does
            // not depend on the menu's own height.
            background.setCornerRadius(dp(LOGO_SIZE_DP) / 2f);
        }
        return background;
    }

    /**
     * Opens the menu (rebuilt from the current item list) or closes it; closing tells the
     * listener's dismiss().
     */
    public void openOrCloseMenu() {
        // Null before a successful show and after destroyFloat.
        if (menuView == null) {
            return;
        }
        if (menuOpen) {
            menuView.setVisibility(View.GONE);
            menuOpen = false;
            // dismiss is called only on closing, not on opening.
            if (listener != null) {
                listener.dismiss();
            }
        } else {
            // Rebuilds the cells from the shared list before showing, so list changes made while
            // closed appear now.
            menuView.refresh();
            menuView.setVisibility(View.VISIBLE);
            // Menu first, then logo, so both sit above views the game added later and the logo
            // stays on top of the menu.
            menuView.bringToFront();
            logoView.bringToFront();
            menuOpen = true;
        }
    }

    /**
     * Removes the logo and the menu from the activity.
     */
    public void destroyFloat() {
        // Views that were never added, or already removed, are skipped.
        removeFromParent(menuView);
        removeFromParent(logoView);
        menuView = null;
        logoView = null;
        menuOpen = false;
        Log.d("fenledor", "float logo removed");
    }

    private static void removeFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * The cast truncates; 4dp at density 2.625 gives 10.5, stored as 10.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, activity.getResources().getDisplayMetrics());
    }

    /**
     * Collects settings; showWithListener builds and shows in one step. withActivity must be
     * called first, since show looks the content frame up in that activity.
     */
    public static class Builder {
        private Activity activity;
        private Bitmap logo;
        private boolean drawCicleMenuBg;
        /**
         * Opaque white, used when neither backMenuColor nor a drawable is set.
         */
        private int backMenuColor = 0xffffffff;
        private Drawable bgDrawable;
        private ArrayList<ZwFloatItem> itemList;
        /**
         * Defaults to 0, the left edge.
         */
        private int defaultLocation;
        private boolean drawRedPointNum;
        private ZwFloatMenuView.OnMenuClickListener listener;

        public Builder withActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder logo(Bitmap logo) {
            this.logo = logo;
            return this;
        }

        /**
         * Rounded ends for the menu's own background (used when no drawable is set).
         */
        public Builder drawCicleMenuBg(boolean drawCicleMenuBg) {
            this.drawCicleMenuBg = drawCicleMenuBg;
            return this;
        }

        public Builder backMenuColor(int backMenuColor) {
            this.backMenuColor = backMenuColor;
            return this;
        }

        public Builder setBgDrawable(Drawable bgDrawable) {
            this.bgDrawable = bgDrawable;
            return this;
        }

        public Builder setFloatItems(ArrayList<ZwFloatItem> itemList) {
            this.itemList = itemList;
            return this;
        }

        /**
         * 0 = left edge, otherwise right edge.
         */
        public Builder defaultLocation(int defaultLocation) {
            this.defaultLocation = defaultLocation;
            return this;
        }

        public Builder drawRedPointNum(boolean drawRedPointNum) {
            this.drawRedPointNum = drawRedPointNum;
            return this;
        }

        /**
         * Builds the menu, lays its logo over the activity and returns it.
         */
        public ZwFloatLogoMenu showWithListener(ZwFloatMenuView.OnMenuClickListener listener) {
            // The listener may be null; item taps and closings are then ignored.
            this.listener = listener;
            ZwFloatLogoMenu menu = new ZwFloatLogoMenu(this);
            menu.show();
            return menu;
        }
    }
}
