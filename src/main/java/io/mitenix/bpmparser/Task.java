package io.mitenix.bpmparser;

/**
 * The work a State stands for: its kind and its name.
 */
public class Task {

	public enum Type { Service, User, Manual, Send, Receive, CallActivity, Script, BusinessRule, Default }

	private final String name;
	private final Type type;

	public Task(String name, Type type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public Type getType() {
		return type;
	}
}
