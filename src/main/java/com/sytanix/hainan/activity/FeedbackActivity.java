/*
 * Runs the feedback screen. On creation it binds the views, shows the refresh spinner and asks the
 * server for the feedback types, which fill a grid where a tap records the chosen type. The
 * publish button checks that a title, a content text and a type are present before posting them
 * with the type's class code. Both requests carry the user's sign in the ASPXAUTH header, and a
 * Type of 401 in either reply opens the log-out dialog instead of going on.
 */
package com.sytanix.hainan.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.minovio.HttpInfo;
import com.minovio.OkHttpUtil;
import com.minovio.base.BaseActivity;
import com.minovio.util.JsonUitl;
import com.sytanix.hainan.R;
import com.sytanix.hainan.adapter.FeedAdapter;
import com.sytanix.hainan.bean.CommentTypeBean;
import com.sytanix.hainan.bean.HttpResult;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.utils.DialogShowUtils;
import com.sytanix.hainan.utils.LogUtils;
import com.sytanix.hainan.utils.ToastUtil;
import com.sytanix.hainan.view.BottomDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity  {
    GridView gridView;
    private EditText content;
    private EditText title;
    private Button publish;
    private ImageView imageView;
    private List<CommentTypeBean> list=new ArrayList<>();
    FeedAdapter feedAdapter;
    RelativeLayout icon_back;
    /**
     * Feedback type picked in the grid. It stays null until the user taps an item, and publishing
     * is refused while it is null.
     */
    CommentTypeBean selectedType=null;
    BottomDialog bottomDialog=null;
    /**
     * Gathers every non-empty list of types returned by CommentType across calls, kept apart from
     * the list handed to the adapter.
     */
    List<CommentTypeBean>  commentTypeBeanList=new ArrayList<>();
    private SwipeRefreshLayout swipeRefreshLayout;
    LinearLayout parent;
    View view;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initview();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initview() {

        gridView=findViewById(R.id.gv);
        imageView = (ImageView) findViewById(R.id.backIv);
        imageView.setVisibility(View.VISIBLE);
        title=findViewById(R.id.title);
        content=findViewById(R.id.content);
        publish=findViewById(R.id.publish);
        TextView textView = (TextView) findViewById(R.id.titie);
        textView.setText("反馈中心");
        icon_back=findViewById(R.id.icon_back);
        icon_back.setVisibility(View.VISIBLE);
        icon_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.feedback_swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(Color.RED);
        // The spinner runs from here until CommentType answers. Both of its callbacks stop it and
        // then disable the layout, so pulling cannot start another load.
        swipeRefreshLayout.setRefreshing(true);
        publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String contentstr=content.getText().toString();
                // Checks run in the order title, content, type, and the first one missing toasts
                // its prompt and stops. For example, an empty title with no type picked reports
                // only the title.
                if(TextUtils.isEmpty(title.getText().toString())) {
                    ToastUtil.showToast("请输入反馈标题");
                    return;
                }
                if(TextUtils.isEmpty(contentstr)){
                    ToastUtil.showToast("请输入反馈内容");
                    return;
                }
                if(selectedType==null){
                    ToastUtil.showToast("请选择反馈类型");
                    return;
                }

                // Text is sent untrimmed, so a title of only spaces passes the emptiness check
                // above and is posted as it is.
                String content2=content.getText().toString();
                String title2=title.getText().toString();
                String classCode=selectedType.getClassCode();
                AddMessage(title2,content2,classCode);
            }
        });

        view= LayoutInflater.from(this).inflate(R.layout.feedback_class,null);
        bottomDialog=new BottomDialog(R.style.MenuAnimationFade,view,parent);
    }

    private void initData() {
        CommentType();
    }


    /**
     * Shows the given types in the grid. The first call creates the adapter, and later calls hand
     * the new list to chageFeedAdapte on the existing one. The click listener is set again each
     * time so that position indexes the list passed in most recently; the tapped entry becomes the
     * adapter's selection and is stored in selectedType.
     */
    public  void setFeedAdapter(final List<CommentTypeBean> commentTypeBeen){

        if(feedAdapter==null){
            feedAdapter=new FeedAdapter(commentTypeBeen,this);
            gridView.setAdapter(feedAdapter);

        }else {
            feedAdapter.chageFeedAdapte(commentTypeBeen);
        }

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                feedAdapter.changeSelected(position);
                selectedType=commentTypeBeen.get(position);


            }
        });
    }

    //  显示Dialog
    public void showDialog_comment() {
        // Asks for confirmation and, on the positive button, posts the same title, content and
        // class code as the publish button. It calls selectedType.getClassCode() without a null
        // check, so it must only be shown after a type has been selected.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示！");
        builder.setMessage("是否提交反馈意见?");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String content2=content.getText().toString();
                String title2=title.getText().toString();
                String classCode=selectedType.getClassCode();
                AddMessage(title2,content2,classCode);
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Fetches the feedback types. The reply is read as an object whose Data holds a List array,
     * which is mapped to CommentTypeBean items and passed to setFeedAdapter even when it is empty.
     */
    public void CommentType() {
        Map<String, String> heads = new HashMap<>();
        // Concatenating with an empty string turns a null sign into the text "null" rather than
        // throwing.
        heads.put("ASPXAUTH", "" + User.getInstance().getSign());
        OkHttpUtil.Builder().build(this).doPostAsync(
                HttpInfo.Builder().setUrl("https://www.portal.example/api/mobile/CommentType?")
                        .addHeads(heads)
                        .build(), new com.minovio.callback.Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, Exception {
                        swipeRefreshLayout.setRefreshing(false);
                        swipeRefreshLayout.setEnabled(false);
                        String detail = info.getRetDetail();
                        JSONObject jo = new JSONObject(detail);
                        // optString also gives the text form of a numeric Type, so both 401 and
                        // "401" match the check below.
                        String type = jo.optString("Type");
                        if ("401".equals(type)) {
                            DialogShowUtils.showLoginOutDialog(FeedbackActivity.this);
                            return;
                        }
                        JSONObject data = jo.getJSONObject("Data");
                        JSONArray jsonArray = data.getJSONArray("List");
                        List<CommentTypeBean> data2List = JsonUitl.stringToList(jsonArray.toString(), CommentTypeBean.class);
                        if (data2List.size() > 0) {
                            commentTypeBeanList.addAll(data2List);
                        }
                      setFeedAdapter(data2List);
                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        swipeRefreshLayout.setRefreshing(false);
                        swipeRefreshLayout.setEnabled(false);
                        Toast.makeText(FeedbackActivity.this, info.getRetDetail(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Posts one feedback entry as the form parameters Title, Content and ClassCode. The reply is
     * mapped to HttpResult, whose integer Type picks the outcome: 401 opens the log-out dialog, 1
     * toasts success and finishes the screen, and any other value toasts the Message.
     */
    public void AddMessage(String title, String content, String classCode) {
        Map<String, String> heads = new HashMap<>();
        heads.put("ASPXAUTH", "" + User.getInstance().getSign());

        Map<String, String> params = new HashMap<>();
        params.put("Title", title);
        params.put("Content", content);
        params.put("ClassCode", classCode);


        OkHttpUtil.Builder().build(this).doPostAsync(
                HttpInfo.Builder().setUrl("https://www.portal.example/api/mobile/AddMessage?")
                        .addHeads(heads)
                        .addParams(params)
                        .build(), new com.minovio.callback.Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, Exception {

                        LogUtils.e("AddMessage", info.getRetDetail() + "ppp");
                        HttpResult httpResult = JsonUitl.stringToObject(info.getRetDetail(), HttpResult.class);

                        if (401 == httpResult.getType()) {
                            DialogShowUtils.showLoginOutDialog(FeedbackActivity.this);
                        } else {
                            if (httpResult.getType() == 1) {
                                showToast("提交成功");
                                finish();

                            } else {
                                // A reply whose Type is neither 1 nor 401 and that has no Message
                                // leaves the screen as it was, with nothing shown.
                                if (httpResult.getMessage() != null) {
                                    String message = httpResult.getMessage();
                                    Toast.makeText(FeedbackActivity.this, message, Toast.LENGTH_SHORT).show();
                                }
                            }


                        }
                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        Toast.makeText(FeedbackActivity.this, info.getRetDetail(), Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
