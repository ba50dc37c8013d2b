/*
 * Lets a user set a new password for the phone number passed in the launching intent. The OK
 * button validates the two entries, then queues a signed reset request and shows a loading dialog.
 * The reply arrives in onResponse or onErrorResponse, and both close that dialog. A success or a
 * -101 code shows the server message and calls ParamsTools.exitLogin; any other code only shows
 * the message.
 */
package com.syreria.business.activity;

import android.os.Bundle;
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
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SettingPwdActivity extends BaseActivity {

    @ViewInject(R.id.inputPwd)
    private EditText inputPwd;
    @ViewInject(R.id.againInputPwd)
    private EditText againInputPwd;
    @ViewInject(R.id.ok)
    private Button ok;



    private String phone;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_pwd);
        Tools.setTranslucentStatus(this,R.color.title_color);
        // Injection must run after setContentView, so the annotated views exist, and before the
        // click listener is set below, because ok stays null until it runs.
        x.view().inject(this);
        initTitle();
        FeastApplication.getInstance().addActivity(this);
        tvTitle.setText(R.string.settingPwd);

        // This is null if the caller put no "phone" extra; it is then sent as is, and the string
        // concatenation in getSignResetPwd turns it into the text "null".
        phone=getIntent().getStringExtra("phone");


        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkParams()){
                    obtainModifyPwd();
                    showDialog("正在加载...",true);
                }
            }
        });


    }

    private void obtainModifyPwd() {
        String newPwd1=inputPwd.getText().toString().trim();
        String newPwd2=againInputPwd.getText().toString().trim();
        Map<String, String> maps = new HashMap<>();
        maps.put("phone", phone);
        maps.put("newPwd1", newPwd1);
        maps.put("newPwd2", newPwd2);
        maps.put("sign",getSignResetPwd(phone,newPwd1,newPwd2));
        mQueue.add(ParamsTools.packParam(Constants.resetPwd,this,this,maps));
    }

    /**
     * Builds the sign text as key=value pairs joined by '&', with the key appended last, and
     * returns MD5Util's digest of that text in upper case. Changing any name, value or the order
     * changes the sign.
     */
    private String getSignResetPwd(String phone, String newPwd1, String newPwd2) {
        String str= "newPwd1="+newPwd1+"&newPwd2="+newPwd1+"&phone="+phone+"&key=YOUR_SIGN_KEY";
        return MD5Util.getMD5String(str).toUpperCase();
    }

    /**
     * The checks run in order and stop at the first failure, each with its own toast: empty first
     * entry, empty second entry, then entries that differ. Values are trimmed, so "  " counts as
     * empty and " abc" equals "abc". The method returns true only when both entries are non-empty
     * and equal.
     */
    public boolean checkParams(){
        boolean result=false;
        if(TextUtils.isEmpty(inputPwd.getText().toString().trim())){
            Toast.makeText(this,"新密码不能为空！",Toast.LENGTH_SHORT).show();
        }else if(TextUtils.isEmpty(againInputPwd.getText().toString().trim())){
            Toast.makeText(this,"再次输入密码不能为空！",Toast.LENGTH_SHORT).show();
        }else if(!inputPwd.getText().toString().trim().equals(againInputPwd.getText().toString().trim())){
            Toast.makeText(this,"输入的新密码不同！",Toast.LENGTH_SHORT).show();
        }else{
            result=true;
        }
        return result;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        dismissDialog();
    }

    @Override
    public void onResponse(String response, String url) {
        dismissDialog();
        Log.i("response",response);
        try {
            JSONObject json=new JSONObject(response);
            int code = json.optInt("code");
            if(code==1){
                Toast.makeText(this,json.optString("msg"), Toast.LENGTH_SHORT).show();
                ParamsTools.exitLogin(this);
            }else if(code==-101){
                Toast.makeText(this,json.optString("msg"), Toast.LENGTH_SHORT).show();
                ParamsTools.exitLogin(this);
            }else{
                Toast.makeText(this,json.optString("msg"), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            // A malformed body is only logged; the dialog was already closed above.
            e.printStackTrace();
        }
    }
}
