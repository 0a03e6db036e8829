// Stand-in for the monitoring server (host): a scheduled job.
public interface Aaaa_oj {

	int F();
}
