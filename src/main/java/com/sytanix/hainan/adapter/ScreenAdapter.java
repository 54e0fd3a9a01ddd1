/*
 * The rows of the exam filter panel (默认/已过/未过/未考): each row shows the FilterEntity icon and
 * label, and the selected entity's label is drawn in red. The rows are built in code, since no
 * layout exists for them. The selection is matched by label, because the screens rebuild the
 * entities each time the panel opens while the stored choice is an entity from an earlier list
 * (possibly another screen's, whose default row has the value "All" rather than "").
 */
package com.sytanix.hainan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytanix.hainan.bean.FilterEntity;
import com.sytanix.hainan.utils.DpPxUtil;

import java.util.List;

public class ScreenAdapter extends BaseAdapter {

    private Context context;
    private List<FilterEntity> list;
    private FilterEntity selectedEntity;

    public ScreenAdapter(Context context, List<FilterEntity> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Marks the row whose label equals the entity's label and redraws.
     */
    public void setSelectedEntity(FilterEntity entity) {
        this.selectedEntity = entity;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public FilterEntity getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int padding = DpPxUtil.dip2px(context, 15);
            row.setPadding(padding, 0, padding, 0);
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DpPxUtil.dip2px(context, 45)));
            holder.iconIv = new ImageView(context);
            int iconSize = DpPxUtil.dip2px(context, 20);
            row.addView(holder.iconIv, new LinearLayout.LayoutParams(iconSize, iconSize));
            holder.nameTv = new TextView(context);
            holder.nameTv.setTextSize(15);
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textParams.leftMargin = DpPxUtil.dip2px(context, 10);
            row.addView(holder.nameTv, textParams);
            convertView = row;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FilterEntity entity = list.get(position);
        holder.iconIv.setImageResource(entity.getImg());
        holder.nameTv.setText(entity.getName());
        boolean selected = selectedEntity != null && selectedEntity.getName().equals(entity.getName());
        holder.nameTv.setTextColor(Color.parseColor(selected ? "#D32F2F" : "#666666"));
        return convertView;
    }

    static class ViewHolder {
        ImageView iconIv;
        TextView nameTv;
    }
}
