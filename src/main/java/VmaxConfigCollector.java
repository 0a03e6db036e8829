import com.cs.core.probe.conf.ProbeConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class VmaxConfigCollector extends Aaaa_np {

	/**
	 * Connection settings filled by the constructor; unisphereIp also names the credentials file,
	 * and symmetrixId is substituted into every instance ID and command.
	 */
	private String unisphereIp = "";
	private String symmetrixId = "";
	private String userName = "";
	private String password = "";
	/**
	 * Answers resourceType.attribute lookups; a null answer means the attribute is logged and
	 * skipped.
	 */
	private VmaxConfigProperties attributeMapping = null;
	/**
	 * Keyed by resource type name; its key set drives collectConfigurationData and feeds the
	 * lookups in parseConfXml and attributeMappingRelation.
	 */
	private HashMap<String, VmaxResourceType> resourceTypes = null;
	private VmaxDataCollector dataCollector = null;

	/**
	 * collect() makes up to three attempts, and each failed one is followed by 1800000 ms (30
	 * minutes) of sleep.
	 */
	private int maxRetries = 3;
	private int retryDelayMs = 1800000;

	/**
	 * Any failure, including the completeness check below, is rethrown as an
	 * InstantiationException that carries only the message, so the full stack trace appears only
	 * in the trace call.
	 */
	public VmaxConfigCollector(Aaaa_gv context, ProbeConfig schedule) throws InstantiationException {
		
		super(context, schedule);

		try {
			unisphereIp = lU.getPerfConfigVal("unisphereIP", null);
			symmetrixId = lU.getPerfConfigVal("symmetrixId", null);
			// Credentials come from Unisphere_<ip>.properties in a Unisphere subfolder of the
			// probe config folder.
			String unispherePropertiesFileName = "Unisphere_" + 
					unisphereIp + ".properties";
			String filePath = Aaaa_e
					.getPath(new String[] { Aaaa_e.getProbeConfigFolder().getAbsolutePath(), "Unisphere",
							unispherePropertiesFileName });
			Properties prop = Aaaa_fl.m(new File(filePath));

			userName = (String) prop.get("UserName");
			// If Aaaa_fq.aw throws, only a log line is written and password keeps its empty
			// default, so the check below then rejects the configuration.
			try {
				password = Aaaa_fq.aw((String) prop.get("Password"));

			} catch (Exception e) {
				logMessage(Aaaa_bs.ek, "Configuration", "Error in decrypting the password");
			}

			logMessage(Aaaa_bs.eh, "Configuration", "UnisphereIP: [" + unisphereIp + "] UserName: [" + userName + "].");

			// Need to tack care of a few scenarios:
			// - If the required information was not provided by the user.
			
			if (lU == null || Aaaa_fl.isEmpty(userName) ||
					Aaaa_fl.isEmpty(password) || Aaaa_fl.isEmpty(unisphereIp)) {

				throw new InstantiationException(
						"Incomplete Unisphere information found. Failed to instantiate configuration data collection class.");
			}
			
			// Created only after the credential check passes; resourceTypes is taken once from the
			// properties object and not reloaded, so changed property files take effect only in a
			// new instance.
			dataCollector = new VmaxDataCollector();
			attributeMapping = new VmaxConfigProperties();
			resourceTypes = attributeMapping.getResourceTypes();

		} catch (Exception e) {
			Aaaa_bp.trace(e, Aaaa_bu.eu, "Exception in Configuration class constructor.");
			throw new InstantiationException(e.getMessage());
		}
	}

	/**
	 * Runs the full collection at most maxRetries times and stops at the first success.
	 */
	protected void collect() {

		try {

			int attempt = 0;

			while (attempt != maxRetries) {

				if (true == collectConfigurationData()) {

					logMessage(Aaaa_bs.eh, "collect", "Configuration data collection successfull.");
					return;
				}

				logMessage(Aaaa_bs.ek, "collect", "Call to collectConfigurationData() failed.");

				clearData();

				++attempt;

				// The delay also follows the last failed attempt, so three failures end collect()
				// only after about 90 minutes of sleeping; an interrupt during the sleep lands in
				// the catch below and ends the retries.
				Thread.sleep(retryDelayMs);
			}

		} catch (Exception e) {
			Aaaa_bp.trace(e, Aaaa_bu.eu, "Exception in Configuration collect() method");
		}
	}

	/**
	 * Returns false when the file is missing or cannot be loaded, when a custom-signature step
	 * fails, or on any exception, such as a matching element that lacks the signature tag (item(0)
	 * is null); that false fails the whole attempt.
	 */
	private boolean parseConfXml(String filePath, String resourceType) {

		try {

			File xmlFile = new File(filePath);
			Document document = null;

			if (null == xmlFile || !xmlFile.exists() || !xmlFile.isFile()) {
				logMessage(Aaaa_bs.ek, "parseConfXmlData", "Configuration XML file not found. File path: [" + filePath + "].");
				return false;
			}

			logMessage(Aaaa_bs.eh, "parseConfXmlData", "Loading XML file: [" + filePath + "].");

			document = Aaaa_ge.q(xmlFile);

			if (null == document) {
				logMessage(Aaaa_bs.ek, "parseConfXmlData", "XML file load operation failed. File path: [" + filePath + "].");

				return false;
			}
			
			// The only caller passes keys taken from this map's own key set, so the lookup finds
			// an entry.
			VmaxResourceType vmaxResourceType = resourceTypes.get(resourceType);
			
			// getElementsByTagName matches descendants at any depth, in document order.
			NodeList nodeList = document.getElementsByTagName(vmaxResourceType.getParentNode());
			
			String[] childNodes = vmaxResourceType.getChildNode().split(",");
			String resourceId = "";
						
			for (int i = 0; i < nodeList.getLength(); i++) {

				Node node = nodeList.item(i);
				
				if(node.getNodeType() == Node.ELEMENT_NODE) {
					
					Element element = (Element) node;
					
					// The storage type yields one instance named after symmetrixId; only the first
					// matching element is used, and returning here skips the rest.
					if("vmaxStorage".equals(resourceType)){
						resourceId = symmetrixId;
						String instanceId = resourceType + 
								"#" + resourceId;
						
						dx(instanceId);
						k(instanceId, "name", resourceId);
						addAttributeDataValues(element, childNodes, 
								resourceType, instanceId);
						
						return true;
					}
					
					String resourceIdPath = vmaxResourceType.getSignature();
					
					// A signature with neither ':' nor ',' is a single tag name whose first
					// descendant's text becomes the key, e.g. text 0042 gives type#<sid>^0042.
					if(!resourceIdPath.contains(":") && !resourceIdPath.contains(",")) {
						resourceId = element.getElementsByTagName(resourceIdPath).item(0).getTextContent();
						
						String instanceId = resourceType + 
								"#" + symmetrixId + 
								"^" + resourceId;
						
						addResourceSignatureAndRelation(element, resourceType,
								instanceId, resourceId);
						
						addAttributeDataValues(element, childNodes,resourceType, instanceId);					
						
					}else{
// For custom signatures
						String[] signatureChunks = resourceIdPath.split(",");
						
						String customSignParentId = "";
						
						for(String chunk : signatureChunks) {
						
							String cusomSignId = "";
							
							if(chunk.contains(":")) {
								
								String[] signaschunk = chunk.split(":");
								String signParent = signaschunk[0];
								String signChild = signaschunk[1];

								List<String> signatureNodeCollection = getChildTextValues(element,
										signParent, signChild);								
								
								// The set drops duplicate parent^value pairs, and its iteration
								// order is not defined.
								HashSet<String> potentialInstances = new HashSet<String>();
								
								
								for(String signatureString : signatureNodeCollection) {
									cusomSignId = customSignParentId + "^" + signatureString;
									
									potentialInstances.add(cusomSignId);
								}
																			
								// signChild serves as the attribute name whose mapping receives
								// the value after the '^'.
								if(!addCustomSignatureAndRelation(resourceType, signChild, potentialInstances, filePath)) {
									logMessage(Aaaa_bs.ek, "parseConfXmlData", "Call to addPortSignAndRelation() failed.");
									return false;
								}
								
							}else{
								customSignParentId = element.getElementsByTagName(chunk).item(0).getTextContent();
							}
							
						}
					}
					
				}
			}
			
		} catch (Exception e) {
			logMessage(Aaaa_bs.ek, "parseConfXmlData", "Exception [" + e.getMessage() + "].");
			return false;
		}

		return true;

	}

	private void addResourceSignatureAndRelation(Element ele, String resourceType, String instanceId, String resourceId) {

		try {
			
			dx(instanceId);
			k(instanceId, "name", symmetrixId + 
					"^" + resourceId);

			String[] relation = attributeMappingRelation(resourceType);
			
			for(String relationElement : relation) {
				logMessage(Aaaa_bs.ei, "addResSignAndRelation", "relation: [" + relationElement + "].");
				
				if("vmaxStorage".equals(relationElement)) {
					I(instanceId, "vmaxStorage" + 
							"#" + symmetrixId);
					continue;
				}
				
				String[] resourcerelations = relationElement.split(":");
				String relatedResourceType = resourcerelations[0];
				logMessage(Aaaa_bs.ei, "addResSignAndRelation", "resourceType :[" + relatedResourceType + "].");

				if(resourcerelations[1].contains("#")) {
					
					String[] custom = resourcerelations[1].split("#");
					String parentResource = custom[0];
					logMessage(Aaaa_bs.ei, "addResSignAndRelation", "parentResource[" + parentResource + "]");
					String childResource = custom[1];
					logMessage(Aaaa_bs.ei, "addResSignAndRelation", "childResource [" + childResource + "]");
					List<String> signatureNodeCollection = getChildTextValues(ele, parentResource, childResource);
					
					for(String signatureString : signatureNodeCollection) {
						String signature = relatedResourceType + 
			    				"#" + symmetrixId +
								"^" + signatureString;
						I(instanceId, signature);
					}
				}else{
						
					// Reassigns only the local parameter; the caller's value is untouched.
					resourceId = ele.getElementsByTagName(resourcerelations[1]).item(0).getTextContent();
		             
					String signature = relatedResourceType + 
		    				"#" + symmetrixId +
							"^" + resourceId;
					
					I(instanceId, signature);
				}
				
			}
		} catch (Exception e) {
			logMessage(Aaaa_bs.ek, "addResSignAndRelation", "Exception [" + e.getMessage() + "].");
		}
	}

	/**
	 * A null relation value makes split throw NullPointerException, which reaches the nearest
	 * enclosing catch of the caller.
	 */
	private String[] attributeMappingRelation (String resourceType) {
		
		VmaxResourceType vmaxResourceType = resourceTypes.get(resourceType);
		return vmaxResourceType.getRelation().split(",");
	
	}
	/**
	 * For each parent^value instance, passes type#sid^instance to dx, its name to k and the value
	 * to k under the attribute mapped from resourceId, then handles relations. Returns false only
	 * when a port-group output file is missing or cannot be loaded, which skips the remaining
	 * instances; other exceptions propagate to parseConfXml.
	 */
	private boolean addCustomSignatureAndRelation(String resourceType,String resourceId, HashSet<String> potentialInstances, String fileName) {
		
		for(String instance : potentialInstances) {
			// '^' is a regex anchor, hence the escape; an empty value leaves a single chunk, and
			// the [1] access throws.
			String[] instanceChunks = instance.split("\\^");
			
			String directorName = instanceChunks[0];
			String portId = instanceChunks[1];
			
			String cusomSignId = resourceType + 
					"#" + symmetrixId + 
					"^" + instance;
			logMessage(Aaaa_bs.eh, "addCustomSignAndRelation", "Port signature [" + cusomSignId + "].");
			
			dx(cusomSignId);
			k(cusomSignId, "name", symmetrixId + 
					"^" + instance);
			
			String mappedAttribute = attributeMapping.getAttributeMapping(resourceType, resourceId);
	
			if (mappedAttribute == null) {

				logMessage(Aaaa_bs.ek, "addCustomSignAndRelation",
						"Attribute mapping not found for SYMCLI attribute: [" + resourceId + "] for resource type: ["
								+ resourceType + "].");
				
			} else {
				
				k(cusomSignId, mappedAttribute, portId);
			}
	
			String[] relation = attributeMappingRelation(resourceType);
			
			for(String resourcerelation : relation) {
				if(resourcerelation.equals("vmaxPortGroup")) {

					// Per-instance output file beside the type's file, e.g. vmaxPort.xml with
					// instance FA-1D^4 becomes vmaxPortFA-1D^4.xml.
					String portGroupFileName = fileName.replace(".xml", instance + ".xml");
					
					// The -dirport value is the second '-'-separated piece of the director name
					// plus the port, e.g. FA-1D and 4 give 1D:4; a name without '-' throws
					// ArrayIndexOutOfBoundsException.
					String portGroupCmd = "symaccess list -type port -dirport __dirPort__ -sid __symmetrixID__".replace("__symmetrixID__", symmetrixId)
							.replace("__dirPort__", (directorName.split("-")[1]) + ":" + portId); 
	
					boolean isDataCollected = dataCollector.dataCollection(portGroupCmd, portGroupFileName);
						
					// A failed command is only logged and the other relations still run, whereas a
					// missing or unloadable output file below returns false.
					if (!isDataCollected) {
							
						logMessage(Aaaa_bs.ek, "addCustomSignAndRelation", "Call to dataCollection() failed for command :[" + portGroupCmd + "].");
					}else{
						
						File xmlFile = new File(portGroupFileName);
						Document xmlDocument = null;
						String portGroupId = "";
						
						if (null == xmlFile || !xmlFile.exists() || !xmlFile.isFile()) {
							logMessage(Aaaa_bs.ek, "addCustomSignAndRelation", "XML output file not found. File path: [" + xmlFile.getAbsoluteFile() + "].");
							return false;
						}
						
						
						xmlDocument = Aaaa_ge.q(xmlFile);
						
						if (null == xmlDocument) {
							logMessage(Aaaa_bs.ek, "addCustomSignAndRelation", "XML file load operation failed. File path: [" + xmlFile.getAbsoluteFile() + "].");
	
							return false;
						}
						
						NodeList nodeList = xmlDocument.getElementsByTagName("Port_Group");
						
						for (int i = 0; i < nodeList.getLength(); i++) {
							
							Node node = nodeList.item(i);
							
							if(node.getNodeType() == Node.ELEMENT_NODE) {
								
								Element element = (Element) node;
								// getChildNodes counts text nodes too, so whitespace between tags
								// can satisfy this test; an element with at most one child node is
								// skipped.
								if(element.getChildNodes().getLength() > 1) {
									
									portGroupId = element.getElementsByTagName("group_name").item(0).getTextContent();
									
									String signature = "vmaxPortGroup" + 
											"#" + symmetrixId + 
											"^" + portGroupId;
									
									I(cusomSignId, signature);
									
									logMessage(Aaaa_bs.eh, "addCustomSignAndRelation", "Adding relation from: [" + cusomSignId + "] to [" + signature + "].");
								}
								
							}
						}	
					}
					
				}else{

					// Any other relation name points to an ID keyed by the director part of the
					// instance, e.g. vmaxDirector#<sid>^FA-1D.
					I(cusomSignId, resourcerelation + 
							"#" + symmetrixId + 
							"^" + directorName);
				}
			}
		}
		return true;
	}

	/**
	 * Each childNodes entry is either a plain tag, read from the first matching descendant, or
	 * parent:child:attribute, read from every child element under each element of
	 * Aaaa_ge.b(element) named parent; any other shape is logged as invalid. Values go to k under
	 * the name attributeMapping gives for resourceType.attribute, and unmapped names are logged
	 * and skipped.
	 */
	private void addAttributeDataValues(Element element, String[] childNodes, 
			String resourceType, String instanceId) {

		try {
			
			for(String childNode : childNodes){
				String[] childNodeChunks = childNode.split(":");
				
				if(childNodeChunks.length	== 3) {
				
					String parentName = childNodeChunks[0];
					String childTagName = childNodeChunks[1];
					
					List<Element> childElements = (List<Element>) (List) Aaaa_ge.b(element);
					Iterator<Element> nodeListIter = childElements.iterator();
					Node tempNode = null;
					
					while(nodeListIter.hasNext()) {
				
						Element tempElement = nodeListIter.next();
						// This inner catch keeps a bad element from stopping the loop; when
						// several elements match, k receives the same key repeatedly.
						try{
							if (tempElement.getNodeName().equals(parentName)){

								NodeList wlist = tempElement.getElementsByTagName(childTagName);

								for (int j = 0; j < wlist.getLength(); j++){

									tempNode = wlist.item(j);

									if (tempNode.getNodeType() == Node.ELEMENT_NODE){

										Element tempElement2 = (Element) tempNode;
										String mappedAttribute = attributeMapping.getAttributeMapping(resourceType, childNodeChunks[2]);
										if (mappedAttribute == null) {
				
											logMessage(Aaaa_bs.ek, "addAttributeDataValues",
													"Attribute mapping not found for SYMCLI attribute: [" + childNodeChunks[2] + "] for resource type: ["
															+ resourceType + "].");
										} else {
											
											k(instanceId, mappedAttribute, 
													tempElement2.getElementsByTagName(childNodeChunks[2]).item(0).getTextContent());
										}
									}
								}
							}
						}catch(Exception e){
							logMessage(Aaaa_bs.ek, "addAttributeDataValues", "Exception found. Error: [" + e.getMessage() + "].");
						}
					}
					
				} else if (childNodeChunks.length	== 1){
					String mappedAttribute = attributeMapping.getAttributeMapping(resourceType, childNode);
					if (mappedAttribute == null) {

						logMessage(Aaaa_bs.ek, "addAttributeDataValues",
								"Attribute mapping not found for SYMCLI attribute: [" + childNode + "] for resource type: ["
										+ resourceType + "].");
					} else {
						
						// A missing tag makes item(0) null, and the outer catch then ends
						// processing of all remaining entries.
						k(instanceId, mappedAttribute, 
								element.getElementsByTagName(childNode).item(0).getTextContent());
					}
				
				} else {
					logMessage(Aaaa_bs.ek, "addAttributeDataValues", "Invalid attribute found. Name: [" + childNode + "] for resource type: [" + resourceType + "].");
				}
			}
			
		} catch (Exception e) {
			logMessage(Aaaa_bs.ek, "addAttributeDataValues", "Exception [" + e.getMessage() + "].");
		}
	}
	
	
	/**
	 * Returns the text of the first child-tag descendant of each parent-tag element, in document
	 * order and with duplicates kept; the list is empty when no parent tag matches, and a parent
	 * lacking the child tag throws NullPointerException.
	 */
	List<String> getChildTextValues(Element ele, String parentNodes, String childNode){
		
		List<String> childTextCollection = new ArrayList<String>();
		
		NodeList nodeList = ele.getElementsByTagName(parentNodes);
		
		for (int i = 0; i < nodeList.getLength(); i++) {

			Node node = nodeList.item(i);
			
			if(node.getNodeType() == Node.ELEMENT_NODE) {
				
				Element element = (Element) node;
				childTextCollection.add(element.getElementsByTagName(childNode).item(0).getTextContent());
			}
		}
				
		return childTextCollection;
	}
	
	/**
	 * Fetches partition IDs through getResourceIds with the stored credentials rather than a
	 * command file; null counts as failure, while an empty list succeeds with nothing passed on.
	 * Each ID gets the usual name pattern plus a cachePartitionName value and a link to the
	 * storage ID.
	 */
	private boolean collectCachePartitionData() {
		try {
			
			ArrayList<String> partitionIdList = dataCollector.getResourceIds("vmaxCachePartition", 
					unisphereIp, symmetrixId, userName, password);

			if (null == partitionIdList) {

				logMessage(Aaaa_bs.ek, "collectCachePartitionData", "ResourceId list found NULL.");

				return false;
			}

			// Insert resource signature information.
			for (String partitionId : partitionIdList) {
					
				String instanceId = "vmaxCachePartition" + 
						"#" + symmetrixId + 
						"^" + partitionId;
				
				dx(instanceId);
				k(instanceId, "name", symmetrixId + 
						"^" + partitionId);
				
				k(instanceId, "cachePartitionName", partitionId);
				
				I(instanceId, "vmaxStorage" + 
						"#" + symmetrixId);

			}
		} catch (Exception e) {
			logMessage(Aaaa_bs.ek, "collectCachePartitionData", "Exception [" + e.getMessage() + "]");
			return false;
		}
		return true;
	}

	/**
	 * Runs each type's command and parser in the map's unspecified order and stops at the first
	 * failure, skipping later types and the cache partitions for that attempt; when all types
	 * succeed, the cache partition result becomes the return value.
	 */
	private boolean collectConfigurationData() {

		try {
			
			String siteName = lU.getPerfConfigVal("SiteName", null);
			String rootDrive = lU.getPerfConfigVal("RootDrive", null);
			String tempCmdOutputDir = Aaaa_e.getPath(new String[] {rootDrive, siteName, 
					"VMAX_" + symmetrixId, "temp", "conf" });

			logMessage(Aaaa_bs.eh, "collectConfigurationData", "Temp configuration data collection directory: [" + tempCmdOutputDir + "].");

			File dir = new File(tempCmdOutputDir);
			if (!dir.exists()) {
				logMessage(Aaaa_bs.ei, "collectConfigurationData", "Creating directory: [" + tempCmdOutputDir + "].");
				// The mkdirs result is ignored.
				dir.mkdirs();
			}

			Iterator<String> resourceTypeIter = resourceTypes.keySet().iterator();

			while (resourceTypeIter.hasNext()) {
				
				String resourceType = resourceTypeIter.next();

				String outFilePath = dir + File.separator + resourceType + ".xml";

				logMessage(Aaaa_bs.ei, "collectConfigurationData", "XML output file path: [" + outFilePath + "].");
				
				String cmd = resourceTypes.get(resourceType).getCmd();
				// Only the __symmetrixID__ placeholder is substituted; the output path is handed
				// to dataCollection and then read back by parseConfXml.
				cmd = cmd.replace("__symmetrixID__", symmetrixId);
				
				logMessage(Aaaa_bs.eh, "collectConfigurationData", "Resource type: [" + resourceType + "]. Command :[" + cmd + "].");
				
				boolean isDataCollected = dataCollector.dataCollection(cmd, outFilePath);

				if (!isDataCollected) {

					logMessage(Aaaa_bs.ek, "collectConfigurationData",
							"Call to dataCollection() failed for command :[" + cmd + "].");

					return isDataCollected;
				}

				if (false == parseConfXml(outFilePath, resourceType)) {

					logMessage(Aaaa_bs.ek, "collectConfigurationData",
							"Call to parseConfXmlData() failed for resource :[" + resourceType + "].");

					return false;
				}
			}
			
			boolean isDataCollected = collectCachePartitionData();
			
			if (!isDataCollected) {

				logMessage(Aaaa_bs.ek, "collectConfigurationData",
						"Call to collectCachePartitionData() failed for resource :[vmaxCachePartition].");
			}
			
			return isDataCollected;

		} catch (Exception e) {

			logMessage(Aaaa_bs.ek, "collectConfigurationData", "Exception [" + e.getMessage() + "]");

			return false;
		}

	}

	/**
	 * Every line carries the [VMAX-Conf] tag and the array ID, so messages from several arrays can
	 * be told apart.
	 */
	private void logMessage(Aaaa_bs logLevel, String funtionName, String message) {
		Aaaa_bp.log(Aaaa_bu.eu, logLevel, "[VMAX-Conf] [%s] [%s] %s", symmetrixId, funtionName, message);
	}
}
