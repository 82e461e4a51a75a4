/*
 * Dialog with a text field and two buttons that reports the user's choice as message codes to the
 * Handler passed in by the caller. The left button sends 10006. The right button sends 10007 with
 * the trimmed text as obj, or 10010 when that text is empty. Both buttons hide the soft keyboard
 * first and send their message after a short delay.
 */
package com.jd.mrd.delivery.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.jd.mrd.delivery.R;

/**
 * 输入对话框
 *
 */
public class EditTextDialog extends Dialog {
    private TextView tv_btnLeft, tv_btnRight;
    private Handler mHandler;// 接收结果的Handler
    private EditText et_EditText;
    private  InputMethodManager imm;

    public EditTextDialog(Activity act, int theme,Handler mHandler) {
        super(act, theme);
        this.mHandler = mHandler;
        imm = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edittext_dialog_layout);
        et_EditText=(EditText)findViewById(R.id.et_content);
        tv_btnLeft = (TextView) findViewById(R.id.tv_btnLeft);
        tv_btnLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //隐藏输入法
                 imm.hideSoftInputFromWindow( EditTextDialog.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                Message msg = new Message();
                msg.what = 10006;
                // Sent 200 ms after the keyboard is asked to hide.
                mHandler.sendMessageDelayed(msg,200);
            }
        });
        tv_btnRight = (TextView) findViewById(R.id.tv_btnRight);
        tv_btnRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //隐藏输入法
                imm.hideSoftInputFromWindow( EditTextDialog.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                String et_str=et_EditText.getText().toString().trim();
                Message msg = new Message();
                // Text made only of spaces counts as empty after trim.
                if(TextUtils.isEmpty(et_str)){
                    msg.what=10010;

                }else{
                    msg.what = 10007;
                    msg.obj=et_str;

                }
                mHandler.sendMessageDelayed(msg,100);
            }
        });
    }

    public void jumpDialog() {
        this.show();
        // The text is cleared after show because et_EditText is only assigned in onCreate, which
        // the first show call triggers; before that the field is null.
        et_EditText.setText("");
    }
}
