/*
 * Loads process.bpmn from the classpath and follows the parsed graph hop by hop, selecting each
 * Link by its index and checking its type on the way.
 */
package io.mitenix.bpmparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BpmParserTest {

	private State parse() throws Exception {
		return BpmParser.parse(getClass().getResourceAsStream("/process.bpmn"));
	}

	/**
	 * The type is checked before stepping on, so a branch found at a different index fails at that
	 * hop.
	 */
	private State next(State state, int index, Link.Type type) {
		Link link = state.getLinks().get(index);
		assertEquals(type, link.getType());
		return link.getState();
	}

	private State userTask() throws Exception {
		return next(next(parse(), 0, Link.Type.Line), 0, Link.Type.Line);
	}

	@Test
	public void walksProcessFromStartEvent() throws Exception {
		State start = parse();
		assertEquals(State.Type.Initial, start.getType());
		State service = next(start, 0, Link.Type.Line);
		assertEquals(State.Type.Intermediate, service.getType());
		assertEquals("Check", service.getName());
		assertEquals(Task.Type.Service, service.getTask().getType());
		State user = next(service, 0, Link.Type.Line);
		assertEquals("", user.getName());
		assertEquals(Task.Type.User, user.getTask().getType());
		// Goes through the exclusive branch to CallActivity_1, then along one plain line to the
		// terminal state.
		State end = next(next(user, 0, Link.Type.Exclusive), 0, Link.Type.Line);
		assertEquals(State.Type.Terminal, end.getType());
		assertTrue(end.getLinks().isEmpty());
	}

	@Test
	public void gatewayBranchesBecomeTypedLinks() throws Exception {
		State service = next(parse(), 0, Link.Type.Line);
		State user = next(service, 0, Link.Type.Line);
		assertEquals(2, user.getLinks().size());
		assertEquals("CallActivity_1", next(user, 0, Link.Type.Exclusive).getStateId());
		// assertSame requires the default branch to lead back to the very State object reached
		// before, so the graph holds a cycle rather than a copy of the service step.
		assertSame(service, next(user, 1, Link.Type.DefaultLine));
	}

	@Test
	public void callActivityIsNamedByItsAnnotation() throws Exception {
		Task task = userTask().getLinks().get(0).getState().getTask();
		assertEquals(Task.Type.CallActivity, task.getType());
		assertEquals("Billing", task.getName());
	}
}
