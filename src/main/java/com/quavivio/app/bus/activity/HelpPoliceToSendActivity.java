/*
 * Lets the user write a photo report: phone number, bus line, bus name and description, with the
 * current time and address filled in, plus up to six photos from the camera app. Each photo is
 * decoded on a worker thread, saved as a JPEG under external storage and added to photoPaths, and
 * the main-thread handler then adds its thumbnail to the horizontal strip. Sending checks the
 * fields, then a worker thread builds one key per photo and calls submitHelpReport. The outcome
 * arrives in callback; on success the photos are queued in UploadImageDatabase, UploadImageService
 * is started and the screen closes.
 */
package com.quavivio.app.bus.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.service.UploadImageService;
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.service.UploadImageDatabase;
import com.quavivio.app.bus.util.Md5Utils;
import com.quavivio.app.bus.util.BitmapUtil;
import com.quavivio.app.bus.util.CityManager;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.widget.XCRoundRectImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/*
 * 帮助交警-拍照报警
 */
public class HelpPoliceToSendActivity extends ExActivity implements View.OnClickListener, RequestService.ResponseCallback {

	private static final String TAG = "HelpPoliceToSendActivity";
	private TextView leftButton;
	private TextView rightButton;
	private TextView titleText;
	private EditText telephoneEdit;
	private EditText busLineEdit;
	private EditText busNameEdit;
	private EditText detailEdit;
	private TextView timeText;
	private TextView addressText;
	private ImageView takePictureButton;
	private ImageView showPictureView;
	private RequestService reportManager;
	private InputMethodManager inputMethodManager;
	private ProgressDialog progressDialog = null;
	private HorizontalScrollView cameraScrollView;
	private UploadImageDatabase uploadManager;
	/**
	 * Filled by submitReport on its worker thread, one key per entry of photoPaths in the same
	 * order; uploadImages later uses it to pair each key with its path.
	 */
	private String[] imageKeys = null;
	/**
	 * Set by takePicture as the camera's output file and read by saveImageTask after the camera
	 * returns; being static, it is shared by every instance.
	 */
	private static String cameraImagePath;
	public static String imagePath;
	/**
	 * Path of the most recently saved JPEG; saveBitmapToFile sets it just before writing the file.
	 */
	public static String savedPicturePath;
	private LinearLayout pictureList;
	/**
	 * Saved JPEG paths in capture order; its size is the photo count, which sets the thumbnail
	 * position and the six-photo limit.
	 */
	public List<String> photoPaths = new ArrayList<String>();
	private RelativeLayout pictureItemView;
	private ImageView pictureImageView;
    private int screenWidth;
    private int screenHeight;

	/**
	 * Every decoded thumbnail bitmap, kept so that onDestroy can recycle them.
	 */
	private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case 0:

				pictureItemView = (RelativeLayout) LayoutInflater.from(HelpPoliceToSendActivity.this).inflate(R.layout.activity_help_police_image, null);
				pictureImageView = (XCRoundRectImageView) pictureItemView.findViewById(R.id.imageViewBit);

				Bitmap bitmap = msg.getData().getParcelable("bitmap");
				int size = msg.getData().getInt("size");
				// Counts 1 to 5 insert a thumbnail at the child index equal to the count, e.g. the
				// first photo goes to index 1; at the sixth photo no thumbnail is added and the
				// take-picture button is hidden instead.
				if (size != 6) {
					
					pictureImageView.setImageBitmap(bitmap);
					pictureList.addView(pictureItemView, size, takePictureButton.getLayoutParams());

					final int addressLeft = takePictureButton.getLeft() + takePictureButton.getWidth();

					// The 100 ms delay lets the new thumbnail be laid out before scrolling; the
					// target is 30 px past the right edge of the take-picture button.
					postDelayed(new Runnable() {
						@Override
						public void run() {
							cameraScrollView.smoothScrollTo(addressLeft + 30, 0);
						}
					}, 100);

				} else {
					takePictureButton.setVisibility(View.GONE);
				}

				dismissProgressDialog2();
				break;
		    // Decoding or saving failed; only the "saving" dialog needs closing.
		    case -1:
			    dismissProgressDialog2();
			    break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_help_police_send);
		// Registers this screen for responses; the result of submitHelpReport is handled in
		// callback, and onDestroy unregisters.
		reportManager = RequestService.getInstance(this);
		reportManager.registerCallback(this);
		uploadManager = new UploadImageDatabase(this);

		initViews();

		// The screen size is passed to the bitmap decoder in saveImageTask as its target bounds.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
	}

	private void initViews() {

		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		titleText = (TextView) findViewById(R.id.actionbar_title);
		titleText.setText("拍照在线报警");

		leftButton = (TextView) findViewById(R.id.actionbar_left);
		leftButton.setOnClickListener(this);
		leftButton.setVisibility(View.VISIBLE);

		rightButton = (TextView) findViewById(R.id.actionbar_right);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(this);
		rightButton.setText("发送");
		takePictureButton = (ImageView) findViewById(R.id.takePicture);
		showPictureView = (ImageView) findViewById(R.id.showPicture);
		telephoneEdit = (EditText) findViewById(R.id.telephoneTv);
		telephoneEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		busLineEdit = (EditText) findViewById(R.id.buslineTv);
		busNameEdit = (EditText) findViewById(R.id.busNameTv);
		detailEdit = (EditText) findViewById(R.id.detailDescriptionTv);
		timeText = (TextView) findViewById(R.id.textTimeforTv);
		addressText = (TextView) findViewById(R.id.textAdressforTv);
		cameraScrollView = (HorizontalScrollView) findViewById(R.id.phone_camera);

		// Shows a placeholder while the current location has no address; submitReport reads this
		// TextView back as the address it sends.
		String add = BusOnlineApp.getCurrentLocation().getAddress();
		if (add == null || "".equals(add)) {
			addressText.setText("正在解析地址...");
		} else {
			addressText.setText(BusOnlineApp.getCurrentLocation().getAddress());
		}

		takePictureButton.setOnClickListener(this);
		showPictureView.setOnClickListener(this);
		pictureList = (LinearLayout) findViewById(R.id.pictureList);

		// The time is stamped once, when the screen opens; submitReport sends its own current time
		// in seconds, not this text.
		SimpleDateFormat formatter;
		formatter = new SimpleDateFormat("", Locale.SIMPLIFIED_CHINESE);
		formatter.applyPattern("yyyy-MM-dd HH:mm:ss");
		String time = formatter.format(System.currentTimeMillis());
		timeText.setText(time);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left:
			finish();
			break;
		case R.id.actionbar_right:
			validateAndSend();
			// The analytics event is logged on every send tap, whether or not the fields pass the
			// checks.
			MobclickAgent.onEvent(this, "ev_police_take_picture");
		break;
		case R.id.takePicture:
			takePicture();
			break;
		}
	}

	private void validateAndSend() {
		// The phone number is required and must be exactly 11 characters after trimming, and the
		// description is required; bus line and bus name may be empty.
		if (AppUtils.isEmptyString(telephoneEdit.getText().toString().trim())) {
			showToast("请填写手机号码");
		} else if (telephoneEdit.getText().toString().trim().length() != 11) {
			showToast("手机号码输入有误");
		} else if (AppUtils.isEmptyString(detailEdit.getText().toString().trim())) {
			showToast("请填写线索描述");
		} else {
			// 此处发送请求
			showProgressDialog2("", "正在发送...");
			// The sending dialog stays open until callback closes it on a network error, a success
			// or a failure.
			submitReport();
		}
	}

	private void submitReport() {
		new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					
					// Each key is the file's MD5 followed by an underscore and the file size in
					// bytes, e.g. a 153600-byte photo gives a key ending in _153600; with no
					// photos the array is empty.
					imageKeys = new String[photoPaths.size()];

					for (int i = 0; i < photoPaths.size(); i++) {
						File f = new File(photoPaths.get(i));
						imageKeys[i] = Md5Utils.fileMd5(photoPaths.get(i)) + "_" + f.length();
						System.out.println("HelpPoliceToSendActivity" + "  存放的图片路径=Md5Util====" + imageKeys[i]);
					}

					// The report time is Unix time in seconds, cast to int.
					int time = (int) (System.currentTimeMillis() / 1000);
					// Runs off the main thread because hashing reads every photo file in full; the
					// return value is not used, and the outcome is handled in callback.
					reportManager.submitHelpReport(hashCode(), detailEdit.getText().toString().trim(), 
							                      time, busLineEdit.getText().toString().trim(), 
							                      addressText.getText().toString().trim(), 
							                      busNameEdit.getText().toString().trim(), 
							                      telephoneEdit.getText().toString().trim(),
							                      BusOnlineApp.getCurrentLocation().getLatitude(), 
							                      BusOnlineApp.getCurrentLocation().getLongitude(), 
							                      imageKeys, CityManager.getInstance().getUserSelectedCityCode());
							                      
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 从服务上获得返回结果
	 */
	@Override
	public void callback(Response response) {

		try {
			// errcode -551 counts as a network error and only closes the dialog; requestType 1015
			// is the report result; any other response is ignored.
			if (response.errcode == -551) {
				Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
				if (null != progressDialog) {
					dismissProgressDialog2();
				}
			} else if (response.requestType == 1015) {
					if (response.success) {
						// The photos are queued in the upload database before UploadImageService
						// is started.
						uploadImages();
						Intent service = new Intent(this, UploadImageService.class);
						startService(service);
						Toast.makeText(this, "发送成功", Toast.LENGTH_SHORT).show();
						dismissProgressDialog2();
						finish();
					} else {
						Toast.makeText(this, "发送失败", Toast.LENGTH_SHORT).show();
						dismissProgressDialog2();
					}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void uploadImages() {

		// Run here, not on a new thread: finish() follows, and onDestroy clears photoPaths and
		// closes the database.
		new Thread(new Runnable() {

			@Override
			public void run() {

				// One row per key; the indexes match photoPaths because submitReport built
				// imageKeys from it in order, and because the loop is bounded by imageKeys, paths
				// added after sending are left out.
				for (int i = 0; i < imageKeys.length; i++) {
					uploadManager.insertRow(imageKeys[i], photoPaths.get(i), 0.0, 0.0, 0);
				}
			}
		}).run();

	}

	private void showToast(String msg) {
        // 0 is the value of Toast.LENGTH_SHORT.
        Toast.makeText(this, msg, 0).show();
	}

	private void takePicture() {
		// The camera writes to a relative path named after the current millisecond; request code 1
		// is the one onActivityResult handles.
		String imageName = System.currentTimeMillis() + ".JPEG";
		cameraImagePath = "sdcard/image_" + imageName;
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraImagePath)));
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
		case 1:
			// The dialog opens for any camera result so both branches have one to close: on cancel
			// it closes at once, and on success saveImageTask closes it through the handler.
			showProgressDialog2("", "正在保存图片...");
			if (resultCode == RESULT_OK) {
				new Thread(saveImageTask).start();
			} else {
                dismissProgressDialog2();
			}
			break;
		default:
			;
		}

	}

	protected void showProgressDialog2(String title, String message) {
		// Indeterminate and cancelable; each call replaces progressDialog, so
		// dismissProgressDialog2 only closes the latest dialog.
		progressDialog = ProgressDialog.show(this, title, message, true, true);

	}

	protected void dismissProgressDialog2() {
		// Does nothing when no dialog was shown or it is already closed.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	Runnable saveImageTask = new Runnable() {
		public void run() {
			Bitmap bitmap = null;
			// Photo count before saving; if it has grown afterwards, saveBitmapToFile wrote the
			// file and added its path.
			int savedCount = photoPaths.size();
			try {
				// The camera file is decoded with options from BitmapUtil and the screen size as
				// bounds; a null bitmap skips saving.
				BitmapFactory.Options options = BitmapUtil.getBitmapOptions(cameraImagePath);
				bitmap = BitmapUtil.decodeBitmap(cameraImagePath, options, screenWidth, screenHeight);
				if (bitmap != null) {
					saveBitmapToFile(bitmap);
				} 
			} catch (Exception e) {
				e.printStackTrace();
			}

			// A picture that was not saved is not sent, so it gets no thumbnail either.
			if (bitmap != null && photoPaths.size() > savedCount) {
				bitmaps.add(bitmap);
				Message msg = new Message();
				msg.what = 0;
				Bundle data = new Bundle();
				data.putParcelable("bitmap", bitmap);
				// size is the photo count including this photo, which the handler uses as the
				// insert index and to test the six-photo limit.
				data.putInt("size", photoPaths.size());
				msg.setData(data);
				handler.sendMessage(msg);
			} else {
				Message msg = new Message();
				msg.what = -1;
				handler.sendMessage(msg);
			}

		};
	};
	
	/**
	 * 保存bitmap到文件并添加入photoPaths里面
	 * @param bitmap
	 */
	public void saveBitmapToFile(Bitmap bitmap) {
		FileOutputStream out = null;
		try {

			// Called on saveImageTask's worker thread; when external storage is not mounted it
			// returns without adding a path, and saveImageTask then treats the save as failed.
			String sdStatus = Environment.getExternalStorageState();
			if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
				Toast.makeText(this, "请插入存储卡", 0).show();
				dismissProgressDialog2();
				return;
			}
			// Files go into a cache folder at the root of external storage; mkdir creates only
			// that last folder.
			String sPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/cache/";
			File savePath = new File(sPath);
			if (!savePath.exists()) {
				savePath.mkdir();
			}

			String fileName = "img_" + System.currentTimeMillis() + ".JPEG";

			savedPicturePath = sPath + fileName;

			File file = new File(savePath, fileName);
			out = new FileOutputStream(file);
			// JPEG at quality 80; the path is added only after compress returns, and any exception
			// is swallowed, leaving photoPaths unchanged.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			photoPaths.add(savedPicturePath);
			System.out.println("拍照后图片-路径->" + savedPicturePath);
		} catch (Exception e) {

		} finally {
			try {
				// The stream is closed in finally, whether or not writing succeeded.
				if(out != null)
				out.close();
             } catch (IOException e) {
	          e.printStackTrace();
             }
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Closing the database and clearing photoPaths end the state that submitReport and
		// uploadImages read, and the listener registered in onCreate is removed.
		uploadManager.close();

		reportManager.unregisterCallback(this);
		
		if(photoPaths != null)
			photoPaths.clear();

		if(bitmaps.size() > 0)
			for (Bitmap bitmap : bitmaps) {
				// Frees the pixel memory of each thumbnail held in bitmaps.
				bitmap.recycle();
			}

		
	}
}
