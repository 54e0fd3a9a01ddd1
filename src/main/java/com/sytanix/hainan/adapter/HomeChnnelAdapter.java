/*
 * Supplies an adapter view of course categories, each row showing a network image loaded with
 * Glide and the category name. getView reuses a recycled row through the holder stored in its tag.
 * On every bind it sizes the image from the screen width. The adapter reads straight from the
 * caller's list, which changeDataAdapter swaps for a new one.
 */
package com.sytanix.hainan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sytanix.hainan.R;
import com.sytanix.hainan.bean.CourseCategory;
import com.sytanix.hainan.utils.DpPxUtil;

import java.util.List;

public class HomeChnnelAdapter extends BaseAdapter {
    private Context context;
    private List<CourseCategory> categoryList;
    private LayoutInflater inflater;

    public HomeChnnelAdapter(Context context, List<CourseCategory> categoryList) {

        this.context = context;
        this.categoryList = categoryList;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return categoryList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null, and getItemId returns 0; getView reads rows from categoryList by index
        // instead.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHoloer holder = null;
        if (view == null) {
            holder = new ViewHoloer();
            view = inflater.inflate(R.layout.layout_chnnel_item, null);
            holder.courseIv = (ImageView) view.findViewById(R.id.home_chnnelIv);
            holder.contentTv = (TextView) view.findViewById(R.id.home_chnnelTv);
            view.setTag(holder);
        } else {
            holder = (ViewHoloer) view.getTag();
        }


        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();

        ViewGroup.LayoutParams params = holder.courseIv.getLayoutParams();
        // Two 10dp margins are taken off the screen width and the rest is split in half; 3*w/6
        // then halves that again, multiplying first so integer division loses less. If dip2px
        // gives 30 on a 1080-pixel screen, the width is (1080-60)/2 = 510 and the height is
        // 3*510/6 = 255.
        params.width = (width - DpPxUtil.dip2px(context, 10) * 2) / 2;
        params.height = 3 * params.width / 6;
        holder.courseIv.setLayoutParams(params);


        Glide.with(context).load(categoryList.get(i).getMobileImg())
                .error(R.mipmap.video_no_img).placeholder(R.mipmap.video_no_img).into(holder.courseIv);
        holder.contentTv.setText(categoryList.get(i).getName());
        return view;
    }

    class ViewHoloer {
        ImageView courseIv;
        TextView contentTv;
    }

    public void changeDataAdapter(List<CourseCategory> categoryList) {
        // Keeps the caller's list reference rather than a copy, then redraws all rows.
        this.categoryList = categoryList;
        notifyDataSetChanged();
    }

}
