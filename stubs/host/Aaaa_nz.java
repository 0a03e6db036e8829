// Stand-in for the monitoring server (host): the data handle it gives performance collectors.
public class Aaaa_nz {
}
