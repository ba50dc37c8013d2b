/*
 * Runs the merchant home screen: it checks for a new app version once on creation, and reloads the
 * store summary, statistics and banners each time the screen resumes. It also redeems a voucher
 * code that is typed in or returned by the scanner. Every request is signed with an MD5-based
 * signature and queued on mQueue with this activity as listener. All replies come back through
 * onResponse, which routes them by the request URL. A left sliding menu holds the profile,
 * password-change and logout actions. A Handler loop advances the banner ViewPager every delayTime
 * milliseconds.
 */
package com.syreria.business.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.syreria.business.FeastApplication;
import com.syreria.business.R;
import com.syreria.business.adapter.AdAdapter;
import com.syreria.business.base.BaseActivity;
import com.syreria.business.constants.Constants;
import com.syreria.business.model.AdModel;
import com.syreria.business.service.DownloadService;
import com.syreria.business.tools.BitmapUtils;
import com.syreria.business.tools.MD5Util;
import com.syreria.business.tools.ParamsTools;
import com.syreria.business.tools.Tools;
import com.syreria.business.view.DownloadDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MainActivity extends BaseActivity {
    @ViewInject(R.id.imageHeader)
    private SimpleDraweeView imageHeader;
    private SimpleDraweeView userIcon;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.code)
    private EditText code;
    @ViewInject(R.id.scan)
    private ImageView scan;
    @ViewInject(R.id.ok)
    private Button ok;
    @ViewInject(R.id.day)
    private TextView day;
    @ViewInject(R.id.totalOrder)
    private TextView totalOrder;
    @ViewInject(R.id.totalWtiteOff)
    private TextView totalWtiteOff;
    private TextView userId,userName;
    @ViewInject(R.id.dayView)
    private View dayView;
    @ViewInject(R.id.totalOrderView)
    private View  totalOrderView;
    @ViewInject(R.id.totalWtiteOffView)
    private View totalWtiteOffView;
    private SlidingMenu sm;
    private Button modifyPwd,loginOut;

    @ViewInject(R.id.viewpager)
    private ViewPager viewPager;
    @ViewInject(R.id.ll_points)
    private LinearLayout ll_points;

    /**
     * Milliseconds between automatic banner page advances; the handler waits this long before each
     * step.
     */
    private int delayTime = 3000;
    /**
     * Pager index the auto-scroll continues from; kept in step with manual swipes by
     * onPageSelected.
     */
    private int lastPosition;

    /**
     * Read from the "user" preferences under "userId", or an empty string if absent, and sent with
     * every signed request.
     */
    private String store_id;
    private SharedPreferences sp;
    /**
     * Logo URL from the last home response; null until that response arrives, and then passed on
     * when the menu avatar is tapped.
     */
    private String photoUrl;
    private int tag=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Tools.setTranslucentStatus(this,R.color.title_color);
        // Injection must run before any @ViewInject field is touched; it also binds the @Event
        // handler bindEvent.
        x.view().inject(this);
        FeastApplication.getInstance().addActivity(this);
        // The version check runs only on creation, not on each resume.
        updateVersion();
        // store_id must be loaded here because onResume, which follows onCreate, immediately uses
        // it in obtainHome.
        sp=getSharedPreferences("user",MODE_PRIVATE);
        store_id=sp.getString("userId","");
        // The menu must be attached and given its layout before initSlidingMenuViews looks up
        // views inside it.
        initSlidingMenu();
        initSlidingMenuViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the counts after returning from the order, scan or
        // photo screens.
        obtainHome();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the banner loop while hidden; the next onResume reloads home, and initViewPager
        // restarts the loop.
        handler.removeMessages(1);
    }

    /**
     * 版本更新
     */
    public void updateVersion() {
        Map<String, String> maps = new HashMap<>();
        maps.put("type", "0");
        // The sign value is computed from the same type value (0) that is sent.
        maps.put("sign", getSignVersion(0));
        mQueue.add(ParamsTools.packParam(Constants.version, this, this, maps));
    }

    /**
     * 获取首页信息
     */
    private void obtainHome() {
        tag=0;
        Map<String,String> maps=new HashMap<>();
        maps.put("store_id",store_id);
        maps.put("sign",getSignLoginOut(store_id));
        // The reply is handled in the merchantHome branch of onResponse.
        mQueue.add(ParamsTools.packParam(Constants.merchantHome,this,this,maps));
        showDialog("正在加载...",true);
    }

    /**
     * 获取核销信息
     */
    private void obtainUserCode(String code) {
        tag=2;
        Map<String,String> maps=new HashMap<>();
        maps.put("store_id",store_id);
        maps.put("code",code);
        maps.put("sign",getSignUserCode(store_id,code));
        // The useCode branch of onResponse shows the server message, clears the input and reloads
        // home so the counts change.
        mQueue.add(ParamsTools.packParam(Constants.useCode,this,this,maps));
        showDialog("正在核销...",true);
    }

    private void initSlidingMenu(){
        sm=new SlidingMenu(this);
        sm.setMode(SlidingMenu.LEFT); //设置菜单在左侧
        sm.setShadowDrawable(R.drawable.shadow);
        sm.setShadowWidthRes(R.dimen.shadow_width);
        sm.setFadeEnabled(false);
        sm.setOffsetFadeDegree(0.3f);  //设置滑动时淡入淡出的程度
        // Full-screen touch mode lets a swipe from anywhere on the content open the menu.
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN); //菜单滑动方式，在TouchModeAbove和TouchModeBelow中选择
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);  //设置菜单的宽度
        sm.attachToActivity(this,SlidingMenu.SLIDING_CONTENT); //设置依附于activity，一共有两个衣服activity的方式
        sm.setMenu(R.layout.sliding_menu);//设置菜单布局
    }


    /**
     * 初始化菜单item
     */
    private void initSlidingMenuViews(){
        // These views live in the sliding menu layout, so they are found through sm rather than
        // injected.
        userIcon = sm.findViewById(R.id.userIcon);
        userName = sm.findViewById(R.id.userName);
        userId = sm.findViewById(R.id.userId);
        modifyPwd = sm.findViewById(R.id.modifyPwd);
        loginOut = sm.findViewById(R.id.loginOut);

        userIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MainActivity.this,SelectPhotoActivity.class);
                intent.putExtra("photoUrl",photoUrl);
                startActivity(intent);
            }
        });

        modifyPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MainActivity.this,ModifyPwdActivity.class);
                // Request code 1: onActivityResult closes this screen too when the result code is
                // 1.
                startActivityForResult(intent,1);
            }
        });

        loginOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is queued before the progress dialog appears; onResponse or
                // onErrorResponse dismisses the dialog.
                obtainLoginOut();
                showDialog("正在退出...",false);
            }
        });

    }

    /**
     * 退出登录
     */
    private void obtainLoginOut() {
        tag=1;
        Map<String,String> maps=new HashMap<>();
        maps.put("store_id",store_id);
        maps.put("sign",getSignLoginOut(store_id));
        mQueue.add(ParamsTools.packParam(Constants.loginOut,this,this,maps));
    }

    /**
     * 版本更新规则
     */
    public String getSignVersion(int type) {
        // Each signature is a fixed key=value string ending in the key parameter, hashed by
        // MD5Util and upper-cased; the field order is part of the hashed text, so reordering
        // changes the hash.
        String str = "type=" + type + "&key=YOUR_SIGN_KEY";
        return MD5Util.getMD5String(str).toUpperCase();
    }

    /**
     * 退出登录
     */
    public String getSignLoginOut(String store_id) {
        String str = "store_id=" + store_id + "&key=YOUR_SIGN_KEY";
        return MD5Util.getMD5String(str).toUpperCase();
    }

    public String getSignUserCode(String store_id,String code) {
        // Fields are concatenated as code then store_id, e.g. code=A1&store_id=7 followed by the
        // key part.
        String str = "code=" + code +"&store_id=" + store_id + "&key=YOUR_SIGN_KEY";
        return MD5Util.getMD5String(str).toUpperCase();
    }

    /**
     * xUtils routes clicks on each listed id to this method.
     */
    @Event(value = {R.id.imageHeader,R.id.dayView,R.id.totalOrderView,R.id.totalWtiteOffView,R.id.scan,R.id.ok})
    private void bindEvent(View v){
        switch(v.getId()){
            case R.id.imageHeader:
                // Opens the menu if it is closed and closes it if it is open.
                sm.toggle();
                break;
            case R.id.dayView:
                Intent dayOrdersIntent=new Intent(MainActivity.this,DayOrdersActivity.class);
                startActivity(dayOrdersIntent);
                break;
            case R.id.totalOrderView:
                Intent totalOrdersIntent=new Intent(MainActivity.this,TotalOrdersActivity.class);
                startActivity(totalOrdersIntent);
                break;
            case R.id.totalWtiteOffView:
                Intent totalWriteoffIntent=new Intent(MainActivity.this,TotalWriteoffActivity.class);
                startActivity(totalWriteoffIntent);
                break;
            case R.id.scan:
                Intent intent=new Intent(MainActivity.this,ScanActivity.class);
                // Request code 2: onActivityResult reads the scan result and redeems it.
                startActivityForResult(intent,2);
                break;
            case R.id.ok:
                // The input is trimmed, so a code of only spaces is rejected just like an empty
                // one.
                if (TextUtils.isEmpty(code.getText().toString().trim())){
                    Toast.makeText(MainActivity.this,"核销码不能为空",Toast.LENGTH_SHORT).show();
                }else{
                    obtainUserCode(code.getText().toString().trim());
                }
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A network failure only hides the progress dialog; no message is shown and nothing is
        // retried.
        dismissDialog();
    }

    @Override
    public void onResponse(String response, String url) {
        dismissDialog();
        Log.i("response",response);
        try{
            JSONObject json=new JSONObject(response);
            int code=json.optInt("code");
            // Code 1 is success. The branches are tested in order with contains, so if one
            // endpoint string contained another, the earlier branch would take the reply.
            if (code==1){
                if (url.contains(Constants.merchantHome)){
                    JSONObject result=json.optJSONObject("result");
                    JSONArray merInfo=result.optJSONArray("merInfo");
                    // Only the first merInfo entry is used; it fills the title, both avatars, the
                    // merchant number and the menu name.
                    if (merInfo!=null && merInfo.length()>0){
                        JSONObject jsonObject=merInfo.optJSONObject(0);
                        title.setText(jsonObject.optString("name")+"");
                        photoUrl=jsonObject.optString("logo");
                        String NO=jsonObject.optString("no");
                        BitmapUtils.getImageByUrl(this, R.mipmap.default_header_icon, 180f,imageHeader,photoUrl);
                        BitmapUtils.getImageByUrl(this, R.mipmap.default_header_icon, 180f,userIcon,photoUrl);
                        userId.setText("商户ID："+NO+"");
                        userName.setText(jsonObject.optString("name")+"");
                    }
                    JSONArray merStatistic=result.optJSONArray("merStatistic");
                    if (merStatistic!=null && merStatistic.length()>0){
                        // The statistics are positional: index 0 is today's count, 1 total orders
                        // and 2 total write-offs. Extra entries are ignored, and missing ones
                        // leave the old text in place.
                        for(int i=0;i<merStatistic.length();i++){
                            int count=merStatistic.optInt(i);
                            if (i==0){
                               day.setText(count+"");
                            }else if (i==1){
                                totalOrder.setText(count+"");
                            }else if (i==2){
                                totalWtiteOff.setText(count+"");
                            }
                        }
                    }
                    JSONArray merBanner=result.optJSONArray("merBanner");
                    List<AdModel> datas=new ArrayList<>();
                    // The old dots are removed before rebuilding; otherwise every reload would
                    // append another set.
                    ll_points.removeAllViews();
                    if (merBanner!=null && merBanner.length()>0){
                        for(int i=0;i<merBanner.length();i++){
                            JSONObject object=merBanner.optJSONObject(i);
                            datas.add(new AdModel("",object.optString("IMG_URL")));
                        }
                    }
                    // With an empty list initViewPager does nothing, so no dots are shown and the
                    // pager keeps its old adapter.
                    initViewPager(datas);
                }else if(url.contains(Constants.loginOut)){
                    SharedPreferences.Editor edit=sp.edit();
                    // Clearing the stored id leaves no store_id for later signed requests, which
                    // forces a new login.
                    edit.putString("userId","");
                    edit.commit();
                    Intent loginIntent=new Intent(MainActivity.this,LoginActivity.class);
                    startActivity(loginIntent);
                    // The login screen is started first, then this screen is closed so back does
                    // not return to it.
                    finish();
                }else if(url.contains(Constants.useCode)){
                    Toast.makeText(this,json.optString("msg"),Toast.LENGTH_SHORT).show();
                    this.code.setText("");
                    obtainHome();
                }else if (url.contains(Constants.version)){
                    JSONObject result=json.optJSONObject("result");
                    // Both versions are parsed as integers and compared numerically; e.g. a server
                    // value of 12 against a local 11 shows the dialog, while 11 against 11 does
                    // nothing.
                    int version = Integer.parseInt(result.optString("version"));
                    int currentVersion = Integer.parseInt(Tools.getVersionCode(this));
                    if (version>currentVersion){
                        showDownloadDialog(result.optString("desc"),result.optString("number"),result.optString("download_url"));
                    }
                }
            }else if (code==-101){
                Toast.makeText(this,json.optString("msg"),Toast.LENGTH_SHORT).show();
                ParamsTools.exitLogin(this);
            }else{
                Toast.makeText(this,json.optString("msg"),Toast.LENGTH_SHORT).show();
            }
        }catch(JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * 弹出下载提示框
     */
    private void showDownloadDialog(String desc, String number, final String url) {
        final DownloadDialog dialog = new DownloadDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        // Every dismissal, whether from the positive or the negative button, finishes this
        // activity.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        dialog.setTitle("检测到新版本(V" + number + ")");
        TextView message = dialog.getTextView();
        message.setText(desc);
        dialog.setOnPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // With an empty URL the dialog still closes (and the activity finishes), but no
                // download service is started.
                if (!TextUtils.isEmpty(url)) {
                    Intent intent = new Intent(MainActivity.this, DownloadService.class);
                    intent.putExtra("url", url);
                    startService(intent);
                }
            }
        });
        dialog.setOnNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    private void initViewPager(final List<AdModel> datas) {
        if (datas.size()>0){
            //加导点
            for (int i = 0; i < datas.size(); i++) {
                ImageView image = new ImageView(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.rightMargin = 20;
                image.setLayoutParams(params);
                // The first dot is highlighted to match the starting item, since (size*10000) %
                // size is 0.
                if (i == 0) {
                    image.setBackgroundResource(R.drawable.select_round_bg);
                } else {
                    image.setBackgroundResource(R.drawable.select_normal_round_bg);
                }
                ll_points.addView(image);
            }

           viewPager.setAdapter(new AdAdapter(this,datas));
           //设置当前第几个
            viewPager.setCurrentItem(datas.size() * 10000, true);
            lastPosition = datas.size() * 10000;

            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    for (int i = 0; i < ll_points.getChildCount(); i++) {
                        // Maps the pager position to a dot index; e.g. position 30004 with 3
                        // banners highlights dot 1.
                        if (i == position % datas.size()) {
                            ll_points.getChildAt(i).setBackgroundResource(R.drawable.select_round_bg);
                        } else {
                            ll_points.getChildAt(i).setBackgroundResource(R.drawable.select_normal_round_bg);
                        }
                    }
                    // Syncing here makes the auto-scroll continue from a page the user swiped to,
                    // rather than jumping back.
                    lastPosition = position;
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // A single banner is not auto-scrolled.
            if (datas.size()>1){
                // Removing any pending tick first keeps repeated home reloads from stacking
                // several scroll timers.
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, delayTime);
            }
        }

    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Each tick moves one page forward and schedules the next tick, so the loop
                    // runs until removeMessages(1) is called.
                    lastPosition += 1;
                    viewPager.setCurrentItem(lastPosition);
                    handler.sendEmptyMessageDelayed(1, delayTime);
                    break;
            }
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Password screen returning result code 1 also closes this screen.
        if (requestCode==1 && resultCode==1){
           finish();
        }else if(requestCode==2 && resultCode==RESULT_OK){
            //处理扫描结果
            Bundle bundle = data.getExtras();
            int type=bundle.getInt("result_type",0);
            // Only result_type 1 carries a code in result_string; any other type, including the
            // default 0, shows the failure toast.
            if (type==1){
                String code=bundle.getString("result_string","");
                obtainUserCode(code);
            }else{
                Toast.makeText(MainActivity.this,"扫描二维码失败",Toast.LENGTH_SHORT).show();
            }
        }
    }
}
