//SYMCLI attribute to SymProbe class attribute mapping is defined in vmax_attributes.properties
//SYMCLI to SymProbe resource mapping is defined in vmax_symcli.properties
public class VmaxResourceType {
	
	private String name = "";
	/**
	 * May contain __symmetrixID__, which is replaced before the command runs.
	 */
	private String cmd = "";
	private String parentNode = "";
	/**
	 * Comma list of tag names or parent:child:attribute triples; unlike most fields it starts as
	 * null, as relation does.
	 */
	private String childNode = null;
	/**
	 * Either one tag name or a comma list of tag and parent:child chunks.
	 */
	private String signature = "";
	/**
	 * Comma list of vmaxStorage, type:tag or type:parent#child entries.
	 */
	private String relation = null;
		
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public String getParentNode() {
		return parentNode;
	}

	public void setParentNode(String parentNode) {
		this.parentNode = parentNode;
	}

	public String getChildNode() {
		return childNode;
	}

	public void setChildNode(String childNode) {
		this.childNode = childNode;
	}

	public String getRelation() {
		return relation;
	}
	
	public void setRelation(String relation) {
		this.relation = relation;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}	
	
}
