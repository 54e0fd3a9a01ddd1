/*
 * Stand-in for this project of the Banner library's image loader: a plain base class written
 * for this app, not the library. The Banner asks it for one ImageView per page and then to show
 * the page's image in it.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    /** Shows the image described by path (a URL, a bean, ...) in imageView. */
    public abstract void displayImage(Context context, Object path, ImageView imageView);

    /** Creates the view of one page; a plain ImageView unless overridden. */
    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
