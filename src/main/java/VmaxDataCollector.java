import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The VMAX data collector: runs SYMCLI commands and asks Unisphere's REST API for the managed
 * arrays, the performance keys of a resource type and their metrics. Its settings come from
 * vmax_perf.properties in the folder that vmax_default.properties names.
 */
public class VmaxDataCollector {

	/** Key field of a front-end director, sent with the port requests. */
	private static final String DIRECTOR_KEY = "directorId";

	private final Properties perfProperties;

	public VmaxDataCollector() {

		File file = new File(Aaaa_e.getProbeConfigFolder(), "vmax_default.properties");
		String propFilePath = Aaaa_fl.m(file).getProperty("vmax.conf.runtime.location");

		perfProperties = Aaaa_fl.m(new File(propFilePath, "vmax_perf.properties"));
		logMessage(Aaaa_bs.ei, "VmaxDataCollector", "Loaded performance settings from: [" + propFilePath + "].");
	}

	/**
	 * Runs a SYMCLI command in XML output mode. The first word is the binary in the SYMCLI bin
	 * folder; the standard output goes to the given file and the error output is logged.
	 *
	 * @param cmd Command line, e.g. "symcfg list -sid 000123"
	 * @param outFile File that receives the XML output
	 * @return true when the command ran and exited with 0
	 */
	public boolean dataCollection(String cmd, String outFile) {

		try {
			String[] words = (cmd.trim() + " -output xml").split("\\s+");
			List<String> command = new ArrayList<String>();
			command.add(new File(getPerfProperty("vmax.symcli.bin"), words[0]).getPath());
			for (int i = 1; i < words.length; i++) {
				command.add(words[i]);
			}

			logMessage(Aaaa_bs.ei, "dataCollection", "Running: " + command + " into: [" + outFile + "].");

			Process process = new ProcessBuilder(command).redirectOutput(new File(outFile)).start();
			String errors = read(process.getErrorStream());
			int exitCode = process.waitFor();

			if (!errors.trim().isEmpty()) {
				logMessage(Aaaa_bs.ek, "dataCollection", "Error output of [" + cmd + "]: " + errors.trim());
			}
			if (exitCode != 0) {
				logMessage(Aaaa_bs.ek, "dataCollection", "Command [" + cmd + "] exited with: [" + exitCode + "].");
				return false;
			}
			return true;

		} catch (Exception e) {
			logMessage(Aaaa_bs.ek, "dataCollection", "Command [" + cmd + "] failed. Exception: [" + e + "].");
			return false;
		}
	}

	/**
	 * @return Ids of the arrays the Unisphere at the IP manages
	 * @throws IOException On a refused login (the HTTP status in the message) or an unreachable host
	 */
	public ArrayList<String> getSymmetrixIds(String ip, String user, String password) throws IOException {

		JSONObject reply = request(ip, user, password, "/system/symmetrix", null);
		JSONArray ids = reply.optJSONArray("symmetrixId");
		ArrayList<String> result = new ArrayList<String>();
		for (int i = 0; ids != null && i < ids.length(); i++) {
			result.add(ids.getString(i));
		}
		return result;
	}

	/**
	 * @return Ids of the resources of a type in an array, from Unisphere's performance keys
	 */
	public ArrayList<String> getResourceIds(String type, String ip, String symId, String user, String password)
			throws IOException {
		return keys(type, ip, symId, user, password, null);
	}

	/**
	 * @return Ids of the ports of one front-end director
	 */
	public ArrayList<String> getResourceIds(String type, String ip, String symId, String user, String password,
			String directorId) throws IOException {
		return keys(type, ip, symId, user, password, directorId);
	}

	/**
	 * @return Values per Unisphere metric of one resource over the window, oldest first. For
	 *         vmaxStorage the resource id is the symmetrix id.
	 */
	public HashMap<String, ArrayList<Double>> getMetrics(String type, String resourceId, String ip, String symId,
			String user, String password, Long start, Long end) throws IOException {

		VmaxPerfResourceType resourceType = known(type);
		JSONObject body = new JSONObject().put("symmetrixId", symId);
		// For the storage the key field is symmetrixId itself, so no other key is sent.
		body.put(resourceType.key, resourceId);
		return metrics(resourceType, body, ip, user, password, start, end);
	}

	/**
	 * @return Values per Unisphere metric of one port of a director over the window, oldest first
	 */
	public HashMap<String, ArrayList<Double>> getMetrics(String type, String directorId, String ip, String symId,
			String user, String password, Long start, Long end, String portId) throws IOException {

		VmaxPerfResourceType resourceType = known(type);
		JSONObject body = new JSONObject().put("symmetrixId", symId).put(DIRECTOR_KEY, directorId);
		body.put(resourceType.key, portId);
		return metrics(resourceType, body, ip, user, password, start, end);
	}

	/**
	 * @return The newest time (ms) Unisphere has performance data for the array
	 */
	public Long getLastAvailableTime(String symId, String ip, String user, String password) throws IOException {

		VmaxPerfResourceType storage = known("vmaxStorage");
		JSONArray list = keyList(storage, ip, symId, user, password, null);
		for (int i = 0; i < list.length(); i++) {
			JSONObject item = list.getJSONObject(i);
			if (symId.equals(item.optString(storage.key))) {
				return item.getLong("lastAvailableDate");
			}
		}
		throw new IOException("Unisphere at [" + ip + "] has no performance data for array [" + symId + "].");
	}

	/**
	 * @return The performance resource types of the setting vmax.perf.resource.types, by name
	 */
	public HashMap<String, VmaxPerfResourceType> getResourceTypes() {

		HashMap<String, VmaxPerfResourceType> types = new HashMap<String, VmaxPerfResourceType>();
		for (String name : list(getPerfProperty("vmax.perf.resource.types"))) {
			types.put(name, type(name));
		}
		return types;
	}

	/**
	 * @return Counter name of a Unisphere or symstat metric, null when unmapped
	 */
	public String getCounterName(String metric) {
		return getPerfProperty("vmax.counter." + metric);
	}

	/**
	 * @return A value of the performance settings, null when absent
	 */
	public String getPerfProperty(String key) {
		String value = perfProperties.getProperty(key);
		return value == null ? null : value.trim();
	}

	private VmaxPerfResourceType type(String name) {
		return new VmaxPerfResourceType(getPerfProperty("vmax.perf." + name + ".category"),
				getPerfProperty("vmax.perf." + name + ".key"), list(getPerfProperty("vmax.perf." + name + ".metrics")));
	}

	private ArrayList<String> keys(String type, String ip, String symId, String user, String password,
			String directorId) throws IOException {

		VmaxPerfResourceType resourceType = known(type);
		JSONArray list = keyList(resourceType, ip, symId, user, password, directorId);
		ArrayList<String> ids = new ArrayList<String>();
		for (int i = 0; i < list.length(); i++) {
			ids.add(list.getJSONObject(i).get(resourceType.key).toString());
		}
		return ids;
	}

	/**
	 * Asks {category}/keys and returns the one list of the reply, whatever its name.
	 */
	private JSONArray keyList(VmaxPerfResourceType type, String ip, String symId, String user, String password,
			String directorId) throws IOException {

		JSONObject body = new JSONObject().put("symmetrixId", symId);
		if (directorId != null) {
			body.put(DIRECTOR_KEY, directorId);
		}
		JSONObject reply = request(ip, user, password, "/performance/" + type.category + "/keys", body);
		for (String name : reply.keySet()) {
			JSONArray list = reply.optJSONArray(name);
			if (list != null) {
				return list;
			}
		}
		return new JSONArray();
	}

	private HashMap<String, ArrayList<Double>> metrics(VmaxPerfResourceType type, JSONObject body, String ip,
			String user, String password, Long start, Long end) throws IOException {

		String[] names = type.getMetrics();
		body.put("startDate", start).put("endDate", end).put("dataFormat", "Average").put("metrics", Arrays.asList(names));

		JSONObject reply = request(ip, user, password, "/performance/" + type.category + "/metrics", body);
		JSONObject resultList = reply.optJSONObject("resultList");
		JSONArray rows = resultList == null ? null : resultList.optJSONArray("result");

		List<JSONObject> points = new ArrayList<JSONObject>();
		for (int i = 0; rows != null && i < rows.length(); i++) {
			points.add(rows.getJSONObject(i));
		}
		Collections.sort(points, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(a.optLong("timestamp"), b.optLong("timestamp"));
			}
		});

		HashMap<String, ArrayList<Double>> values = new HashMap<String, ArrayList<Double>>();
		for (String name : names) {
			ArrayList<Double> series = new ArrayList<Double>();
			for (JSONObject point : points) {
				if (point.has(name)) {
					series.add(point.getDouble(name));
				}
			}
			values.put(name, series);
		}
		return values;
	}

	/**
	 * @return The resource type of the settings, when they give it a category and a key field
	 */
	private VmaxPerfResourceType known(String name) throws IOException {
		VmaxPerfResourceType type = type(name);
		if (type.category == null || type.key == null) {
			throw new IOException("No Unisphere category or key set for resource type [" + name + "].");
		}
		return type;
	}

	/**
	 * Sends a GET (no body) or a POST with a JSON body to Unisphere, with basic authentication.
	 * Connection errors propagate as they are; a status other than 200 throws an IOException
	 * naming it.
	 */
	private JSONObject request(String ip, String user, String password, String path, JSONObject body)
			throws IOException {

		String url = getPerfProperty("vmax.unisphere.url").replace("__unisphereIP__", ip) + path;
		String timeoutSetting = getPerfProperty("vmax.unisphere.timeout.ms");
		int timeout = timeoutSetting == null ? 60000 : Integer.parseInt(timeoutSetting);
		String login = Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));

		logMessage(Aaaa_bs.ei, "request", (body == null ? "GET " : "POST ") + url);

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			connection.setRequestProperty("Authorization", "Basic " + login);
			connection.setRequestProperty("Accept", "application/json");
			if (body != null) {
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "application/json");
				connection.setDoOutput(true);
				OutputStream out = connection.getOutputStream();
				try {
					out.write(body.toString().getBytes(StandardCharsets.UTF_8));
				} finally {
					out.close();
				}
			}

			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("Unisphere answered HTTP " + status + " for " + url);
			}
			InputStream in = connection.getInputStream();
			try {
				return new JSONObject(new JSONTokener(new InputStreamReader(in, StandardCharsets.UTF_8)));
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}

	private static String[] list(String value) {
		if (value == null || value.trim().isEmpty()) {
			return new String[0];
		}
		return value.trim().split("\\s*,\\s*");
	}

	private static String read(InputStream in) throws IOException {
		StringBuilder text = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				text.append(line).append('\n');
			}
		} finally {
			reader.close();
		}
		return text.toString();
	}

	/**
	 * Wrapper around the logger class. It prefixes log message with the probe specific data.
	 *
	 * @param logLevel Log level of the given message. One of the value of {@link Aaaa_bs}
	 * @param methodName Method name from which log method is invoked
	 * @param message Message to be logged
	 */
	private void logMessage(Aaaa_bs logLevel, String methodName, String message) {
		Aaaa_bp.log(Aaaa_bu.eu, logLevel, "[VMAX-DataCollector] [%s] %s", methodName, message);
	}
}
