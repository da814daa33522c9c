/*
 * Collects a Taobao ID from the user and sends it through RequestService. On a successful reply it
 * stores the returned TaobaoInfo on the app's user and closes. The activity registers itself as a
 * response callback in onCreate and unregisters in onDestroy. It keeps the message id of its own
 * request so callback can ignore replies to other requests. Intent extras decide whether a skip
 * button replaces the back button and which operation type goes with the request.
 */
package com.quavivio.app.bus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.bean.TaobaoInfo;
import com.quavivio.app.bus.service.RequestService;

public class BindTBIdActivity extends ExActivity implements View.OnClickListener, RequestService.ResponseCallback {

	public static final String EXTRA_CAN_SKIP = "can_skip";
	public static final String EXTRA_OP_TYPE = "op_type";
	
	private TextView leftButton, titleView, rightButton, commitButton;
	private EditText tbIdInput;
	private ImageView samplePicView;
	
	private RequestService userService;
	
	/**
	 * Message id returned by bindTaobaoId; callback acts on a response only when its messageid
	 * matches this.
	 */
	private int requestMessageId;
	/**
	 * Operation type sent to bindTaobaoId; stays 2 when the intent has no EXTRA_OP_TYPE.
	 */
	private int opType = 2;
	private boolean canSkip = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userService = RequestService.getInstance(this);
		userService.registerCallback(this);
		setContentView(R.layout.activity_bind_tb);
		if(getIntent() != null){
			readIntentExtras(getIntent());
		}
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(userService != null){
			userService.unregisterCallback(this);
		}
	}

	private void readIntentExtras(Intent intent) {
		canSkip = intent.getBooleanExtra(EXTRA_CAN_SKIP, false);
		opType = intent.getIntExtra(EXTRA_OP_TYPE, 2);
	}
	
	private void initViews() {
		leftButton = (TextView) findViewById(R.id.actionbar_left);
		leftButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.actionbar_title);
		titleView.setText(getString(R.string.bind_tb_title));
		rightButton = (TextView) findViewById(R.id.actionbar_right);
		rightButton.setOnClickListener(this);
		// In skippable mode the right button becomes skip; like the left button it only finishes,
		// so skipping leaves the user unchanged.
		if(canSkip){
			leftButton.setVisibility(View.GONE);
			rightButton.setText(getString(R.string.bind_tb_skip));
			rightButton.setVisibility(View.VISIBLE);
		}
		
		tbIdInput = (EditText) findViewById(R.id.et_tb_id);
		commitButton = (TextView) findViewById(R.id.tv_commit_tb_id);
		commitButton.setOnClickListener(this);
		
		samplePicView = (ImageView)findViewById(R.id.tb_id_pic);
		String picUrl = BusOnlineApp.getAppConfig().getTb_id_sample_pic();
		// The sample image is loaded only when the app config supplies a URL.
		if(!TextUtils.isEmpty(picUrl)){
			Glide.with(this)
			.load(picUrl).asBitmap()
			.placeholder(R.drawable.image_default)
			.error(R.drawable.image_default_error)
			.into(samplePicView);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.actionbar_left:
			finish();
			break;
		case R.id.actionbar_right:
			finish();
			break;
		case R.id.tv_commit_tb_id:
			submitTbId();
			break;
		default:
			break;
		}
	}
	
	private void submitTbId(){
		// Trimming first means input made only of spaces is rejected as empty.
		String tbId = tbIdInput.getText().toString().trim();
		if(TextUtils.isEmpty(tbId)){
			Toast.makeText(this, getString(R.string.tb_id_empty), Toast.LENGTH_SHORT).show();
		}else{
			showProgressDialog();
			// The activity's hashCode is passed along with the ID, and the returned message id is
			// kept for matching the reply.
			requestMessageId = userService.bindTaobaoId(hashCode(), tbId, opType);
		}
	}

	@Override
	public void callback(Response response) {
		if(response != null){
			// This error dismisses the dialog only for the response to this screen's request.
			if(response.errcode == -551 && requestMessageId == response.messageid){
				dismissProgressDialog();
				Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
			}else if ((requestMessageId == response.messageid) && (response.requestType == 1129)) {
				dismissProgressDialog();
				// Success also needs non-null data, since it is cast to TaobaoInfo and saved on
				// the user.
				if (response.success && response.data != null) {
					BusOnlineApp.getUser().setTaobaoInfo((TaobaoInfo) response.data);
					BusOnlineApp.saveUser();
					Toast.makeText(this, R.string.bind_tb_id_success, Toast.LENGTH_SHORT).show();
					finish();
				} else {
					// Error code 3052 gets its own message; every other failure is shown as a
					// network error.
					if (response.errcode == 3052) {
						Toast.makeText(this, R.string.tb_id_already_binded, Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

}
