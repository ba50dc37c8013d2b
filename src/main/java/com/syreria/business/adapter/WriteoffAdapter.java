/*
 * Binds a list of write-off records to item_writeoff rows for a ListView. Each row shows the FACE
 * image through BitmapUtils, plus the nickname, name, code, price and time. setDatas swaps the
 * backing list without notifying the list, so the caller has to call notifyDataSetChanged
 * afterwards.
 */
package com.syreria.business.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syreria.business.R;
import com.syreria.business.model.WriteOffModel;
import com.syreria.business.tools.BitmapUtils;

import java.util.List;

/**
 * 核销列表
 */
public class WriteoffAdapter extends BaseAdapter {
    private Context context;
    private List<WriteOffModel> datas;

    public WriteoffAdapter(Context context, List<WriteOffModel> datas) {
        this.context = context;
        this.datas = datas;
    }

    /**
     * The reference is stored as given, so later changes the caller makes to that list show up in
     * the rows.
     */
    public void setDatas(List<WriteOffModel> datas) {
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not stay with a record when the data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are; every field is set again below, so nothing from an
        // earlier row stays visible.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_writeoff, parent, false);
        }
        WriteOffModel model = datas.get(position);
        // The code and price get fixed prefixes, so a price of 10 is shown as ￥10.
        BitmapUtils.getImageByUrl(context, R.mipmap.default_header_icon, 180f,
                convertView.findViewById(R.id.face), model.getFACE());
        ((TextView) convertView.findViewById(R.id.nickname)).setText(model.getNICKNAME());
        ((TextView) convertView.findViewById(R.id.name)).setText(model.getName());
        ((TextView) convertView.findViewById(R.id.voucherCode)).setText("核销码：" + model.getCode());
        ((TextView) convertView.findViewById(R.id.price)).setText("￥" + model.getPrice());
        ((TextView) convertView.findViewById(R.id.vtime)).setText(model.getVtime());
        return convertView;
    }
}
