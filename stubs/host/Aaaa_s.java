// Stand-in for the monitoring server (host): a counter definition.
public class Aaaa_s {

	public final String name;
	public int samples;
	public int interval;

	public Aaaa_s(String name) {
		this.name = name;
	}

	public void a(int samples) {
		this.samples = samples;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}
}
