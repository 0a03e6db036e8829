import com.cs.core.probe.conf.ProbeConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Stand-in for the monitoring server (host): the base of performance collectors. Data points
// stay readable in points, the start times of the stores in storeTimes.
public abstract class Aaaa_nt {

	protected Aaaa_gv lU;

	protected ProbeConfig probeConfig;

	/** Collection interval in seconds. */
	protected int bbl = 900;

	/** Time of the data being collected, ms. */
	protected long bbq = System.currentTimeMillis();

	/** Time of the next collection, ms. */
	protected long bbp = bbq + bbl * 1000L;

	/** Delay of the schedule, s. */
	protected int aZ = 0;

	/** Counter definitions by counter name. */
	protected Map<String, Aaaa_s> aX = new HashMap<String, Aaaa_s>();

	public final List<Long> storeTimes = Collections.synchronizedList(new ArrayList<Long>());

	public final List<DataPoint> points = Collections.synchronizedList(new ArrayList<DataPoint>());

	public Aaaa_nt(Aaaa_gv context, ProbeConfig schedule, Aaaa_nz data) {
		this.lU = context;
		this.probeConfig = schedule;
	}

	protected abstract void collect();

	/** Defines the counters. */
	protected abstract void th();

	protected Aaaa_s dC(String counterName) {
		if (!aX.containsKey(counterName)) {
			aX.put(counterName, new Aaaa_s(counterName));
		}
		return aX.get(counterName);
	}

	protected void a(Aaaa_bs level, String format, Object... args) {
		Aaaa_bp.log(Aaaa_bu.eu, level, format, args);
	}

	/** Moves the collection window one interval on. */
	protected void uC() {
		bbq = bbp;
		bbp = bbq + bbl * 1000L;
	}

	/** Opens a store for data points from the given time; returns its id. */
	protected int a(long startTime) {
		synchronized (storeTimes) {
			storeTimes.add(startTime);
			return storeTimes.size() - 1;
		}
	}

	protected void a(String signature, String counter, int storeId, long time, double value) {
		points.add(new DataPoint(signature, counter, storeId, -1, time, value));
	}

	protected void a(String signature, String counter, int storeId, int index, long time, double value) {
		points.add(new DataPoint(signature, counter, storeId, index, time, value));
	}

	public static class DataPoint {
		public final String signature;
		public final String counter;
		public final int storeId;
		public final int index;
		public final long time;
		public final double value;

		DataPoint(String signature, String counter, int storeId, int index, long time, double value) {
			this.signature = signature;
			this.counter = counter;
			this.storeId = storeId;
			this.index = index;
			this.time = time;
			this.value = value;
		}

		public String toString() {
			return signature + " " + counter + " store " + storeId + (index < 0 ? "" : " pass " + index)
					+ " at " + time + " = " + value;
		}
	}
}
