/*
 * Feeds the home banner ViewPager an apparently endless run of pages by reporting
 * Integer.MAX_VALUE pages and mapping each position back onto the ad list with a modulo. Each page
 * is a new Fresco image view, added to the container on instantiate and removed on destroy.
 */
package com.syreria.business.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.syreria.business.model.AdModel;

import java.util.List;

/**
 * 首页轮播图，无限循环
 */
public class AdAdapter extends PagerAdapter {
    private Context context;
    private List<AdModel> datas;

    public AdAdapter(Context context, List<AdModel> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        // With no ads the count is 0, which also keeps the modulo in instantiateItem from dividing
        // by zero.
        return datas.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        SimpleDraweeView image = new SimpleDraweeView(context);
        // With two ads, position 20001 shows ad 1 and position 20002 shows ad 0.
        image.setImageURI(datas.get(position % datas.size()).getIMG_URL());
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
