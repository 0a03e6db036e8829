import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to collect and store information about a VMAX storages being managed by
 * Unisphere at the given IP. And particular instance of this class represents data about
 * storages managed by a particular Unisphere IP.
 */
public class UnisphereInfo {

    // Unisphere IP address
    private String unisphereIp;

    // User name
    private String userName;

    // Password
    private String password;

    // List of all VMAX storages
    private List<SymmetrixInfo> storages;

    /**
     * Constructor
     *
     * @param unisphereIp IP of the Unisphere host
     * @param userName User name for accessing Unisphere
     * @param password Password for accessing Unisphere
     * @throws InstantiationException
     */
    public UnisphereInfo(String unisphereIp, String userName, String password)
                                                        throws InstantiationException {

        // Any failure, including one from populateStorages, surfaces as InstantiationException
        // carrying only the original message.
        try {

            this.unisphereIp = unisphereIp;
            this.userName = userName;
            this.password = password;

            // Initialize storage list
            this.storages = new ArrayList<SymmetrixInfo>();

            // Populate managed symmetrix objects
            populateStorages();

        } catch (Exception e) {
            logMessage(Aaaa_bs.ek, "UnisphereInfo", "Error while initiating Unisphere info."
                     + " IP: [" + unisphereIp + "]. Error: "
                     + e + "].");

            throw new InstantiationException(e.getMessage());
        }
    }

    /**
     * @return IP of Unisphere host managing these storages
     */
    public String getUnisphereIp() {
        return unisphereIp;
    }

    /**
     * Returns probe count for the Unisphere instance
     *
     * @return Probe count for the Unisphere instance
     */
    public int getProbeCount() {

        logMessage(Aaaa_bs.ei, "getProbeCount", "Unisphere IP: [" + unisphereIp + "].");

        // Loop over all storages
        int probeCount = 0;
        // A storage counts if its probe was detected at construction or later marked through
        // setProbed.
        for (SymmetrixInfo storage : this.storages) {

            if (storage.isProbed()) {
                probeCount += 1;
            }
        }

        logMessage(Aaaa_bs.ei, "getProbeCount", "Probe count for Unisphere: [" + unisphereIp
                                                + "] is: [" + probeCount + "].");
        return probeCount;
    }

    /**
     * Return list of VMAX storages managed by this Unisphere instance
     *
     * @return List of VMAX storages managed by this Unisphere instance
     */
    public List<SymmetrixInfo> getStorages() {
        // The field itself is returned, so changes made by the caller affect this instance.
        return this.storages;
    }

    /**
     * Iterate over managed storages and cache them
     *
     * @throws Exception
     */
    public void populateStorages() throws Exception {

        try {
            // Get list of symmetrix ids
            VmaxDataCollector client = new VmaxDataCollector();
            // Listing the managed symmetrix ids needs a successful login with these credentials.
            ArrayList<String> symmetrixIds = client.getSymmetrixIds(unisphereIp, userName,
                                                                 password);

            logMessage(Aaaa_bs.ei, "populateStoragelist", "Unisphere: [" + unisphereIp
                                                          + "] is managing: [" + symmetrixIds + "] storages.");

            // Iterate over symmetrix ids to create symmetrix info object
            for (String symId : symmetrixIds) {

                // Create instance of Symmetrix info and add to list
                SymmetrixInfo storage = new SymmetrixInfo(symId);
                // The list is never cleared here, so calling this method again appends duplicate
                // entries.
                this.storages.add(storage);
            }
        } catch (Exception e) {
            logMessage(Aaaa_bs.ek, "populateStoragelist", "Exception while getting symmetrix list for IP: ["
                                                          + unisphereIp + "]. Error: [" + e + "].");

            // The exception is rethrown so that the constructor turns it into an
            // InstantiationException.
            throw e;
        }
    }

    /**
     * Wrapper around the logger class. It prefixes log message with the probe specific data.
     *
     * @param logLevel Log level of the given message. One of the value of {@link Aaaa_bs}
     * @param methodName Method name from which log method is invoked
     * @param message Message to be logged
     */
    private void logMessage (Aaaa_bs logLevel, String methodName, String message) {
        Aaaa_bp.log(Aaaa_bu.eu, logLevel,
                "[VMAX-UnisphereInfo] [%s] %s",
                methodName, message);
    }
}
