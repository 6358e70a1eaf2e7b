package io.mitenix.bpmparser;

/**
 * A typed edge to the next State: a plain or default line, or the kind of gateway passed.
 */
public class Link {

	public enum Type { Line, DefaultLine, Exclusive, Inclusive, Parallel, EventBased, Complex }

	private final State state;
	private final Type type;

	public Link(State state, Type type) {
		this.state = state;
		this.type = type;
	}

	public State getState() {
		return state;
	}

	public Type getType() {
		return type;
	}
}
