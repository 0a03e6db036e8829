import com.cs.core.probe.conf.ProbeConfig;
import com.cs.core.web.wizard.WizardPage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.Properties;

/**
 * Start example: does the host's part. It lays a fresh probe config folder with the plug-in's
 * settings, walks the wizard pages through the page stand-in, then builds each VMAX probe from its
 * file and runs both collectors, printing each step's HTML and what the collectors stored.
 * Argument: the Unisphere base URL with the __unisphereIP__ placeholder (the stand-in's).
 */
public class VmaxProbeExample {

	public static void main(String[] args) throws Exception {
		File probeFolder = layProbeConfigFolder(Files.createTempDirectory("vmax-probe").toFile(), args[0], "1");

		WizardPage wizard = new WizardPage("Unisphere");
		show("List of Unispheres", wizard.get("stepIndex", "0"));
		show("Unisphere fields", wizard.next());
		show("Validation", wizard.next("unisphereIP", "127.0.0.1", "UserName", "smc", "Password", "smc"));
		show("Storage ids", wizard.next());
		show("Message", wizard.next("storageList", "000197900001", "storageList", "000197900002"));
		show("End", wizard.next());
		show("List of Unispheres", wizard.get("stepIndex", "0"));
		show("Detail of 127.0.0.1", wizard.get("stepIndex", "5", "unisphereIP", "127.0.0.1"));
		show("Add probes for 127.0.0.1", wizard.get("stepIndex", "3", "unisphere", "127.0.0.1"));

		WizardPage edit = new WizardPage("EditUnisphere");
		edit.getWizardData().addFieldData("unisphereIP", "127.0.0.1");
		show("Edit 127.0.0.1", edit.get());
		show("Verification", edit.next("unisphereIP", "127.0.0.1", "UserName", "smc", "Password", "smc"));
		show("Edited", edit.next());

		WizardPage other = new WizardPage("Unisphere");
		other.get("stepIndex", "0");
		other.next();
		other.next("unisphereIP", "localhost", "UserName", "smc", "Password", "smc");
		other.next();
		show("Unisphere localhost added without probes", other.next());
		show("localhost deleted", other.get("stepIndex", "0", "actionButton", "deleteAction", "value", "localhost"));

		for (File file : probeFolder.listFiles()) {
			if (!file.getName().matches("VMAX_.*_.*\\.properties")) {
				continue;
			}
			ProbeConfig probeConfig = new ProbeConfig(file);
			Aaaa_gv context = new Aaaa_gv(probeConfig);

			VmaxConfigCollector configuration = new VmaxConfigCollector(context, probeConfig);
			configuration.collect();
			System.out.println("\n== Configuration of " + file.getName());
			for (Map.Entry<String, Map<String, String>> instance : configuration.instances.entrySet()) {
				System.out.println(instance.getKey() + " " + instance.getValue());
			}
			for (String relation : configuration.relations) {
				System.out.println(relation);
			}

			VmaxPerfCollector performance = new VmaxPerfCollector(context, probeConfig, new Aaaa_nz());
			performance.collect();
			System.out.println("\n== Performance of " + file.getName());
			for (Aaaa_nt.DataPoint point : performance.points) {
				System.out.println(point);
			}
		}
	}

	/**
	 * Lays a probe config folder under root as the host would, with the plug-in's settings pointing
	 * at the given Unisphere URL and symstat passes the given seconds apart, and makes it the host's.
	 */
	public static File layProbeConfigFolder(File root, String unisphereUrl, String volumeInterval) throws IOException {
		File probeFolder = new File(root, "probes");
		probeFolder.mkdirs();
		for (String name : new String[] { "vmax_symcli.properties", "vmax_attributes.properties" }) {
			Aaaa_fl.a(new File(probeFolder, name), load(name));
		}
		Properties perf = load("vmax_perf.properties");
		perf.setProperty("vmax.unisphere.url", unisphereUrl);
		perf.setProperty("vmax.vol.collection.interval", volumeInterval);
		Aaaa_fl.a(new File(probeFolder, "vmax_perf.properties"), perf);
		Properties defaults = load("vmax_default.properties");
		defaults.setProperty("vmax.conf.runtime.location", probeFolder.getAbsolutePath());
		Aaaa_fl.a(new File(probeFolder, "vmax_default.properties"), defaults);

		Properties host = new Properties();
		host.setProperty("ProbeConfigFolder", probeFolder.getAbsolutePath());
		host.setProperty("RootDrive", new File(root, "data").getAbsolutePath());
		host.setProperty("CustomerName", "ACME");
		File hostSettings = new File(root, "host.properties");
		Aaaa_fl.a(hostSettings, host);
		System.setProperty("host.settings", hostSettings.getAbsolutePath());
		return probeFolder;
	}

	private static Properties load(String resource) throws IOException {
		Properties properties = new Properties();
		try (InputStream in = VmaxProbeExample.class.getClassLoader().getResourceAsStream(resource)) {
			properties.load(in);
		}
		return properties;
	}

	private static void show(String title, String html) {
		System.out.println("\n== " + title + "\n" + html);
	}
}
