// Stand-in for the monitoring server (host): its log levels.
public enum Aaaa_bs {
	/** information */
	eh,
	/** detail */
	ei,
	/** error */
	ek
}
