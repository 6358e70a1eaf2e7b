/*
 * Builds a linked graph of State objects from a parsed BPMN process, starting at the initial node
 * id. nodeMap gives each id's DOM element and targetNodes its outgoing references, some in
 * "id#qualifier" form. Each state is linked to the next task-like nodes, and the sequence flows
 * and gateways in between become link types. The shared states map gives one State per id and
 * stops cycles.
 */
package io.mitenix.bpmparser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

public class NodeWalker {

	private final String initialNodeId;
	private Map<String, Node> nodeMap;
	private Map<String, List<String>> targetNodes;
	/**
	 * Built states keyed by node id, filled during the walk and reused when a path returns to an
	 * id.
	 */
	private final Map<String, State> states = new HashMap<>();

	NodeWalker(String initialNodeId, Map<String, Node> nodeMap, Map<String, List<String>> targetNodes) {
		this.nodeMap = nodeMap;
		this.targetNodes = targetNodes;
		this.initialNodeId = initialNodeId;
	}

	public State getInitial() {
		return getPipelineFrom(createState(initialNodeId));
	}

	private State getPipelineFrom(State state) {
		// putIfAbsent registers the state before its links are walked, so a loop back to this id
		// gets the same instance instead of recursing.
		if (states.putIfAbsent(state.getStateId(), state) != null) return states.get(state.getStateId());
		List<String> toTargets = targetNodes.get(state.getStateId());
		if (toTargets.isEmpty()) return state;
		walkFrom(state, toTargets);
		return state;
	}

	/**
	 * Each destination comes as "node#Type", and the part after the first "#" names the link type.
	 */
	private void walkFrom(State state, List<String> targets) {
		for (String target : targets)
			for (String destination : nextValidNodesFrom(target, Link.Type.Line))
				state.link(getPipelineFrom(createState(nameOf(destination))), Link.Type.valueOf(destination.split("#")[1]));
	}

	// Skips sequence flows and gateways, returning reachable nodes as "node#LinkType"
	private List<String> nextValidNodesFrom(String target, Link.Type type) {
		List<String> validNodes = new ArrayList<>();
		for (String node : targetNodes.get(nameOf(target))) {
			String nodeName = nameOf(node);
			// Flows and gateways are passed through; while the type is still Line the element's
			// own kind sets it, so flows beyond an exclusive gateway become Exclusive, and later
			// the earlier type is carried on.
			if (isSequenceFlow(nodeName) || isGateway(nodeName))
				validNodes.addAll(nextValidNodesFrom(nodeName, type == Link.Type.Line ? linkType(node) : inContext(type, node)));
			else validNodes.add(node + "#" + type.name());
		}
		return validNodes;
	}

	private Link.Type inContext(Link.Type type, String node) {
		// Only under an exclusive gateway does a "#Default" reference become DefaultLine.
		if (type.equals(Link.Type.Exclusive) && node.endsWith("#Default")) return Link.Type.DefaultLine;
		return type;
	}

	private String nameOf(String target) {
		return target.split("#")[0];
	}

	private Link.Type linkType(String reference) {
		// Uses the local part of a prefixed element name, e.g. "bpmn:exclusiveGateway" gives
		// "exclusive" and then Link.Type Exclusive.
		String nodeName = nodeMap.get(nameOf(reference)).getNodeName().split(":")[1];
		if (nodeName.contains("Gateway")) return Link.Type.valueOf(firstUpperCase(nodeName.split("Gateway")[0]));
		if (nodeName.contains("Default")) return Link.Type.DefaultLine;
		return Link.Type.Line;
	}

	private State createState(String nodeId) {
		Node node = nodeMap.get(nodeId);
		// A missing name attribute gives an empty state name.
		String stateName = node.getAttributes().getNamedItem("name") == null ? "" : node.getAttributes().getNamedItem("name").getNodeValue();
		return createState(nodeId, stateName, stateType(nodeId));
	}

	private State createState(String id, String name, State.Type type) {
		Task.Type taskType = taskType(nodeMap.get(id).getNodeName().toLowerCase());
		return new State(id, type)
				.withName(name)
				.withTask(new Task(taskName(taskType, id), taskType));
	}

	private String taskName(Task.Type taskType, String id) {
		if (!taskType.equals(Task.Type.CallActivity)) return id;
		// An Association entry whose first target starts with this id points to another element,
		// and that element's first target becomes the call activity's task name.
		for (Map.Entry<String, List<String>> entry : targetNodes.entrySet())
			if (entry.getKey().startsWith("Association") && entry.getValue().get(0).startsWith(id + "#"))
				return targetNodes.get(entry.getValue().get(0).split("#")[1]).get(0);
		return id;
	}

	private State.Type stateType(String nodeId) {
		if (isInitial(nodeId)) return State.Type.Initial;
		if (isTerminal(nodeId)) return State.Type.Terminal;
		return State.Type.Intermediate;
	}

	/**
	 * Checks run in order and the first match wins, so "bpmn:callactivity" maps to CallActivity.
	 */
	private Task.Type taskType(String nodeName) {
		if (nodeName.contains("service")) return Task.Type.Service;
		if (nodeName.contains("user")) return Task.Type.User;
		if (nodeName.contains("manual")) return Task.Type.Manual;
		if (nodeName.contains("send")) return Task.Type.Send;
		if (nodeName.contains("receive")) return Task.Type.Receive;
		if (nodeName.contains("activity")) return Task.Type.CallActivity;
		if (nodeName.contains("script")) return Task.Type.Script;
		if (nodeName.contains("business")) return Task.Type.BusinessRule;
		return Task.Type.Default;
	}

	private boolean isSequenceFlow(String nodeId) {
		return nodeId.toLowerCase().startsWith("sequenceflow");
	}

	private boolean isGateway(String target) {
		return target.contains("Gateway");
	}

	private boolean isTerminal(String nodeId) {
		return nodeId.toLowerCase().startsWith("endevent");
	}

	private boolean isInitial(String nodeId) {
		return nodeId.toLowerCase().startsWith("startevent");
	}

	private String firstUpperCase(String value) {
		return value.substring(0, 1).toUpperCase() + value.substring(1);
	}
}
