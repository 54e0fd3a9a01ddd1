/*
 * Stand-in for this project of the Banner library's click listener: the app's own plain
 * interface, not the library. Called with the index of the tapped banner page.
 */
package com.youth.banner.listener;

public interface OnBannerListener {

    void OnBannerClick(int position);
}
