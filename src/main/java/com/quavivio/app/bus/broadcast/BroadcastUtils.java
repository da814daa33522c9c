/*
 * Carries in-app operation events, made of a type, a target kind, a target id and one optional
 * value, over a single broadcast action. Senders call the static sendOperation. Listeners subclass
 * this class, which registers its receiver in the constructor and passes each matching intent to
 * onOperation. unregisterReceiver undoes the registration on the same Context it was made with.
 */
package com.quavivio.app.bus.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.io.Serializable;

/**
 * 用于社区模块用户界面的更新；
 * 管理和发送用户相关操作；
 * 
 */
public abstract class BroadcastUtils {
	private Context context;

	/**
	 * 通用功能类型
	 */
	public static final String ACTION_COMMUNITY = "com.quavivio.app.bus.community";

	/**
	 * 操作类型
	 */
	public static final String EXTRA_OP_TYPE = "intent_op_type";
	/**
	 * 操作对象
	 */
	public static final String EXTRA_OP_OBJ = "intent_op_obj";
	/**
	 * 操作对象ID
	 */
	public static final String EXTRA_OP_OBJ_ID = "intent_op_obj_id";
	/**
	 * 操作值
	 */
	public static final String EXTRA_OP_VALUE = "intent_op_value";

	/**
	 * 操作类型
	 * 
	 */
	public enum OpType implements Serializable {
		MODIFY_USER_MARKER, // 重新设置用户标签
		TOPIC_RESEND, // 重新发送话题
		TOPIC_SEND_FAILED, // 发送话题失败
		TOPIC_SENDED, // 话题发布成功
		DELETE_TOPIC, // 删除话题
		TOPIC_SEND_FREQUENCY, // 发送太频繁了
		TOPIC_SEND_IMAGE_ERROR; // 发送图片出现错误
	}

	/**
	 * 操作对象类型
	 */
	public enum OpObj implements Serializable {

		USER, // 用户

		TOPIC; // 话题

	}

	/**
	 * 构造函数并注册广播
	 */
	public BroadcastUtils(Context context) {
		this.context = context;
		registerReceiver();
	}

	/**
	 * 注册
	 */
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_COMMUNITY);
		// API 33 is Android 13, which accepts the export flag; RECEIVER_NOT_EXPORTED keeps other
		// apps from delivering this action.
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}

	/**
	 * 解注册
	 */
	public void unregisterReceiver() {
		context.unregisterReceiver(receiver);
	}

	/**
	 * 广播接收器
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && ACTION_COMMUNITY.equals(intent.getAction())) {
				// A missing extra arrives as null; an extra of the wrong type throws
				// ClassCastException, which is printed, and the event is dropped.
				try {
					OpType value1 = (OpType) intent
							.getSerializableExtra(EXTRA_OP_TYPE);

					OpObj value2 = (OpObj) intent
							.getSerializableExtra(EXTRA_OP_OBJ);

					String value3 = intent.getStringExtra(EXTRA_OP_OBJ_ID);

					Serializable value4 = intent
							.getSerializableExtra(EXTRA_OP_VALUE);
					onOperation(value1, value2, value3, value4);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * 操作回调
	 * 
	 * @param opType
	 *            操作类型
	 * @param opOob
	 *            操作对象
	 * @param objID
	 *            对象ID
	 * @param opValue
	 *            操作值
	 */
	public abstract void onOperation(OpType opType, OpObj opOob, String objID,
			Serializable opValue);

	/**
	 * 发送广播
	 */
	public static void sendOperation(Context context, OpType opType,
			OpObj opObj, String objID, Serializable... values) {
		Intent intent = new Intent(ACTION_COMMUNITY);
		// Limiting the intent to this package keeps it inside the app, matching the not-exported
		// receiver.
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_OP_TYPE, opType);
		intent.putExtra(EXTRA_OP_OBJ, opObj);
		intent.putExtra(EXTRA_OP_OBJ_ID, objID);
		// Only the first vararg value is sent and any later ones are dropped; with none,
		// onOperation gets a null opValue.
		if (values != null && values.length > 0) {
			intent.putExtra(EXTRA_OP_VALUE, values[0]);
		}
		context.sendBroadcast(intent);
	}

}
