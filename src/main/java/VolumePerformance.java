import java.io.File;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class is used to collect volume related data (the SymStat data) from VMAX storage
 * via a symstat command and then process that data to generate metrics.
 */
public class VolumePerformance extends Thread {

    // VMAX parameters
    private String symmetrixId = "";
    private String volumeXmlPath = "";
    /**
     * The value is in seconds, since run multiplies it by 1000 before sleeping.
     */
    private long collectionInterval = 0l;

    // Source
    private VmaxPerfCollector source = null;
    /**
     * It stays -1 until run copies getCollectionTime() into it. Each collection pass then advances it by 5
     * minutes.
     */
    private long startTime = -1l;

    /**
     * Default constructor
     *
     * @param source Instance of {@link VmaxPerfCollector}
     * @throws InstantiationException
     */
    public VolumePerformance(VmaxPerfCollector source) throws InstantiationException {

        try {
            // Store the source
            this.source = source;

            // Read VMAX parameters
            symmetrixId = this.source.getSymmetrixId();
            volumeXmlPath = this.source.getVolPerfXmlPath();

            logMessage(Aaaa_bs.ei, "VolumePerformance",
                       "SymmetrixId: [" + symmetrixId + "]. Volume XML file path: [" + volumeXmlPath + "].");

            // Validate
            if (Aaaa_fl.isEmpty(symmetrixId) ||
                    Aaaa_fl.isEmpty(volumeXmlPath)) {

                // Throw exception
                throw new InstantiationException("Incomplete VMAX information found. Failed to instantiate"
                        + " VolumePerformance data collection class.");
            }

            // A missing or non-numeric value throws and is caught below, which leaves the interval
            // at 0. In that case every sleep is skipped.
            collectionInterval = Long.valueOf(this.source.getDataCollector().getPerfProperty("vmax.vol.collection.interval"));

        } catch (InstantiationException e) {
            throw e;
        } catch (Exception e) {
            logMessage(Aaaa_bs.ei, "VolumePerformance",
                       "Exception in VolumePerformance class constructor. Exception : [" + e + "]");
        }
    }

    /**
     * Entry point for volume related data collection
     */
    @Override
    public void run() {

        // Collect current period and 2 previous intervals
        int indices = 3;

        this.startTime = this.source.getCollectionTime();

        // The store id is set only while getCounterEnd() returns -1, and it is derived from the first
        // data-point time.
        if (source.getCounterEnd() == -1) {
            source.setCounterEnd(source.a(startTime));
        }
        
        // There are exactly three passes, with indexes 0 to 2.
        for (int index = 0; index < indices; index++) {            

            long startTimeInLoop = System.currentTimeMillis();
            collectVolumeData(index);
            source.a(Aaaa_bs.eh, "### [VOL perf] index : " + index +  "stoereID: " + source.getCounterEnd() + " dataPointTime: " + startTime);
            
            // Increment the start time
            this.startTime = startTime + (5 * 60 * 1000);
           
            // No sleep follows the last pass.
            if (2 == index) {
                break;
            }

            // Sleep
             long sleepTime = (collectionInterval * 1000) - (System.currentTimeMillis() - startTimeInLoop);
           
            // The sleep is the interval minus the time this pass took. For example, 300 s minus a
            // 20 s pass gives 280,000 ms.
            if (sleepTime > 0) {
                // Integer division truncates, so 280,000 ms is logged as 4 minutes.
                logMessage(Aaaa_bs.ei, "run", "Sleeping for " + sleepTime / (60 * 1000) + " minutes.");
                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                    // Thread.sleep clears the interrupt flag when it throws: it is set again and
                    // the remaining passes are not run.
                    logMessage(Aaaa_bs.ek, "run", "Exception found while invoking sleep call to volume "
                                                   + "performance thread. Exception : [" + e + "]");
                    Thread.currentThread().interrupt();
                    return;
                }
            } else {
                logMessage(Aaaa_bs.ei, "run", "Skipping sleep due to excessive processing time for last "
                                               + "data point collection.");
            }
        }
    }

    /**
     * Collects the volume related data from the output of the configured symstat command
     */
    private void collectVolumeData(int index) {

        // The command runs again on every pass and overwrites the same XML file.
        try {
            // Get the symstat command for this array
            String command = source.getDataCollector().getPerfProperty("vmax.symstat.vmaxVolume.cmd").replace("__symmetrixID__", symmetrixId);

            // Invoke the command and store the result in XML file
            source.getDataCollector().dataCollection(command, volumeXmlPath);

            // Create XML document from generated file
            File xmlFile = new File(volumeXmlPath);

            // Do lots of validations
            if (xmlFile == null || !xmlFile.exists() || !xmlFile.isFile()) {
                // A missing file skips only this pass; later passes still run.
                logMessage(Aaaa_bs.ek, "collectVolPerfData", "VMAX Volume performance data XML file not found. "
                        + "File path: [" + xmlFile.getAbsoluteFile() + "].");
                return;
            }

            // Load the XML
            Document document = Aaaa_ge.q(xmlFile);

            // Validate document
            if (document == null) {
                logMessage(Aaaa_bs.ek, "collectVolPerfData",
                           "XML file load operation failed. File path: [" + xmlFile.getAbsoluteFile() + "].");
                return;
            }

            // Get the list of metrics to be collected
            String[] metrics = source.getDataCollector().getPerfProperty("vmax.volume.perfCounter").split(",");

            // Get the statistics section
            Node workNode = document.getDocumentElement().getElementsByTagName("Statistics").item(1);

            // item(1) is the second Statistics element, and the first is ignored. It is null when
            // fewer than two exist.
            if (null == workNode) {
                logMessage(Aaaa_bs.ek, "collectVolPerfData",
                           "No Volume related data found for the index : [" + index + "].");
                return;
            }

            if (workNode.getNodeType() == Node.ELEMENT_NODE) {

                Element elem = (Element) workNode;

                // Get all 'Request' tags for the statistics
                NodeList volumeElements = elem.getElementsByTagName("Request");

                logMessage(Aaaa_bs.ei, "collectVolPerfData", "Found data for [" + volumeElements.getLength() + "] Volumes.");

                // Each Request element describes one volume, keyed by its dev_name text.
                for (int i = 0; i < volumeElements.getLength(); i++) {

                    Node volumeNode = volumeElements.item(i);

                    if (null != volumeNode && volumeNode.getNodeType() == Node.ELEMENT_NODE) {

                        Element volumeElement = (Element) volumeNode;

                        // Verify that we have required VolumeId
                        if (null != volumeElement.getElementsByTagName("dev_name").item(0).getTextContent()) {

                            // YES, we have VolumeId      
                            String resId = volumeElement.getElementsByTagName("dev_name").item(0).getTextContent();

                            // Build resourceSignature
                            String resourceSignature = "vmaxVolume" +
                                 "#" + symmetrixId + "^" + resId;

                            // Enumerate the metrics to be collected
                            for (String metric : metrics) {

                                // Get the value of the metric
                                Node metricNode = volumeElement.getElementsByTagName(metric).item(0);
                                String metricValue = null == metricNode ? null : metricNode.getTextContent();

                                // A missing tag and "N/A" in any letter case are skipped with a
                                // log entry.
                                if (null != metricValue && !"N/A".equalsIgnoreCase(metricValue)) {

                                    // Typecast metric value
                                    Double dataPointValue = Double.parseDouble(metricValue);

                                    // Kilobyte rates are divided by 1024 before storing, so 2048
                                    // becomes 2.0.
                                    if ("kb_r_per_second".equals(metric)
                                            || "kb_w_per_second".equals(metric)) {
                                        dataPointValue = dataPointValue / 1024;
                                    }

                                   // Get the metric name
                                   String metricName = source.getDataCollector().getCounterName(metric);

                                   // Metrics without a name mapping are logged and not stored.
                                   if (null == metricName) {
                                       logMessage(Aaaa_bs.ek, "collectVolPerfData", "Name mapping not found for SymStat metric: ["
                                                   + metric + "] for volume resource type.");
                                   } else {
                                       // Store value
                                       source.a(resourceSignature, metricName, source.getCounterEnd(), index, startTime, dataPointValue.doubleValue());
                                   }

                                } else {
                                    logMessage(Aaaa_bs.ek, "collectVolPerfData", "Value not found for SymStat "
                                                        + "metric: [" + metric + "] for volume resSignature : ["
                                                        + resourceSignature + "]");
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A value that is not numeric, or a volume without dev_name, throws here. That ends
            // this pass for all remaining volumes.
            logMessage(Aaaa_bs.ek, "collectVolPerfData", "Exception found while collecting volume related "
                              + "performance data. Exception :[" + e +"]");
            Aaaa_bp.trace(e, Aaaa_bu.eu, "Exception");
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
                "[VMAX-VolPerf] [%s] %s", methodName, message);
    }
}
