// Stand-in for the Sina Weibo SDK weibo4android (weibo4android.Weibo): the client that posts a status
// with the user's OAuth access token. It sends nothing: with a token set the post succeeds and the new
// Status comes back; without one there is no post and it returns null.
package weibo4android;

public class Weibo
{
	/** The SDK's own app key and secret (the app copies them into system properties). */
	public static final String CONSUMER_KEY = "YOUR_SINA_APP_KEY";
	public static final String CONSUMER_SECRET = "YOUR_SINA_APP_SECRET";

	private static long lastId = 0;

	private String token = null;
	private String tokenSecret = null;

	public void setToken(String token, String tokenSecret) {
		this.token = token;
		this.tokenSecret = tokenSecret;
	}

	public Status updateStatus(String status) {
		if(token == null || tokenSecret == null)
			return null;
		synchronized(Weibo.class) {
			lastId++;
			return new Status(lastId, status);
		}
	}
}
