// Stand-in for the goome IM SDK (net.goome.im, the maker's own IM client): its link to the IM server. The maker's IM
// server can't be had; the stand-in bus server (stubs/standin/BusServer, address in the system property bus.server)
// keeps the IM state in its im_* methods: messages, room members and the user's settings.
package net.goome.im.chat;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

import net.goome.im.GMError;

final class ImServer {

	private ImServer() {
	}

	/**
	 * Posts the method with the ticket of the signed-in user and the name/value pairs; the reply's "data", or null
	 * with the error in error[0].
	 */
	static Object call(String method, GMError[] error, Object... pairs) {
		String server = System.getProperty("bus.server");
		String ticket = GMClient.getInstance().getTicket();
		if (server == null || ticket == null) {
			error[0] = GMClient.noServer();
			return null;
		}
		try {
			StringBuilder form = new StringBuilder("method=").append(method).append("&ticket=")
					.append(URLEncoder.encode(ticket, "UTF-8"));
			for (int i = 0; i + 1 < pairs.length; i += 2) {
				if (pairs[i + 1] != null) {
					form.append('&').append(pairs[i]).append('=')
							.append(URLEncoder.encode(String.valueOf(pairs[i + 1]), "UTF-8"));
				}
			}
			HttpURLConnection c = (HttpURLConnection) new URL("http://" + server + "/v1/bus/mbcommonservice")
					.openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setConnectTimeout(5000);
			c.setReadTimeout(10000);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = c.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = c.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			in.close();
			JSONObject reply = new JSONObject(body.toString("UTF-8"));
			if (!reply.optBoolean("success")) {
				error[0] = new GMError(reply.optInt("errcode", -1), reply.optString("msg"));
				return null;
			}
			return reply.opt("data");
		} catch (Exception e) {
			error[0] = new GMError(-1, e.toString());
			return null;
		}
	}
}
