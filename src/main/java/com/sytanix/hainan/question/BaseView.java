/*
 * Generic view contract through which a presenter hands itself to its view.
 */
package com.sytanix.hainan.question;

import android.support.annotation.Keep;

@Keep
public interface BaseView<T> {

    void setPresenter(T presenter);
}
