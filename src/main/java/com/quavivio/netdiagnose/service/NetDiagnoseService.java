package com.quavivio.netdiagnose.service;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Diagnoses the network path to one domain (host or host:port): it reports the app and network
 * facts it was given, resolves the host, tries a TCP connection to the port (80 unless named) of
 * each address and, with trace enabled, runs the system ping (3 packets). Every line goes to the
 * listener as it is made; the whole text follows at the end.
 */
public class NetDiagnoseService extends AsyncTask<String, String, String> {
	private static final int DEFAULT_PORT = 80;
	private static final int CONNECT_TIMEOUT_MS = 3000;

	private final String header;
	private final String domain;
	private final int port;
	private final NetDiagnoseListener listener;
	private final StringBuilder log = new StringBuilder();
	private boolean traceEnabled;
	private volatile boolean stopped;

	/**
	 * @param cmdPath not used: ping is run from the system path
	 * @param apiHost the app's API host, reported only
	 * @param domain the domain to diagnose, with ":port" when not 80
	 * @param mobileCountryCode reported when given
	 * @param mobileNetworkCode reported when given
	 */
	public NetDiagnoseService(Context context, String versionCode, String cmdPath, String versionName,
			String uid, String apiHost, String domain, String netType, String country,
			String mobileCountryCode, String mobileNetworkCode, NetDiagnoseListener listener) {
		// "host:port" names a port other than 80.
		int colon = domain.lastIndexOf(':');
		this.domain = colon < 0 ? domain : domain.substring(0, colon);
		this.port = colon < 0 ? DEFAULT_PORT : Integer.parseInt(domain.substring(colon + 1));
		this.listener = listener;
		StringBuilder sb = new StringBuilder();
		sb.append("应用: ").append(context.getPackageName()).append(' ').append(versionName)
				.append(" (").append(versionCode).append(")\n");
		sb.append("用户: ").append(uid).append('\n');
		sb.append("接口域名: ").append(apiHost).append('\n');
		sb.append("网络类型: ").append(netType).append('\n');
		sb.append("国家: ").append(country).append('\n');
		if (mobileCountryCode != null || mobileNetworkCode != null) {
			sb.append("MCC/MNC: ").append(mobileCountryCode).append('/').append(mobileNetworkCode).append('\n');
		}
		header = sb.toString();
	}

	public void setTraceEnabled(boolean enabled) {
		traceEnabled = enabled;
	}

	public void stopDiagnose() {
		stopped = true;
		cancel(true);
	}

	private void report(String line) {
		log.append(line).append('\n');
		publishProgress(line + "\n");
	}

	@Override
	protected String doInBackground(String... params) {
		report(header.trim());
		report("诊断域名: " + domain + (port == DEFAULT_PORT ? "" : ":" + port));
		InetAddress[] addresses;
		long start = System.currentTimeMillis();
		try {
			addresses = InetAddress.getAllByName(domain);
		} catch (Exception e) {
			report("DNS解析失败 (" + (System.currentTimeMillis() - start) + "ms): " + e.getMessage());
			return log.toString();
		}
		StringBuilder ips = new StringBuilder();
		for (InetAddress a : addresses) {
			ips.append(ips.length() == 0 ? "" : ", ").append(a.getHostAddress());
		}
		report("DNS解析结果 (" + (System.currentTimeMillis() - start) + "ms): " + ips);
		for (InetAddress a : addresses) {
			if (stopped) {
				return log.toString();
			}
			Socket socket = new Socket();
			start = System.currentTimeMillis();
			try {
				socket.connect(new InetSocketAddress(a, port), CONNECT_TIMEOUT_MS);
				report("TCP连接 " + a.getHostAddress() + ":" + port + " 成功, " + (System.currentTimeMillis() - start) + "ms");
			} catch (Exception e) {
				report("TCP连接 " + a.getHostAddress() + ":" + port + " 失败: " + e.getMessage());
			} finally {
				try {
					socket.close();
				} catch (Exception e) {
				}
			}
		}
		if (traceEnabled && !stopped) {
			ping();
		}
		return log.toString();
	}

	private void ping() {
		report("ping " + domain + ":");
		Process process = null;
		try {
			process = Runtime.getRuntime().exec(new String[] { "ping", "-c", "3", domain });
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			while (!stopped && (line = reader.readLine()) != null) {
				report(line);
			}
			reader.close();
		} catch (Exception e) {
			report("ping失败: " + e.getMessage());
		} finally {
			if (process != null) {
				process.destroy();
			}
		}
	}

	@Override
	protected void onProgressUpdate(String... lines) {
		if (!stopped && listener != null) {
			listener.onDiagnoseUpdated(lines[0]);
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (!stopped && listener != null) {
			listener.onDiagnoseFinished(result);
		}
	}
}
