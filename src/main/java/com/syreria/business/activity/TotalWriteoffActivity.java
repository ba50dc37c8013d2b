/*
 * Shows the store's write-off totals within a chosen date range: three voucher counters plus a
 * paged list with swipe refresh and pull-up loading. The range starts at a fixed start date and
 * ends at the current date from Utils.getCurrentTime. Tapping either date opens a picker, and an
 * accepted pick resets to page 1 and fetches again. obtainList sends the page and the range;
 * onResponse posts the parsed page to handler tagged as a refresh (0) or a load (1), and the
 * handler replaces or appends to datas. onErrorResponse undoes a failed load's page step, and both
 * callbacks close the loading dialog opened after a date pick.
 */
package com.syreria.business.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.qqtheme.framework.picker.DatePicker;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syreria.business.FeastApplication;
import com.syreria.business.R;
import com.syreria.business.adapter.WriteoffAdapter;
import com.syreria.business.base.BaseActivity;
import com.syreria.business.constants.Constants;
import com.syreria.business.model.WriteOffModel;
import com.syreria.business.tools.MD5Util;
import com.syreria.business.tools.ParamsTools;
import com.syreria.business.tools.Tools;
import com.syreria.business.tools.Utils;
import com.syreria.business.view.AutoListView;
import com.syreria.business.view.CustomDatePicker;

import java.lang.reflect.Type;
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

public class TotalWriteoffActivity extends BaseActivity {

    @ViewInject(R.id.tenyuan)
    private TextView tenyuan;
    @ViewInject(R.id.oneyuan)
    private TextView oneyuan;
    @ViewInject(R.id.lz)
    private TextView lz;
    @ViewInject(R.id.list)
    private AutoListView autoList;
    @ViewInject(R.id.swip)
    private SwipeRefreshLayout swip;
    @ViewInject(R.id.startTime)
    private TextView startTime;
    @ViewInject(R.id.endTime)
    private TextView endTime;

    private int year,month,day;

    private WriteoffAdapter adapter;

    /**
     * 1-based page to request; it is incremented before a load and reset to 1 by a refresh or a
     * date change.
     */
    private int currPage = 1;
    private int pageSize = 10;
    private String userId;

    private SharedPreferences sp;
    /**
     * 0 marks the pending request as a refresh and 1 as a next-page load; the response callbacks
     * read it.
     */
    private int tag=0;

    private List<WriteOffModel> datas = new ArrayList<>();

    /**
     * Runs on the looper of the thread that creates the activity. what 0 replaces datas with the
     * page in obj and what 1 appends it; both pass the page's item count to
     * autoList.setResultSize.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    List<WriteOffModel> lists = (List<WriteOffModel>) msg.obj;
                    swip.setRefreshing(false);
                    autoList.onRefreshComplete();
                    datas.clear();
                    datas.addAll(lists);
                    autoList.setResultSize(lists.size());
                    // The adapter gets the fresh page list itself, while datas mirrors it; the
                    // next load hands datas back to the adapter.
                    adapter.setDatas(lists);
                    adapter.notifyDataSetChanged();
                    break;
                case 1:
                    List<WriteOffModel> loadlists = (List<WriteOffModel>) msg.obj;
                    autoList.onLoadComplete();
                    datas.addAll(loadlists);
                    autoList.setResultSize(loadlists.size());
                    // After 10 items from page 1 and 4 from page 2, the adapter shows all 14 from
                    // datas.
                    adapter.setDatas(datas);
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_total_writeoff);
        Tools.setTranslucentStatus(this,R.color.title_color);
        x.view().inject(this);
        initTitle();
        FeastApplication.getInstance().addActivity(this);
        tvTitle.setText(R.string.total);

        sp=getSharedPreferences("user", Activity.MODE_PRIVATE);
        userId=sp.getString("userId","");


        // Each bound is also kept as its digits alone, with the dashes removed, so two dates
        // compare as integers: "YYYY-MM-DD" becomes "YYYYMMDD".
        sTime="2016-12-01";
        String[] s=sTime.split("-");
        // This appends onto the "" initializer, which runs at construction before onCreate;
        // without that initializer the text would begin with "null".
        for(String x:s){
            sTimeSize=sTimeSize+x;
        }
        startTime.setText(sTime);

        // The dash-separated parts of Utils.getCurrentTime's result are joined the same way into
        // eTimeSize.
        eTime= Utils.getCurrentTime();
        String [] e=eTime.split("-");
        for(String x:e){
            eTimeSize=eTimeSize+x;
        }
        endTime.setText(eTime);


        swip.setColorSchemeColors(getResources().getColor(R.color.title_color));
        adapter=new WriteoffAdapter(this,datas);
        autoList.setAdapter(adapter);
        autoList.setOnLoadListener(new AutoListView.OnLoadListener() {
            @Override
            public void onLoad() {
                tag=1;
                currPage=currPage+1;
                obtainList();
            }
        });

        swip.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                tag=0;
                currPage=1;
                obtainList();
            }
        });
        // The first fetch uses the range set above, as a refresh of page 1.
        obtainList();
    }

    /**
     * The range bounds as shown on screen, dash-separated; they are sent as startTime and endTime.
     */
    private String sTime;//初始时间
    private String eTime;//结束时间
    /**
     * The same dates as digit-only strings, used only for the start/end order check in selectDate.
     */
    private String sTimeSize="";
    private String eTimeSize="";

    private void obtainList() {

        Map<String, String> maps = new HashMap<>();
        maps.put("store_id", userId);
        maps.put("currPage", ""+currPage);
        maps.put("pageSize", ""+pageSize);
        maps.put("startTime",sTime);
        // The end day gets " 23:59:59" appended so that day's items fall inside the range; the
        // sign below uses eTime without that suffix.
        maps.put("endTime",eTime+" 23:59:59");
        maps.put("sign", getSignList(userId,currPage,pageSize,sTime,eTime));
        mQueue.add(ParamsTools.packParam(Constants.merchantAllData,this,this,maps));

    }

    /**
     * The sign text is currPage, endTime, store_id, pageSize and startTime, then the key, joined
     * by '&'; MD5Util's digest of it is returned upper-cased. Reordering the pairs changes the
     * sign.
     */
    public String getSignList(String store_id,int currPage,int pageSize,String sTime,String eTime){
        String str="currPage="+currPage+"&endTime="+eTime+"&store_id="+store_id+"&pageSize="+pageSize+"&startTime="+sTime
                +"&key=YOUR_SIGN_KEY";
        return MD5Util.getMD5String(str).toUpperCase();
    }

    /**
     * xUtils binds this to clicks on both date labels during x.view().inject; 1 selects the start
     * date and 2 the end date.
     */
    @Event({R.id.startTime,R.id.endTime})
    private void bindEvent(View view){
        switch (view.getId()){
            case R.id.startTime:
                selectDate(1);
                break;
            case R.id.endTime:
                selectDate(2);
                break;

        }
    }

    /**
     * type 1 edits the start and any other value edits the end. The picker allows years 2010 to
     * 2025 and opens on today's date in GMT+8; Time.month counts from 0, hence the +1.
     */
    public void selectDate(final int type) {

        CustomDatePicker picker = new CustomDatePicker(TotalWriteoffActivity.this, DatePicker.YEAR_MONTH_DAY);

        picker.setRange(2010,2025);

        Time t=new Time("GMT+8");
        t.setToNow();
        int year=t.year;
        int month=t.month+1;
        int day=t.monthDay;
        picker.setSelectedItem(year, month,day);

        picker.setGravity(Gravity.CENTER);
        picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                // time keeps the dashes for display and sending, while str drops them for the
                // integer comparison.
                String time=year+"-"+month+"-"+day;
                String str=year+month+day;
                if(type==1){
                    // A start equal to the end is accepted, giving a one-day range. An accepted
                    // pick fetches page 1 again as a refresh and shows the dialog that the
                    // response callbacks close.
                    if(Integer.parseInt(str)<=Integer.parseInt(eTimeSize)){
                        sTimeSize=str;
                        startTime.setText(time);
                        sTime=time;
                        tag=0;
                        currPage=1;
                        obtainList();
                        showDialog("正在加载...",true);
                    }else{
                        Toast.makeText(TotalWriteoffActivity.this,"初始时间不能大于末始时间！",Toast.LENGTH_SHORT).show();
                    }

                }else{
                    // This mirrors the start check: the new end must be on or after the start,
                    // compared as digits.
                    if(Integer.parseInt(str)>=Integer.parseInt(sTimeSize)){
                        eTimeSize=str;
                        endTime.setText(year+"-"+month+"-"+day);
                        eTime=time;
                        tag=0;
                        currPage=1;
                        obtainList();
                        showDialog("正在加载...",true);
                    }else{
                        Toast.makeText(TotalWriteoffActivity.this,"末始时间不能小于初始时间！",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        picker.show();
    }




    /**
     * Also closes the dialog opened by a date pick. After a failed load, currPage moves back one
     * so the next load requests the same page again; for example, if page 3 fails, currPage goes
     * from 3 back to 2.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        swip.setRefreshing(false);
        dismissDialog();
        if(tag==1){
            currPage=currPage-1;
            autoList.onLoadComplete();
        }
    }

    @Override
    public void onResponse(String response, String url) {
        Log.i("response",response);
        dismissDialog();
        try {
            JSONObject json=new JSONObject(response);
            int code = json.optInt("code");
            if(code==1){
                JSONObject result=json.optJSONObject("result");
                // Counts are positional: index 0 fills oneyuan, 1 fills tenyuan and 2 fills lz.
                // Extra entries are ignored, and a shorter or missing array leaves the remaining
                // labels unchanged.
                JSONArray merStatistic=result.optJSONArray("merAllStatistic");
                if(merStatistic!=null&&merStatistic.length()>0){
                    for(int i=0;i<merStatistic.length();i++){
                        int count=merStatistic.optInt(i);
                        if(i==0){
                            oneyuan.setText("1元："+count+"张");
                        }else if(i==1){
                            tenyuan.setText("10元："+count+"张");
                        }else if(i==2){
                            lz.setText("现金券："+count+"张");
                        }
                    }
                }
                JSONArray merDayPageData=result.optJSONArray("merAllPageData");
                if(merDayPageData!=null&&merDayPageData.length()>0){

                    Gson gson=new Gson();
                    Type type = new TypeToken<ArrayList<WriteOffModel>>(){}.getType();
                    ArrayList<WriteOffModel> lists=gson.fromJson(merDayPageData.toString(),type);
                    Message msg=new Message();
                    msg.obj=lists;
                    if(tag==0){
                        msg.what=0;
                    }else if(tag==1){
                        msg.what=1;
                    }
                    handler.sendMessage(msg);

                }else{
                    // An empty page is still posted, so a refresh or date change clears the list
                    // and a load ends its footer state.
                    List<WriteOffModel> lists=new ArrayList<>();
                    Message msg=new Message();
                    msg.obj=lists;
                    if(tag==0){
                        msg.what=0;
                    }else if(tag==1){
                        msg.what=1;
                    }
                    handler.sendMessage(msg);
                }
            }else if(code==-101){
                Toast.makeText(this,json.optString("msg"), Toast.LENGTH_SHORT).show();
                ParamsTools.exitLogin(this);
            }else{
                Toast.makeText(this,json.optString("msg"), Toast.LENGTH_SHORT).show();
                // Any code other than 1 and -101 goes through the error path, which stops the
                // spinners and undoes a load's page step.
                onErrorResponse(null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed JSON is handled like a failed request.
            onErrorResponse(null);
        }
    }
}
