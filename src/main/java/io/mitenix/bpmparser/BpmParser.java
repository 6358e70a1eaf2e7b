/*
 * Parses a BPMN stream into a DOM, indexes every element with a non-empty id under that id
 * together with a list of target strings, and records the first startEvent met in document order.
 * NodeWalker receives both maps and that id, and its initial State is returned.
 */
package io.mitenix.bpmparser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads a BPMN 2.0 document and walks it with NodeWalker from its first start event.
 */
public class BpmParser {

	public static State parse(InputStream bpmn) throws ParserConfigurationException, SAXException, IOException {
		NodeList elements = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(bpmn).getElementsByTagName("*");
		String initialNodeId = null;
		Map<String, Node> nodeMap = new HashMap<>();
		Map<String, List<String>> targetNodes = new HashMap<>();
		for (int i = 0; i < elements.getLength(); i++) {
			Element element = (Element) elements.item(i);
			String id = element.getAttribute("id");
			if (id.isEmpty()) continue;
			if (initialNodeId == null && localName(element).equals("startEvent")) initialNodeId = id;
			nodeMap.put(id, element);
			// A repeated id overwrites the earlier entry in both maps.
			targetNodes.put(id, targetsOf(element));
		}
		return new NodeWalker(initialNodeId, nodeMap, targetNodes).getInitial();
	}

	private static List<String> targetsOf(Element element) {
		switch (localName(element)) {
			case "sequenceFlow": return List.of(element.getAttribute("targetRef"));
			// An association yields one string joining both ends, e.g. sourceRef CallActivity_1
			// and targetRef TextAnnotation_1 give CallActivity_1#TextAnnotation_1.
			case "association": return List.of(element.getAttribute("sourceRef") + "#" + element.getAttribute("targetRef"));
			case "textAnnotation": return textsOf(element, "text");
			default: return outgoingOf(element);
		}
	}

	// The outgoing flow named by the "default" attribute is written "id#Default".
	private static List<String> outgoingOf(Element element) {
		List<String> targets = textsOf(element, "outgoing");
		// replaceAll needs the mutable ArrayList built by textsOf; a List.of result would throw
		// UnsupportedOperationException here.
		targets.replaceAll(id -> id.equals(element.getAttribute("default")) ? id + "#Default" : id);
		return targets;
	}

	private static List<String> textsOf(Element element, String childName) {
		List<String> texts = new ArrayList<>();
		// Only direct children are scanned, and each matching child's text is trimmed of
		// surrounding whitespace.
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
			if (localName(child).equals(childName)) texts.add(child.getTextContent().trim());
		return texts;
	}

	// Element names carry a namespace prefix such as "bpmn:" or "bpmn2:"; matching uses what follows it.
	private static String localName(Node node) {
		// With no colon indexOf gives -1, so the whole name is kept.
		return node.getNodeName().substring(node.getNodeName().indexOf(':') + 1);
	}
}
