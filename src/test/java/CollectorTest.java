/*
 * Builds both collectors from one probe file for array 000197900001 and checks what they produce,
 * with a Unisphere file and probe file saved by StandIns into a fresh probe config folder. A
 * single performance collection runs once before all tests, and its collector is shared as static
 * state: tests read its stored data points, its base time and its store times. The configuration
 * collector is built and run inside its own test. The last test saves incomplete Unisphere and
 * probe files and expects each collector or symstat part to refuse them with an
 * InstantiationException.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cs.core.probe.conf.ProbeConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Both collectors as the host builds them from a probe file, against the stand-ins. The
 * performance settings copy leaves the Unisphere metric PercentBusy unmapped.
 */
public class CollectorTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static final String SYM = "000197900001";

	private static File probes;

	private static ProbeConfig probeConfig;

	private static VmaxPerfCollector performance;

	/**
	 * Runs once for the class, so every test reads the points of this one collection; the probe
	 * folder comes from StandIns and is reused by the last test.
	 */
	@BeforeClass
	public static void collectPerformance() throws Exception {
		probes = StandIns.probeFolder(tmp);
		File perfSettings = new File(probes, "vmax_perf.properties");
		Properties perf = Aaaa_fl.m(perfSettings);
		// Without this mapping, getCounterName returns null for PercentBusy, which is why no
		// FEDirector PercentBusy points are expected below.
		perf.remove("vmax.counter.PercentBusy");
		Aaaa_fl.a(perfSettings, perf);
		// The Unisphere file must exist before the collector is built: the last test shows that a
		// missing password makes the constructors throw.
		StandIns.saveUnisphere(probes, "127.0.0.1", "smc", "smc");
		probeConfig = new ProbeConfig(StandIns.saveProbe(probes, "127.0.0.1", SYM));

		performance = new VmaxPerfCollector(new Aaaa_gv(probeConfig), probeConfig, new Aaaa_nz());
		performance.collect();
	}

	@Test
	public void collectsConfigurationFromSymcliAndUnisphere() throws Exception {
		VmaxConfigCollector collector = new VmaxConfigCollector(new Aaaa_gv(probeConfig), probeConfig);
		collector.collect();
		Map<String, Map<String, String>> instances = collector.instances;

		assertEquals("VMAX250F", instances.get("vmaxStorage#" + SYM).get("model"));
		Map<String, String> volume = instances.get("vmaxVolume#" + SYM + "^00101");
		assertEquals(SYM + "^00101", volume.get("name"));
		assertEquals("20480", volume.get("capacityMB"));
		assertEquals("DG_APP1", volume.get("deviceGroup"));
		assertEquals("5", instances.get("vmaxPort#" + SYM + "^FA-2D^5").get("portNumber"));
		assertEquals("CP_APP1", instances.get("vmaxCachePartition#" + SYM + "^CP_APP1").get("cachePartitionName"));
		assertEquals(SYM + "^PG_MIX", instances.get("vmaxPortGroup#" + SYM + "^PG_MIX").get("name"));

		// Each relation reads "source signature -> target signature", where a signature is the
		// type, '#', then the symmetrix id and the key parts joined by '^'.
		String[] expected = { "vmaxFeDirector#" + SYM + "^FA-1D -> vmaxStorage#" + SYM,
				"vmaxVolume#" + SYM + "^00101 -> vmaxDeviceGroup#" + SYM + "^DG_APP1",
				"vmaxStorageGroup#" + SYM + "^SG_APP2 -> vmaxVolume#" + SYM + "^00103",
				"vmaxPort#" + SYM + "^FA-1D^4 -> vmaxFeDirector#" + SYM + "^FA-1D",
				"vmaxPort#" + SYM + "^FA-1D^4 -> vmaxPortGroup#" + SYM + "^PG_APP1",
				"vmaxPort#" + SYM + "^FA-1D^4 -> vmaxPortGroup#" + SYM + "^PG_MIX",
				"vmaxPort#" + SYM + "^FA-1D^5 -> vmaxPortGroup#" + SYM + "^PG_APP2",
				"vmaxCachePartition#" + SYM + "^CP_APP1 -> vmaxStorage#" + SYM };
		for (String relation : expected) {
			assertTrue(relation, collector.relations.contains(relation));
		}
		// Checks the membership works both ways: port 5 is only in PG_APP2 and SG_APP2 holds 00103
		// but not 00101.
		assertFalse(collector.relations.contains("vmaxPort#" + SYM + "^FA-1D^5 -> vmaxPortGroup#" + SYM + "^PG_APP1"));
		assertFalse(collector.relations.contains("vmaxStorageGroup#" + SYM + "^SG_APP2 -> vmaxVolume#" + SYM + "^00101"));
	}

	/**
	 * Formats each matching point as "index time value", dropping the index when it is negative;
	 * the Unisphere points are expected without an index and the symstat passes with one. The
	 * list's monitor is held while iterating.
	 */
	private static List<String> points(String signature, String counter) {
		List<String> found = new ArrayList<String>();
		synchronized (performance.points) {
			for (Aaaa_nt.DataPoint point : performance.points) {
				if (point.signature.equals(signature) && point.counter.equals(counter)) {
					found.add((point.index < 0 ? "" : point.index + " ") + point.time + " " + point.value);
				}
			}
		}
		return found;
	}

	@Test
	public void collectsThreeUnispherePointsPerCounter() throws Exception {
		// Three points five minutes apart ending at the last available time: 1785999600000,
		// 1785999900000 and 1786000200000, oldest first as getMetrics sorts them.
		long last = 1786000200000L;
		String times = (last - 600000) + " %s, " + (last - 300000) + " %s, " + last + " %s]";
		assertEquals(String.format("[" + times, 1520.5, 1610.25, 1433.0),
				points("vmaxStorage#" + SYM, "HostIOPS").toString());
		assertEquals(String.format("[" + times, 710.5, 764.75, 662.75),
				points("vmaxFeDirector#" + SYM + "^FA-2D", "HostIOPS").toString());
		assertEquals(String.format("[" + times, 27.0, 29.25, 25.5),
				points("vmaxPort#" + SYM + "^FA-2D^5", "MBPS").toString());
		assertEquals(String.format("[" + times, 0.45, 0.51, 0.4),
				points("vmaxStorageGroup#" + SYM + "^SG_APP2", "RespTime").toString());
		assertTrue(points("vmaxFeDirector#" + SYM + "^FA-2D", "PercentBusy").isEmpty());
		// The base time is expected to equal the newest time Unisphere has data for, the last of
		// the three points.
		assertEquals(Long.valueOf(last), performance.getBaseTime());

		// A wrong password makes request throw an IOException whose message carries the status,
		// "HTTP 401", which is the text getErrorMessage looks for.
		try {
			new VmaxDataCollector().getSymmetrixIds("127.0.0.1", "smc", "wrong");
			fail("a wrong password is refused");
		} catch (IOException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("HTTP 401"));
		}
	}

	@Test
	public void collectsThreeSymstatPassesOfVolumes() {
		// The first symstat pass is stamped with the store time of the counter end; the two later
		// passes follow 300000 ms apart, giving indexes 0, 1 and 2.
		long start = performance.storeTimes.get(performance.getCounterEnd());
		String passes = "[0 " + start + " %s, 1 " + (start + 300000) + " %s, 2 " + (start + 600000) + " %s]";
		assertEquals(String.format(passes, 13.0, 13.0, 13.0), points("vmaxVolume#" + SYM + "^00100", "ReadIOPS").toString());
		assertEquals(String.format(passes, 0.8125, 0.8125, 0.8125),
				points("vmaxVolume#" + SYM + "^00100", "ReadMBPS").toString());
		assertEquals(String.format(passes, 1.40625, 1.40625, 1.40625),
				points("vmaxVolume#" + SYM + "^00101", "ReadMBPS").toString());
		assertTrue(points("vmaxVolume#" + SYM + "^00101", "WriteMBPS").isEmpty());
		assertTrue(points("vmaxVolume#" + SYM + "^00100", "WriteMBPS").isEmpty());
		// Volumes of 000197900002 get no points because the probe file names only the first array.
		assertTrue(points("vmaxVolume#000197900002^00200", "ReadIOPS").isEmpty());
	}

	@Test
	public void collectorsRefuseIncompleteProbeSettings() throws Exception {
		Properties noPassword = new Properties();
		noPassword.setProperty("UserName", "smc");
		Aaaa_fl.a(new File(probes, "Unisphere/Unisphere_127.0.0.2.properties"), noPassword);
		ProbeConfig noCredentials = new ProbeConfig(StandIns.saveProbe(probes, "127.0.0.2", "000197900002"));
		try {
			new VmaxConfigCollector(new Aaaa_gv(noCredentials), noCredentials);
			fail("no configuration collector without a password");
		} catch (InstantiationException e) {
		}
		try {
			new VmaxPerfCollector(new Aaaa_gv(noCredentials), noCredentials, new Aaaa_nz());
			fail("no performance collector without a password");
		} catch (InstantiationException e) {
		}

		// A probe file with no symmetrixId property; building the performance collector and its
		// volume part inside one try means either constructor may throw the expected exception.
		File noArrayFile = new File(probes, "VMAX_ACME_.properties");
		Properties noArray = new Properties();
		noArray.setProperty("unisphereIP", "127.0.0.1");
		noArray.setProperty("SiteName", "ACME");
		Aaaa_fl.a(noArrayFile, noArray);
		ProbeConfig noArrayConfig = new ProbeConfig(noArrayFile);
		try {
			new VolumePerformance(new VmaxPerfCollector(new Aaaa_gv(noArrayConfig), noArrayConfig, new Aaaa_nz()));
			fail("no symstat collection without a symmetrix id");
		} catch (InstantiationException e) {
		}
	}
}
