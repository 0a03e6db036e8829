import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

// Stand-in for the monitoring server (host): its XML helpers.
public class Aaaa_ge {

	/** Parses an XML file; null when it cannot be parsed. */
	public static Document q(File file) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
		} catch (Exception e) {
			Aaaa_bp.log(Aaaa_bu.eu, Aaaa_bs.ek, "[Host] Cannot parse [%s]: %s", file, e);
			return null;
		}
	}

	/** The child elements of an element. */
	public static List<Element> b(Element element) {
		List<Element> children = new ArrayList<Element>();
		NodeList nodes = element.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
				children.add((Element) nodes.item(i));
			}
		}
		return children;
	}
}
