import java.io.File;
import java.text.MessageFormat;
import java.util.regex.Pattern;

/**
 * This class is used to store information about a VMAX storage. It has details about the probe
 * running for a given symmetrix and the symmetrix ID.
 */
public class SymmetrixInfo {

    // Symmetrix ID
    private String symmetrixId = "";

    // Is Probe running for this symmetrix?
    private boolean isProbed = false;

    /**
     * Constructor
     *
     * @param symId Symmetrix ID
     */
    public SymmetrixInfo(String symId) {

        // The probe state is fixed here, at construction. Only setProbed changes it later.
        symmetrixId = symId;

        // Detect associated probe
        detectProbe();
    }

    /**
     * @return TRUE if probe is running for this storage
     */
    public boolean isProbed() {
        return this.isProbed;
    }

    /**
     * @return Symmetrix ID
     */
    public String getSymmetrixId() {
        return this.symmetrixId;
    }

    /**
     * Set probe status for current symmetrix
     *
     * @param isProbed True if probe exists
     */
    public void setProbed(boolean isProbed) {
        this.isProbed = isProbed;
    }

    /**
     * Detect probe corresponding to given symmetrix ID.
     *
     */
    private void detectProbe() {

        // Build the list of all VMAX Probe properties file on disk        
        Pattern vmaxProbePattern = Pattern.compile("VMAX_.*_.*\\.properties");

        // Get the list of properties files from the config folder of VMAX probe
        File[] vmaxProperties = Aaaa_fl.a(Aaaa_e.getProbeConfigFolder(),
                                                                 vmaxProbePattern);

        // Return if no file is found
        if (vmaxProperties == null) {
            logMessage(Aaaa_bs.ei, "updateProbeInfo", "Not able to find any Probe properties file for "
                                                        + "VMAX probe.");
            return;
        }

        // Iterate over all properties file
        for (File propertyFile : vmaxProperties) {
            try {

                // A name such as VMAX_A_123.properties parses to "VMAX", "A" and "123". parse
                // throws when the name does not fit, and that is caught below.
                MessageFormat pFormat = new MessageFormat("{0}_{1}_{2}.properties");
                Object[] parsed = pFormat.parse(propertyFile.getName());

                // Process properties relevant to current property file only
                if (parsed == null
                        || parsed.length != 3) {
                    logMessage(Aaaa_bs.ek, "updateProbeInfo", "Invalid VMAX probe properties file "
                                                    + "found. Name: [" + propertyFile.getName() + "].");
                    continue;
                }

                // The third field must equal the symmetrix id exactly.
                if (parsed[2].toString().equals(symmetrixId)) {
                    logMessage(Aaaa_bs.ei, "updateProbeInfo", "Found VMAX Probe for "
                                                         + "symmetrix-id: [" + symmetrixId + "].");
                    this.isProbed = true;
                    // The first matching file settles the result, so the rest are not checked.
                    return;
                }
            } catch (Exception pe) {
                // One unreadable file name is logged, and the remaining files are still checked.
                logMessage(Aaaa_bs.ek, "updateProbeInfo", "Found exception for: ["
                                 + propertyFile.getName() + "]. Error: [" + pe.getMessage() + "].");
            }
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
                "[VMAX-StorageInfo] [%s] [%s] %s", symmetrixId, methodName, message);
    }
}
