import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class is used to get performance information of the VMAX storages using REST APIs exposed by Unisphere.
 */
public class RestPerformance extends Thread {

    // Source
    private VmaxPerfCollector source = null;

    // start time and end time
    protected Long endTime = null;
    /**
     * Both hold epoch-style millisecond values. preCollect sets them before collect and
     * postCollect read them.
     */
    protected Long startTime = null;

    // Constructor
    protected RestPerformance (VmaxPerfCollector source) {
        this.source = source;
    }

    /**
     * Method to collect Rest API performance information
     */
    @Override
    public void run() {

        // The order matters. preCollect fixes the window that collect queries, and postCollect
        // records its end. An exception escaping collect skips postCollect, so the recorded time
        // is not advanced.
        try {

            // Pre-collection tasks
            preCollect();

            // Collection tasks
            collect();

            // Post-collection tasks
            postCollect();
        } catch (Exception e) {
            Aaaa_bp.trace(e, Aaaa_bu.eu, "Exception in VMAX Rest API Performance collection.");
        }
    }

    /**
     * Pre-collection task. It does following.<br>
     * 1. Without a previous time, the end time is fetched from Unisphere and the start time is 10 minutes before it.<br>
     * 2. With a previous time, the start time is 5 minutes after it and the end time is 10 minutes after the start time.
     */
    private void preCollect() {

        try {

            // A null getBaseTime() means no earlier time is recorded. The window then ends at Unisphere's
            // current end time and spans two 5-minute intervals.
            if (source.getBaseTime() == null) {

                // Get common end time
                endTime = source.getDataCollector().getLastAvailableTime(source.getSymmetrixId(), source.getUnisphereIp(), source.getUserName(), source.getPassword());

                // Decrement 2 intervals and reset start time.
                startTime = endTime - (10 * 60 * 1000L);
            } else {

                // Calculate start and end time from the previous time
                startTime = source.getBaseTime() + (5 * 60 * 1000L);
                // The window is always 10 minutes. With a previous time of 1,000,000 ms, start is
                // 1,300,000 and end is 1,900,000.
                endTime = startTime + (10 * 60 * 1000L);
            }
        } catch (Exception e) {
            Aaaa_bp.trace(e, Aaaa_bu.eu, "Exception found in preCollect() method in Performance.");
            // Without a window there is nothing to collect: run skips collect and postCollect.
            throw new IllegalStateException(e);
        }
    }

    /**
     * It collects performance data for the configured resource types.
     */
    private void collect() {

        // This runs only while getCounterStart() returns -1. After that, every data point below is stored with
        // getCounterStart() as its store id.
        if (source.getCounterStart() == -1) {
            source.setCounterStart(source.a(startTime));
        }

        String resourceType = null;
        ArrayList<String> resIds = null;
        // Each key of getResourceTypes() is a resource type. A failure for one type is logged and the loop moves
        // on to the next key.
        for (String key : source.getResourceTypes().keySet()) {
            String resSignature;

            try {

                // Get the target resource type name
                resourceType = key;

                // Get resource ids
                if ("vmaxStorage".equals(resourceType)) {
                    // The storage type has exactly one resource, the symmetrix id itself.
                    resIds = new ArrayList<String>();
                    resIds.add(source.getSymmetrixId());
                } else if ("vmaxPort".equals(resourceType)) {
                    // Ports are listed per front-end director, so they need their own lookup. The
                    // continue skips the generic per-id path below.
                    collectVmaxPort(resourceType, source.getCounterStart());
                    continue;
                } else {
                    resIds = source.getDataCollector().getResourceIds(
                            resourceType, source.getUnisphereIp(), source.getSymmetrixId(), source.getUserName(), source.getPassword());
                }

                // Collect the resource type data for each resource id
                HashMap<String, ArrayList<Double>> result = null;
                // The try sits inside this loop so that one failing resource id does not stop the
                // remaining ids.
                for (String resourceId : resIds) {

                    try {
                        // Collect data for all counters of a resource for a resource id.
                        result = source.getDataCollector().getMetrics(resourceType, resourceId, source.getUnisphereIp(), source.getSymmetrixId(),
                                source.getUserName(), source.getPassword(), startTime, endTime);

                        // Get the collected data
                        ArrayList<Double> dataList = null;
                        for (String counter : result.keySet()) {

                            // Build the resSignature
                            if ("vmaxStorage".equals(resourceType)) {
                                // The signature is type#symmetrixId for the storage and
                                // type#symmetrixId^resourceId for everything else.
                                resSignature = resourceType + "#" + source.getSymmetrixId();
                            } else {
                                resSignature = resourceType + "#" + source.getSymmetrixId() + "^" + resourceId;
                            }

                            // Get the metric name for current counter
                            String metricName = source.getDataCollector().getCounterName(counter);

                            // Counters without a metric-name mapping are logged and not stored.
                            if (metricName == null) {

                                // Log message in case we did not find metric name for rest API metric
                                logMessage(Aaaa_bs.ek, "collect", "Name mapping not found for Unisphere metric: "
                                        + counter + " for resource type: " + resourceType);
                                continue;
                            }

                            dataList = result.get(counter);
                            int index = 0;
                            // Iterate over the data list for a counter
                            for (Double metricValue : dataList) {
                                // Values are taken as consecutive 5-minute points from startTime.
                                // Index 2 maps to startTime + 600,000 ms.
                                long dataPointTime = startTime + (index) * 5 * 60 * 1000;
                                logMessage(Aaaa_bs.eh, "collect", "### [REST perf] index: " + index + "stoereID: " + source.getCounterStart() + " dataPointTime: " + dataPointTime);
                                source.a(resSignature, metricName, source.getCounterStart(), dataPointTime,
                                        metricValue.doubleValue());
                                index += 1;
                            }
                        }
                    } catch (Exception e) {
                        logMessage(Aaaa_bs.ek, "collect", "Exception in Performance data collection" + " for Resource type: ["
                                + resourceType + "]. Resource Id: [" + resourceId + "].");
                    }
                }

            } catch (Exception e) {
                Aaaa_bp.trace(e, Aaaa_bu.eu, "Exception in Performance data collection in getting keys for resType: "
                        + resourceType);
            }
        }
    }

    /**
     * Post collection task. Store the end time for which data collection is done.
     */
    private void postCollect() {
        // Records the window end as the last collected time.
        source.setBaseTime(endTime);
    }

    /**
     * To collect performance data for vmaxPort resource type. Data is fetched for each port of
     * each front end director.
     *
     * @param resourceType Resource type name. Here it is vmaxPort
     * @param storeId Virtualization store Id
     * @throws Exception
     */
    private void collectVmaxPort(String resourceType, int storeId) throws Exception {

        // Get FeDirector ids
        ArrayList<String> feDirectorIds = source.getDataCollector().getResourceIds(
                "vmaxFeDirector", source.getUnisphereIp(), source.getSymmetrixId(), source.getUserName(), source.getPassword());

        // Get Port ids for each FeDirector id
        for (String feId : feDirectorIds) {

            // The director id is passed as an extra argument, so only that director's ports are
            // returned.
            ArrayList<String> portIds = source.getDataCollector().getResourceIds(resourceType, source.getUnisphereIp(), source.getSymmetrixId(), source.getUserName(),
                    source.getPassword(), feId);

            // Get data for a particular Port and counter
            String resSignature;
            ArrayList<Double> dataList = null;
            HashMap<String, ArrayList<Double>> result = null;
            String resId = null;
            for (String portId : portIds) {
                try {
                    // Get data for required counters
                    result = source.getDataCollector().getMetrics(resourceType, feId, source.getUnisphereIp(), source.getSymmetrixId(), source.getUserName(),
                            source.getPassword(), startTime, endTime, portId);

                    // Get the collected counter data
                    for (String counter : result.keySet()) {

                        // Build resource signature
                        resId = feId + "^" + portId;
                        // The port signature nests both ids, giving
                        // vmaxPort#symmetrixId^feId^portId.
                        resSignature = resourceType + "#" + source.getSymmetrixId() + "^" + resId;

                        // Get the metric name for current counter
                        String metricName = source.getDataCollector().getCounterName(counter);

                        // Continue to next counter if metric name is not found
                        if (metricName == null) {

                            // Log message in case we did not find metric name for rest API metric
                            logMessage(Aaaa_bs.ek, "collect", "Name mapping not found for Unisphere metric: "
                                    + counter + " for resource type: " + resourceType);
                            continue;
                        }

                        dataList = result.get(counter);
                        int index = 0;
                        // Iterate over the data list for a counter
                        for (Double metricValue : dataList) {
                            // This uses the same 5-minute spacing from startTime as the generic
                            // path.
                            long dataPointTime = startTime + (index) * 5 * 60 * 1000;
                            logMessage(Aaaa_bs.eh, "collect", "### [REST perf] index : " + index + "stoereID: " + source.getCounterStart() + " dataPointTime: " + dataPointTime);
                            source.a(resSignature, metricName, storeId, dataPointTime, metricValue.doubleValue());
                            index += 1;
                        }
                    }
                } catch (Exception e) {
                    // A failure for one port is logged, and the remaining ports and directors are
                    // still collected.
                    logMessage(Aaaa_bs.ek, "collect", "Exception in Performance data collection for resType: "
                            + resourceType + "resID: " + feId + "^" + portId);
                }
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
        // Every message is prefixed with the "[VMAX-RestPerf]" tag and the calling method name.
        Aaaa_bp.log(Aaaa_bu.eu, logLevel,
                "[VMAX-RestPerf] [%s] %s", methodName, message);
    }
}
