// Stand-in for the Sina Weibo SDK weibo4android (weibo4android.Status): one posted status.
package weibo4android;

public class Status
{
	private final long id;
	private final String text;

	Status(long id, String text) {
		this.id = id;
		this.text = text;
	}
}
