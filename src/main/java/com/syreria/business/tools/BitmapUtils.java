/*
 * Sets up a Fresco SimpleDraweeView with rounded corners and loads an image URL into it.
 * getImageByUrl first installs a hierarchy built from the resource drawable and the corner radius,
 * then attaches a controller for the URL, so the view shows resId while loading and again if the
 * load fails.
 */
package com.syreria.business.tools;

import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 圆角图片加载
 */

public class BitmapUtils {

    /**
     * 为图片设置圆角
     *
     * @param context
     * @param resId   资源id
     */
    public static void getImageByUrl(Context context, int resId, float round, SimpleDraweeView mImageView, String imageUrl) {

        // The same drawable resId serves as placeholder and failure image, both stretched with
        // FIT_XY, while the loaded image is cropped with FOCUS_CROP and faded in over 300 ms.
        GenericDraweeHierarchy hierarchy;

        // 将图片转换成Drawable对象

        hierarchy = new GenericDraweeHierarchyBuilder(context.getResources())
                .setFadeDuration(300)
                .setRoundingParams(RoundingParams.fromCornersRadius(round))
                .setPlaceholderImage(context.getResources().getDrawable(resId))
                .setFailureImage(context.getResources().getDrawable(resId))
                .setActualImageScaleType( ScalingUtils.ScaleType.FOCUS_CROP)
                .setFailureImageScaleType( ScalingUtils.ScaleType.FIT_XY)
                .setPlaceholderImageScaleType( ScalingUtils.ScaleType.FIT_XY)
                .build();

        mImageView.setHierarchy(hierarchy);


        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setAutoPlayAnimations(true)
                 .setUri(imageUrl)
                .build();
        mImageView.setController(controller);

    }
}
