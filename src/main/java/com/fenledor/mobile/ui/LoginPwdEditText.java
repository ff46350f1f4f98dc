/*
 * An EditText that sets its input type to masked text in its constructor, replacing any inputType
 * given in the layout.
 */
package com.fenledor.mobile.ui;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 密码输入框, 输入内容隐藏显示.
 */
public class LoginPwdEditText extends EditText {

    public LoginPwdEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }
}
