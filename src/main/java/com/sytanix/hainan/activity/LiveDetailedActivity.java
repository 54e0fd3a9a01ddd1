/*
 * Shows the details of one live session and lets the user sign up for it or join it. The session
 * arrives in the launching Intent as a serialized LiveBean. initViews fills the views from that
 * bean, and the bean's button label decides whether a tap opens the online/offline sign-up sheet
 * or requests a student token to enter the room. Sign-up outcomes from LiveAndSignUtil come back
 * through the LiveAndSignCallBack methods as toasts. A QR scan result arrives in onActivityResult,
 * is decoded and posted by LiveSignIn, and the server's reply is shown in a modal dialog.
 */
package com.sytanix.hainan.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.minovio.HttpInfo;
import com.minovio.OkHttpUtil;
import com.minovio.base.BaseActivity;
import com.minovio.util.JsonUitl;
import com.sytanix.hainan.LiveAndSignCallBack;
import com.sytanix.hainan.LiveAndSignUtil;
import com.sytanix.hainan.R;
import com.sytanix.hainan.adapter.LiveListAdapter;
import com.sytanix.hainan.bean.HttpResult;
import com.sytanix.hainan.bean.LiveBean;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.utils.DialogShowUtils;
import com.sytanix.hainan.utils.ToastUtil;
import com.sytanix.hainan.utils.Utils;
import com.sytanix.hainan.view.MyTextView;
import com.sytanix.hainan.widget.ActionSheet;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements LiveAndSignCallBack so that the LiveAndSignUtil built in initViews, which is given
 * this activity as its callback, can report sign-up results to getSignSuccess and getSignFail.
 */
public class LiveDetailedActivity extends BaseActivity implements LiveAndSignCallBack{
	RelativeLayout backRat;
	private ImageView noDataIv;
	private TextView titieTv;
	TextView liveSignStausTv;
	TextView liveTeacherTv;
	TextView LiveOfflineSeatTv;//直播地点
	TextView liveTimeTv;
	TextView liveSignTimeTv;//报名时间
	TextView liveTitleTv;
	MyTextView liveintroduceTv;
	TextView liveSignTv;//立即报名
	TextView liveStatusTv;
	int currentPage=1;

	RecyclerView liveRv;
	private LiveListAdapter liveListAdapter;
	ImageView liveHeadIv;//头像
	LinearLayout LiveOfflineSeatLa;
	/**
	 * Set once from the Intent in initViews and read again later by the button's click handlers.
	 */
	LiveBean liveBean;
	LiveAndSignUtil liveAndSignUtil;

    private int navigationHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_livedetailed_item);
        // The navigation bar height is looked up by name in the platform's own "android" dimen
        // resources at run time, not through an app R constant.
        int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        navigationHeight = getResources().getDimensionPixelSize(resourceId);


        // Gives a white status bar with dark icons; fitsSystemWindows keeps the layout from
        // drawing underneath it.
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarDarkFont(true)
                .statusBarColor(R.color.white)
                .init();

		// initViews must run first because initListener uses backRat, which initViews assigns at
		// its end.
		initViews();
		initListener();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void initViews() {
		liveSignTv=(TextView) findViewById(R.id.liveSignTv);
		liveSignStausTv=(TextView) findViewById(R.id.liveSignStausTv);
		liveTeacherTv=(TextView) findViewById(R.id.liveTeacherTv);
		liveHeadIv=(ImageView) findViewById(R.id.liveHeadIv);
		liveTimeTv=(TextView) findViewById(R.id.liveTimeTv);
		liveSignTimeTv=(TextView) findViewById(R.id.liveSignTimeTv);
		LiveOfflineSeatTv=(TextView) findViewById(R.id.LiveOfflineSeatTv);
		liveTitleTv=(TextView) findViewById(R.id.liveTitleTv);
		liveStatusTv=(TextView) findViewById(R.id.liveStatusTv);
		liveintroduceTv=(MyTextView) findViewById(R.id.liveintroduceTv);
		liveAndSignUtil=new LiveAndSignUtil(this,this);
		Intent it=getIntent();
		if(it!=null) {
			// The caller must put the bean under the key "liveBean"; all the view setup below
			// reads from it.
			liveBean=(LiveBean) it.getSerializableExtra("liveBean");
		}
		liveTeacherTv.setText(liveBean.getLiveTeacherName()+" | "+liveBean.getLiveTeacherIntroduce());
		// Server times are parsed as "yyyy-MM-dd HH:mm:ss" and shown as "yyyy/MM/dd HH:mm", so
		// seconds are dropped and dashes become slashes. If either time fails to parse, the
		// sign-up time line is left unset.
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy/MM/dd HH:mm");
		try {
			Date signStart=getDateWithDateString(liveBean.getSignStartTime());
			Date signEnd=getDateWithDateString(liveBean.getSignEnd());
			liveSignTimeTv.setText("报名时间："+sdf.format(signStart)+"~"+sdf.format(signEnd));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// TextUtils.isEmpty treats both null and "" as empty, so the location row is hidden in
		// either case.
		if(TextUtils.isEmpty(liveBean.getLiveOfflineSeat())) {
			LiveOfflineSeatTv.setVisibility(View.GONE);
		}else {
			LiveOfflineSeatTv.setVisibility(View.VISIBLE);
			LiveOfflineSeatTv.setText("直播地点："+liveBean.getLiveOfflineSeat());
		}
		liveTimeTv.setText("直播时间："+liveBean.getShowLiveTime());
		liveTitleTv.setText(liveBean.getTitle());
		liveintroduceTv.setMText("简介："+liveBean.getIntroduce());
		// isAllowIn is a string and only the exact text "true" enables the button. Any other
		// value, null included, disables it and greys it out, while the label still comes from
		// getButtonShow.
		if("true".equals(liveBean.getIsAllowIn())) {
			liveSignTv.setEnabled(true);
			liveSignTv.setTextColor(Color.parseColor("#af131e"));
			liveSignTv.setBackgroundColor(Color.parseColor("#ffebec"));
		}else {
			liveSignTv.setEnabled(false);
			liveSignTv.setTextColor(Color.parseColor("#333333"));
			liveSignTv.setBackgroundColor(Color.parseColor("#e6e6e6"));
		}
		liveSignTv.setText(liveBean.getButtonShow());
		liveSignTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The label chooses the action. "立即报名" opens the sign-up sheet, and any other
				// label tries to enter the room with the room id, live id, title and replay value.
				if("立即报名".equals(liveBean.getButtonShow())) {
					ActionSheet.createBuilder(LiveDetailedActivity.this)
							.setActionItemTitles("线上直播", "面授听课")
							.setCancelableOnTouchOutside(true)
							.setCancelButtonTitle("取消")
							.setListener(new ActionSheet.ActionSheetListener() {
								@Override
								public void onDismiss(boolean isCancel) {
								}

								@Override
								public void onActionButtonClick(ActionSheet actionSheet, int index) {
									// Index 0 signs up as "Online" and index 1 as "Offline".
									// Cancel or a tap outside the sheet sends nothing.
									if(index==0) {//线上
										liveAndSignUtil.liveSign(liveBean.getId(),"Online");
									}else if(index==1) {//面授
										liveAndSignUtil.liveSign(liveBean.getId(),"Offline");
									}
								}
							}).show();
				}else {
					LiveAndSignUtil.getStudentToken(liveBean.getRoomId()+"",liveBean.getId()+"",LiveDetailedActivity.this,liveBean.getTitle(),liveBean.getReplay());
				}
			}
		});

		// For isSign 0 or 1, the server's signStatus text is shown in the same dark red. Any other
		// value leaves the status view as it is in the layout.
		if(liveBean.getIsSign()==0){
			liveSignStausTv.setText(liveBean.getSignStatus());
			liveSignStausTv.setTextColor(Color.parseColor("#930000"));
		}else if(liveBean.getIsSign()==1){
			if(liveBean.getSignStatus().equals("审核中")){
				liveSignStausTv.setText(liveBean.getSignStatus());
				liveSignStausTv.setTextColor(Color.parseColor("#930000"));
			}else{
				liveSignStausTv.setText(liveBean.getSignStatus());
				liveSignStausTv.setTextColor(Color.parseColor("#930000"));
			}

		}

		// Tapping back closes the activity; initListener sets the same handler again.
		backRat=(RelativeLayout) findViewById(R.id.backRat);
		backRat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();

	}



    public void showCompleteDialog(String text) {

        // The custom layout is set on the window after show(), which replaces the dialog's default
        // content. A tap outside cannot close it, so the user must press the confirm button.
        final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.diaolog_delete_active);
        TextView title_tv = (TextView) window.findViewById(R.id.dialog_title_delete);
        TextView content_tv = (TextView) window.findViewById(R.id.dialog_content_delete);

        content_tv.setText(text);
        Button btn_no = (Button) window.findViewById(R.id.btn_confirm_delete);
        btn_no.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }
	/******************************二维码*****************************/
	public static final int SCANNIN_GREQUEST_CODE = 1;
	private LinearLayout Scancode;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		//处理扫描结果
		if (resultCode == RESULT_OK) {
			if (requestCode == SCANNIN_GREQUEST_CODE) {
				Bundle bundle = data.getExtras();
				String scanResult = bundle.getString("result");
				// The scanned QR payload is Base64 text that decodes to JSON with a "LiveId"
				// field. Bad JSON, or a missing field, shows a message, and no sign-in request is
				// sent.
				scanResult= Utils.getFromBase64(scanResult);
				String liveIdCode="";
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(scanResult);
					liveIdCode = jsonObject.getString("LiveId");
					Log.e("qrCode",liveIdCode);
					LiveSignIn(liveIdCode);
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showToast("二维码无效，请扫描正确的签到二维码");
				}


			}
		}

	}
	/**
	 * Posts the live id as a form parameter, with an "ASPXAUTH" header taken from the User
	 * singleton's sign value. Because of the +"" concatenation, a null sign is sent as the text
	 * "null".
	 */
	public void LiveSignIn(String LiveId){


		Map<String, String> params = new HashMap<String, String>();
		params.put("LiveId", LiveId);

		Map<String, String> head = new HashMap<String, String>();
		head.put("ASPXAUTH",User.getInstance().getSign()+"");
		OkHttpUtil.getDefault(LiveDetailedActivity.this).doAsync(HttpInfo.Builder().addHeads(head)
						.setUrl("https://www.elearn.example/api/mobile/LiveSignIn?").addParams(params).setRequestType(HttpInfo.POST)
						.build(),
				new com.minovio.callback.Callback() {
					@Override
					public void onSuccess(HttpInfo info) throws IOException, Exception {

						// A type of 401 shows the logged-out dialog and stops. Every other type
						// shows the server message in the completion dialog, whether it is 1 or
						// not.
						HttpResult httpResult= JsonUitl.stringToObject(info.getRetDetail(), HttpResult.class);

						if (401 == httpResult.getType()) {

							DialogShowUtils.showLoginOutDialog(LiveDetailedActivity.this);
							return;
						}
						if (httpResult.getType() == 1) {// 获取成功
							showCompleteDialog(httpResult.getMessage());
						}else{
							showCompleteDialog(httpResult.getMessage());
						}
					}

					@Override
					public void onFailure(HttpInfo info) throws IOException {
						// Reached on a transport-level failure; the detail text from HttpInfo is
						// added to the toast.
						ToastUtil.showToast("签到失败："+info.getRetDetail());
					}
				});
	}
	public void initListener() {
		backRat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}


	 /**
	  * Parses the server's "yyyy-MM-dd HH:mm:ss" strings in the device's default time zone. It
	  * throws ParseException when the start of the text does not match the pattern.
	  */
	 Date getDateWithDateString(String dateString) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.parse(dateString);
	}

	/**
	 * Called by LiveAndSignUtil after a sign-up request; both outcomes just show the message it
	 * passes as a toast.
	 */
	@Override
	public void getSignSuccess(String message) {
		ToastUtil.showToast(message);
	}

	@Override
	public void getSignFail(String message) {
		ToastUtil.showToast(message);
	}
}
