/*
 * Stand-in for this project of the lvfq pickerview library's TimePickerView: only the Type enum
 * that the app passes around to choose which fields a date picker shows, not the library.
 */
package com.lvfq.pickerview;

public final class TimePickerView {

    public enum Type {
        YEAR_MONTH_DAY
    }

    private TimePickerView() {
    }
}
