import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;

import org.junit.rules.TemporaryFolder;

/**
 * Test helper: starts the Unisphere stand-in once for the test run and lays a fresh probe config
 * folder pointed at it, as the start example does. The SYMCLI stand-in is linked by the test command.
 */
class StandIns {

	private static String unisphereUrl;

	static synchronized File probeFolder(TemporaryFolder tmp) throws IOException {
		if (unisphereUrl == null) {
			final Process unisphere = new ProcessBuilder("python3", "stubs/unisphere/unisphere.py").start();
			Runtime.getRuntime().addShutdownHook(new Thread() {
				public void run() {
					unisphere.destroy();
				}
			});
			String line = new BufferedReader(new InputStreamReader(unisphere.getInputStream())).readLine();
			unisphereUrl = "http://__unisphereIP__:" + line.replaceAll("\\D", "") + "/univmax/restapi";
		}
		return VmaxProbeExample.layProbeConfigFolder(tmp.newFolder(), unisphereUrl, "1");
	}

	/** Saves a Unisphere file as the add step does. */
	static void saveUnisphere(File probeFolder, String ip, String user, String password) throws IOException {
		Properties unisphere = new Properties();
		unisphere.setProperty("IP", ip);
		unisphere.setProperty("UserName", user);
		unisphere.setProperty("Password", Aaaa_fq.av(password));
		new File(probeFolder, "Unisphere").mkdir();
		Aaaa_fl.a(new File(probeFolder, "Unisphere/Unisphere_" + ip + ".properties"), unisphere);
	}

	/** Saves a probe file as the select step does; returns it. */
	static File saveProbe(File probeFolder, String ip, String symmetrixId) throws IOException {
		Properties probe = new Properties();
		probe.setProperty("symmetrixId", symmetrixId);
		probe.setProperty("unisphereIP", ip);
		probe.setProperty("SiteName", "ACME");
		File file = new File(probeFolder, "VMAX_ACME_" + symmetrixId + ".properties");
		Aaaa_fl.a(file, probe);
		return file;
	}
}
