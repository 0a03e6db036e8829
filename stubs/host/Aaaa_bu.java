// Stand-in for the monitoring server (host): its log categories.
public enum Aaaa_bu {
	/** probes */
	eu
}
