// Stand-in for the Tencent Weibo SDK (com.tencent.weibo.api.TAPI): the "t/add" API that posts one
// weibo. It sends nothing: a post with a signed-in OAuthV2 (access token and openid present) succeeds
// and is answered like the API does (JSON with ret 0 and the new weibo's id and time); without them the
// answer is ret 3 (authorisation failed).
package com.tencent.weibo.api;

import com.tencent.weibo.oauthv2.OAuthV2;

import org.json.JSONException;
import org.json.JSONObject;

public class TAPI
{
	private static long lastId = 0;

	/** oauthVersion names the signing scheme ("2.a": OAuth 2 with the token in the request). */
	public TAPI(String oauthVersion) {
	}

	/**
	 * Posts content from the client at clientip; returns the API's reply in the given format ("json").
	 */
	public String add(OAuthV2 oAuth, String format, String content, String clientip) throws JSONException {
		JSONObject reply = new JSONObject();
		if(oAuth.getAccessToken() == null || oAuth.getOpenid() == null) {
			reply.put("ret", 3);
			reply.put("errcode", 0);
			reply.put("msg", "check sign error");
			return reply.toString();
		}

		long now = System.currentTimeMillis() / 1000;
		JSONObject data = new JSONObject();
		synchronized(TAPI.class) {
			lastId = Math.max(lastId + 1, now * 1000);
			data.put("id", String.valueOf(lastId));
		}
		data.put("time", now);

		reply.put("ret", 0);
		reply.put("errcode", 0);
		reply.put("msg", "ok");
		reply.put("data", data);
		return reply.toString();
	}

	/** Closes the API's HTTP connection; the stand-in opens none. */
	public void shutdownConnection() {
	}
}
