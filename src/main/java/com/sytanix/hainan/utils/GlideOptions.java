/*
 * Loads an image into an ImageView through Glide from one of four sources: a URL, a drawable
 * resource id, an absolute file path or an asset path. Each display method first turns its input
 * into a string or Uri that Glide can load. It then fades the image in, and shows R.mipmap.banner
 * if loading fails.
 */
package com.sytanix.hainan.utils;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.sytanix.hainan.R;

public class GlideOptions {

    public static final String ANDROID_RESOURCE = "android.resource://";
    public final static int IMAGE_ERROR = R.mipmap.banner;

    /**
     * id 转 android.resource:// 路径
     *
     * @param resId 资源id
     * @return Uri
     */
    public static Uri resourceIdToUri(Context context, int resId) {
        return Uri.parse(ANDROID_RESOURCE + context.getPackageName() + "/" + resId);
    }


    public static void displayByUrl(Context context, String url, ImageView target) {
        Glide.with(context)
                .load(url)
                .error(IMAGE_ERROR)
                .crossFade()
                .into(target);
    }

    public static void displayByRes(Context context, int resId, ImageView target) {
        Glide.with(context)
                .load(resourceIdToUri(context, resId))
                .error(IMAGE_ERROR)
                .crossFade()
                .into(target);
    }

    public static void displayByLocal(Context context, String path, ImageView target) {
        Glide.with(context)
                .load("file://" + path)
                .error(IMAGE_ERROR)
                .crossFade()
                .into(target);
    }


    public static void displayByAsset(Context context, String path, ImageView target) {
        Glide.with(context)
                .load("file:///android_asset/" + path)
                .error(IMAGE_ERROR)
                .crossFade()
                .into(target);
    }

}
