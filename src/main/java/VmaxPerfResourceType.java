/**
 * A performance resource type as the settings describe it: its Unisphere performance category,
 * the key field naming one of its resources, and its Unisphere metric names.
 */
public class VmaxPerfResourceType {

	/** Unisphere performance category, e.g. FEDirector. */
	final String category;

	/** Key field of one resource in Unisphere's replies, e.g. directorId. */
	final String key;

	private final String[] metrics;

	VmaxPerfResourceType(String category, String key, String[] metrics) {
		this.category = category;
		this.key = key;
		this.metrics = metrics;
	}

	/**
	 * @return Unisphere metric names of this resource type
	 */
	public String[] getMetrics() {
		return metrics.clone();
	}
}
