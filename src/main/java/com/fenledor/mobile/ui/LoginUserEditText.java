/*
 * An account EditText that adds only clear, which empties the field by setting an empty string.
 */
package com.fenledor.mobile.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 账号输入框.
 */
public class LoginUserEditText extends EditText {

    public LoginUserEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 清空输入.
     */
    public void clear() {
        setText("");
    }
}
