// Stand-in for the monitoring server (host): its logger, writing to standard error.
public class Aaaa_bp {

	public static void log(Aaaa_bu category, Aaaa_bs level, String format, Object... args) {
		System.err.println(level + " " + category + " " + String.format(format, args));
	}

	public static void trace(Throwable e, Aaaa_bu category, String message) {
		System.err.println(Aaaa_bs.ek + " " + category + " " + message + "\n" + Aaaa_gv.getStackTrace(e));
	}
}
