import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;

// Stand-in for the monitoring server (host): its file helpers.
public class Aaaa_fl {

	/** Loads a properties file; a missing or unreadable one gives empty properties. */
	public static Properties m(File file) {
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			properties.load(in);
		} catch (IOException e) {
			Aaaa_bp.log(Aaaa_bu.eu, Aaaa_bs.ei, "[Host] Cannot read [%s]: %s", file, e);
		}
		return properties;
	}

	public static boolean isEmpty(String text) {
		return text == null || text.trim().isEmpty();
	}

	/** The files of a folder whose names match the pattern; null when there is none. */
	public static File[] a(File folder, Pattern pattern) {
		File[] all = folder.listFiles();
		if (all == null) {
			return null;
		}
		List<File> files = new ArrayList<File>();
		for (File file : all) {
			if (file.isFile() && pattern.matcher(file.getName()).matches()) {
				files.add(file);
			}
		}
		return files.isEmpty() ? null : files.toArray(new File[0]);
	}

	/** Saves properties; false when they cannot be written. */
	public static boolean a(String path, Properties properties) {
		try {
			return a(new File(path), properties);
		} catch (IOException e) {
			Aaaa_bp.log(Aaaa_bu.eu, Aaaa_bs.ek, "[Host] Cannot write [%s]: %s", path, e);
			return false;
		}
	}

	public static boolean a(File file, Properties properties) throws IOException {
		try (OutputStream out = new FileOutputStream(file)) {
			properties.store(out, null);
		}
		return true;
	}
}
