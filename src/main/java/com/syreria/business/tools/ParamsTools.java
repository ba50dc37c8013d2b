/*
 * Builds POST requests against the server and handles logout. packParam prefixes the path with
 * Constants.base_Url, sends map as form fields and routes each reply to
 * BaseActivity.onResponse(response, url) instead of the listener's one-argument callback.
 * exitLogin clears the saved userId, opens LoginActivity and calls the application's exit.
 */
package com.syreria.business.tools;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.syreria.business.FeastApplication;
import com.syreria.business.activity.LoginActivity;
import com.syreria.business.base.BaseActivity;
import com.syreria.business.constants.Constants;

import java.util.Map;

public class ParamsTools {
    /**
     * 封装参数
     *
     * @param url      接口地址
     * @param listener 成功回调
     * @param error    失败回调
     * @param map      参数map
     * @return
     */
    public static StringRequest packParam(String url, Response.Listener<String> listener, Response.ErrorListener error, final Map<String, String> map) {

        String requestUrl = Constants.base_Url + url;

        StringRequest postStringRequest = new StringRequest(Request.Method.POST, requestUrl, listener, error) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return map;
            }

            // Replaces Volley's delivery so the activity also receives the URL; listener must
            // therefore be a BaseActivity, or the cast throws ClassCastException on the first
            // reply.
            @Override
            protected void deliverResponse(String response) {
                ((BaseActivity) listener).onResponse(response, getUrl());
            }
        };
        // Timeout is 20 * 1000 = 20000 ms per attempt, with Volley's default retry count and
        // backoff multiplier.
        postStringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return postStringRequest;
    }

    /**
     * 退出登录到登录页面
     *
     * @param context
     */
    public static void exitLogin(Context context) {
        SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        // Cleared before LoginActivity starts so the stored id no longer holds the previous user;
        // commit writes synchronously.
        edit.putString("userId", "");
        edit.commit();
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
        FeastApplication.getInstance().exit();
    }
}
