/*
 * Shows the current store's write-offs for the day as a paged list, with three count labels above
 * it. onCreate reads the saved userId and hooks pull-to-refresh and load-more to obtainList, which
 * sends one signed page request. onResponse fills the labels and parses the page, then posts it to
 * the handler: what 0 replaces the list and what 1 appends to it. The fields tag and currPage are
 * set by the listeners before each request and read again when the reply or error arrives, so a
 * failed load-more can step the page back.
 */
package com.syreria.business.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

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
import com.syreria.business.view.AutoListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 描述:今日核销
 */
public class DayOrdersActivity extends BaseActivity {
    @ViewInject(R.id.swip)
    private SwipeRefreshLayout swip;
    @ViewInject(R.id.list)
    private AutoListView autoList;
    @ViewInject(R.id.oneyuan)
    private TextView oneyuan;
    @ViewInject(R.id.tenyuan)
    private TextView tenyuan;
    @ViewInject(R.id.lz)
    private TextView lz;
    private WriteoffAdapter adapter;
    /**
     * One-based page number: refresh resets it to 1, load-more raises it before the request, and a
     * failed load-more lowers it again.
     */
    private int currPage = 1;
    private int pageSize = 10;
    @ViewInject(R.id.timeView)
    private View timeView;
    private SharedPreferences sp;
    private String userId;
    /**
     * 0 means refresh or first load and 1 means load-more; onResponse turns it into the message
     * code and onErrorResponse uses it to decide on the page rollback.
     */
    private int tag = 0;
    /**
     * Backing list handed to the adapter in onCreate; cleared and refilled on refresh, appended to
     * on load-more.
     */
    private List<WriteOffModel> datas = new ArrayList<>();
    /**
     * Created on the activity's thread, so list and adapter changes made here run on the UI
     * thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0://刷新
                    List<WriteOffModel> lists = (List<WriteOffModel>) msg.obj;
                    swip.setRefreshing(false);
                    autoList.onRefreshComplete();
                    datas.clear();
                    datas.addAll(lists);
                    // Passes only this page's size, not the running total, so an empty page
                    // reports 0.
                    autoList.setResultSize(lists.size());
                    // Hands over the fresh page itself, which holds the same items datas now
                    // holds.
                    adapter.setDatas(lists);
                    adapter.notifyDataSetChanged();
                    break;
                case 1://加载更多
                    List<WriteOffModel> loadlists = (List<WriteOffModel>) msg.obj;
                    autoList.onLoadComplete();
                    datas.addAll(loadlists);
                    autoList.setResultSize(loadlists.size());
                    // Hands over the full accumulated list so earlier pages stay visible.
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
        Tools.setTranslucentStatus(this, R.color.title_color);
        x.view().inject(this);
        initTitle();
        FeastApplication.getInstance().addActivity(this);
        timeView.setVisibility(View.GONE);
        tvTitle.setText(R.string.dayOrderNum);
        sp = getSharedPreferences("user", MODE_PRIVATE);
        // Empty string when nobody has logged in, and that value is sent as store_id as it stands.
        userId = sp.getString("userId", "");
        swip.setColorSchemeColors(getResources().getColor(R.color.title_color));
        adapter = new WriteoffAdapter(this, datas);
        autoList.setAdapter(adapter);
        autoList.setOnLoadListener(new AutoListView.OnLoadListener() {

            @Override
            public void onLoad() {
                tag = 1;
                // Raised before the request so obtainList asks for the next page; onErrorResponse
                // undoes it if the request fails.
                currPage++;
                obtainList();
            }
        });
        swip.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                tag = 0;
                currPage = 1;
                obtainList();
            }
        });
        // First load runs with tag 0 and currPage 1, so it goes through the replace path.
        obtainList();
    }

    private void obtainList() {
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("store_id", userId);
        maps.put("currPage", currPage + "");
        maps.put("pageSize", pageSize + "");
        // The sign must be built from the same three values that are put in the map above.
        maps.put("sign", getSignList(userId, currPage, pageSize));
        mQueue.add(ParamsTools.packParam(Constants.merOrderDayData, this, this, maps));
    }


    /**
     * Builds a fixed-order query string and uppercases its MD5 hex digest, e.g. store 7, page 2,
     * size 10 gives "currPage=2&store_id=7&pageSize=10&key=…"; changing the field order or format
     * changes the digest.
     */
    public String getSignList(String store_id, int currPage, int pageSize) {
        String str = "currPage=" + currPage + "&store_id=" + store_id + "&pageSize=" + pageSize + "&key=YOUR_SIGN_KEY";
        return MD5Util.getMD5String(str).toUpperCase();
    }

    /**
     * Also called with null from onResponse for failed codes and bad JSON, so the error argument
     * is never read.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        swip.setRefreshing(false);
        // Only a failed load-more steps the page back; a failed refresh just stops the spinner and
        // keeps the old list.
        if (tag == 1) {
            currPage--;
            autoList.onLoadComplete();
        }
    }

    @Override
    public void onResponse(String response, String url) {
        Log.i("response", response);
        JSONObject json;
        try {
            json = new JSONObject(response);
            int code = json.optInt("code");
            if (code == 1) {
                JSONObject result = json.optJSONObject("result");
                // Counts are positional: index 0 goes to the 1元 label, 1 to the 10元 label, 2 to
                // the 现金券 label; extra entries are ignored and a missing array leaves the labels
                // unchanged.
                JSONArray merStatistic = result.optJSONArray("merOrderDayStatistic");
                if (merStatistic != null && merStatistic.length() > 0) {
                    for (int i = 0; i < merStatistic.length(); i++) {
                        int count = merStatistic.optInt(i);
                        if (i == 0) {
                            oneyuan.setText("1元：" + count + "张");
                        } else if (i == 1) {
                            tenyuan.setText("10元：" + count + "张");
                        } else if (i == 2) {
                            lz.setText("现金券：" + count + "张");
                        }
                    }
                }
                JSONArray merDayPageData = result.optJSONArray("merOrderDayData");
                if (merDayPageData != null && merDayPageData.length() > 0) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<ArrayList<WriteOffModel>>() {
                    }.getType();
                    ArrayList<WriteOffModel> lists = gson.fromJson(merDayPageData.toString(), type);
                    Message msg = new Message();
                    msg.obj = lists;
                    if (tag == 0) {
                        msg.what = 0;
                    } else if (tag == 1) {
                        msg.what = 1;
                    }
                    handler.sendMessage(msg);
                } else {
                    List<WriteOffModel> lists = new ArrayList<>();
                    Message msg = new Message();
                    msg.obj = lists;
                    if (tag == 0) {
                        msg.what = 0;
                    } else if (tag == 1) {
                        msg.what = 1;
                    }
                    handler.sendMessage(msg);
                }
            } else if (code == -101) {
                Toast.makeText(this, json.optString("msg"), Toast.LENGTH_SHORT).show();
                // Code -101 shows the server message and hands off to ParamsTools.exitLogin.
                ParamsTools.exitLogin(this);
            } else {
                Toast.makeText(this, json.optString("msg"), Toast.LENGTH_SHORT).show();
                // Any other code is treated like a network failure, so a load-more page number is
                // rolled back.
                onErrorResponse(null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onErrorResponse(null);
        }
    }
}
