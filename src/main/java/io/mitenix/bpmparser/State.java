/*
 * A mutable graph node: id and type are fixed by the constructor, while name and task are set
 * afterwards through chainable setters that return this. link appends a Link, so getLinks, which
 * hands out the live list, keeps the order of the link calls.
 */
package io.mitenix.bpmparser;

import java.util.ArrayList;
import java.util.List;

/**
 * A step of the process, carrying its Task and its Links to the next states.
 */
public class State {

	public enum Type { Initial, Intermediate, Terminal }

	private final String stateId;
	private final Type type;
	private final List<Link> links = new ArrayList<>();
	private String name;
	private Task task;

	public State(String stateId, Type type) {
		this.stateId = stateId;
		this.type = type;
	}

	public State withName(String name) {
		this.name = name;
		return this;
	}

	public State withTask(Task task) {
		this.task = task;
		return this;
	}

	public void link(State next, Link.Type type) {
		links.add(new Link(next, type));
	}

	public String getStateId() {
		return stateId;
	}

	public Type getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public Task getTask() {
		return task;
	}

	public List<Link> getLinks() {
		return links;
	}
}
