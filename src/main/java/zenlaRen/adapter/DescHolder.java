/*
 * Caches the views of one course row so that binding doesn't search the layout again. The
 * constructor keeps the whole row in view, which the adapter uses as the click target, and looks
 * up the name, the two progress texts and the thumbnail.
 */
package zenlaRen.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytanix.hainan.R;

public class DescHolder extends RecyclerView.ViewHolder {
    public View view;
    public TextView course_SurplusTimeTv;
    public TextView course_nameTv;
    public TextView course_Havesee;

    public ImageView courseIv;

    public DescHolder(View itemView) {
        super(itemView);
        view = itemView;
        initView();
    }

    private void initView() {
        course_SurplusTimeTv = itemView.findViewById(R.id.course_SurplusTimeTv);
        course_nameTv = itemView.findViewById(R.id.course_nameTv);
        course_Havesee = itemView.findViewById(R.id.course_Havesee);
        courseIv = itemView.findViewById(R.id.courseIv);
    }
}
