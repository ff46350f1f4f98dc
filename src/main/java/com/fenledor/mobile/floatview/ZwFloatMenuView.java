/*
 * Horizontal LinearLayout whose children are built in code, one vertical cell per item: a 36dp
 * icon in a frame, an optional red badge at its top right, then a 12sp title. refresh rebuilds
 * every cell from the list it was given; the constructor runs it once and the owner runs it again
 * before each opening. A tap on a cell passes its index and title to the listener; the view never
 * hides itself.
 */
package com.fenledor.mobile.floatview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * The opened float menu: a row of cells, each an icon over its title. It reads the item list it
 * was given each time refresh() runs, so a list refilled by its owner shows on the next opening.
 */
public class ZwFloatMenuView extends LinearLayout {

    public interface OnMenuClickListener {
        /**
         * position is the item's index in the list at the last refresh; title is the item's title
         * then.
         */
        void onItemClick(int position, String title);

        /**
         * The menu has been closed.
         */
        void dismiss();
    }

    /**
     * Read only in refresh, so changes to the list show nothing until refresh runs again. A null
     * list would throw there.
     */
    private final List<ZwFloatItem> items;
    private final boolean drawRedPointNum;
    private final OnMenuClickListener listener;

    public ZwFloatMenuView(Context context, List<ZwFloatItem> items, boolean drawRedPointNum, OnMenuClickListener listener) {
        super(context);
        this.items = items;
        this.drawRedPointNum = drawRedPointNum;
        this.listener = listener;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(dp(10), dp(4), dp(10), dp(4));
        refresh();
    }

    /**
     * Rebuilds the cells from the item list.
     */
    public void refresh() {
        // Clearing first keeps a second refresh from doubling the cells; an empty list leaves a
        // row with padding only.
        removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            addView(buildCell(i, items.get(i)), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private View buildCell(final int position, final ZwFloatItem item) {
        Context context = getContext();
        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        cell.setPadding(dp(8), dp(4), dp(8), dp(4));
        StateListDrawable background = new StateListDrawable();
        // The only state is pressed, so the cell has no background at rest and shows bgColor while
        // held.
        background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(item.getBgColor()));
        cell.setBackground(background);
        // Title read aloud by accessibility services for the whole cell.
        cell.setContentDescription(item.getTitle());

        FrameLayout iconBox = new FrameLayout(context);
        ImageView icon = new ImageView(context);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        icon.setImageBitmap(item.getIcon());
        iconBox.addView(icon, new FrameLayout.LayoutParams(dp(36), dp(36)));
        // The badge needs both the builder flag and a non-empty dotNum; "3" draws a badge, null or
        // "" draws none.
        if (drawRedPointNum && !TextUtils.isEmpty(item.getDotNum())) {
            TextView dot = new TextView(context);
            dot.setText(item.getDotNum());
            dot.setTextColor(Color.WHITE);
            dot.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
            dot.setGravity(Gravity.CENTER);
            GradientDrawable red = new GradientDrawable();
            red.setShape(GradientDrawable.OVAL);
            red.setColor(Color.RED);
            dot.setBackground(red);
            // A 14dp oval laid over the icon's top-right corner; the FrameLayout lets it overlap
            // the icon.
            iconBox.addView(dot, new FrameLayout.LayoutParams(dp(14), dp(14), Gravity.TOP | Gravity.RIGHT));
        }
        cell.addView(iconBox, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        TextView title = new TextView(context);
        title.setText(item.getTitle());
        title.setTextColor(item.getTitleColor());
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        title.setGravity(Gravity.CENTER);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.topMargin = dp(2);
        cell.addView(title, titleParams);

        // position and item are fixed when the cell is built, matching the list as it was at that
        // refresh.
        cell.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener makes taps do nothing.
                if (listener != null) {
                    listener.onItemClick(position, item.getTitle());
                }
            }
        });
        return cell;
    }

    /**
     * The cast truncates toward zero, so fractional pixel sizes round down.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
