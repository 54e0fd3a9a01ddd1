/*
 * Lets the user publish a new "Paper" article for a training, or edit an existing one. The article
 * has a category picked from a server-supplied list, a title, content text and an optional Word
 * attachment. The call order matters: onCreate runs initViews first, which reads the intent extras
 * and prefills the form in edit mode, and then GetArticleCategoryList, which fills the category
 * picker. On submit, qingqiu validates the form. If a local Word file was picked, it goes through
 * uploadFile first, and the URL the server returns is stored in fileUrl before UpdateClassArticle
 * or PublishClassArticle posts the article. GradeCode, fileUrl and upLoadFilePath are the shared
 * state that the picker, the file chooser, the upload callback and the submit requests all read or
 * write.
 */
package com.sytanix.hainan.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import book.utils.FileUtils;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.minovio.HttpInfo;
import com.minovio.OkHttpUtil;
import com.minovio.base.BaseActivity;
import com.minovio.callback.Callback;
import com.minovio.callback.ProgressCallback;
import com.minovio.util.JsonUitl;
import com.sytanix.hainan.R;
import com.sytanix.hainan.bean.GetDegreeBean;
import com.sytanix.hainan.bean.GetUpdateClassArticleBean;
import com.sytanix.hainan.bean.HttpResult;
import com.sytanix.hainan.bean.PxbInfo;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.utils.DialogShowUtils;
import com.sytanix.hainan.utils.FileUtil;
import com.sytanix.hainan.utils.LogUtils;
import com.sytanix.hainan.utils.ToastUtils;
import com.sytanix.hainan.utils.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is in edit mode when the "type" extra equals "修改", which requires the "DATA" extra
 * to carry the existing article; any other value publishes a new article. The "PX" extra must
 * always be present, because its id is sent as TrainingId in every request.
 */
public class PxAddExperienceActivity extends BaseActivity {

    RelativeLayout backRat;
    TextView px_fujianTv;
    EditText ApplicationItemsET, ApplicationReasonsET;
    LinearLayout px_sqsx, px_sqliyou;
    TextView px_sqly, px_type;
    String   TrainingOfflineCourseId;
    Button   SubmitBt;
    String   CourseName;

    /**
     * Category id sent as CategoryId. It is taken from the existing article in edit mode and
     * overwritten whenever the user picks from the wheel, so an untouched picker keeps the
     * original category.
     */
    int GradeCode;

    /**
     * After categories load, this holds only the named categories, in the same order as
     * pxtype_List, so a picker position indexes the same category in both lists.
     */
    List<GetDegreeBean> GradeBeenlist = new ArrayList<>();


    /**
     * Names shown in the category wheel; entries are appended on each category load, never
     * cleared.
     */
    private List<String> pxtype_List   = new ArrayList<>();
    private List<String> pxtypenew_List= new ArrayList<>();
    private String       pxtypeid;
    private String newpxtypeid;
    AlertDialog alertDialog;

    String ApplicationType = "";


    private File      file;
    private Uri       fileUri;
    /**
     * Server-side attachment value sent as Attachment; empty means no attachment. It is set from
     * the existing article in edit mode or from the upload response.
     */
    private String    fileUrl = "";
    private String    imgPath           = "";

    /**
     * Training whose id is sent as TrainingId; read from the "PX" extra.
     */
    PxbInfo                  pxbInfo;
    String                   typename;
    /**
     * Article being edited; only read when typename is "修改".
     */
    GetUpdateClassArticleBean mGetUpdateClassArticleBean;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pxxinde);
        // initViews must run before the category request, since GetArticleCategoryList reads
        // pxbInfo, typename and the edited article that initViews loads from the intent.
        initViews();
        initPresenter();
    }

    private void initPresenter() {
        GetArticleCategoryList();
        loadDatas();
    }

    /**
     * Request code shared by openFileManager and onActivityResult to recognise the Word file pick.
     */
    public static final int IMPORT_REQUEST_CODE = 10005;
    /**
     * Local path of the picked Word file; when non-empty, qingqiu uploads it before submitting the
     * article.
     */
    String          upLoadFilePath;
    String          upLoadFileName;
    private ImageView uploadWordIv;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //选择本地文件上传
        if (requestCode == IMPORT_REQUEST_CODE) {
            Log.e("sx", "IMPORT_REQUEST_CODE，，，");
            if (resultCode == android.app.Activity.RESULT_OK) {
                Uri uri = data.getData();

                if (null != uri) {
                    String path = FileUtil.getPath(PxAddExperienceActivity.this, uri);
                    if (null != path) {
                        final File file = new File(path);
                        if (file.exists()) {
                            String mExtension  = FileUtils.getExtensionName(file.getName());
                            if (mExtension.equals("doc") || mExtension.equals("docx")) {
                                // Only the path is kept here; the actual upload is deferred until
                                // the user submits.
                                upLoadFilePath = file.toString();
                                upLoadFileName = file.getName();

                                px_fujianTv.setVisibility(View.VISIBLE);
                                px_fujianTv.setText(upLoadFileName);
                                uploadWordIv.setImageResource(R.mipmap.word);

                            } else {
                                ToastUtils.showShortToast("只支持上传world文档");
                            }
                            Log.e("upLoadFilePath", upLoadFilePath + "           " + upLoadFileName + "   " + mExtension);
                        }
                    }
                }
            }
            Log.e("导入失败", "");
        }
    }

    /**
     * Reads the intent extras, binds the views, prefills the form in edit mode and wires the
     * attachment, back, submit and category-picker clicks.
     */
    public void initViews() {
        if (getIntent() != null) {
            pxbInfo = getIntent().getParcelableExtra("PX");
            typename = getIntent().getStringExtra("type");
            mGetUpdateClassArticleBean = getIntent().getParcelableExtra("DATA");
        }
        // Configures the inherited progress dialog with the upload message; uploadFile dismisses
        // this same dialog when the response arrives.
        dialog.setShowMessage(true);
        dialog.setMessage("正在上传word文档");

        uploadWordIv = findViewById(R.id.uploadWordIv);
        backRat = findViewById(R.id.backRat);
        px_fujianTv = findViewById(R.id.px_fujianTv);
        ApplicationItemsET = findViewById(R.id.ApplicationItemsET);

        px_sqsx = findViewById(R.id.px_sqsx);
        px_sqliyou = findViewById(R.id.px_sqliyou);
        px_sqly = findViewById(R.id.px_sqly);
        px_type = findViewById(R.id.px_type);

        ApplicationReasonsET = findViewById(R.id.ApplicationReasonsET);
        SubmitBt = findViewById(R.id.SubmitBt);
        createOpenAblumDialog();


        // Edit mode copies category id, title, content and attachment from the existing article,
        // so an edit can be resubmitted without touching any field.
        if ("修改".equals(typename)){
                GradeCode = mGetUpdateClassArticleBean.getTrainingArticleCategoryId();
                ApplicationItemsET.setText(mGetUpdateClassArticleBean.getName());
                ApplicationReasonsET.setText(mGetUpdateClassArticleBean.getContent());
                if (!TextUtils.isEmpty(mGetUpdateClassArticleBean.getAttachment())) {
                    px_fujianTv.setVisibility(View.VISIBLE);
                    uploadWordIv.setImageResource(R.mipmap.word);
                    px_fujianTv.setText(mGetUpdateClassArticleBean.getAttachment());
                    // Keeping the existing attachment in fileUrl means it is resent on update and
                    // counts as content in qingqiu's validation, even with no new file picked.
                    fileUrl = mGetUpdateClassArticleBean.getAttachment();
                } else {
                    px_fujianTv.setVisibility(View.GONE);
                }
        }
        uploadWordIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Requests both storage permissions; the file manager opens only when all of them
                // are granted, and a partial or denied grant just shows a toast.
                XXPermissions.with(PxAddExperienceActivity.this)
                        .permission(Permission.READ_EXTERNAL_STORAGE).permission(Permission.WRITE_EXTERNAL_STORAGE)
                        .request(new OnPermissionCallback() {

                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                if (all) {
                                    openFileManager();
                                } else {
                                    ToastUtils.showLongToast("你已拒绝文件管理权限，无法使用功能，如需开启，请前往手机设置界面打开文件管理权限");
                                }

                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                ToastUtils.showLongToast("你已拒绝文件管理权限，无法使用功能，如需开启，请前往手机设置界面打开相文件管理权限");
                            }

                        });
            }
        });


        backRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        SubmitBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qingqiu();
            }
        });

        px_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput();
                // The cast holds because pxtype_List is created as an ArrayList. The selected
                // position is used on both lists, which is valid only because
                // GetArticleCategoryList fills them in parallel.
                Util.alertBottomWheelOption(PxAddExperienceActivity.this, (ArrayList<String>) pxtype_List, new Util.OnWheelViewClick() {
                    @Override
                    public void onClick(View view, int postion) {
                        px_type.setText(pxtype_List.get(postion));

                        GetDegreeBean gradeBean = GradeBeenlist.get(postion);
                        GradeCode = gradeBean.getId();

                        // Switches the label from its placeholder styling to the normal text color
                        // once a real category is chosen.
                        px_type.setTextColor(Color.parseColor("#666666"));
                    }
                });
            }
        });

    }
    private AlertDialog mAlertDialog;
    private View        mView;
    private Button      btnCamera;
    private Button      btnAlbum;
    private static final int REQUEST_ALBUM_CODE  = 1000;
    private static final int REQUEST_CAMERA_CODE = 2000;
    /**
     * Builds a dialog with album and camera buttons. The album button asks for any image under
     * REQUEST_ALBUM_CODE. The camera button creates an empty timestamp-named .jpg in the cache
     * directory and asks a camera app to write the photo into it under REQUEST_CAMERA_CODE.
     */
    private void createOpenAblumDialog() {
        mAlertDialog = new AlertDialog.Builder(this).create();
        mView = LayoutInflater.from(this).inflate(R.layout.dialog_open_camera_ablum, null);
        btnAlbum = (Button) mView.findViewById(R.id.btn_album);
        btnCamera = (Button) mView.findViewById(R.id.btn_camera);
        btnAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intent, REQUEST_ALBUM_CODE);
            }
        });

        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
                file = new File(getCacheDir(), System.currentTimeMillis() + ".jpg");
                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Log.e("sx", "name===" + getPackageName());
                    String name = getPackageName() + ".updateFileProvider";
                    fileUri = FileProvider.getUriForFile(PxAddExperienceActivity.this, name, file);
                } else {
                    fileUri = Uri.fromFile(file);
                }

                Intent intent = new Intent();
                intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                // These flags let the camera app write to, and read, the content URI it is given.
                intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivityForResult(intent, REQUEST_CAMERA_CODE);
            }
        });
    }

    /**
     * Hides the keyboard of whatever view has focus so the bottom wheel picker is not covered; it
     * does nothing if no view is focused or the focused view has no window token.
     */
    protected void hideSoftInput() {
        InputMethodManager manager = (InputMethodManager) PxAddExperienceActivity.this.getSystemService
                (Context.INPUT_METHOD_SERVICE);
        if (manager.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    /**
     * Posts the edited article with its existing Id plus TrainingId, CategoryId, Name, Content,
     * Attachment and the fixed Type "Paper", authenticated by the user's sign in the ASPXAUTH
     * header. A Type of 1 in the reply shows the server message and closes the screen; any other
     * value shows the message and keeps the form open.
     */
    public void UpdateClassArticle(String Name  ,String Content ){
        Map<String, String> headers = new HashMap<>();
        headers.put("ASPXAUTH", "" + User.getInstance().getSign());
        Map<String, String> params;
        params = new HashMap<>();
        params.put("Id", "" + mGetUpdateClassArticleBean.getId());
        params.put("TrainingId", "" + pxbInfo.getId());
        params.put("CategoryId", "" + GradeCode);
        params.put("Name", "" + Name);
        // Attachment is sent in every case, as an empty string when there is none.
        if (!fileUrl.equals("")){
            params.put("Attachment", fileUrl);
        }else {
            params.put("Attachment", "");
        }
        params.put("Content", "" +Content);
        params.put("Type", "Paper");

        OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo.Builder().setUrl("https://www.training-portal.example/api/mobile/UpdateClassArticle?").addHeads(headers)
                .addParams(params).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException, Exception {
                HttpResult result = JsonUitl.stringToObject(info.getRetDetail(), HttpResult.class);
                if (result.getType() == 1) {
                    showToast(result.getMessage());
                    finish();
                } else {
                    String msg = result.getMessage();
                    Toast.makeText(PxAddExperienceActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                ToastUtils.showShortToast("修改失败，请检查网络后重试");
            }
        });


    }

    /**
     * Same request and reply handling as UpdateClassArticle, but without an Id, which creates a
     * new article through the publish endpoint.
     */
    public void PublishClassArticle(String Name  ,String Content) {
        Map<String, String> headers = new HashMap<>();
        headers.put("ASPXAUTH", "" + User.getInstance().getSign());
        Map<String, String> params;
        params = new HashMap<>();
        params.put("TrainingId", "" + pxbInfo.getId());
        params.put("CategoryId", "" + GradeCode);
        params.put("Name", "" + Name);
        params.put("Content", "" +Content);
        params.put("Type", "Paper");
        if (!fileUrl.equals("")){
            params.put("Attachment", fileUrl);
        }else {
            params.put("Attachment", "");
        }

        OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo.Builder().setUrl("https://www.training-portal.example/api/mobile/ClassPublishArticle?").addHeads(headers)
                .addParams(params).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException, Exception {
                HttpResult result = JsonUitl.stringToObject(info.getRetDetail(), HttpResult.class);
                if (result.getType() == 1) {
                    showToast(result.getMessage());
                    finish();
                } else {
                    String msg = result.getMessage();
                    Toast.makeText(PxAddExperienceActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                ToastUtils.showShortToast("发布失败，请检查网络后重试");
            }
        });


    }

    /**
     * Opens a document chooser limited to openable items. On KitKat and later, EXTRA_MIME_TYPES
     * narrows it to the .doc and .docx MIME types. The pick comes back to onActivityResult under
     * IMPORT_REQUEST_CODE.
     */
    public void openFileManager() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/msword|application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] {"application/msword","application/vnd.openxmlformats-officedocument.wordprocessingml.document"});
        }
        startActivityForResult(intent, IMPORT_REQUEST_CODE);
    }

    /**
     * Validation runs in order, stopping at the first failure: a category must be shown, a title
     * must be entered, and then at least one of content text, a newly picked file or an existing
     * attachment is needed. For example, an edit with an empty content box but an existing
     * attachment passes and goes straight to UpdateClassArticle.
     */
    public void qingqiu() {

        // The category check reads the label text, which stays empty until a category is picked or
        // matched in edit mode.
        String px_sqlytext = px_type.getText().toString();
        String sqsxtext = ApplicationItemsET.getText().toString();
        String sqliyoutext = ApplicationReasonsET.getText().toString();


        if (TextUtils.isEmpty(px_sqlytext)) {
            ToastUtils.showShortToast("请选择分类");
            return;
        }

        if (TextUtils.isEmpty(sqsxtext)) {
            ToastUtils.showShortToast("请输入标题");
            return;
        }
        if (TextUtils.isEmpty(sqliyoutext) && TextUtils.isEmpty(upLoadFilePath) && TextUtils.isEmpty(fileUrl)) {
            ToastUtils.showShortToast("请输入内容或上传附件");
            return;
        }

        // A newly picked local file always wins over fileUrl. The article request is then sent
        // from the upload callback, after fileUrl holds the server's value for the new file.
        if (!TextUtils.isEmpty(upLoadFilePath)) {
            uploadFile(new File(upLoadFilePath),sqsxtext,sqliyoutext);
        } else {
            if ("修改".equals(typename)){
                UpdateClassArticle(sqsxtext,sqliyoutext);
            }else {
                PublishClassArticle(sqsxtext,sqliyoutext);
            }
        }
    }


    /**
     * Uploads the file as multipart field fileToUpload with fileType=Attachment and the ASPXAUTH
     * header. On a reply with Type 1, the returned Data string becomes fileUrl and the article is
     * submitted with the given title and content. Otherwise the server message is shown and
     * nothing is submitted.
     */
    public void uploadFile(final File file,String ApplicationItems,String ApplicationReasons) {


        Map<String, String> params = new HashMap<>();
        params.put("fileType", "Attachment");


        final HttpInfo info = HttpInfo.Builder().addParams(params)
                .setUrl("https://www.training-portal.example/api/mfile/ToLead")
                .addHead("ASPXAUTH", User.getInstance().getSign())
                //提交文件
                .addUploadFile("fileToUpload", file.getAbsolutePath(),
                        new ProgressCallback() {

                            /**
                             * @param progress 进度 0-100
                             * @param currentSize 当前上传的大小
                             * @param totalSize 总大小
                             * @param done 是否完成
                             */
                            @Override
                            public void onProgressMain(int progress, long currentSize, long totalSize, boolean done) {
                            }

                            @Override
                            public void onResponseSync(String s, final HttpInfo info) {
                                // The dialog is dismissed before parsing, so it closes whether the
                                // upload succeeded or not.
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                Log.e("uploadFile", info.getRetDetail());
                                // Parsing, toasts and the follow-up article request are posted to
                                // the main thread with runOnUiThread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            JSONObject jsonObject = new JSONObject(info.getRetDetail());
                                            // getInt throws when Type is missing or not numeric,
                                            // which lands in the catch below and shows the generic
                                            // failure toast.
                                            int type = jsonObject.getInt("Type");
                                            String data = jsonObject.optString("Data");
                                            String message = jsonObject.optString("Message");
                                            if (type == 1) {
                                                // upLoadFilePath is left set, so submitting again
                                                // uploads the same file again and replaces fileUrl
                                                // with the new response.
                                                fileUrl = data;
                                                dialog.dismiss();
                                                Log.e("sx", "url===" + file.getAbsolutePath());
                                                if ("修改".equals(typename)){
                                                    UpdateClassArticle(ApplicationItems,ApplicationReasons);
                                                }else {
                                                    PublishClassArticle(ApplicationItems,ApplicationReasons);
                                                }

                                            } else {
                                                dialog.dismiss();
                                                ToastUtils.showShortToast(message);
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            ToastUtils.showShortToast("上传失败");
                                        }
                                    }
                                });
                            }

                        }


                ).build();

        OkHttpUtil.getDefault(this).doUploadFileAsync(info);

    }


    public void loadDatas() {

    }

    /**
     * Loads the article categories for this training with Type "Paper". A "401" Type in the reply
     * opens the logout dialog and stops. Otherwise the Data array is parsed, and categories with
     * an empty name are dropped from both lists, so the two stay index-aligned. For example,
     * categories named A, empty and C give names [A, C] and beans [A, C], so picker position 1
     * maps to C's id.
     */
    public void GetArticleCategoryList() {
        Map<String, String> headers = new HashMap<>();
        String sign = User.getInstance().getSign();
        headers.put("ASPXAUTH", "" + sign);
        Map<String, String> params = new HashMap<>();
        params.put("TrainingId", "" + pxbInfo.getId());
        params.put("Type", "Paper");

        OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo.Builder().setUrl("https://www.training-portal.example/api/mobile/GetTrainingArticleCategory?").addHeads(headers).addParams(params).build(), new Callback() {

            @Override
            public void onSuccess(HttpInfo info) throws IOException, Exception {
                String retDetail = info.getRetDetail();
                LogUtils.e("getNodeVieo", retDetail);// 服务器返回的结果
                JSONObject jsonObject = new JSONObject(retDetail);
                String Type = jsonObject.optString("Type");
                // optString turns a numeric Type into its string form, so both 401 and "401" are
                // caught here.
                if ("401".equals(Type)) {
                    DialogShowUtils.showLoginOutDialog(PxAddExperienceActivity.this);
                    return;
                }
                JSONArray data = jsonObject.getJSONArray("Data");
                GradeBeenlist = JsonUitl.stringToList(data.toString(), GetDegreeBean.class);
                List<GetDegreeBean> shownBeans = new ArrayList<>();


                for (int i = 0; i < GradeBeenlist.size(); i++) {
                    GetDegreeBean categoryBean = GradeBeenlist.get(i);
                    String name = categoryBean.getName();

                    if(!TextUtils.isEmpty(name)){
                        pxtype_List.add(name);
                        shownBeans.add(categoryBean);
                    }

                    // In edit mode, the category whose id equals the edited article's category id
                    // sets the label, so the form shows the current category before the user picks
                    // one.
                    if ("修改".equals(typename)){

                        int trainingArticleCategoryId = mGetUpdateClassArticleBean.getTrainingArticleCategoryId();
                        if (categoryBean.getId() == trainingArticleCategoryId){
                            px_type.setText(""+name);
                        }
                    }
                }
                // Replaces the full parsed list with the filtered one, so later picker positions
                // line up with pxtype_List.
                GradeBeenlist = shownBeans;

            }


            @Override
            public void onFailure(HttpInfo info) throws IOException {
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }


}
