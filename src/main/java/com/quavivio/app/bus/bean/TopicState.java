package com.quavivio.app.bus.bean;

/**
 * 
 * @ClassName: TopicState
 * @Description: 发送topic到服务器的状态
 */

public enum TopicState {
	/**
	 * Declaration order fixes ordinal(), so adding or reordering entries shifts those values.
	 */
	SENDING,
	FAILED,
	RESENDING,
	SUCCESS,
	FREQUENCY,
	IMAGE_ERROR,
}
