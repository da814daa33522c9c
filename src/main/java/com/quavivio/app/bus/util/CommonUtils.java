package com.quavivio.app.bus.util;

import android.text.TextUtils;

import com.quavivio.app.bus.BusOnlineApp;

import java.math.BigDecimal;

/**
 * Pay-method switches from the server's pay_platform_support bits (1 Alipay, 2 WeChat, as in
 * AppUtils; 8 wallet balance) and amount text.
 */
public class CommonUtils {

	public static boolean isEmpty(String s) {
		return TextUtils.isEmpty(s);
	}

	public static boolean isBlank(String s) {
		return AppUtils.isBlankString(s);
	}

	public static boolean isAliPayEnabled() {
		return AppUtils.hasAlipaySupport();
	}

	public static boolean isWxPayEnabled() {
		return AppUtils.hasWechatPaySupport();
	}

	public static boolean isBalancePayEnabled() {
		return (BusOnlineApp.getAppConfig().getPay_platform_support() & 0x8) != 0;
	}

	/** An amount in the smallest unit shown with that many decimals: (1234, 2) gives "12.34". */
	public static String formatAmount(long amount, int decimals) {
		return BigDecimal.valueOf(amount, decimals).toPlainString();
	}
}
