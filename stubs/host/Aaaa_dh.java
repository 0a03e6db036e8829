import java.io.File;
import java.util.Properties;

// Stand-in for the monitoring server (host): its settings, read from the file that the system
// property host.settings names (ProbeConfigFolder, RootDrive, CustomerName).
public class Aaaa_dh {

	public static Properties cr() {
		return Aaaa_fl.m(new File(System.getProperty("host.settings", "host.properties")));
	}
}
