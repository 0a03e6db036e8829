/*
 * Sets up performance collection for one array: the constructor reads connection settings and
 * credentials, prepares a temp/perf directory and the volume XML path, creates a VmaxDataCollector
 * and registers counter definitions through th(). collect() then starts a VolumePerformance thread
 * and a RestPerformance thread on this object and waits for both. Those threads reach the shared
 * settings, the counter map and the counterStart, counterEnd and baseTime values through the
 * public accessors here.
 */
import com.cs.core.probe.conf.ProbeConfig;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class VmaxPerfCollector extends Aaaa_nt {

	private String unisphereIp = "";
	private String symmetrixId = "";
	private String userName = "";
	private String password = "";
	/**
	 * Fixed at construction to <rootDrive>/<site>/VMAX_<id>/temp/perf/volPerfData.xml.
	 */
	private String volPerfXmlPath = "";
	private VmaxDataCollector dataCollector = null;
	private HashMap<String, VmaxPerfResourceType> resourceTypes = null;
	
	/**
	 * -1 marks counterStart and counterEnd as not yet set; they and baseTime change only through
	 * the setters below.
	 */
	private int counterStart = -1;
	private int counterEnd = -1;
	private Long baseTime = null;
	
	public VmaxPerfCollector(Aaaa_gv context, ProbeConfig schedule, Aaaa_nz obj)
			throws InstantiationException {
		super(context, schedule, obj);

		try {
		
			// Get Unisphere information from the probe configuration.
			
			unisphereIp = lU.getPerfConfigVal("unisphereIP", null);
			symmetrixId = lU.getPerfConfigVal("symmetrixId", null);
			String siteName = lU.getPerfConfigVal("SiteName", null);
			String rootDrive = lU.getPerfConfigVal("RootDrive", null);
			String tempDirPath = Aaaa_e.getPath(new String[]{rootDrive, siteName, 
					"VMAX_" + getSymmetrixId(), "temp", "perf"});

			logMessage(Aaaa_bs.eh, "Performance", "Temp SymStat data collection directory: [" + tempDirPath + "].");

			File dir = new File(tempDirPath);
			if (!dir.exists()) {
				logMessage(Aaaa_bs.ei, "Performance", "Creating directory: [" + tempDirPath + "].");
				dir.mkdirs();
			}
			volPerfXmlPath = Aaaa_e.getPath(new String[] { tempDirPath, "volPerfData.xml"});
			 
			logMessage(Aaaa_bs.ei, "Performance", "Site name: [" + siteName + "]." +
					" Root drive: [" + rootDrive + "]." + " XML file path: [" + getVolPerfXmlPath() + "].");
			
			String unispherePropertiesFileName = "Unisphere_" + 
					getUnisphereIp() + ".properties";
			
			String filePath = Aaaa_e.getPath(new String[] {Aaaa_e.getProbeConfigFolder().getAbsolutePath(),
							"Unisphere", unispherePropertiesFileName });
			
			Properties prop = Aaaa_fl.m(new File(filePath));
			
			userName = (String) prop.get("UserName");
			
			// Unlike in the configuration collector, a failure here is rethrown, and the outer
			// handler turns it into an InstantiationException.
			try {
				password = Aaaa_fq.aw((String) prop.get("Password"));
			} catch (Exception e) {

				Aaaa_bp.trace(e, Aaaa_bu.eu, "Error in decrypting the password.");

				throw e;
			}

			logMessage(Aaaa_bs.eh, "Performance", "UnisphereIP: [" + getUnisphereIp() + "]. UserName: [" + getUserName() + "].");
			
			// Need to tack care of a few scenarios:
			// - The the required information was not used by the user
			
			if (context == null || Aaaa_fl.isEmpty(getUserName()) ||
					Aaaa_fl.isEmpty(getPassword()) || Aaaa_fl.isEmpty(getUnisphereIp())) {

				throw new InstantiationException("Incomplete Unisphere information found. Failed to instantiate performance data collection class.");
			}

			// Initialise data collector, resource types and counter definitions.
			dataCollector = new VmaxDataCollector() ;
			resourceTypes = dataCollector.getResourceTypes();
			th();
			
		} catch (Exception e) {

			Aaaa_bp.trace(e, Aaaa_bu.eu, "Exception in Performance class constructor.");
			throw new InstantiationException(e.getMessage());
		}
		
	}

	protected void collect() {

		try {

			// Data collection runs in two separate threads.
			Thread symStatThread = new VolumePerformance(this);
			symStatThread.start();
			
			Thread symcliPerfThread = new RestPerformance(this);
			symcliPerfThread.start();
	
			// An interrupt during the first join skips the second, so collect() can return while
			// the REST thread is still running.
			try {
				symStatThread.join();
				symcliPerfThread.join();
			} catch (InterruptedException e) {

				logMessage(Aaaa_bs.ek, "collect", "Thread to collect VMAX performance data interrupted. Exception : [" + e + "].");
			}

		} catch (Exception e) {

			Aaaa_bp.trace(e, Aaaa_bu.eu, "[" + getSymmetrixId() + "]. Exception in VMAX performance collect() method.");
		}
	}

	/**
	 * Registers counter definitions in two passes. The first takes counter names mapped from each
	 * resource type's metrics, collected in a set so each is set up once. The second takes names
	 * mapped from vmax.volume.perfCounter, which are not checked against the first set. Unmapped
	 * metrics are logged and skipped.
	 */
	protected void th() {

		Set<String> metricList = new HashSet<String>();
		
		for (String resourceType : resourceTypes.keySet()) {
			
			VmaxPerfResourceType perfResourceType = resourceTypes.get(resourceType);
			String[] runtimeMetrics = perfResourceType.getMetrics();
			for(String metric: runtimeMetrics) {

				
				String counterName = dataCollector.getCounterName(metric);
				if (counterName == null) {

					logMessage(Aaaa_bs.ek, "initCounterDefs",
							"Name mapping not found for Unisphere metric: [" + metric
									+ "] for resource type: [" + resourceType + "].");
				} else {
					metricList.add(counterName);
				}
			}
		}
		
		for (String counterName : metricList) {
			Aaaa_s counterDef = dC(counterName);
			counterDef.a(getSamplesPerCollect());
			counterDef.setInterval(bbl / getSamplesPerCollect() * 1000);
		}
		
		String[] volPerfMetrics =  getDataCollector().getPerfProperty("vmax.volume.perfCounter").split(",");
		
		for(String metric : volPerfMetrics) {
			String counterName = getDataCollector().getCounterName(metric);
			
			if(null == counterName) {
				logMessage(Aaaa_bs.ek, "initCounterDefs",
						"Name mapping not found for SymStat metric: [" + metric
								+ "] for volume resource type.");
				continue;
			}
			
			Aaaa_s counterDef = dC(counterName);
			counterDef.a(getSamplesPerCollect());
			counterDef.setInterval(bbl / getSamplesPerCollect() * 1000);
		}
	}
	
	protected int a(Aaaa_oj job) {
		return job.F();
	}
	
	@Override
	protected void a(Aaaa_bs logTag, String format, Object... args) {
		super.a(logTag, format, args);
	}

	protected long getCollectionTime() {
		
		return bbq;
	}
	
	protected ProbeConfig getProbeConfig() {
		return probeConfig;
	}
	
	/**
	 * Parsed on every call from the probe config, with a default of 3; a non-numeric value throws
	 * NumberFormatException, which during construction surfaces as InstantiationException.
	 */
	public int getSamplesPerCollect() {
		return Integer.parseInt(lU.getPerfConfigVal(
				"probe.perf.samples.per.collect", "3"));
	}
	
	/**
	 * Hands the inherited map itself to callers such as the worker threads, not a copy.
	 */
	public Map<String, Aaaa_s> getCounterMap() {
		return aX;
	}

	@Override
	protected void uC() {
		
		super.uC();
		// Runs the inherited step first, then shifts bbp by aZ * 1000 minus 300000; e.g. with aZ
		// at 600 it moves forward by 300000.
		bbp = bbp + aZ * 1000 - 300000L;
	}
	
	/**
	 * Null until setBaseTime is called.
	 */
	public Long getBaseTime() {
		return baseTime;
	}

	public VmaxDataCollector getDataCollector() {
		return dataCollector;
	}

	public String getSymmetrixId() {
		return symmetrixId;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

	public String getUnisphereIp() {
		return unisphereIp;
	}

	public int getCounterStart() {
		return counterStart;
	}

	public void setCounterStart(int counterStart) {
		this.counterStart = counterStart;
	}

	public int getCounterEnd() {
		return counterEnd;
	}

	public void setCounterEnd(int counterEnd) {
		this.counterEnd = counterEnd;
	}

	public HashMap<String, VmaxPerfResourceType> getResourceTypes() {
		return resourceTypes;
	}

	public void setBaseTime(Long baseTime) {
		this.baseTime = baseTime;
	}
	
	public String getVolPerfXmlPath() {
		return volPerfXmlPath;
	}
	
	/**
	 * Unlike the configuration log, the prefix carries no array ID, only the tag and the method
	 * name.
	 */
	private void logMessage(Aaaa_bs logLevel, String funtionName, String message) {
		Aaaa_bp.log(Aaaa_bu.eu, logLevel, "[VMAX-Perf] [%s] %s",  funtionName, message);
	}

}
