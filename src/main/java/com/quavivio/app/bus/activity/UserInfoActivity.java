/*
 * Shows and edits the signed-in user's profile: avatar, nickname, label, sex and area, with a link
 * to the blacklist and a logout action. Each edit is shown in its view at once and sent through
 * submitParams. BusOnlineApp.user and the "user_info" preference change only when callback gets a
 * successful reply whose messageid equals updateRequestId. pendingFieldId tells callback which
 * view to read back, so only one edit is tracked at a time. An avatar goes from the picker to
 * ImageCropper, then to an upload, then to a profile update that carries the returned image path.
 * Logout is static so it can clear local, IM and cache state without an instance.
 */
package com.quavivio.app.bus.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.CommunityProvince;
import com.quavivio.app.bus.bean.CommunityProvinces;
import com.quavivio.app.bus.bean.ImageInfo;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.bean.User;
import com.quavivio.app.bus.bean.TopicUploadList;
import com.quavivio.app.bus.gpns.NotificationHelper;
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.util.ImageCropper;
import com.quavivio.app.bus.util.PrefUtils;
import com.quavivio.app.bus.util.LineNameFormatter;
import com.quavivio.app.bus.util.CityManager;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.widget.ConfirmDeleteDialog;
import com.google.gson.Gson;
import com.zenvelia.util.ImUserCache;
import com.muzhi.camerasdk.PhotoPickActivity;
import com.muzhi.camerasdk.model.CameraSdkParameterInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import net.goome.im.GMCallBack;
import net.goome.im.GMError;
import net.goome.im.chat.GMClient;
import net.simonvt.numberpicker.NumberPicker;

/**
 * Registers itself with the RequestService singleton; callback picks out the replies it handles by
 * requestType and by the request ids stored in the fields below.
 */
public class UserInfoActivity extends ExActivity implements View.OnClickListener, RequestService.ResponseCallback {
	private View iconLayout;
	private View nicknameLayout;
	private View labelLayout;
	private View sexLayout;
	private View areaLayout;
	private View blacklistLayout;
	
	private ImageView iconImage;
	private TextView nicknameText;
	private TextView labelText;
	private TextView sexText;
	private TextView areaText;
	private TextView blacklistText;
	private TextView logoutText;
	/**
	 * View id of the field whose update is in flight. It is set just before submitParams and read
	 * in callback's 1031 branch, so a second edit made before the first reply arrives replaces it.
	 */
	private int pendingFieldId;
	Dialog nameDialog;
	private Dialog sexDialog;
	/**
	 * Loaded from the asset on the first showAreaPicker and reused after that.
	 */
	CommunityProvinces communityProvinces;
	private View blacklistSeparator;
	
	/**
	 * Id of the newest request that opened the progress dialog. Callback closes the dialog only
	 * for that id, so an older reply cannot hide the spinner of a newer request.
	 */
	private int lastRequestId;
	private int avatarRequestId;
	private int updateRequestId;
	private int userInfoRequestId;
	private int logoutRequestId;
	
	private static final int REQUEST_PICK_IMAGE = 1000;
	/**
	 * Request code given to ImageCropper.startCrop and matched in onActivityResult; the photo
	 * picker uses the literal 200 instead.
	 */
	private static final int REQUEST_CROP_IMAGE = 1001;
	
	private RequestService requestService;
	public InputMethodManager inputMethodManager;
	ConfirmDeleteDialog confirmDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);

		initViews();
		bindListeners();
		
		// Shows the stored user at once; cached=true keeps BusOnlineApp from being rewritten with
		// its own data.
		showUserInfo(BusOnlineApp.user, true);

		// The callback is registered before getUserInfo below is sent.
		requestService = RequestService.getInstance(this); 
		requestService.registerCallback(this);
		
		// Fetches a fresh profile; callback's 1032 branch redraws the views and saves the result.
		userInfoRequestId = requestService.getUserInfo(hashCode(), "0", getTicket(false,false));
	}

	@Override
	protected void onDestroy() {
		// requestService is null only if onCreate stopped before creating it. Unregistering stops
		// the singleton from calling back into a destroyed activity.
		if(requestService != null){
			requestService.unregisterCallback(this);
		}
		super.onDestroy();
	}

	private void initViews(){
		findViewById(R.id.actionbar_left).setOnClickListener(this);
		((TextView)findViewById(R.id.actionbar_title)).setText(R.string.personal_setting_title);
		iconLayout = findViewById(R.id.userinfo_icon_llayout);
		nicknameLayout = findViewById(R.id.userinfo_nickname_llayout);
		labelLayout = findViewById(R.id.userinfo_label_llayout);
		sexLayout = findViewById(R.id.userinfo_sex_llayout);
		areaLayout = findViewById(R.id.userinfo_area_llayout);
		blacklistLayout = findViewById(R.id.userinfo_blacklist_llayout);
		iconImage = (ImageView) findViewById(R.id.userinfo_icon_iv);
		nicknameText = (TextView) findViewById(R.id.userinfo_nickname_tv);
		labelText = (TextView) findViewById(R.id.userinfo_label_tv);
		sexText = (TextView) findViewById(R.id.userinfo_sex_tv);
		areaText = (TextView) findViewById(R.id.userinfo_area_tv);
		blacklistText = (TextView) findViewById(R.id.userinfo_blacklist_tv);
		logoutText = (TextView) findViewById(R.id.userinfo_logout_tv);
		blacklistSeparator=findViewById(R.id.userinfo_blacklist_seperator_layout);
		// The blacklist row and its separator appear only when the user's selected city
		// hasCommunity.
		if(CityManager.getInstance().getUserSelectedCity().hasCommunity()){
			blacklistLayout.setVisibility(View.VISIBLE);
			blacklistSeparator.setVisibility(View.VISIBLE);
		}else{
			blacklistLayout.setVisibility(View.GONE);
			blacklistSeparator.setVisibility(View.GONE);
		}
	}

	private void bindListeners(){
		iconLayout.setOnClickListener(this);
		nicknameLayout.setOnClickListener(this);
		labelLayout.setOnClickListener(this);
		sexLayout.setOnClickListener(this);
		areaLayout.setOnClickListener(this);
		blacklistLayout.setOnClickListener(this);
		logoutText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Handles the row taps and also the three items of the sex dialog, which showSexDialog
		// wires to this listener.
		switch (v.getId()) {
		case R.id.actionbar_left:
			finish();
			break;
			
		case R.id.userinfo_icon_llayout:
			openCameraPicker();
			break;
		case R.id.userinfo_nickname_llayout:
			showEditDialog(this, nicknameText.getText().toString(), R.id.userinfo_nickname_tv);
			break;
		case R.id.userinfo_label_llayout:
			showEditDialog(this, labelText.getText().toString(), R.id.userinfo_label_tv);
			break;
		case R.id.userinfo_sex_llayout:
			showSexDialog(UserInfoActivity.this, BusOnlineApp.user.getSex());
			break;
		case R.id.userinfo_area_llayout:
			showAreaPicker();
			break;
		case R.id.userinfo_blacklist_llayout:
			startActivity(new Intent(UserInfoActivity.this,BlackListActivity.class));
			break;
		// Each sex item maps to 0, 1 or 2. The label is set before the reply arrives because
		// callback later reads the value back from it through getSexValue. If the ticket cannot be
		// encoded, it is left out of params.
		case R.id.item_sex_1:
		case R.id.item_sex_0:
		case R.id.item_sex_2:
			int sexPreValue = -1;
			switch (v.getId()) {
			case R.id.item_sex_0:
				sexPreValue = 0;
				break;
			case R.id.item_sex_1:
				sexPreValue = 1;
				break;
			case R.id.item_sex_2:
				sexPreValue = 2;
				break;
			default:
				break;
			}
			HashMap<String, Object> params = new HashMap<String, Object>();
			try{
				params.put("ticket", URLEncoder.encode(getTicket(false, false), "UTF-8"));
			}catch(Exception ex){
				ex.printStackTrace();
			}
			params.put("sex", sexPreValue);
			setSexText(sexPreValue);
			pendingFieldId = R.id.userinfo_sex_tv;
			submitParams(params);
			sexDialog.dismiss();
			break;
			
		case R.id.userinfo_logout_tv:
			showLogoutDialog();
			break;
		}
	}
	
	/**
	 * On confirm, the logout request is sent, and logout2 clears local state without waiting for
	 * its reply. Notifications and the IM user cache are then cleared and the screen closes.
	 * Cancel only dismisses the dialog.
	 */
	private void showLogoutDialog() {
		confirmDialog = new ConfirmDeleteDialog(this, R.style.add_dialog,
				new ConfirmDeleteDialog.ConfirmDeleteCallback() {

					@Override
					public void confirmDeleteCancel() {
						if (confirmDialog != null) {
							confirmDialog.dismiss();
							confirmDialog = null;
						}
					}

					@Override
					public void confirmDelete() {
						logoutRequestId=requestService.logout(hashCode(), BusOnlineApp.getUser().getTicket(),"");
						logout2();
						if (confirmDialog != null) {
							confirmDialog.dismiss();
							confirmDialog = null;
						}
						NotificationHelper.cancelAll2(UserInfoActivity.this);
						ImUserCache.getInstance().clear(UserInfoActivity.this);
						finish();
					}
				}, getString(R.string.personal_quit_account_dlg_msg)

		);
		confirmDialog.show();
	}
	
	/**
	 * Opens a single-image picker with the camera shown and no cropping or filters, since
	 * ImageCropper crops afterwards. The result comes back under request code 200.
	 */
	private void openCameraPicker(){
		CameraSdkParameterInfo camera_parameter = new CameraSdkParameterInfo();
		camera_parameter.setSingle_mode(true);// 此处可更改为多选模式模式
		camera_parameter.setShow_camera(true);// 是否显示相机
		camera_parameter.setMax_image(1);
		camera_parameter.setCroper_image(false);// 裁剪
		camera_parameter.setFilter_image(false);

		Intent cameraSDK = new Intent(this, PhotoPickActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("extra_camerasdk_parameter", camera_parameter);
		cameraSDK.putExtras(bundle);
		startActivityForResult(cameraSDK, 200);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 200:
			// The chosen path is the first entry of the parameter's image list. The crop is
			// written to headicon.jpg in the app's external cache dir. An empty selection makes
			// get(0) throw, and the catch turns that into the failure toast.
			if(data != null && data.getExtras() != null){
				ArrayList<String> mSelectPath = new ArrayList<String>();
				Bundle bundle = data.getExtras();
				CameraSdkParameterInfo parameter = (CameraSdkParameterInfo) bundle.getSerializable("extra_camerasdk_parameter");
				mSelectPath = parameter.getImage_list();

				try {
					ImageCropper.startCrop(this, Uri.fromFile(new File(mSelectPath.get(0))), REQUEST_CROP_IMAGE, Uri.fromFile(new File(BusOnlineApp.mApp.getExternalCacheDir().getPath()+File.separator+"headicon.jpg")));
				} catch (Exception e) {
					Toast.makeText(this, R.string.toast_change_avatar_failed, Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case REQUEST_CROP_IMAGE:
			// Only a confirmed crop is uploaded and previewed.
			if(resultCode == RESULT_OK){
				uploadAvatar(BusOnlineApp.mApp.getExternalCacheDir().getPath()+File.separator+"headicon.jpg");
				// ImageView.setImageURI does nothing when given the URI it already holds. Setting
				// a resource first makes the same headicon.jpg path load again after a second
				// crop.
				iconImage.setImageResource(R.color.transparent);
				iconImage.setImageURI(Uri.parse("file:///"+BusOnlineApp.mApp.getExternalCacheDir().getPath()+File.separator+"headicon.jpg"));
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Reply is handled in callback's 1056 branch; lastRequestId keeps the spinner open until it
	 * arrives.
	 */
	private void uploadAvatar(String filePath){
		showProgressDialog(R.string.please_wait);
		avatarRequestId = requestService.uploadImage(hashCode(), getTicket(false, false), filePath, AppUtils.getImageMimeType(filePath));
		lastRequestId = avatarRequestId;
	}
		
		/**
		 * Removes the saved user info, phone and favorite upload time. It also clears pending
		 * topics and the comment count, and replaces BusOnlineApp.user with an empty User. It then
		 * logs out of IM.
		 */
		public static void logout2() {	
			PrefUtils.save("user_info", null);
			PrefUtils.save("user_phone", null);
			PrefUtils.remove("favorite_lastupload_time");
			TopicUploadList.getInstance().clearTopics();
			MainActivity.clearCommentCount();
			synchronized (BusOnlineApp.user) {
				BusOnlineApp.user = new User();
			}
			
			logoutIm();
		}

		private static void logoutIm() {
			// Success and error both refresh MainActivity; only success also clears ImUserCache.
			// Progress updates are ignored.
			GMClient.getInstance().logout(true, new GMCallBack() {
				@Override
				public void onSuccess() {
					ImUserCache.getInstance().clear(BusOnlineApp.mApp);
					refreshMainActivity();
				}

				@Override
				public void onProgress(int progress, String status) {
				}

				@Override
				public void onError(GMError error) {
					refreshMainActivity();
				}
			});
		}
		
		/**
		 * Calls loginIm only when a MainActivity instance is currently recorded.
		 */
		private static void refreshMainActivity() {
			if (MainActivity.mainInstance != null) {
				MainActivity.mainInstance.loginIm();
			}
		}
	

	@Override
	public void callback(Response response) {
		try {
			if(response.errcode == -551){
				Toast.makeText(UserInfoActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
			}else{
				// Profile fetch: cached=false makes showUserInfo push the user into BusOnlineApp,
				// and that object is then saved as JSON.
				if(response.requestType == 1032 && userInfoRequestId == response.messageid){
					if(response.data != null && response.success){
						showUserInfo((User)response.data, false);
						PrefUtils.save("user_info", new Gson().toJson(BusOnlineApp.user, User.class));
					}
				}else if(response.requestType == 1056 && avatarRequestId == response.messageid){
					if(response.data != null && response.success){
						ImageInfo info = (ImageInfo) response.data;
						if(info != null){
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("img", URLEncoder.encode(info.getImg_path(), "UTF-8"));
							map.put("ticket", URLEncoder.encode(getTicket(false, false), "UTF-8"));
							iconImage.setTag(info.getDomain() + info.getImg_path());
							pendingFieldId = R.id.userinfo_icon_iv;
							submitParams(map);
						}else{
							showUserInfo(BusOnlineApp.user, true);
							Toast.makeText(UserInfoActivity.this, R.string.toast_set_avatar_failed, Toast.LENGTH_SHORT).show();
						}
					}else{
						showUserInfo(BusOnlineApp.user, true);
						Toast.makeText(UserInfoActivity.this, R.string.toast_set_avatar_failed, Toast.LENGTH_SHORT).show();
					}
				}else if(response.requestType == 1031 && updateRequestId == response.messageid){
					// Profile update succeeded. The value shown in the pending view, or held in
					// its tags, is copied into BusOnlineApp.user under its lock and saved.
					if(response.success){
						synchronized (BusOnlineApp.user) {
							boolean save = true;
							switch (pendingFieldId) {
							case R.id.userinfo_icon_iv:
								// The tag comes from the 1056 branch. It is cleared after use so a
								// repeated reply cannot apply it again, and a tag without "/"
								// saves nothing.
								if(iconImage.getTag() != null && iconImage.getTag().toString().contains("/")){
									BusOnlineApp.user.setImg(iconImage.getTag().toString());
									iconImage.setTag(null);
								}else{
									save = false;
								}
								break;
							case R.id.userinfo_nickname_tv:
								BusOnlineApp.user.setName(nicknameText.getText().toString());
								break;
							case R.id.userinfo_label_tv:
								BusOnlineApp.user.setLabel(labelText.getText().toString());
								break;
							case R.id.userinfo_sex_tv:
								// Sex is recovered from the label text, so it depends on
								// setSexText and getSexValue using the same labels.
								BusOnlineApp.user.setSex(getSexValue());
								break;
							case R.id.userinfo_area_tv:
								// Area values come from the tags written by updateArea or
								// showUserInfo, not from the displayed text, which may have been
								// shortened by translateCityName.
								if(areaText.getTag(R.id.tag_local_code) != null){
									BusOnlineApp.user.setLocal_code(areaText.getTag(R.id.tag_local_code).toString());
								}
								if(areaText.getTag(R.id.tag_location) != null){
									BusOnlineApp.user.setLocation(areaText.getTag(R.id.tag_location).toString());
								}
								break;
							default:
								save = false;
								break;
							}
							if(save){
								PrefUtils.save("user_info", new Gson().toJson(BusOnlineApp.user, User.class));
							}
						}
						Toast.makeText(UserInfoActivity.this, R.string.toast_set_success, Toast.LENGTH_SHORT).show();
						
						// The name dialog stays open until a success, so after a failure the user
						// can correct the text and confirm again.
						if (nameDialog != null){
							nameDialog.dismiss();
						}

						if (sexDialog != null){
							sexDialog.dismiss();
						}
						
					}else{
						// Failure rolls every view back to BusOnlineApp.user. Nickname errors 3011
						// and 3015 get their own toasts, and every other failure gets the generic
						// one.
						showUserInfo(BusOnlineApp.user, true);
						if(pendingFieldId == R.id.userinfo_nickname_tv){
							switch (response.errcode) {
							case 3011:
								Toast.makeText(UserInfoActivity.this, R.string.toast_nick_name_already_registered, Toast.LENGTH_SHORT).show();
								break;
							case 3015:
								Toast.makeText(UserInfoActivity.this, R.string.toast_nick_name_format_illegal, Toast.LENGTH_SHORT).show();
								break;
							default:
								Toast.makeText(UserInfoActivity.this, R.string.toast_set_failed, Toast.LENGTH_SHORT).show();
							}
						}else{
							Toast.makeText(UserInfoActivity.this, R.string.toast_set_failed, Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// After an exception, only an avatar reply rolls back and shows a toast; other replies
			// are left as they are.
			if(response.requestType == 1056 && avatarRequestId == response.messageid){
				showUserInfo(BusOnlineApp.user, true);
				Toast.makeText(UserInfoActivity.this, R.string.toast_set_avatar_failed, Toast.LENGTH_SHORT).show();
			}
		} finally{
			// Runs for every reply, including unrelated ones, but closes the spinner only for the
			// newest request.
			if(response.messageid == lastRequestId){
				dismissProgressDialog();
			}
		}
	}
	
	/**
	 * Every field edit ends here. Overwriting updateRequestId means only the reply to the latest
	 * update is acted on.
	 */
	private void submitParams(HashMap<String, Object> params){
		showProgressDialog(R.string.please_wait);
		updateRequestId = requestService.updateUserInfo(hashCode(), params);
		lastRequestId = updateRequestId;
	}

	/**
	 * cached=false first copies user into BusOnlineApp. A null name or label, or an empty
	 * location, leaves the current text unchanged.
	 */
	private void showUserInfo(User user, boolean cached) {
		if (null != user) {
			if(!cached){
				BusOnlineApp.updateUserInfo(user);
			}
			int size = 100;
			// Before layout the width is 0, so the 100-pixel fallback is used for Glide's override
			// size.
			if(iconImage.getWidth() > 0){
				size = (int) iconImage.getWidth();
			}
			Glide.with(this).load(user.getImg()).asBitmap().placeholder(R.drawable.login_icon).error(R.drawable.login_icon).override(size, size).centerCrop().into(iconImage);
			
			if(null != user.getName()){
				nicknameText.setText(user.getName());
			}
			if(null != user.getLabel()){
				labelText.setText(user.getLabel());
			}
			setSexText(user.getSex());
			if(!AppUtils.isEmptyString(user.getLocation())){
				areaText.setText(translateCityName(user.getLocation()));
				areaText.setTag(R.id.tag_local_code, user.getLocal_code());
				areaText.setTag(R.id.tag_location, user.getLocation());
			}
		}
	}
	
	/**
	 * Collapses these four values, where the province and city parts are the same name, into one
	 * copy. The area picker builds such values as provinceName plus cityName; any other value is
	 * returned unchanged.
	 */
	private String translateCityName(String cityName){
		if("北京北京".equals(cityName)){
			cityName = "北京";
		}else if("重庆重庆".equals(cityName)){
			cityName = "重庆";
		}else if("天津天津".equals(cityName)){
			cityName = "天津";
		}else if("上海上海".equals(cityName)){
			cityName = "上海";
		}
		return cityName;
	}
	
	/**
	 * 0 and any unknown code show the undisclosed label; 1 and 2 each have their own label. Used
	 * both when the profile loads and for the instant update on a sex pick.
	 */
	private void setSexText(int sex){
		String sexText = "保密";
		switch (sex) {
		case 0:
			sexText = "保密";
			break;
		case 1:
			sexText = "男";
			break;
		case 2:
			sexText = "女";
			break;
		default:
			sexText = "保密";
		}
		this.sexText.setText(sexText);
	}
	
	/**
	 * Inverse of setSexText: any text other than the two specific labels gives 0.
	 */
	private int getSexValue(){
		return sexText.getText().toString().equals("男") ? 1 : (sexText.getText().toString().equals("女") ? 2 : 0);
	}
	
	/**
	 * One dialog serves both nickname and label, and resId picks the title, the input limits and
	 * the parameter sent. The watcher trims the text as the user types, and confirm checks it
	 * again before sending.
	 */
	private void showEditDialog(final Context context, String name, int resId) {
		if (inputMethodManager == null) {
			inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		String title = "修改";
		View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_group_modify_name, null);
		final FrameLayout layout = (FrameLayout) inflate.findViewById(R.id.fl_group_modify_name);
		TextView tvTile = (TextView) inflate.findViewById(R.id.tv_group_modify_name_title);
		final EditText editText = (EditText) inflate.findViewById(R.id.et_group_modify_name_detail);
		editText.setHint("");
		
		switch (resId) {
		case R.id.userinfo_nickname_tv:
			title = "修改昵称";
			editText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
					try {
						String content = editText.getText().toString();
						content = LineNameFormatter.format(content);
						// GBK takes 2 bytes for a CJK character and 1 for ASCII. For example, 13
						// CJK characters are 26 bytes, so one is dropped, leaving 24.
						while (content.getBytes("gbk").length > 24) {
							content = content.substring(0, content.length()-1);
						}
						// setText fires this watcher again. Writing only when the text changed
						// lets that second pass stop instead of looping.
						if(!editText.getText().toString().equals(content)){
							editText.setText(content);
							editText.setSelection(content.length());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				}

				@Override
				public void afterTextChanged(Editable arg0) {
				}
			});
			break;
		case R.id.userinfo_label_tv:
			title = "修改签名档";
			editText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
					try {
						String content = editText.getText().toString();
						// Labels are capped at 30 characters rather than bytes.
						if(content.length() > 30){
							content = content.substring(0, 30);
						}
						if(!editText.getText().toString().equals(content)){
							editText.setText(content);
							editText.setSelection(content.length());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				}

				@Override
				public void afterTextChanged(Editable arg0) {
				}
			});
			break;
		}
		
		tvTile.setText(title);

		ImageView iv_clear = (ImageView) inflate.findViewById(R.id.footerview_select_cg_clear);
		TextView tvCancel = (TextView) inflate.findViewById(R.id.tv_group_modify_name_cancel);
		TextView tvConfirm = (TextView) inflate.findViewById(R.id.tv_group_modify_name_confirm);
		inflate.findViewById(R.id.footerview_select_cg_hint).setVisibility(View.GONE);
		editText.setText(name);

		// The keyboard is forced up for the edit text; cancel and confirm hide it again.
		inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);

		// Kept in a field so callback can dismiss it after a successful save.
		nameDialog = new Dialog(context, R.style.add_dialog);
		nameDialog.setCanceledOnTouchOutside(true);
		
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nameDialog.dismiss();
				inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		
		tvConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Checks run in order: empty nickname, nickname over 24 GBK bytes, label over
					// 30 characters (rejected with no toast), nickname starting with the
					// "quavivio_" prefix, and text that has not changed.
					String content = editText.getText().toString().trim();
					if(AppUtils.isEmptyString(content)){
						switch (resId) {
						case R.id.userinfo_nickname_tv:
							Toast.makeText(UserInfoActivity.this, R.string.toast_nick_name_empty, Toast.LENGTH_SHORT).show();
							return;
						}
					}
					if(content.getBytes("gbk").length > 24){
						switch (resId) {
						case R.id.userinfo_nickname_tv:
							Toast.makeText(UserInfoActivity.this, getString(R.string.toast_nick_name_length_exceed, 24), Toast.LENGTH_SHORT).show();
							return;
						}
					}
					if(content.length() > 30){
						switch (resId) {
						case R.id.userinfo_label_tv:
							return;
						}
					}
					if(content.startsWith("quavivio_") && resId == R.id.userinfo_nickname_tv){
						Toast.makeText(UserInfoActivity.this, R.string.toast_nick_name_contain_reserved_cs, Toast.LENGTH_SHORT).show();
						return;
					}
					// Trimmed text equal to the original closes the dialog without a request, so a
					// change only in surrounding spaces sends nothing.
					if(content.equals(name)){
						nameDialog.dismiss();
						inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}else{
						HashMap<String, Object> params = new HashMap<String, Object>();
						switch (resId) {
						case R.id.userinfo_nickname_tv:
							pendingFieldId = R.id.userinfo_nickname_tv;
							try{
								// URLEncoder turns spaces into "+", so each "+" is replaced with
								// "%20". A literal plus is already encoded as "%2B" and is not
								// affected.
								params.put("name", URLEncoder.encode(content, "UTF-8").replace("+", "%20"));
							}catch(UnsupportedEncodingException ex){
								ex.printStackTrace();
							}
							// The view is updated before the reply; callback copies it into
							// BusOnlineApp.user on success or redraws from it on failure.
							nicknameText.setText(content);
							break;
						case R.id.userinfo_label_tv:
							pendingFieldId = R.id.userinfo_label_tv;
							try{
								params.put("label", URLEncoder.encode(content, "UTF-8").replace("+", "%20"));
							}catch(UnsupportedEncodingException ex){
								ex.printStackTrace();
							}
							labelText.setText(content);
							break;
						default:
							Toast.makeText(UserInfoActivity.this, R.string.toast_change_failed, Toast.LENGTH_SHORT).show();
							return;
						}
						try{
							params.put("ticket", URLEncoder.encode(getTicket(false,false), "UTF-8"));
						}catch(UnsupportedEncodingException ex){
							ex.printStackTrace();
						}
						submitParams(params);
						inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
				} catch (Exception e) {
					Toast.makeText(UserInfoActivity.this, R.string.toast_change_failed, Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		});
		
		iv_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editText.setText("");
			}
		});

		nameDialog.setContentView(layout);
		nameDialog.show();
	}
	
	/**
	 * Marks the current sex item as selected, with unknown values marking the undisclosed item.
	 * The items' clicks go to this activity's onClick, which sends the update.
	 */
	private void showSexDialog(Context context, int sex) {
		if (inputMethodManager == null) {
			inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_usersex_modify, null);
		TextView tvUnKown = (TextView) inflate.findViewById(R.id.item_sex_0);
		TextView tvMan = (TextView) inflate.findViewById(R.id.item_sex_1);
		TextView tvWoman = (TextView) inflate.findViewById(R.id.item_sex_2);

		switch (sex) {
		case 0:
			tvUnKown.setSelected(true);
			break;
		case 1:
			tvMan.setSelected(true);
			break;
		case 2:
			tvWoman.setSelected(true);
			break;
		default:
			tvUnKown.setSelected(true);
		}

		sexDialog = new Dialog(context, R.style.add_dialog);
		sexDialog.setCanceledOnTouchOutside(true);

		tvUnKown.setOnClickListener(this);
		tvMan.setOnClickListener(this);
		tvWoman.setOnClickListener(this);
		sexDialog.setContentView(inflate);
		sexDialog.show();
	}
	
	/**
	 * Reads the asset as GBK and joins the lines with no separator before Gson parses it. Any
	 * failure is thrown to showAreaPicker, which shows a toast.
	 */
	private void loadCityList() throws Exception{
		InputStream is = getResources().getAssets().open("communitycitylist.txt");
	    String Result="";
		try {
			InputStreamReader inputReader = new InputStreamReader(is, "gbk");
		    BufferedReader bufReader = new BufferedReader(inputReader);
		    String line="";
			while((line = bufReader.readLine()) != null) {
				Result += line;
			}
		} finally {
			is.close();
		}
		communityProvinces = new Gson().fromJson(Result, CommunityProvinces.class);
	}

	/**
	 * The province picker lists the data's provinces followed by two extra entries, overseas and
	 * undisclosed. The city picker always starts with an unrestricted entry. The first selection
	 * comes from the user's local code: for a code such as "863205", the province whose id is "32"
	 * is chosen, and then city id "05".
	 */
	private void showAreaPicker(){
		try{
			if(communityProvinces == null){
				loadCityList();
			}
			final Dialog dialog;
			
			dialog = new Dialog(this, R.style.time_picker_dialog);
			final Window window = dialog.getWindow();
			window.setContentView(R.layout.dialog_time_picker);
			window.findViewById(R.id.np_separator).setVisibility(View.GONE);
			final NumberPicker picker = (NumberPicker) window.findViewById(R.id.np_hour);
			int provinceIndex = -1;
			int cityIndex = -1;
			String localCode = BusOnlineApp.getUser().getLocal_code();
			String[] provinceNames = getProvinceNames(communityProvinces.getData());
			if(localCode != null && localCode.length() == 6){
				// "00…" selects the last entry (undisclosed) and "8600…" the one before it
				// (overseas). An unknown province id also falls back to the last entry.
				if(localCode.startsWith("00")){
					provinceIndex = provinceNames.length - 1;
				}else if(localCode.startsWith("8600")){
					provinceIndex = provinceNames.length - 2;
				}else{
					provinceIndex = findProvinceIndex(communityProvinces.getData(), localCode.substring(2, 4));
				}
				if(provinceIndex < 0 || provinceIndex >= provinceNames.length){
					provinceIndex = provinceNames.length - 1;
				}
			}else{
				provinceIndex = provinceNames.length - 1;
			}
			setupPicker(picker, provinceIndex, provinceNames, 0, provinceNames.length - 1);
			final NumberPicker minutePicker = (NumberPicker) window.findViewById(R.id.np_minute);
			String[] cityNames = getCityNames(communityProvinces.getData(), provinceIndex);
			// For the undisclosed province or a city id of "00", cityIndex stays at -1. The +1
			// below then selects the unrestricted entry at index 0.
			if(provinceIndex > provinceNames.length - 2 || localCode.endsWith("00")){
				cityIndex = -1;
			}else{
				cityIndex = findCityIndex(communityProvinces.getData(), provinceIndex, localCode.substring(4, 6));
			}
			setupPicker(minutePicker, cityIndex + 1, cityNames, 0, cityNames.length - 1);
			picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				@Override
				public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
					try {
						String[] cityNames = getCityNames(communityProvinces.getData(), newVal);
						// Changing the province selects index 1, the first real city. setupPicker
						// lowers it to 0 when the list holds only the unrestricted entry.
						setupPicker(minutePicker, 1, cityNames, 0, cityNames.length - 1);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			window.findViewById(R.id.dialog_sure).setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// local code is "86" + province id + city id, "860000" for overseas and "000000" for undisclosed
					String location = "保密";
					String localCode = "000000";
					try {
						// For example, province id "32" with the unrestricted city gives "863200"
						// and only the province name as location. A named city with id "05" gives
						// "863205" and province plus city as location. Exceptions leave the
						// undisclosed defaults.
						int provinceIndex = picker.getValue();
						int cityIndex = minutePicker.getValue();
						String provinceName = picker.getDisplayedValues()[provinceIndex];
						String cityName = minutePicker.getDisplayedValues()[cityIndex];
						if("海外".equals(provinceName)){
							localCode = "860000";
							location = provinceName;
						}else if("保密".equals(provinceName)){
							localCode = "000000";
						}else{
							String provinceCode = getProvinceCode(communityProvinces.getData(), provinceName);
							// A province name not found in the data returns "00" and is treated as
							// undisclosed.
							if("00".equals(provinceCode)){
								localCode = "000000";
								location = "保密";
							}else{
								localCode = "86" + provinceCode;
								if("不限".equals(cityName)){
									localCode += "00";
									location = provinceName;
								}else{
									String cityCode = getCityCode(communityProvinces.getData(), provinceName, cityName);
									localCode += cityCode;
									if("00".equals(cityCode)){
										location = provinceName;
									}else{
										location = provinceName + cityName;
									}
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						// updateArea returns without a request when nothing changed. The dialog
						// closes either way unless updateArea throws.
						updateArea(localCode, location);
						dialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
			});
			window.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}catch(Exception ex){
			Toast.makeText(UserInfoActivity.this, R.string.toast_city_data_init_failed, Toast.LENGTH_SHORT).show();
			ex.printStackTrace();
		}
	}
	
	/**
	 * Searches by display name and returns the first match's id, or "00" when there is none or the
	 * search throws.
	 */
	private String getProvinceCode(ArrayList<CommunityProvince> provinces, String provinceName){
		String code = "00";
		try{
			for(int i = 0; i < provinces.size(); i ++){
				if(provinces.get(i).getName().equals(provinceName)){
					code = provinces.get(i).getId();
					break;
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return code;
	}
	
	/**
	 * Returns the id of the first city with that name inside the first province with that name, or
	 * "00" otherwise.
	 */
	private String getCityCode(ArrayList<CommunityProvince> provinces, String provinceName, String cityName){
		String code = "00";
		try{
		for(int i = 0; i < provinces.size(); i ++){
			if(provinces.get(i).getName().equals(provinceName)){
				for(int j = 0; j < provinces.get(i).getCitys().size(); j ++){
					if(provinces.get(i).getCitys().get(j).getName().equals(cityName)){
						return provinces.get(i).getCitys().get(j).getId();
					}
				}
			}
		}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return code;
	}
	
	/**
	 * Returns -1 when no province has that id; the caller maps that to the undisclosed entry.
	 */
	private int findProvinceIndex(ArrayList<CommunityProvince> provinces, String provinceId){
		int index = -1;
		for(int i = 0; i < provinces.size(); i ++){
			if(provinces.get(i).getId().equals(provinceId)){
				index = i;
				break;
			}
		}
		return index;
	}
	
	/**
	 * Returns -1 when the id is absent, which the caller's +1 turns into the unrestricted entry.
	 */
	private int findCityIndex(ArrayList<CommunityProvince> provinces, int provinceIndex, String cityId){
		int index = -1;
		for(int i = 0; i < provinces.get(provinceIndex).getCitys().size(); i ++){
			if(provinces.get(provinceIndex).getCitys().get(i).getId().equals(cityId)){
				index = i;
				break;
			}
		}
		return index;
	}
	
	private String[] getProvinceNames(ArrayList<CommunityProvince> provinces){
		// Two extra slots: with 34 provinces the array holds 36 names, 34 being overseas and 35
		// undisclosed. Province indexes therefore match data indexes.
		String[] provinceNames = new String[provinces.size() + 2];
		for(int i = 0; i < provinces.size(); i ++){
			provinceNames[i] = provinces.get(i).getName();
		}
		provinceNames[provinceNames.length - 2] = "海外";
		provinceNames[provinceNames.length - 1] = "保密";
		
		return provinceNames;
	}
	
	/**
	 * Index 0 is always the unrestricted entry, so data city i sits at i+1. The overseas and
	 * undisclosed indexes fall outside the data and get only that entry.
	 */
	private String[] getCityNames(ArrayList<CommunityProvince> provinces, int index){
		String[] cityNames = null;
		if(index < 0 || index >= provinces.size() || provinces.get(index) == null || provinces.get(index).getCitys() == null){
			cityNames = new String[]{"不限"};
		}else{
			cityNames = new String[provinces.get(index).getCitys().size() + 1];
			cityNames[0] = "不限";
			for(int i = 0; i < cityNames.length -1; i ++){
				cityNames[i + 1] = provinces.get(index).getCitys().get(i).getName();
			}
		}
		
		return cityNames;
	}
	
	private void updateArea(String localCode, String location){
		String oldLocation = areaText.getText().toString();
		// Also matches the doubled form, so choosing a province whose text was collapsed by
		// translateCityName counts as no change.
		if(location.equals(oldLocation) || location.equals(oldLocation + oldLocation)){
			return;
		}
		pendingFieldId = R.id.userinfo_area_tv;
		HashMap<String, Object> params = new HashMap<String, Object>();
		// local_code is sent without URL-encoding; the codes built in the picker are all digits.
		params.put("local_code", localCode);
		areaText.setText(translateCityName(location));
		areaText.setTag(R.id.tag_local_code, localCode);
		areaText.setTag(R.id.tag_location, location);
		try{
			params.put("ticket", URLEncoder.encode(getTicket(false,false), "UTF-8"));
		}catch(UnsupportedEncodingException ex){
			ex.printStackTrace();
		}
		submitParams(params);
	}

	/**
	 * Keeps minIndex at least 0, keeps maxIndex within the array and at least 0, and caps
	 * selectedIndex at the top of the range.
	 */
	private void setupPicker(NumberPicker picker, int selectedIndex, String[] displayedValues, int minIndex, int maxIndex) {
		if(minIndex < 0){
			minIndex = 0;
		}
		if(maxIndex - minIndex > displayedValues.length){
			maxIndex = minIndex + displayedValues.length - 1;
		}
		if(maxIndex < 0){
			maxIndex = 0;
		}
		if(selectedIndex >= maxIndex - minIndex){
			selectedIndex = maxIndex - minIndex;
		}
		
		// Resets the picker to a single-value range with no labels first, so the new array is
		// never paired with the old, possibly larger, range while the values are applied again.
		picker.setMaxValue(0);
		picker.setMinValue(0);
		picker.setValue(0);
		picker.setDisplayedValues(null);
		picker.destroyDrawingCache();
		
		picker.setDisplayedValues(displayedValues);
		picker.setMaxValue(maxIndex);
		picker.setMinValue(minIndex);
		picker.setValue(selectedIndex);
		// Typing into the picker is turned off, and the wheel stops at both ends instead of
		// wrapping.
		picker.setEditTextFocusable(false);
		picker.setEditTextEnabled(false);
		picker.setFocusable(true);
		picker.setFocusableInTouchMode(true);
		picker.setWrapSelectorWheel(false);
		picker.invalidate();
	}
}
