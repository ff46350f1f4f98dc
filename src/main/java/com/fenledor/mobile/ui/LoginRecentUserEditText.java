/*
 * An account EditText whose right-hand arrow drawable works as a show/hide toggle for the
 * saved-account list. Touches on the arrow strip are taken by onTouchEvent; touches anywhere else
 * reach the normal text field. A lift inside the strip flips isShow, swaps the arrow through
 * setShow, and calls the listener's show or hide method. The drawables are found by name through
 * ZwUtils.addRInfo, so ZwBaseInfo.gContext must be set before inflation.
 */
package com.fenledor.mobile.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.fenledor.mobile.utils.ZwUtils;

/**
 * 账号输入框, 右端带下拉标记: 点标记展开/收起已保存的账号列表(由 ShowOrHideListener 显示).
 */
public class LoginRecentUserEditText extends EditText {

    public interface ShowOrHideListener {
        void showListener();

        void hideListener();
    }

    private ShowOrHideListener showOrHideListener;
    private boolean isShow;

    public LoginRecentUserEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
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
    public boolean onTouchEvent(MotionEvent event) {
        // 右端下拉标记区域(含其内边距)的点击由这里处理, 其余交给输入框
        if (getCompoundDrawables()[2] != null && event.getX() >= getWidth() - getTotalPaddingRight()) {
            // Only the lifting finger toggles, so one tap counts once. The strip runs from width
            // minus total right padding to the right edge: a width of 600 with a total right
            // padding of 80 covers x from 520.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                setShow(!isShow);
                if (showOrHideListener != null) {
                    if (isShow) {
                        showOrHideListener.showListener();
                    } else {
                        showOrHideListener.hideListener();
                    }
                }
            }
            // DOWN and MOVE inside the strip are also consumed, so a tap on the arrow never moves
            // the cursor or opens the keyboard.
            return true;
        }
        // Touches outside the strip, or any touch when no right drawable is set, get the normal
        // EditText handling.
        return super.onTouchEvent(event);
    }
}
