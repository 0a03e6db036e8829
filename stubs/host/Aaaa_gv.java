import com.cs.core.probe.conf.ProbeConfig;

import java.io.PrintWriter;
import java.io.StringWriter;

// Stand-in for the monitoring server (host): a probe's context. Values come from the probe's
// file, then from the host settings (RootDrive, ...).
public class Aaaa_gv {

	private final ProbeConfig probeConfig;

	public Aaaa_gv(ProbeConfig probeConfig) {
		this.probeConfig = probeConfig;
	}

	public String getPerfConfigVal(String key, String defaultValue) {
		String value = probeConfig.getProperties().getProperty(key);
		return value != null ? value : Aaaa_dh.cr().getProperty(key, defaultValue);
	}

	public static String getStackTrace(Throwable e) {
		StringWriter trace = new StringWriter();
		e.printStackTrace(new PrintWriter(trace));
		return trace.toString();
	}
}
