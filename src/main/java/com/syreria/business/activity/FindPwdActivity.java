/*
 * Runs the two-step password recovery: request an SMS code for a phone number, then check the code
 * and open SettingPwdActivity with that phone. The field tag records which request is in flight (0
 * for send, 1 for check), and the shared callbacks branch on it. canClick guards the send button:
 * it is cleared before sending, and becomes true again when the 60-second MyCount finishes or when
 * a send fails. MyCount posts each tick and its finish to the handler, which updates the button
 * text.
 */
package com.syreria.business.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.syreria.business.FeastApplication;
import com.syreria.business.R;
import com.syreria.business.base.BaseActivity;
import com.syreria.business.constants.Constants;
import com.syreria.business.tools.MD5Util;
import com.syreria.business.tools.ParamsTools;
import com.syreria.business.tools.Tools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 描述:找回密码
 */
public class FindPwdActivity extends BaseActivity {
    @ViewInject(R.id.etPhone)
    private EditText etPhone;
    @ViewInject(R.id.etCode)
    private EditText etCode;
    @ViewInject(R.id.getCodes)
    private Button getCodes;
    @ViewInject(R.id.next)
    private Button next;
    /**
     * False from the moment a code request is sent until the countdown ends or the send fails, so
     * repeated taps send nothing.
     */
    private boolean canClick = true;
    private String code;
    private String phoneNum;
    private MyCount mc;
    /**
     * 0 while a send-code request is pending, 1 while a check-code request is pending.
     */
    private int tag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_pwd);
        Tools.setTranslucentStatus(this, R.color.title_color);
        x.view().inject(this);
        initTitle();
        FeastApplication.getInstance().addActivity(this);
        tvTitle.setText(R.string.findPassword);
        // 60 s total with 1 s ticks; it is only started after the server accepts a send-code
        // request.
        mc = new MyCount(60000, 1000);
    }

    @Override
    protected void onDestroy() {
        // Cancelled so no tick or finish message reaches the handler after the activity is gone.
        mc.cancel();
        super.onDestroy();
    }

    @Event({R.id.getCodes, R.id.next})
    private void bindEvent(View view) {
        switch (view.getId()) {
            case R.id.getCodes:
                if (canClick) {
                    if (checkPhoneNum()) {
                        canClick = false;
                        obtainSignCode();
                    }
                }
                break;
            case R.id.next:
                if (checkParams()) {
                    // Relies on checkParams having just run checkPhoneNum, which refreshes
                    // phoneNum from the input box.
                    obtainCheckCode();
                }
                break;

        }
    }

    private void obtainCheckCode() {
        String code = etCode.getText().toString().trim();
        tag = 1;
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("phone", phoneNum);
        maps.put("code", code);
        maps.put("sign", getSignCheckCode(phoneNum, code));
        mQueue.add(ParamsTools.packParam(Constants.checkCode, this, this, maps));
    }

    private void obtainSignCode() {
        tag = 0;
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("phone", phoneNum);
        maps.put("sign", getSignCode(phoneNum));
        mQueue.add(ParamsTools.packParam(Constants.sendCode, this, this, maps));
    }

    /**
     * Digest of "code=…&phone=…&key=…" in that fixed order, uppercased.
     */
    public String getSignCheckCode(String phone, String code) {
        String str = "code=" + code + "&phone=" + phone + "&key=YOUR_SIGN_KEY";
        return MD5Util.getMD5String(str).toUpperCase();
    }

    public String getSignCode(String phone) {
        String str = "phone=" + phone + "&key=YOUR_SIGN_KEY";
        return MD5Util.getMD5String(str).toUpperCase();
    }

    private boolean checkParams() {
        boolean result = false;
        if (checkPhoneNum()) {
            if(TextUtils.isEmpty(etCode.getText().toString().trim())){
                Toast.makeText(this, "手机验证码不能为空", Toast.LENGTH_LONG).show();
            } else {
                result = true;
            }
        }
        return result;
    }

    public boolean checkPhoneNum() {
        boolean valid = true;
        phoneNum = etPhone.getText().toString().trim();
        // Only the length is checked: any 11 characters after trimming pass, digits or not.
        if ((null == phoneNum) || "".equals(phoneNum) || phoneNum.length() != 11) {
            valid = false;
            Tools.showToast(FindPwdActivity.this, "电话号码不能为空或格式错误！");
        }
        return valid;
    }

    class MyCount extends CountDownTimer {

        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            handler.sendEmptyMessage(1);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            Message msg = new Message();
            msg.what = 2;
            // Integer division drops the remainder, so 59 999 ms left shows as 59.
            msg.obj = millisUntilFinished / 1000;
            handler.sendMessage(msg);
        }
    }

    /**
     * Handles 1 (countdown over, re-enable sending) and 2 (seconds left, shown on the button).
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1://倒计时完
                    canClick = true;
                    getCodes.setText(R.string.getCodes);
                    break;
                case 2://倒计时中
                    getCodes.setText(msg.obj + "秒后重新发送");
                    break;
            }
        }
    };

    @Override
    public void onErrorResponse(VolleyError error) {
        // Re-enables the send button only when the failed request was a send; a failed check
        // leaves it as it was, so a running countdown keeps it locked.
        canClick = canClick || tag == 0;
    }

    @Override
    public void onResponse(String response, String url) {
        dismissDialog();
        Log.i("response", response);
        JSONObject json;
        try {
            json = new JSONObject(response);
            int code = json.optInt("code");
            if (code == 1) {
                if (tag == 0) {
                    // The countdown starts only on a successful send, so the button stays locked
                    // for 60 s from then.
                    mc.start();
                } else {
                    Intent intent = new Intent(this, SettingPwdActivity.class);
                    // Passes the phone that was validated and used for the check, not a fresh read
                    // of the input box.
                    intent.putExtra("phone", phoneNum);
                    startActivity(intent);
                    // Finished so going back from the next screen skips this one.
                    finish();
                }
            } else if (code == -101) {
                Toast.makeText(this, json.optString("msg"), Toast.LENGTH_SHORT).show();
                ParamsTools.exitLogin(this);
            } else {
                canClick = canClick || tag == 0;
                Toast.makeText(this, json.optString("msg"), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            canClick = canClick || tag == 0;
        }
    }


}
