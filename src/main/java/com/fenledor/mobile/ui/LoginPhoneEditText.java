/*
 * EditText that shows the phone keypad, digits plus symbols such as + * #.
 */
package com.fenledor.mobile.ui;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 手机号输入框, 数字键盘.
 */
public class LoginPhoneEditText extends EditText {

    public LoginPhoneEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set after super, so it replaces any inputType given in the layout XML.
        setInputType(InputType.TYPE_CLASS_PHONE);
    }
}
