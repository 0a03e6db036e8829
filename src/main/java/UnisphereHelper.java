import com.cs.core.i18n.AppMessages;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helper for the saved Unisphere files (<probe config>/Unisphere/Unisphere_<ip>.properties) and the
 * checks of a Unisphere address, used by the wizard steps and validators.
 */
public class UnisphereHelper {

	private static final Pattern	IPV4_PATTERN		= Pattern
			.compile("(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)(\\.(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)){3}");

	private static final Pattern	UNISPHERE_FILE		= Pattern.compile("Unisphere_(.+)\\.properties");

	/**
	 * True when the text is a dotted IPv4 address such as 10.1.2.3.
	 */
	public boolean isValidIp(String ip)
	{
		return ip != null && IPV4_PATTERN.matcher(ip).matches();
	}

	/**
	 * The message for a failed Unisphere check, chosen from the stack trace of the failure: a refused
	 * login (HTTP 401), a host that cannot be reached, or anything else.
	 */
	public String getErrorMessage(String stackTrace, Locale locale, String ip)
	{
		if (stackTrace.contains("HTTP 401"))
		{
			return AppMessages.get(locale, "VMXE_INVALID_USER_NAME_OR_PASSWORD_FOR_UNISPHERE_IP<COL>_%S", ip);
		}
		if (stackTrace.contains("java.net.ConnectException") || stackTrace.contains("java.net.UnknownHostException")
				|| stackTrace.contains("java.net.NoRouteToHostException")
				|| stackTrace.contains("java.net.SocketTimeoutException"))
		{
			return AppMessages.get(locale, "VMXE_UNABLE_TO_REACH_UNISPHERE_IP<COL>_%S", ip);
		}
		return AppMessages.get(locale, "VMXE_UNABLE_TO_VERIFY_UNISPHERE_IP<COL>_%S", ip);
	}

	/**
	 * One UnisphereInfo per saved Unisphere file; null when there is none. A Unisphere that cannot be
	 * reached is logged and left out.
	 */
	public ArrayList<UnisphereInfo> getUnisphereList()
	{
		File[] files = Aaaa_fl.a(getUnisphereFolder(), UNISPHERE_FILE);
		if (files == null)
		{
			logMessage(Aaaa_bs.ei, "getUnisphereList", "No Unisphere file found.");
			return null;
		}

		ArrayList<UnisphereInfo> unispheres = new ArrayList<UnisphereInfo>();
		for (File file : files)
		{
			Matcher matcher = UNISPHERE_FILE.matcher(file.getName());
			matcher.matches();
			String ip = matcher.group(1);
			try
			{
				StringBuilder userName = new StringBuilder();
				StringBuilder password = new StringBuilder();
				getCredentials(ip, userName, password);
				unispheres.add(new UnisphereInfo(ip, userName.toString(), password.toString()));
			}
			catch (Exception e)
			{
				logMessage(Aaaa_bs.ek, "getUnisphereList", "Unisphere IP: [" + ip + "] left out. Error: [" + e + "].");
			}
		}
		return unispheres;
	}

	/**
	 * Appends the saved user name and the decoded password of a Unisphere. A missing file appends
	 * nothing.
	 */
	public void getCredentials(String ip, StringBuilder userName, StringBuilder password) throws IOException
	{
		File file = new File(getUnisphereFolder(), "Unisphere_" + ip + ".properties");
		if (!file.isFile())
		{
			logMessage(Aaaa_bs.ei, "getCredentials", "No Unisphere file: [" + file + "].");
			return;
		}
		Properties properties = Aaaa_fl.m(file);
		userName.append(properties.getProperty("UserName", ""));
		password.append(Aaaa_fq.aw(properties.getProperty("Password")));
	}

	private File getUnisphereFolder()
	{
		return new File(Aaaa_e.getProbeConfigFolder(), "Unisphere");
	}

	private void logMessage(Aaaa_bs severity, String subroutine, String msg)
	{
		Aaaa_bp.log(Aaaa_bu.eu, severity, "[VMAX-UnisphereHelper] [%s] %s", subroutine, msg);
	}
}
