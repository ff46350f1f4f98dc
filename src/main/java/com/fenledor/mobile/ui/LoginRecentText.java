/*
 * A TextView used as a show/hide toggle for the saved-account list. Each click flips isShow, swaps
 * the right-hand arrow through setShow, then calls the listener's show or hide method. The arrow
 * drawables are found by name through ZwUtils.addRInfo, so ZwBaseInfo.gContext must be set before
 * the view is inflated. setShow alone changes only the arrow, so the host can keep the arrow in
 * step after it closes the list by some other route.
 */
package com.fenledor.mobile.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.fenledor.mobile.utils.ZwUtils;

/**
 * 显示最近登录的账号, 右端带下拉标记: 点一下展开/收起已保存的账号列表(由 ShowOrHideListener 显示).
 */
public class LoginRecentText extends TextView {

    public interface ShowOrHideListener {
        void showListener();

        void hideListener();
    }

    private ShowOrHideListener showOrHideListener;
    private boolean isShow;

    public LoginRecentText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setShow(false);
    }

    public void setShowOrHideListener(ShowOrHideListener listener) {
        this.showOrHideListener = listener;
    }

    /**
     * 只改变标记的状态, 不通知监听.
     */
    public void setShow(boolean show) {
        isShow = show;
        setCompoundDrawablesWithIntrinsicBounds(null, null, getContext().getDrawable(ZwUtils.addRInfo("drawable",
                show ? "fenledor_login_ic_arrow_up" : "fenledor_login_ic_arrow_down")), null);
    }

    @Override
    public boolean performClick() {
        // The flag is flipped before the listener is chosen, so isShow already holds the new
        // state: a click while closed ends in showListener.
        setShow(!isShow);
        if (showOrHideListener != null) {
            if (isShow) {
                showOrHideListener.showListener();
            } else {
                showOrHideListener.hideListener();
            }
        }
        // super.performClick still runs after the toggle, so an ordinary OnClickListener set on
        // this view also fires.
        return super.performClick();
    }
}
