import com.cs.core.probe.conf.ProbeConfig;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

// Stand-in for the monitoring server (host): the base of configuration collectors. What a
// collector stores stays readable in instances and relations.
public abstract class Aaaa_np {

	protected Aaaa_gv lU;

	/** Instance id → its attributes. */
	public final Map<String, Map<String, String>> instances = new LinkedHashMap<String, Map<String, String>>();

	/** "from -> to" */
	public final Set<String> relations = new LinkedHashSet<String>();

	public Aaaa_np(Aaaa_gv context, ProbeConfig schedule) {
		this.lU = context;
	}

	protected abstract void collect();

	protected void dx(String instanceId) {
		if (!instances.containsKey(instanceId)) {
			instances.put(instanceId, new LinkedHashMap<String, String>());
		}
	}

	protected void k(String instanceId, String attribute, String value) {
		dx(instanceId);
		instances.get(instanceId).put(attribute, value);
	}

	protected void I(String fromInstanceId, String toInstanceId) {
		relations.add(fromInstanceId + " -> " + toInstanceId);
	}

	protected void clearData() {
		instances.clear();
		relations.clear();
	}
}
