/*
 * Base for screens that send Volley requests and show a loading dialog. onCreate creates a request
 * queue that onDestroy stops, and replies reach subclasses through the abstract two-argument
 * onResponse and onErrorResponse. initTitle must run after a layout holding the back, title,
 * leftView and right views has been set, or the click-listener call throws NullPointerException.
 */
package com.syreria.business.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.syreria.business.R;
import com.syreria.business.view.LoadingDialog;

/**
 * Activity基类
 *
 */
public abstract class BaseActivity extends Activity implements Response.Listener<String>, Response.ErrorListener {

    /**
     * Created lazily by the first showDialog call and reused after that.
     */
    public LoadingDialog customDialog;

    protected RequestQueue mQueue;
    protected TextView tvTitle;
    protected TextView leftView;
    protected TextView rightTextView;

    protected ImageView ivBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mQueue = Volley.newRequestQueue(this);
    }

    @Override
    protected void onDestroy() {
        mQueue.stop();
        super.onDestroy();
    }

    public void initTitle() {

        ivBack = findViewById(R.id.back);
        tvTitle = findViewById(R.id.title);
        leftView = findViewById(R.id.leftView);
        rightTextView = findViewById(R.id.right);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                BaseActivity.this.finish();
            }
        });
    }


    /**
     * If the dialog is already showing, the call returns without changing its text or its
     * outside-touch setting; flag is passed on as whether a touch outside closes it.
     */
    public void showDialog(String msg, boolean flag) {
        if (customDialog == null) {
            customDialog = new LoadingDialog(this);
        }
        if (!customDialog.isShowing()) {
            customDialog.setMessage(msg, flag).show();
        }
    }

    public void dismissDialog() {
        if (customDialog != null && customDialog.isShowing()) {
            customDialog.dismiss();
        }
    }

    @Override
    public abstract void onErrorResponse(VolleyError volleyError);

    /**
     * 不走这里：ParamsTools.packParam把每个应答连同请求地址交给onResponse(response, url)
     */
    @Override
    public void onResponse(String response) {
    }

    /**
     * Receives the body together with the full request URL, so one activity can tell replies from
     * several endpoints apart by comparing url with base_Url plus a path.
     */
    public abstract void onResponse(String response, String url);
}
