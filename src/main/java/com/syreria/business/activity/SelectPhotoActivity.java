/*
 * Shows one merchant photo full screen; Fresco loads the address from the photoUrl extra of the
 * starting intent into the photo view. Both Volley callbacks from the base class are empty here.
 */
package com.syreria.business.activity;

import android.os.Bundle;

import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.syreria.business.FeastApplication;
import com.syreria.business.R;
import com.syreria.business.base.BaseActivity;
import com.syreria.business.tools.Tools;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 商户照片大图
 */
public class SelectPhotoActivity extends BaseActivity {
    @ViewInject(R.id.photo)
    private SimpleDraweeView photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_photo);
        Tools.setTranslucentStatus(this, R.color.title_color);
        // Injection has to follow setContentView so that the @ViewInject field finds R.id.photo,
        // and it has to come before photo is used.
        x.view().inject(this);
        initTitle();
        FeastApplication.getInstance().addActivity(this);
        tvTitle.setText(R.string.merchantPhoto);
        photo.setImageURI(getIntent().getStringExtra("photoUrl"));
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
    }

    @Override
    public void onResponse(String response, String Tag) {
    }
}
