import java.io.File;

// Stand-in for the monitoring server (host): its paths.
public class Aaaa_e {

	public static String getPath(String... parts) {
		File path = new File(parts[0]);
		for (int i = 1; i < parts.length; i++) {
			path = new File(path, parts[i]);
		}
		return path.getPath();
	}

	/** The folder of the probes' files, the host setting ProbeConfigFolder. */
	public static File getProbeConfigFolder() {
		return new File(Aaaa_dh.cr().getProperty("ProbeConfigFolder"));
	}
}
