/*
 * Caches the views of one section header, looked up once in the constructor: a background view,
 * which the adapter hides for the first section, and the title text.
 */
package zenlaRen.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sytanix.hainan.R;

public class HeaderHolder extends RecyclerView.ViewHolder {
    public View viewBg;
    public TextView titleView;

    public HeaderHolder(View itemView) {
        super(itemView);
        initView();
    }

    private void initView() {
        viewBg = itemView.findViewById(R.id.viewBg);
        titleView = itemView.findViewById(R.id.tv_title);
    }
}
