package com.sytanix.hainan.utils;

import com.github.mikephil.charting.charts.RadarChart;
import com.sytanix.hainan.bean.RadarPointBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 雷达图顶点位置
 */
public class RadarUtil {

    /**
     * The tap areas of the chart's vertices, one per entry, in entry order. The web is taken as
     * centred in the view with its first spoke straight up and the others clockwise at equal
     * angles; each vertex sits at 80% of half the smaller side (the rest is room for the labels)
     * and its tap radius is the remaining 20%. Empty when the chart has no data yet.
     */
    public static List<RadarPointBean> computePosition(RadarChart chart) {
        List<RadarPointBean> list = new ArrayList<>();
        if (chart.getData() == null || chart.getData().getMaxEntryCountSet() == null) {
            return list;
        }
        int count = chart.getData().getMaxEntryCountSet().getEntryCount();
        float cx = chart.getWidth() / 2f;
        float cy = chart.getHeight() / 2f;
        float half = Math.min(chart.getWidth(), chart.getHeight()) / 2f;
        float radius = half * 0.8f;
        for (int i = 0; i < count; i++) {
            double angle = Math.toRadians(270 + 360f / count * i);
            float x = cx + radius * (float) Math.cos(angle);
            float y = cy + radius * (float) Math.sin(angle);
            list.add(new RadarPointBean(x, y, half * 0.2f));
        }
        return list;
    }
}
