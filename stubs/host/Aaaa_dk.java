import com.cs.core.probe.conf.ProbeConfig;

import org.apache.click.Context;

// Stand-in for the monitoring server (host): a probe test the host can run.
public interface Aaaa_dk {

	boolean test(ProbeConfig config, StringBuilder result, Context context);
}
