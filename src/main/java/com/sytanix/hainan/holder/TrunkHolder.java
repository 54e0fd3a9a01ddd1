/*
 * Binds a collapsible parent row of a tree list: the TreeBean's trunk1 text plus an icon show its
 * expand flag, and a tap flips that flag, repaints the row at once and tells an ItemClickListener
 * to show or hide the children.
 */
package com.sytanix.hainan.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytanix.hainan.R;
import com.sytanix.hainan.bean.TreeBean;

public class TrunkHolder extends BaseTelecomHolder {
    public TextView nodeNameTv;
    private Context mContext;
    private View view;

    public TrunkHolder(Context context, View itemView) {
        super(itemView);
        this.mContext = context;
        this.view = itemView;
        nodeNameTv = (TextView) this.view.findViewById(R.id.trunk_1);
    }

    public void bindView(final TreeBean treeBean, final int pos, final ItemClickListener listener, final TextView nodeNameTv) {
        final ImageView imageView = (ImageView) view.findViewById(R.id.zhisiIv);
        nodeNameTv.setText(treeBean.getTrunk1());

        // Expanded rows use the primary colour with the selected icon, collapsed ones black with
        // the normal icon; the click handler repeats these same pairs, so change them together.
        if (treeBean.isExpand()) {
            nodeNameTv.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
            imageView.setImageResource(R.mipmap.zhishi_select);
        } else {
            imageView.setImageResource(R.mipmap.zhishi_normal);
            nodeNameTv.setTextColor(mContext.getResources().getColor(R.color.black));
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a listener a tap changes nothing, not even the flag. The flag is set
                // before the listener call, so the listener already sees the new state.
                if (listener != null) {
                    if (treeBean.isExpand()) {
                        imageView.setImageResource(R.mipmap.zhishi_normal);
                        nodeNameTv.setTextColor(mContext.getResources().getColor(R.color.black));
                        treeBean.setExpand(false);
                        listener.onHideChildren(treeBean);
                    } else {
                        imageView.setImageResource(R.mipmap.zhishi_select);
                        nodeNameTv.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
                        treeBean.setExpand(true);
                        listener.onExpandChildren(treeBean);
                    }
                }
            }
        });
    }
}
