/*
 * Lets a user submit a leave request for a training course, optionally with one image attachment.
 * Intent extras give the training id, course id and title; the attach icon requests camera and
 * storage permissions and then shows a bottom dialog offering the album or the camera.
 * onActivityResult decodes the chosen or captured image and shrinks it when its JPEG form is over
 * 500 KB. It saves the result as a JPEG in the app cache and uploads it; on success the returned
 * URL goes into fileUrl and the icon shows the image. Publish posts the reason, adding fileUrl as
 * Attachment when set, and closes the screen when the server reports Type 1.
 */
package com.sytanix.hainan.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.minovio.HttpInfo;
import com.minovio.OkHttpUtil;
import com.minovio.base.BaseActivity;
import com.minovio.callback.ProgressCallback;
import com.minovio.util.JsonUitl;
import com.sytanix.hainan.R;
import com.sytanix.hainan.adapter.ClapWillPhotoAdapter;
import com.sytanix.hainan.bean.HttpResult;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.utils.FileUtil;
import com.sytanix.hainan.utils.ToastUtils;
import com.sytanix.hainan.view.BottomDialog;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LeaveFeedbackActivity extends BaseActivity {

    private RelativeLayout backRv;

    TextView title;

    private EditText content;

    private Button publish;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Camera output file, assigned only when the camera button is pressed and read back when
     * REQUEST_CAMERA_CODE returns.
     */
    private File file;

    /**
     * Uri handed to the camera app for the same file: a content Uri from FileProvider on Android
     * 7.0 and later, a file Uri before that.
     */
    private Uri fileUri;

    private ImageView uploadWordIv;
    /**
     * Album/camera chooser dialog and its content view, both built once in createOpenAblumDialog
     * and shown by alertBottomDialog.
     */
    private AlertDialog mAlertDialog;
    private Button btnAlbum;
    private Button btnCamera;

    private View mView;
    /**
     * Request codes that onActivityResult switches on to tell an album pick from a camera shot.
     */
    private final static int REQUEST_ALBUM_CODE = 1000;
    private final static int REQUEST_CAMERA_CODE = 2000;
    private final static int ALBUM_REQUEST_CODE = 0x01;
    BottomDialog bottomDialog = null;
    private final static int CROP_REQUEST_CODE = 0x03;         //裁剪图片
    String pxid, courseid, coursename;
    View view;
    public static final int CHOOSE_PHOTO = 2;
    public static final int REQUEST_CODE_FILE = 1000;
    final String DOC = "application/msword";
    final String DOCX = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
    /**
     * Server URL of the last successful upload; it stays empty until then, and a later successful
     * upload overwrites it.
     */
    private String fileUrl = "";
    private final int REQUEST_SELECT_ADDRESS = 3000;

    private ClapWillPhotoAdapter mAdapter;
    GridView gridView;
    LinearLayout parent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leavefeedback);
        initview();
    }




    /**
     * Intent extras are read first; if there is no intent, pxid, courseid and coursename stay null
     * and the title is set from null.
     */
    private void initview() {
        Intent intent = getIntent();
        if (null != intent) {
            pxid = intent.getStringExtra("Pxid");
            courseid = intent.getStringExtra("CourseId");
            coursename = intent.getStringExtra("Title");
        }

        title = (TextView) findViewById(R.id.title);
        title.setText(coursename);

        // Preset message for the progress dialog inherited from BaseActivity; onActivityResult
        // replaces it before each upload.
        dialog.setShowMessage(true);
        dialog.setMessage("正在上传word文档");

        Log.e("sx", "pxid==" + pxid);
        uploadWordIv = (ImageView) findViewById(R.id.uploadWordIv);

        backRv = (RelativeLayout) findViewById(R.id.leaverbackRv);
        gridView= (GridView) findViewById(R.id.gv);
        content = (EditText) findViewById(R.id.content);
        publish = (Button) findViewById(R.id.publish);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.feedback_swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(Color.RED);
         swipeRefreshLayout.setRefreshing(false);
        createOpenAblumDialog();
        uploadWordIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XXPermissions.with(LeaveFeedbackActivity.this)
                        .permission(Manifest.permission.CAMERA)
                        .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                        .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                // all is true only when every requested permission was granted; a
                                // partial grant shows the toast instead of the chooser.
                                if (all) {
                                    LeaveFeedbackActivity.alertBottomDialog(mAlertDialog, mView);
                                } else {
                                    ToastUtils.showLongToast("你已拒绝相机权限或文件管理权限，无法使用功能，如需开启，请前往手机设置界面打开相机权限或文件管理权限");
                                }
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                ToastUtils.showLongToast("你已拒绝相机权限和文件管理权限，无法使用功能，如需开启，请前往手机设置界面打开相机权限或文件管理权限");
                            }
                        });
            }
        });



        publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String leaveReason = content.getText().toString();
                // An empty reason only shows a toast and sends no request.
                if (TextUtils.isEmpty(leaveReason)) {
                    showToast("请输入请假内容");
                } else {
                    AddMessage(leaveReason);
                }
            }
        });

        backRv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LeaveFeedbackActivity.this.finish();
            }
        });


        //底部弹出窗口
        view = LayoutInflater.from(this).inflate(R.layout.feedback_class, null);
        bottomDialog = new BottomDialog(R.style.MenuAnimationFade, view, parent);
    }

    /**
     * Posts the leave request with the user's sign as the ASPXAUTH header. The "" + pxid
     * concatenation sends the text "null" when the extra was missing.
     */
    public void AddMessage(String leaveReason) {
        Map<String, String> heads = new HashMap<String, String>();
        heads.put("ASPXAUTH", "" + User.getInstance().getSign());
        Map<String, String> params = new HashMap<>();

        params.put("TrainingId", "" + pxid);
        params.put("TrainingOfflineCourseId", courseid);
        params.put("LeaveReason", leaveReason);
        // Attachment is sent only after an image upload has succeeded and set fileUrl.
        if (!fileUrl.equals("")) {
            params.put("Attachment", fileUrl);
        }

        OkHttpUtil.Builder()
                .build(this).doPostAsync(
                HttpInfo.Builder().setUrl("https://www.training-portal.example/api/mobile/TrainingLeaveAdd?").addHeads(heads)
                        .addParams(params).build(), new com.minovio.callback.Callback() {
                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        showToast("请假提交失败，请稍后重试");
                    }

                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, Exception {
                        // Type 1 means the request was accepted: the server message is shown and
                        // the screen closes; any other type keeps the screen open so the user can
                        // retry.
                        HttpResult httpResult = JsonUitl.stringToObject(info.getRetDetail(), HttpResult.class);
                        if (httpResult.getType() == 1) {
                            showToast(httpResult.getMessage());
                            LeaveFeedbackActivity.this.finish();
                        } else {
                            String msg = httpResult.getMessage();
                            Toast.makeText(LeaveFeedbackActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );
    }

    /**
     * Static helper that shows the given dialog as a full-width sheet at the bottom of the screen;
     * a null dialog is ignored.
     */
    public static void alertBottomDialog(AlertDialog alertDialog, View view) {
        if (alertDialog == null) {
            return;
        }
        // show() runs first so the dialog's window exists before its content view and layout
        // attributes are replaced.
        alertDialog.show();
        alertDialog.setContentView(view);
        alertDialog.setCanceledOnTouchOutside(true);//外部点击取消
        alertDialog.setCancelable(true);//可以用“返回键”取消

        /*设置宽度为屏宽, 靠近屏幕底部。*/
        android.view.WindowManager.LayoutParams wl = alertDialog.getWindow().getAttributes();
        wl.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
        wl.gravity = Gravity.BOTTOM;

        alertDialog.getWindow().setAttributes(wl);
        alertDialog.getWindow().setBackgroundDrawableResource(R.color.white);
        alertDialog.getWindow().setWindowAnimations(R.style.SlideBottomAnimation);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored, leaving any earlier attachment in place.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                //相册选择图片回调
                case REQUEST_ALBUM_CODE:
                    // The picked content Uri is turned into a file path, and compressImg writes
                    // its result path to imgPath, leaving it empty on any failure.
                    compressImg(FileUtil.getPath(this,data.getData()));
                    if (TextUtils.isEmpty(imgPath)) {
                        showToast("图片处理失败，请重新选择");
                        break;
                    }
                    uploadFile(new File(imgPath));

                    // uploadFile only starts an asynchronous upload, so the progress dialog is
                    // shown afterwards and is dismissed in the upload callback.
                    dialog.show();
                    dialog.setCancelOut(false);
                    dialog.setShowMessage(true);
                    dialog.setMessage("图片正在上传，请稍候。。。");
                    break;
                //相机拍摄图片回调
                case REQUEST_CAMERA_CODE:

                    // Both values are set only by the camera button, so without them there is no
                    // photo to read.
                    if (null == fileUri || null == file) {
                        showToast("拍照结果已丢失，请重新拍照");
                        break;
                    }
                    Log.e("zjn", "fileUri " + fileUri.getScheme());
                    if (null != fileUri) {
                        // The photo is read through the file path, not through fileUri, because
                        // compressImg decodes from a path.
                        compressImg(file.getPath());
                    }
                    Log.e("sx", "file.getPath()===" + file.getPath());
                    if (TextUtils.isEmpty(imgPath)) {
                        showToast("图片处理失败，请重新拍照");
                        break;
                    }
                    uploadFile(new File(imgPath));

                    dialog.show();
                    dialog.setCancelOut(false);
                    dialog.setShowMessage(true);
                    dialog.setMessage("图片正在上传，请稍候。。。");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Output of compressImg: the path of the saved JPEG, or an empty string when decoding or
     * saving failed.
     */
    private String imgPath = "";

    /**
     * Decodes and possibly shrinks the image at path through getBitmap, then saves it under the
     * app cache directory as "<millis>.<ext>". On save failure imgPath is reset to empty. The
     * bitmap is recycled after saving because only the file is used from then on.
     */
    public void compressImg(String path){
        WeakReference<Bitmap> weakReference = new WeakReference<Bitmap>(getBitmap(path));
        Bitmap bitmap = weakReference.get();
        if (bitmap == null) {
            imgPath = "";
            return;
        }
        // The new name keeps the extension of the source file name, e.g.
        // "photo.png" becomes "<millis>.png", although the data is always written as JPEG.
        String subString = ext(new File(path).getName());
        if (subString == null) {
            subString = "jpg";
        }
        String imgName = System.currentTimeMillis() + "." + subString;
        imgPath = "/data/data/com.sytanix.hainan/cache/" + imgName;

        Log.e("sx","imgPath====="+imgPath);
        File file = saveBitmapFile(bitmap, imgPath);
        if (file == null) {
            imgPath = "";
        }
        if(bitmap!=null) bitmap.recycle();
    }

    /**
     * Decodes in RGB_565 (2 bytes per pixel) and measures size by encoding to JPEG at quality 100.
     * Above 500 KB, each side is divided by sqrt(sizeKb / 500) so the pixel count drops by about
     * 500 / sizeKb. Example: 2000 KB gives magnitude 4, each side halves, and 4000x3000 becomes
     * 2000x1500.
     */
    public Bitmap getBitmap(String sourceImage) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        bitmap = BitmapFactory.decodeFile(sourceImage, options);

        // On decode failure the caller gets null and compressImg skips saving.
        if (bitmap == null) { //图片解码失败
            return null;
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        byte[] bs = bos.toByteArray();
        //原图大小byte数组
        int sizeKb = bs.length / 1024;
        if (sizeKb > 500) { //如果图片大于500K进行压缩,否则不压缩
            double magnitude = (double) sizeKb / 500;
            bitmap = zoomImage(bitmap, bitmap.getWidth() / Math.sqrt(magnitude), bitmap.getHeight() / Math.sqrt(magnitude));
        }
        return bitmap;
    }

    /**
     * 把图片变成规定的大小
     *
     * @param bgimage   图片
     * @param newWidth  图片宽度
     * @param newHeight 图片高度
     * @return 变换尺寸后的图片
     */
    public Bitmap zoomImage(Bitmap bgimage, double newWidth, double newHeight) {
        // 获取图片的宽和高
        float width = bgimage.getWidth();
        // Scale factors are computed per axis from the requested size, so width and height may be
        // scaled by different amounts.
        float height = bgimage.getHeight();
        // 创建操作图片用的矩阵
        Matrix matrix = new Matrix();
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 缩放图片动作
        matrix.postScale(scaleWidth, scaleHeight);
        // The whole source is redrawn through the matrix with filtering on; 4000 wide with
        // newWidth 2000 gives a scale of 0.5 and a 2000-pixel-wide result.
        return Bitmap.createBitmap(bgimage, 0, 0, (int) width, (int) height, matrix, true);
    }

    /**
     * Writes the bitmap as a quality-100 JPEG to path after creating the cache directory. It
     * returns the file, or null when compress reports failure or an IOException occurs. A failed
     * createNewFile is only logged, since opening the FileOutputStream tries to create the file
     * again.
     */
    public File saveBitmapFile(Bitmap bitmap, String path) {
        File filePic = new File("/data/data/com.sytanix.hainan/cache/");
        if (!filePic.exists()) {
            filePic.mkdirs();
        }

        File mFile = new File(path);
        if (!mFile.exists()) {
            try {
                mFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(mFile));
            boolean saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
            if (!saved) {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return mFile;
    }


    /**
     * Returns the DATA column of the first row the query yields, or null when there is no cursor
     * or no row.
     */
    private String getImagePath(Uri uri, String selection) {          //获取选中图片的真实路径
        String path = null;
        Cursor cursor = getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }


    /**
     * Returns the text after the last dot: "a.b.png" gives "png", "photo." gives an empty string,
     * and "photo" gives null, which compressImg replaces with "jpg".
     */
    public static String ext(String filename) {
        int dot = filename.lastIndexOf(".");
        if (dot == -1) {
            return null;
        }
        return filename.substring(dot + 1);
    }

    /**
     * Uploads the file as multipart field fileToUpload with fileType ImageTraining and the user's
     * sign as ASPXAUTH. The response JSON is read for Type, Data and Message.
     */
    public void uploadFile(final File file) {
        Map<String, String> param = new HashMap<>();
        param.put("fileType", "ImageTraining");

        HttpInfo info = HttpInfo.Builder()
                .addParams(param)
                .setUrl("https://www.training-portal.example/api/mfile/ToLead")
                .addHead("ASPXAUTH", User.getInstance().getSign())
                .addUploadFile("fileToUpload",
                        file.getAbsolutePath(), new ProgressCallback() {
                            @Override
                            public void onProgressMain(int percent, long bytesWritten, long total, boolean done) {
                            }

                            @Override
                            public void onResponseSync(String sucMsg, final HttpInfo info) {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }

                                Log.e("uploadFile", info.getRetDetail());
                                // Parsing is posted to the UI thread because success updates
                                // fileUrl, loads the icon image and shows toasts.
                                LeaveFeedbackActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            JSONObject jsonObject = new JSONObject(info.getRetDetail());
                                            // getInt throws JSONException when Type is missing or
                                            // not a number; the catch below then shows a generic
                                            // failure toast.
                                            int type = jsonObject.getInt("Type");
                                            String url = jsonObject.optString("Data");
                                            String message = jsonObject.optString("Message");
                                            if (type == 1) {
                                                fileUrl = url;
                                                dialog.dismiss();
                                                // The icon shows the local compressed file, not the
                                                // server URL.
                                                Glide.with(LeaveFeedbackActivity.this).load(file.getAbsolutePath()).into(uploadWordIv);
                                                Log.e("sx", "url===" + file.getAbsolutePath());
                                                ToastUtils.showShortToast(message);
                                            } else {
                                                dialog.dismiss();
                                                ToastUtils.showShortToast(message);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            ToastUtils.showShortToast("附件上传失败，请重试");
                                        }
                                    }
                                });
                            }
                        })
                .build();
        OkHttpUtil.getDefault(this)
                .doUploadFileAsync(info);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Builds the chooser dialog once; each button dismisses it before starting the album or camera
     * activity.
     */
    private void createOpenAblumDialog() {
        mAlertDialog = new AlertDialog.Builder(this).create();
        mView = LayoutInflater.from(this).inflate(R.layout.dialog_open_camera_ablum, null);
        btnAlbum = (Button) mView.findViewById(R.id.btn_album);
        btnCamera = (Button) mView.findViewById(R.id.btn_camera);
        //打开相册按钮点击事件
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

        //打开相机按钮点击事件
        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
                //创建file对象，用于存储拍照后的图片
                file = new File(getCacheDir(), System.currentTimeMillis() + ".jpg");
                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                //兼容Android7.0Uri处理
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Log.e("sx", "name===" + getPackageName());
                    String name = getPackageName() + ".updateFileProvider";
                    fileUri = FileProvider.getUriForFile(LeaveFeedbackActivity.this, name, file);
                } else {
                    fileUri = Uri.fromFile(file);
                }

                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                // The grant flags let the camera app write the photo through the content Uri.
                intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivityForResult(intent, REQUEST_CAMERA_CODE);
            }
        });
    }
}
