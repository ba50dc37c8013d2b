/*
 * Signs in a store account with phone and password, pre-filling the phone saved by the last
 * successful login. A tap on login validates the fields, sends a signed request and shows a
 * progress dialog; both callbacks close that dialog. On success the returned store_id and the
 * phone are committed to the "user" preferences, where DayOrdersActivity reads userId, and
 * MainActivity replaces this screen. The eye icon switches the password field between masked and
 * plain text.
 */
package com.syreria.business.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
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
 * 描述:登录界面
 */
public class LoginActivity extends BaseActivity implements Response.Listener<String> {
    //手机号
    @ViewInject(R.id.phone)
    private EditText phone;
    //密码
    @ViewInject(R.id.password)
    private EditText password;
    //忘记密码
    @ViewInject(R.id.findPwd)
    private TextView findPwd;
    //登录按钮
    @ViewInject(R.id.login)
    private Button login;
    @ViewInject(R.id.showPwd)
    private ImageView showPwd;
    /**
     * Tracks which transformation setShowPwd last applied; it starts false, so the first tap shows
     * the password.
     */
    private boolean isShow = false;
    /**
     * Set by checkPhoneNum and read again in obtainLogin and in onResponse when saving the
     * username.
     */
    private String strPhone;
    SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Tools.setTranslucentStatus(this, android.R.color.transparent);
        x.view().inject(this);
        FeastApplication.getInstance().addActivity(this);
        sp = getSharedPreferences("user", MODE_PRIVATE);
        // The phone from the last successful login, or empty on first use.
        String username = sp.getString("username", "");
        phone.setText(username);
    }

    @Event(type = View.OnClickListener.class, value = {R.id.showPwd, R.id.findPwd, R.id.login})
    private void bindEvent(View view) {
        switch (view.getId()) {
            case R.id.showPwd://看密码
                setShowPwd();
                break;
            case R.id.findPwd://忘记密码
                Intent intent = new Intent(this, FindPwdActivity.class);
                startActivity(intent);
                break;
            case R.id.login://登录
                if (checkParams()) {
                    obtainLogin();
                    showDialog("正在登录...", false);
                }
                break;
        }
    }

    private void obtainLogin() {
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("account", strPhone);
        // The password is trimmed, and the same trimmed value feeds the sign so the two always
        // match.
        maps.put("pwd", password.getText().toString().trim());
        maps.put("sign", getSign(strPhone, password.getText().toString().trim()));
        mQueue.add(ParamsTools.packParam(Constants.login, this, this, maps));
    }

    public String getSign(String username, String pwd) {
        // Digest of "account=…&pwd=…&key=…" in that fixed order, uppercased.
        String str = "account=" + username + "&pwd=" + pwd + "&key=YOUR_SIGN_KEY";
        return MD5Util.getMD5String(str).toUpperCase();
    }

    private boolean checkParams() {
        boolean result = false;
        if (checkPhoneNum()) {
            if (TextUtils.isEmpty(password.getText().toString().trim())) {
                Toast.makeText(this, "密码不能为空！", Toast.LENGTH_LONG).show();
            } else {
                result = true;
            }
        }
        return result;
    }

    public boolean checkPhoneNum() {
        boolean valid = true;
        strPhone = phone.getText().toString().trim();
        // Unlike the recovery screen, only emptiness is checked here, with no length rule.
        if ((null == strPhone) || "".equals(strPhone)) {
            valid = false;
            Tools.showToast(LoginActivity.this, "电话号码不能为空或格式错误！");
        }
        return valid;
    }

    public void setShowPwd() {
        if (isShow) {
            // Each call flips between masked and plain text and swaps the icon to match.
            password.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
            showPwd.setImageResource(R.mipmap.hide_pwd);
            isShow = false;
        } else {
            password.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());
            showPwd.setImageResource(R.mipmap.show_pwd);
            isShow = true;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Only closes the dialog; no message is shown, so the user can simply try again.
        dismissDialog();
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
                // optInt gives 0 when store_id is absent, which would be saved as "0".
                int userId = json.optJSONObject("result").optInt("store_id");
                SharedPreferences.Editor edit = sp.edit();
                edit.putString("userId", userId + "");
                edit.putString("username", strPhone);
                // commit writes synchronously, so the values are stored before MainActivity
                // starts.
                edit.commit();
                Intent loginIntent = new Intent(this, MainActivity.class);
                startActivity(loginIntent);
                finish();
            } else if (code == -101) {
                Toast.makeText(this, json.optString("msg"), Toast.LENGTH_SHORT).show();
                ParamsTools.exitLogin(this);
            } else {
                Toast.makeText(this, json.optString("msg"), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            // The dialog is already closed above, so a bad reply only leaves a stack trace in the
            // log.
            e.printStackTrace();
        }
    }
}
