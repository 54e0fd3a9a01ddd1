package com.sytanix.hainan.utils;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ListView;

import com.lvfq.pickerview.TimePickerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * 底部选择框与日期选择框
 */
public class Util {

    public interface OnWheelViewClick {
        void onClick(View view, int position);
    }

    public interface TimerPickerCallBack {
        void onTimeSelect(String date);
    }

    /**
     * A list of the options at the bottom of the screen. Tapping one closes it and reports the
     * tapped row and its position.
     */
    public static void alertBottomWheelOption(Context context, ArrayList<String> list, final OnWheelViewClick click) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        ListView listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, list));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                click.onClick(view, position);
            }
        });
        dialog.setView(listView);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
    }

    /**
     * A date picker that starts on initial (read with format; today when it cannot be read) and
     * reports the chosen day formatted with format. Only dates are picked, which is what the
     * YEAR_MONTH_DAY type asks for.
     */
    public static void alertTimerPicker(Context context, TimePickerView.Type type, final String format, String initial, final TimerPickerCallBack callBack) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat(format, Locale.CHINA).parse(initial));
        } catch (Exception e) {
            // An empty or placeholder label: start on today.
        }
        new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar picked = Calendar.getInstance();
                picked.set(year, month, dayOfMonth);
                callBack.onTimeSelect(new SimpleDateFormat(format, Locale.CHINA).format(picked.getTime()));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }
}
