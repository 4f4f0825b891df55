/*
 * Tests CheckRunning, which loads a hosts list file of main and backup interface servers, each
 * with a base URL, a status and a dbstatus, and chooses a base URL from them. The first test
 * brings up the main screen against the local server. It waits until the file that screen writes
 * holds both failure kinds, then checks the parsed lists and other values read from the same file.
 * The second test writes its own five-server file and rewrites the states between calls. This
 * shows the order in which getAvailableBaseUrl falls back from failing servers.
 */
package elvetec.Xcall.Intf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import elvetec.Xcall.Common;
import elvetec.Xcall.XcallActivity;
import host.Device;

@RunWith(RobolectricTestRunner.class)
public class CheckRunningTest {
	private Application app;
	private String hostsList;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Shared file path: the CheckRunning(String) constructor reads it and saveToFile writes
		// it, so the tests hand state to the static getters through this file.
		hostsList = new File(app.getFilesDir(), "hosts.list").getPath();
	}

	/** "url status dbstatus" of each server. */
	private static List<String> states(List<IntfServer> servers) {
		List<String> states = new ArrayList<>();
		for (IntfServer s : servers)
			states.add(s.getBaseUrl() + " " + s.getStatus() + " " + s.getDbstatus());
		return states;
	}

	@Test
	public void mainScreenFetchesServerListAndStates() throws Exception {
		Device.mountStorage();
		Device.bindServices(app);
		Device.startServer();
		Robolectric.buildActivity(XcallActivity.class).setup();
		// The condition reads the file afresh on each check, so it holds only once a list with
		// both a failing server and one whose database is down has been saved.
		Device.runUntil(() -> Common.readFileToString(hostsList).contains("FAIL") && Common.readFileToString(hostsList).contains("DB down"));

		// Built from the saved file, so its lists are the ones the main screen wrote.
		CheckRunning cring = new CheckRunning(hostsList);
		assertEquals(List.of("http://appintf1.vendor.example FAIL FAIL", "http://appintf2.vendor.example OK DB down",
				"http://appintf.vendor.example OK OK"), states(cring.getIntfs()));
		assertEquals(List.of("http://appintf-bak.vendor.example OK OK"), states(cring.getIntfsBak()));
		assertEquals("duomeng", CheckRunning.getCurrAdType());
		assertTrue(CheckRunning.getShareMsg1().startsWith("来电先查号码"));
		assertEquals("EN", cring.getBdmtj());
		// the unreachable server and the one whose database is down are passed over
		assertEquals("http://appintf.vendor.example", CheckRunning.getAvailableBaseUrl());
	}

	/**
	 * Only the base URL is set; status and dbstatus keep whatever IntfServer starts with until
	 * setStates writes them.
	 */
	private static ArrayList<IntfServer> servers(String... urls) {
		ArrayList<IntfServer> servers = new ArrayList<>();
		for (String url : urls) {
			IntfServer s = new IntfServer();
			s.setBaseUrl(url);
			servers.add(s);
		}
		return servers;
	}

	/** Sets status and dbstatus of the main servers, then of the backup ones, in order. */
	private void setStates(String... states) {
		// Reloads the file on every call, so the written states build on the current position and
		// lists already saved there.
		CheckRunning cring = new CheckRunning(hostsList);
		for (int i = 0; i < states.length; i++) {
			// Indexes past the main list run on into the backup list: with three main servers,
			// states[3] goes to backup 0 and states[4] to backup 1. More states than servers makes
			// get throw.
			IntfServer s = (i < cring.getIntfs().size() ? cring.getIntfs().get(i) : cring.getIntfsBak().get(i - cring.getIntfs().size()));
			s.setStatus(states[i]);
			// Both fields get the same word, so "OK" marks a server fully up and "FAIL" marks it
			// down either way.
			s.setDbstatus(states[i]);
		}
		cring.saveToFile(hostsList);
	}

	@Test
	public void availableBaseUrlFailsOverToNextOkServerThenBackupThenDefault() {
		XcallActivity.setAppContext(app);
		CheckRunning cring = new CheckRunning();
		cring.setIntfs(servers("http://a", "http://b", "http://c"));
		cring.setIntfsBak(servers("http://d", "http://e"));
		// Position 0 is server a; each expectation below counts on from the current position.
		cring.setCurrPosition(0);
		cring.saveToFile(hostsList);

		// from the failed current server (a) on to the next OK one, then round past the end
		setStates("FAIL", "FAIL", "OK", "FAIL", "OK");
		// a (current) and b fail, c is OK, so c is chosen.
		assertEquals("http://c", CheckRunning.getAvailableBaseUrl());
		setStates("OK", "OK", "FAIL", "FAIL", "OK");
		// c now fails, so a is the first OK server when counting on from c, the previous pick,
		// round past the end to index 0.
		assertEquals("http://a", CheckRunning.getAvailableBaseUrl());
		// none of the main servers is OK: the backup list, then the default server
		setStates("FAIL", "FAIL", "FAIL", "FAIL", "OK");
		// a, b, c all fail; backup d fails and e is OK, so e is chosen.
		assertEquals("http://e", CheckRunning.getAvailableBaseUrl());
		setStates("FAIL", "FAIL", "FAIL", "FAIL", "FAIL");
		// No server in either list is OK, so the default base URL is returned.
		assertEquals(CheckRunning.getDefaultBaseUrl(), CheckRunning.getAvailableBaseUrl());
	}
}
