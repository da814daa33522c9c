/*
 * Rewrites in-app WebView navigation so that requests to the app's own host carry client
 * parameters: shouldOverrideUrlLoading hands phone links to the system, passes own-host URLs
 * through modifyUrl, and then loads every remaining URL into the same view itself. modifyUrl,
 * removeSelfInfo and addOsAndVersion are static string helpers that add or strip these key=value
 * pairs. They share the key constants and the HAS_GPSOO_NET suffix test, and read app-wide state
 * such as the current version, location, city and logged-in user.
 */
package com.quavivio.app.bus.webview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.CityManager;
import com.quavivio.app.bus.util.UrlUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ReWebViewClient extends WebViewClient {
	/**
	 * Each key ends in "=", so a contains or startsWith check matches the parameter name together
	 * with its assignment.
	 */
	public static final String APPTYPE = "apptype=";
	public static final String APPVER = "appver=";
	public static final String OS = "os=";
	public static final String N = "n=";
	public static final String LAT = "lat=";
	public static final String LNG = "lng=";
	public static final String MAP_TYPE = "maptype=";
	public static final String TICKET = "ticket=";
	public static final String QUAVIVIO_UID = "quavivio_uid=";
	public static final String DISPLAY_UID = "display_uid=";
	public static final String NBS = "nbs=";
	public static final String NBS_NAME = "nbsname=";
	public static final String CITY_CODE = "citycode=";

	public static final String TEL_HEADER = "tel:";

	private static final String HAS_GPSOO_NET = ".gpsoo.net";
	/**
	 * When true, navigation is left entirely to the base WebViewClient and none of the rewriting
	 * below runs.
	 */
	private boolean bUseNormal = false;

	public ReWebViewClient() {
		this.bUseNormal = false;
	}

	public ReWebViewClient(boolean useNormal) {
		this.bUseNormal = useNormal;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
	}
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
	}
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Unless bUseNormal is set, the result is always true, because this method loads the URL
		// into the view itself instead of letting WebView do it.
		boolean ret = true;

		if (bUseNormal) {
			ret = super.shouldOverrideUrlLoading(view, url);
			return ret;
		}

		// The prefix test is case-insensitive, so "TEL:123" also matches. If no activity can
		// start, the exception is logged and the URL falls through to be loaded in the view like
		// any other link.
		if (url.toLowerCase().startsWith(TEL_HEADER)) {
			try {
				view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return ret;
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}

		// A failure while rewriting leaves the original URL in place, so navigation still happens
		// without the extra parameters.
		try {
			if (isAppHost(url)) {
				url = modifyUrl(url, true);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		view.loadUrl(url);
		return ret;
	}

	/**
	 * Accepts the key only right after "?" or "&". Short keys such as "os=" and "n=" could
	 * otherwise match the tail of a longer parameter name.
	 */
	private static boolean hasParam(String url, String key) {
		return url.contains("?" + key) || url.contains("&" + key);
	}

	/**
	 * Prepending "." lets a host equal to the suffix without its leading dot match. It also
	 * rejects hosts that merely end in the same letters without a dot boundary.
	 */
	private static boolean isAppHost(String url) {
		String host = Uri.parse(url).getHost();
		return host != null && ("." + host.toLowerCase()).endsWith(HAS_GPSOO_NET);
	}

	public static String modifyUrl(String url, boolean force) {
		if (!TextUtils.isEmpty(url) && !(url.toLowerCase().startsWith(TEL_HEADER))) {
			if (url.toLowerCase().contains(HAS_GPSOO_NET) || force) {
				StringBuffer buffer = new StringBuffer(url);
				// A plain contains test on the whole string: the key appearing anywhere, even
				// inside another value, suppresses the addition.
				if (!buffer.toString().contains(APPVER)) {
					if (!buffer.toString().contains("?")) {
						buffer.append("?");
					} else {
						if (!buffer.toString().endsWith("&")) {
							buffer.append("&");
						}
					}

					try {
						buffer.append(APPVER + URLEncoder.encode(AppUtils.getShortVersion(BusOnlineApp.mApp), "utf-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}

				if (!buffer.toString().contains(APPTYPE)) {
					if (!buffer.toString().contains("?")) {
						buffer.append("?");
					} else {
						if (!buffer.toString().endsWith("&")) {
							buffer.append("&");
						}
					}

					buffer.append(APPTYPE + "quavivio");
				}

				if (!hasParam(buffer.toString(), OS)) {
					if (!buffer.toString().contains("?")) {
						buffer.append("?");
					} else {
						if (!buffer.toString().endsWith("&")) {
							buffer.append("&");
						}
					}

					try {
						buffer.append(OS + URLEncoder.encode("android", "utf-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}

				if (!hasParam(buffer.toString(), N)) {
					if (!buffer.toString().contains("?")) {
						buffer.append("?");
					} else {
						if (!buffer.toString().endsWith("&")) {
							buffer.append("&");
						}
					}

					try {
						buffer.append(N + URLEncoder.encode(UrlUtils.getChannelName(BusOnlineApp.mApp), "utf-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}

				if (!buffer.toString().contains(LAT)) {
					if (!buffer.toString().contains("?")) {
						buffer.append("?");
					} else {
						if (!buffer.toString().endsWith("&")) {
							buffer.append("&");
						}
					}

					try {
						buffer.append(LAT + URLEncoder.encode(String.valueOf(BusOnlineApp.getCurrentLocation().getLatitude()), "utf-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}

				if (!buffer.toString().contains(LNG)) {
					if (!buffer.toString().contains("?")) {
						buffer.append("?");
					} else {
						if (!buffer.toString().endsWith("&")) {
							buffer.append("&");
						}
					}

					try {
						buffer.append(LNG + URLEncoder.encode(String.valueOf(BusOnlineApp.getCurrentLocation().getLongitude()), "utf-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}

				if (!buffer.toString().contains(MAP_TYPE)) {
					if (!buffer.toString().contains("?")) {
						buffer.append("?");
					} else {
						if (!buffer.toString().endsWith("&")) {
							buffer.append("&");
						}
					}

					buffer.append(MAP_TYPE + "GOOGLE");
				}

				// add citycode
				if (!buffer.toString().contains(CITY_CODE)) {
					if (!buffer.toString().contains("?")) {
						buffer.append("?");
					} else {
						if (!buffer.toString().endsWith("&")) {
							buffer.append("&");
						}
					}

					try {
						buffer.append(CITY_CODE + URLEncoder.encode(CityManager.getInstance().getUserSelectedCityCode(), "utf-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}

				// User parameters are added only when both the login check and the user object
				// agree. The two uid values are appended without URL encoding, unlike ticket.
				if (AppUtils.isLoggedIn() && BusOnlineApp.user != null) {
					if (!buffer.toString().contains(QUAVIVIO_UID)) {
						if (!buffer.toString().contains("?")) {
							buffer.append("?");
						} else {
							if (!buffer.toString().endsWith("&")) {
								buffer.append("&");
							}
						}
						buffer.append(QUAVIVIO_UID + BusOnlineApp.user.getUid());
					}

					if (!buffer.toString().contains(DISPLAY_UID)) {
						if (!buffer.toString().contains("?")) {
							buffer.append("?");
						} else {
							if (!buffer.toString().endsWith("&")) {
								buffer.append("&");
							}
						}
						buffer.append(DISPLAY_UID + BusOnlineApp.user.getDisplay_uid());
					}

					if (!buffer.toString().contains(TICKET)) {
						try {
							if (!buffer.toString().contains("?")) {
								buffer.append("?");
							} else {
								if (!buffer.toString().endsWith("&")) {
									buffer.append("&");
								}
							}

							buffer.append(TICKET + URLEncoder.encode(BusOnlineApp.user.getTicket(), "utf-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}

				url = buffer.toString();
			}
		}

		return url;
	}

	/**
	 * Strips the client parameters that modifyUrl adds. The URL is split on "&". The first piece
	 * holds the path plus the first query pair, so it is cut at the separator before the first
	 * known key found. Later pieces are dropped if they start with a known key, and the rest are
	 * rejoined. For example, "h/p?appver=1&a=2&os=android" splits into three pieces:
	 * "h/p?appver=1" is cut to "h/p", "a=2" is rejoined with "?" because the buffer has none, and
	 * "os=android" is dropped, giving "h/p?a=2". A URL without "&" leaves the buffer empty, so it
	 * is returned as is.
	 */
	public static String removeSelfInfo(String url, boolean force) {
		String ret = url;
		String[] rightSplit = null;
		if (!TextUtils.isEmpty(url) && (url.toLowerCase().contains(HAS_GPSOO_NET) || force)) {
			StringBuffer buffer = new StringBuffer();
			if (url.contains("&")) {
				rightSplit = url.split("&");
				if (rightSplit != null && rightSplit[0] != null) {
					if (rightSplit[0].contains(APPVER)) {
						// Assumes the character just before the key is the "?" or "&" separator,
						// so the cut removes it too.
						int index = rightSplit[0].indexOf(APPVER) - 1; // less 1 for the separator
						rightSplit[0] = rightSplit[0].substring(0, index);
					} else if (rightSplit[0].contains(APPTYPE)) {
						int index = rightSplit[0].indexOf(APPTYPE) - 1; // less 1 for the separator
						rightSplit[0] = rightSplit[0].substring(0, index);
					} else if (hasParam(rightSplit[0], OS)) {
						// Here the search includes "?" itself. Since hasParam also accepts "&", no
						// "&" can remain in a piece produced by the split.
						int index = rightSplit[0].indexOf("?" + OS); // position of the separator
						rightSplit[0] = rightSplit[0].substring(0, index);
					} else if (hasParam(rightSplit[0], N)) {
						int index = rightSplit[0].indexOf("?" + N); // position of the separator
						rightSplit[0] = rightSplit[0].substring(0, index);
					} else if (rightSplit[0].contains(LAT)) {
						int index = rightSplit[0].indexOf(LAT) - 1; // less 1 for the separator
						rightSplit[0] = rightSplit[0].substring(0, index);
					} else if (rightSplit[0].contains(LNG)) {
						int index = rightSplit[0].indexOf(LNG) - 1; // less 1 for the separator
						rightSplit[0] = rightSplit[0].substring(0, index);
					} else if (rightSplit[0].contains(MAP_TYPE)) {
						int index = rightSplit[0].indexOf(MAP_TYPE) - 1; // less 1 for the separator
						rightSplit[0] = rightSplit[0].substring(0, index);
					} else if (rightSplit[0].contains(TICKET)) {
						int index = rightSplit[0].indexOf(TICKET) - 1;
						rightSplit[0] = rightSplit[0].substring(0, index);
					} else if (rightSplit[0].contains(QUAVIVIO_UID)) {
						int index = rightSplit[0].indexOf(QUAVIVIO_UID) - 1;
						rightSplit[0] = rightSplit[0].substring(0, index);
					} else if (rightSplit[0].contains(DISPLAY_UID)) {
						int index = rightSplit[0].indexOf(DISPLAY_UID) - 1;
						rightSplit[0] = rightSplit[0].substring(0, index);
					} else if (rightSplit[0].contains(NBS)) {
						int index = rightSplit[0].indexOf(NBS) - 1;
						rightSplit[0] = rightSplit[0].substring(0, index);
					} else if (rightSplit[0].contains(NBS_NAME)) {
						int index = rightSplit[0].indexOf(NBS_NAME) - 1;
						rightSplit[0] = rightSplit[0].substring(0, index);
					}

					buffer.append(rightSplit[0]);
				}

				if (rightSplit != null && rightSplit.length > 1) {
					for (int i = 1; i < rightSplit.length; i++) {
						if (rightSplit[i].startsWith(APPVER) || rightSplit[i].startsWith(OS) || rightSplit[i].startsWith(N) || rightSplit[i].startsWith(LAT)
								|| rightSplit[i].startsWith(LNG) || rightSplit[i].startsWith(TICKET)
								|| rightSplit[i].startsWith(MAP_TYPE) || rightSplit[i].startsWith(APPTYPE)
								|| rightSplit[i].startsWith(NBS) || rightSplit[i].startsWith(NBS_NAME)
								|| rightSplit[i].startsWith(QUAVIVIO_UID) || rightSplit[i].startsWith(DISPLAY_UID)) {
							continue;
						}

						// The first surviving later pair gets "?" only if the cut removed the
						// query's "?". All following pairs are joined with "&".
						if (buffer.toString().contains("?")) {
							buffer.append("&");
						} else {
							buffer.append("?");
						}
						buffer.append(rightSplit[i]);
					}
				}
			}

			if (!TextUtils.isEmpty(buffer.toString())) {
				ret = buffer.toString();
			}
		}

		return ret;
	}

	/**
	 * Unlike modifyUrl, this always appends a separator first and adds only os, apptype and
	 * appver, in that order. Os is added unencoded, and a failure while encoding the version is
	 * silently ignored. For example, "h/p" becomes "h/p?os=android&apptype=quavivio&appver=V".
	 */
	public static String addOsAndVersion(String url, boolean force) {
		String ret = url;

		if (!TextUtils.isEmpty(url)) {
			if (force || url.toLowerCase().contains(HAS_GPSOO_NET)) {
				StringBuffer buffer = new StringBuffer();
				if (url.contains("?")) {
					buffer.append(url + "&");
				} else {
					buffer.append(url + "?");
				}

				if (!hasParam(buffer.toString(), OS)) {
					buffer.append(OS + "android");
				}

				if (!buffer.toString().contains(APPTYPE)) {
					// The extra "&" is needed only when a preceding key was actually appended,
					// since the buffer then no longer ends in a separator.
					if (!buffer.toString().endsWith("&") && !buffer.toString().endsWith("?")) {
						buffer.append("&");
					}
					buffer.append(APPTYPE + "quavivio");
				}

				if (!buffer.toString().contains(APPVER)) {
					if (!buffer.toString().endsWith("&") && !buffer.toString().endsWith("?")) {
						buffer.append("&");
					}
					try {
						buffer.append(APPVER + URLEncoder.encode(AppUtils.getShortVersion(BusOnlineApp.mApp), "utf-8"));
					} catch (Exception e) {
					}
				}

				ret = buffer.toString();
			}
		}

		return ret;
	}
}
