/*
 * Non-cancelable dialog that shows a loading message; setMessage updates the text and whether an
 * outside touch dismisses it, and returns the dialog so show can be chained.
 */
package com.syreria.business.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;
import android.widget.TextView;

import com.syreria.business.R;

public class LoadingDialog extends Dialog {
    private Activity ctx;
    private TextView message;


    public LoadingDialog(Context context) {
        super(context, R.style.notitle1);
        // The constructor requires an Activity; any other Context throws ClassCastException here.
        ctx = (Activity) context;
        applyCompat();
        setContentView(R.layout.loading_dialog);
        init();
    }

    private void init() {
        setCancelable(false);
        message = findViewById(R.id.id_tv_loadingmsg);
    }

    /**
     * @param msg
     * @param flag 设置外部是否可点击退出
     * @return
     */
    public LoadingDialog setMessage(String msg, boolean flag) {
        setCanceledOnTouchOutside(flag);
        message.setText(msg);
        return this;
    }


    /**
     * Runs before setContentView so the full-screen flag is on the window when the layout is
     * attached; applied only on API 19 and above.
     */
    private void applyCompat() {

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

}
