/*
 * Loads the command and attribute property files from a directory named in vmax_default.properties
 * and builds one VmaxResourceType per configured type name. The constructor reads all three files
 * up front; after that the object only answers lookups from memory.
 */
import java.io.File;
import java.util.HashMap;
import java.util.Properties;

//This class loads vmax_attributes.properties and vmax_symcli.properties and constructs a data structure for exposing the same to the configuration class.

public class VmaxConfigProperties {
	
	private Properties symcliProperties = null;
	private Properties attributeProperties = null;
	private HashMap<String, VmaxResourceType> resourceTypes = null;
	
	public VmaxConfigProperties() throws Exception {
		
		//get the location of the symcli and attribute property files
		File file = new File(Aaaa_e.getProbeConfigFolder(), "vmax_default.properties");
		// If the key is absent the path is null, and File(null, child) resolves the file names
		// against the working directory.
		String propFilePath = Aaaa_fl.m(file).getProperty("vmax.conf.runtime.location");
		
		symcliProperties = Aaaa_fl.m(new File(propFilePath, "vmax_symcli.properties"));
		attributeProperties = Aaaa_fl.m(new File(propFilePath, "vmax_attributes.properties"));
		resourceTypes = loadResourceTypes();
	}
	
	private HashMap<String, VmaxResourceType> loadResourceTypes() {
		
		HashMap<String, VmaxResourceType> resourceTypes = new HashMap<String, VmaxResourceType>();
		String syncliPropString = "";
		// Without the list key only the type 'storage' is used; names are not trimmed, so 'a, b'
		// yields a type ' b' whose keys begin 'vmax. b.'.
		String[] supportedResourceTypes = symcliProperties.getProperty("vmax.supported.resource.types", "storage").split(",");
		
		for (String resourceType : supportedResourceTypes) {
			
			VmaxResourceType vmaxResourceType = new VmaxResourceType();
			
			vmaxResourceType.setName(resourceType);
			
			// Each type reads five keys, e.g. vmaxPort gives vmax.vmaxPort.symcli.cmd; a missing
			// key stores null, replacing the field's default.
			syncliPropString = "vmax." + resourceType + ".symcli.cmd";
			vmaxResourceType.setCmd(symcliProperties.getProperty(syncliPropString));
			
			syncliPropString = "vmax." + resourceType + ".symcli.parent.node";
			vmaxResourceType.setParentNode(symcliProperties.getProperty(syncliPropString));
			
			syncliPropString = "vmax." + resourceType + ".symcli.child.node";
			vmaxResourceType.setChildNode(symcliProperties.getProperty(syncliPropString));
		
			syncliPropString = "vmax." + resourceType + ".symcli.signature";
			vmaxResourceType.setSignature(symcliProperties.getProperty(syncliPropString));
			
			syncliPropString = "vmax." + resourceType + ".symcli.relation";
			vmaxResourceType.setRelation(symcliProperties.getProperty(syncliPropString));
			
			resourceTypes.put(resourceType, vmaxResourceType);
			
		}
		
		return resourceTypes;
		
	}

	/**
	 * Keys take the form resourceType.attributeName; the result is null when absent, and callers
	 * log and skip it.
	 */
	public String getAttributeMapping(String resourceType, String attributeName) {
		
		String probekey = resourceType + "." + attributeName;
		return attributeProperties.getProperty(probekey);
	}
	
	/**
	 * Returns the map itself, not a copy.
	 */
	public HashMap<String, VmaxResourceType> getResourceTypes() {
		return resourceTypes;
	}

}
