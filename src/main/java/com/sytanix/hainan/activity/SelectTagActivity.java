/*
 * Shows the user tags passed in the Intent as toggles and posts the chosen ids to UserTagAdd. Each
 * tag becomes an inflated item in an AutoFlowLayout, red with white text when selected and gray
 * otherwise. Tapping an item flips the select flag on the same UserTag object and repaints that
 * item. The confirm button gathers the ids of the selected tags into {"ids":[...]} and sends them
 * as a JSON body. On success the activity finishes, and when no SOURCE extra was given it first
 * opens PadMainActivity or MainActivity.
 */
package com.sytanix.hainan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.minovio.HttpInfo;
import com.minovio.OkHttpUtil;
import com.minovio.base.BaseActivity;
import com.minovio.callback.Callback;
import com.sytanix.hainan.MainActivity;
import com.sytanix.hainan.PadMainActivity;
import com.sytanix.hainan.R;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.bean.UserTag;
import com.sytanix.hainan.utils.DialogShowUtils;
import com.sytanix.hainan.utils.ToastUtils;
import com.sytanix.hainan.utils.Utils;
import com.sytanix.hainan.widget.AutoFlowLayout;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectTagActivity extends BaseActivity {

    AutoFlowLayout mFlowLayout;
    Button selectTagBtn;
    /**
     * When SOURCE is empty or absent, a successful submit also opens the main screen. Otherwise
     * the activity only closes.
     */
    private String source;//数据来源

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selecttag);
        mFlowLayout = findViewById(R.id.tagLayout);
        selectTagBtn = findViewById(R.id.selectTagBtn);
        source = getIntent().getStringExtra("SOURCE");
        // The list is read as a Serializable extra and changed in place by the click listener,
        // which keeps every tag's select flag in step with what is shown.
        List<UserTag> userTagList = (List<UserTag>) getIntent().getSerializableExtra("USER_TAG_LIST");
        for (int i = 0; i < userTagList.size(); i++) {
            View item = LayoutInflater.from(this).inflate(R.layout.attribute_item, null);
            TextView tv_tag = item.findViewById(R.id.tv_attr_tag);
            if (userTagList.get(i).isSelect()) {
                tv_tag.setTextColor(getResources().getColor(R.color.white));
                tv_tag.setBackgroundResource(R.drawable.solid_red_bg);
            }else {
                tv_tag.setBackgroundResource(R.drawable.solid_gray_bg);
                tv_tag.setTextColor(getResources().getColor(R.color.gray));
            }
            tv_tag.setText(userTagList.get(i).getName());
            // Items are added in list order, so each child index in the flow layout equals the
            // index of its UserTag.
            mFlowLayout.addView(item);
        }
        mFlowLayout.setOnItemClickListener(new AutoFlowLayout.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                // position serves as both the child index and the list index, which relies on the
                // one-to-one order in which items were added.
                TextView tv_tag = mFlowLayout.getChildAt(position).findViewById(R.id.tv_attr_tag);
                if (userTagList.get(position).isSelect()) {
                    userTagList.get(position).setSelect(false);
                    tv_tag.setBackgroundResource(R.drawable.solid_gray_bg);
                    tv_tag.setTextColor(getResources().getColor(R.color.gray));
                } else {
                    tv_tag.setTextColor(getResources().getColor(R.color.white));
                    tv_tag.setBackgroundResource(R.drawable.solid_red_bg);
                    userTagList.get(position).setSelect(true);
                }
            }
        });
        selectTagBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: tags with ids 3, 5 and 8, where 3 and 8 are selected, give
                // {"ids":[3,8]}. If nothing is selected, an empty array is sent.
                JSONObject jsonObject = new JSONObject();
                JSONArray ids = new JSONArray();
                for (int i = 0; i < userTagList.size(); i++) {
                    if (userTagList.get(i).isSelect()){
                        ids.put(userTagList.get(i).getId());
                    }
                }
                try {
                    jsonObject.put("ids", ids);
                    UserTagAddRequiest(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    //    提交用户标签选择
    public void UserTagAddRequiest(JSONObject ids) {
        // Sends the ids as a JSON POST body with the ASPXAUTH header. Type is read with getInt, so
        // a body without Type goes to the catch and nothing more happens. Type 401 opens the
        // logout dialog, and any other type other than 1 toasts the Message field.
        Map<String, String> mHeads = new HashMap<>();
        mHeads.put("ASPXAUTH", User.getInstance().getSign() + "");
        OkHttpUtil.getDefault(this
        ).doAsync(HttpInfo.Builder()
                .addHeads(mHeads)
                .addParamJson(ids.toString())
                .setUrl("https://www.portal.example/api/mobile//UserTagAdd")
                .setRequestType(HttpInfo.POST)
                .build(), new Callback() {
            @Override
            public void onFailure(HttpInfo info) throws IOException {
                Log.e("UserTagAddRequiest", info.getRetDetail());
            }

            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                Log.e("UserTagAddRequiest", info.getRetDetail());
                try {
                    JSONObject jsonObject1 = new JSONObject(info.getRetDetail());
                    String message = jsonObject1.optString("Message");
                    int type = jsonObject1.getInt("Type");
                    if (1 == type) {
                        // TextUtils.isEmpty is true for both null and "", so an activity started
                        // without SOURCE goes on to the main screen that Utils.isPad chooses.
                        if (TextUtils.isEmpty(source)) {
                            if (Utils.isPad(mContext)) {
                                Intent intent = new Intent(SelectTagActivity.this, PadMainActivity.class);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(SelectTagActivity.this, MainActivity.class);
                                startActivity(intent);
                            }
                        }
                        // The activity finishes on success whether or not a main screen was
                        // started, so a caller that passed SOURCE gets control back.
                        SelectTagActivity.this.finish();
                    } else if (401 == type) {
                        DialogShowUtils.showLoginOutDialog(SelectTagActivity.this);
                    } else {
                        ToastUtils.showShortToast(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }
}
