/*
 * Drives the Unisphere and EditUnisphere wizards through WizardPage as the host's page does,
 * passing request fields as name-value pairs to get, next, previous and request, and checks both
 * the HTML returned and the files written. Each test gets a new temporary probe folder, so saved
 * Unisphere files (Unisphere/Unisphere_<ip>.properties) and probe files
 * (VMAX_ACME_<id>.properties) never carry over between tests. The steps reached are the list at
 * stepIndex 0, the field form, validation, the storage id pick at stepIndex 3, its result at step
 * 4, and the read-only detail at stepIndex 5. The list test also checks that a probe file
 * referring to a Unisphere keeps its delete action disabled.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.cs.core.web.wizard.WizardPage;

import java.io.File;
import java.net.ConnectException;
import java.util.Locale;
import java.util.Properties;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The wizard steps as the host's page runs them, against the stand-ins. */
public class WizardTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File probes;

	private File unisphereFile;

	/**
	 * Runs before each test; StandIns starts the Unisphere server only on its first call, so the
	 * tests share one server but not one folder.
	 */
	@Before
	public void layProbeFolder() throws Exception {
		probes = StandIns.probeFolder(tmp);
		unisphereFile = new File(probes, "Unisphere/Unisphere_127.0.0.1.properties");
	}

	/** Walks the Unisphere wizard from the list to the validation step. */
	private WizardPage validate(String ip, String password) throws Exception {
		WizardPage page = new WizardPage("Unisphere");
		page.get("stepIndex", "0");
		page.next();
		page.next("unisphereIP", ip, "UserName", "smc", "Password", password);
		return page;
	}

	@Test
	public void addsUnisphereWithProbesOfPickedIds() throws Exception {
		WizardPage page = new WizardPage("Unisphere");
		page.get("stepIndex", "0");
		assertTrue(page.next().contains("name=\"unisphereIP\""));
		assertTrue(page.next("unisphereIP", "127.0.0.1", "UserName", "smc", "Password", "smc")
				.contains("Validation: Success."));
		String pick = page.next();
		assertTrue(pick.contains("value=\"000197900001\"/>") && pick.contains("value=\"000197900002\"/>"));
		// The "addAll" value is sent along with the ids; the check below shows it does not become
		// a probe file.
		String done = page.next("storageList", "addAll", "storageList", "000197900001", "storageList", "000197900002");
		assertTrue(done.contains("The probes of the selected storage systems were added."));

		Properties unisphere = Aaaa_fl.m(unisphereFile);
		assertEquals("smc", unisphere.getProperty("UserName"));
		// The password is saved encoded rather than as typed, and decoding it with aw gives back
		// the typed text.
		assertNotEquals("smc", unisphere.getProperty("Password"));
		assertEquals("smc", Aaaa_fq.aw(unisphere.getProperty("Password")));
		for (String id : new String[] { "000197900001", "000197900002" }) {
			Properties probe = Aaaa_fl.m(new File(probes, "VMAX_ACME_" + id + ".properties"));
			assertEquals(id, probe.getProperty("symmetrixId"));
			assertEquals("127.0.0.1", probe.getProperty("unisphereIP"));
			assertEquals("ACME", probe.getProperty("SiteName"));
		}
		assertFalse(new File(probes, "VMAX_ACME_addAll.properties").exists());
		assertTrue(page.next().contains("finished"));

		WizardPage again = new WizardPage("Unisphere");
		again.get("stepIndex", "0");
		again.next();
		String refused = again.next("unisphereIP", "127.0.0.1", "UserName", "smc", "Password", "smc");
		// A second add of an IP that already has a Unisphere file is refused and the page goes
		// back to step 1.
		assertTrue(refused.contains("This Unisphere is already added.") && refused.contains("step 1"));
	}

	@Test
	public void addsUnisphereAloneWhenNothingIsPicked() throws Exception {
		WizardPage page = validate("127.0.0.1", "smc");
		// Passes the id pick without choosing any id, so only the Unisphere file is written and no
		// probe file.
		page.next();
		assertTrue(page.next().contains("The Unisphere was added."));
		assertTrue(unisphereFile.exists());
		assertFalse(new File(probes, "VMAX_ACME_000197900001.properties").exists());
	}

	@Test
	public void refusedLoginFailsValidation() throws Exception {
		// get() renders the current validation page again; a failed validation must leave the Next
		// button disabled.
		String html = validate("127.0.0.1", "wrong").get();
		assertTrue(html.contains("Validation: Failed. Unisphere refused the user name or password. IP: 127.0.0.1"));
		assertTrue(html.contains("value=\"Next\" disabled=\"disabled\""));
		UnisphereHelper helper = new UnisphereHelper();
		// getErrorMessage picks its message from the stack trace text: a ConnectException gives
		// the unreachable message, while an IllegalStateException matches neither check and falls
		// to the "could not be verified" one.
		assertEquals("Unisphere cannot be reached. IP: 10.0.0.9", helper.getErrorMessage(
				Aaaa_gv.getStackTrace(new ConnectException("Connection refused")), Locale.ENGLISH, "10.0.0.9"));
		assertEquals("Unisphere could not be verified. IP: 10.0.0.9",
				helper.getErrorMessage(Aaaa_gv.getStackTrace(new IllegalStateException()), Locale.ENGLISH, "10.0.0.9"));
	}

	@Test
	public void listsUnispheresAndEnablesDeleteOnlyWithoutProbes() throws Exception {
		StandIns.saveUnisphere(probes, "127.0.0.1", "smc", "smc");
		// localhost is saved with a wrong password; the list below is expected to leave it out.
		StandIns.saveUnisphere(probes, "localhost", "smc", "wrong");
		File probe = StandIns.saveProbe(probes, "127.0.0.1", "000197900002");

		String list = new WizardPage("Unisphere").get("stepIndex", "0");
		// The second column counts probe files naming the Unisphere; with one, Delete is shown
		// only as disabled text.
		assertTrue(list.contains("<td>127.0.0.1</td>\n<td>1</td>"));
		assertTrue(list.contains("<span class=\"disabled\" style=\"display:;\">Delete</span>"));
		assertFalse(list.contains("localhost"));

		// With no probe left, the count drops to 0 and Delete becomes a link carrying the IP as
		// its value.
		probe.delete();
		list = new WizardPage("Unisphere").get("stepIndex", "0");
		assertTrue(list.contains("<td>127.0.0.1</td>\n<td>0</td>"));
		assertTrue(list.contains("actionLink=Delete&amp;value=127.0.0.1&amp;actionButton=deleteAction"));
	}

	@Test
	public void deletesUnisphereFileButNoPathOutsideTheFolder() throws Exception {
		StandIns.saveUnisphere(probes, "127.0.0.1", "smc", "smc");
		File probe = StandIns.saveProbe(probes, "127.0.0.1", "000197900001");
		// This folder makes the path resolve: Unisphere/Unisphere_x/../../VMAX_ACME_000197900001
		// points at the probe file in the probe folder, which must survive the delete request
		// below.
		new File(probes, "Unisphere/Unisphere_x").mkdir();
		WizardPage page = new WizardPage("Unisphere");

		page.get("stepIndex", "0", "actionButton", "deleteAction", "value", "x/../../VMAX_ACME_000197900001");
		assertTrue(probe.exists());

		String list = page.get("stepIndex", "0", "actionButton", "deleteAction", "value", "127.0.0.1");
		assertFalse(unisphereFile.exists());
		assertFalse(list.contains("<td>127.0.0.1</td>"));
	}

	@Test
	public void showsUnisphereWithProbedIdsChecked() throws Exception {
		StandIns.saveUnisphere(probes, "127.0.0.1", "smc", "smc");
		StandIns.saveProbe(probes, "127.0.0.1", "000197900001");
		WizardPage page = new WizardPage("Unisphere");

		// The detail page checks and disables each id already probed, leaves the others unchecked
		// but disabled, and offers no Next button; request resubmits the form and previous returns
		// to the list.
		String detail = page.get("stepIndex", "5", "unisphereIP", "127.0.0.1");
		assertTrue(detail.contains("Unisphere IP: 127.0.0.1") && detail.contains("User name: smc"));
		assertTrue(detail.contains("value=\"000197900001\" checked=\"checked\" disabled=\"disabled\"/>"));
		assertTrue(detail.contains("value=\"000197900002\" disabled=\"disabled\"/>"));
		assertFalse(detail.contains("name=\"next\""));
		assertTrue(page.request(true, "form_name", "form").contains("User name: smc"));
		assertTrue(page.previous().contains("Unisphere - step 0"));
	}

	@Test
	public void addsProbesForNewIdsOfSavedUnisphere() throws Exception {
		StandIns.saveUnisphere(probes, "127.0.0.1", "smc", "smc");
		StandIns.saveProbe(probes, "127.0.0.1", "000197900001");
		WizardPage page = new WizardPage("Unisphere");

		// Opening the pick for a saved Unisphere checks and disables the ids that already have
		// probes, so pressing Next with nothing new picked is refused and writes no file.
		String pick = page.get("stepIndex", "3", "unisphere", "127.0.0.1");
		assertTrue(pick.contains("value=\"000197900001\" checked=\"checked\" disabled=\"disabled\"/>"));
		assertTrue(page.next().contains("Select at least one storage system."));
		assertFalse(new File(probes, "VMAX_ACME_000197900002.properties").exists());

		assertTrue(page.next("storageList", "000197900002").contains("step 4"));
		assertEquals("000197900002",
				Aaaa_fl.m(new File(probes, "VMAX_ACME_000197900002.properties")).getProperty("symmetrixId"));
		// Once every id has a probe, the pick page is expected with its Next button disabled.
		assertTrue(page.get("stepIndex", "3", "unisphere", "127.0.0.1").contains("value=\"Next\" disabled=\"disabled\""));
	}

	@Test
	public void editsSavedUnisphere() throws Exception {
		StandIns.saveUnisphere(probes, "127.0.0.1", "smc", "smc");
		WizardPage page = new WizardPage("EditUnisphere");
		// The IP must be set before the first get so the edit form is filled from that Unisphere's
		// file; the password field is always rendered empty.
		page.getWizardData().addFieldData("unisphereIP", "127.0.0.1");

		String fields = page.get();
		assertTrue(fields.contains("name=\"unisphereIP\" id=\"form_unisphereIP\" value=\"127.0.0.1\""));
		assertTrue(fields.contains("name=\"UserName\" id=\"form_UserName\" value=\"smc\""));
		assertTrue(fields.contains("name=\"Password\" id=\"form_Password\" value=\"\""));

		// 256 is above the 255 that each part of the IPv4 pattern allows, and 10.1.2 has only
		// three parts, so both fail isValidIp.
		assertTrue(page.next("unisphereIP", "127.0.0.256", "UserName", "monitor", "Password", "watch")
				.contains("Validation: Failed. Invalid Unisphere IP: 127.0.0.256"));
		assertTrue(new UnisphereHelper().isValidIp("10.1.2.3"));
		assertFalse(new UnisphereHelper().isValidIp("10.1.2"));

		// Returns to the first step so the corrected fields can be validated again; on success the
		// file is rewritten with the new user name and encoded password.
		page.get("stepIndex", "0");
		assertTrue(page.next("unisphereIP", "127.0.0.1", "UserName", "monitor", "Password", "watch")
				.contains("Validation: Success."));
		assertTrue(page.next().contains("The Unisphere was updated."));
		Properties saved = Aaaa_fl.m(unisphereFile);
		assertEquals("monitor", saved.getProperty("UserName"));
		assertEquals("watch", Aaaa_fq.aw(saved.getProperty("Password")));
	}
}
