package elvetec.Xcall;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class WordListsTest {
	private XcallActivity activity;

	/** Opens the main screen, which updates both lists, and waits for the server's lists in their files. */
	@Before
	public void setUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Device.mountStorage();
		Device.bindServices(app);
		Device.startServer();
		activity = Robolectric.buildActivity(XcallActivity.class).setup().get();
		Device.runUntil(() -> Common.readFileToString(Sensiword.fileName).contains("安全账户")
				&& Common.readFileToString(WhiteNumber.fileName).contains("95588"));
	}

	@Test
	public void mainScreenFetchesListsOnceAnHourElseReadsTheFiles() throws Exception {
		assertTrue(Sensiword.check("恭喜您中奖，请先交手续费"));
		assertFalse(Sensiword.check("明天一起吃饭"));
		assertTrue(WhiteNumber.check("4008001234"));
		assertFalse(WhiteNumber.check("13912345678"));

		// within the hour the next update reads the file, not the server
		Path file = Path.of(WhiteNumber.fileName);
		String fetched = Files.readString(file);
		Files.writeString(file, "{\"status\":\"OK\",\"list\":[\"139\"]}");
		try {
			WhiteNumber.update(activity);
			assertTrue(WhiteNumber.check("13912345678"));
			assertFalse(WhiteNumber.check("4008001234"));
		} finally {
			Files.writeString(file, fetched);
			WhiteNumber.update(activity);
		}
	}

	@Test
	public void sensiwordMatchesExtraWordsBeforeOrAfterByTilde() {
		// 发票: no extra words, the word alone
		assertTrue(Sensiword.check("代开发票"));
		// 中奖 ~领取;~手续费: the extra word after the word
		assertTrue(Sensiword.check("您已中奖，请尽快领取"));
		assertFalse(Sensiword.check("领取话费，月底中奖名单"));
		// 贷款 无抵押~;低息~: the extra word before the word
		assertTrue(Sensiword.check("低息无抵押贷款"));
		assertFalse(Sensiword.check("贷款无抵押"));
		// 转账 安全账户: the extra word anywhere; spaces don't count
		assertTrue(Sensiword.check("安全 账户，请转 账"));
		assertTrue(Sensiword.check("请转账到安全账户"));
		assertFalse(Sensiword.check("请转账给我"));
	}
}
