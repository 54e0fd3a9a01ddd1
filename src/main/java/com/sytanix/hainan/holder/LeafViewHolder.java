/*
 * Binds one selectable child row of a tree list: it shows a TreeBean's trunk1 text, colours the
 * row and its triangle icon by the bean's select flag, and forwards taps with the bean and the
 * given position to an ItemChildClickListener.
 */
package com.sytanix.hainan.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytanix.hainan.R;
import com.sytanix.hainan.adapter.ItemChildClickListener;
import com.sytanix.hainan.bean.TreeBean;

public class LeafViewHolder extends BaseTelecomHolder {
    public TextView nodeChildNameTv;
    private Context mContext;
    private View view;

    public LeafViewHolder(Context context, View itemView) {
        super(itemView);
        this.mContext = context;
        this.view = itemView;
        // Looked up once here, but bindView writes to the TextView passed in as its own argument,
        // which hides this field.
        nodeChildNameTv = (TextView) this.view.findViewById(R.id.nodeChildNameTv);
    }

    public void bindView(final TreeBean treeBean, final int pos, final ItemChildClickListener itemChildClickListener, TextView nodeChildNameTv) {
        ImageView triangleIv = (ImageView) view.findViewById(R.id.triangleIv);
        nodeChildNameTv.setText(treeBean.getTrunk1());

        // Selected rows get the primary-colour background, white text and the white triangle;
        // others get black text on the divider colour. Both branches set every property because a
        // recycled row keeps whatever was set last.
        if (treeBean.isSelect()) {
            triangleIv.setImageResource(R.mipmap.triangle_write);
            view.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimary));
            nodeChildNameTv.setTextColor(mContext.getResources().getColor(R.color.white));
        } else {
            triangleIv.setImageResource(R.mipmap.triangle_black);
            nodeChildNameTv.setTextColor(mContext.getResources().getColor(R.color.black));
            view.setBackgroundColor(mContext.getResources().getColor(R.color.divider_color));
        }

        // A new listener is attached on each bind and captures this bean and pos; with a null
        // listener a tap does nothing.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemChildClickListener != null) {
                    itemChildClickListener.onChildItemClick(treeBean, pos);
                }
            }
        });
    }
}
