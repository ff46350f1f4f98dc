/*
 * EditText that shows a digits-only keyboard.
 */
package com.fenledor.mobile.ui;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 短信验证码输入框, 数字键盘.
 */
public class LoginCodeEditText extends EditText {

    public LoginCodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set after super, so it overrides any inputType given in the layout XML.
        setInputType(InputType.TYPE_CLASS_NUMBER);
    }
}
