import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import io.mitenix.bpmparser.BpmParser;
import io.mitenix.bpmparser.Link;
import io.mitenix.bpmparser.State;

/**
 * Prints the State graph of the BPMN file named by the first argument, each link indented under its state.
 */
public class PrintGraph {

	private static final Set<State> printed = new HashSet<>();

	public static void main(String[] args) throws Exception {
		try (InputStream bpmn = new FileInputStream(args[0])) {
			print(BpmParser.parse(bpmn), "");
		}
	}

	private static void print(State state, String indent) {
		System.out.println(state.getStateId() + " " + state.getType() + " '" + state.getName() + "' " + state.getTask().getType() + " " + state.getTask().getName());
		if (!printed.add(state)) return;
		for (Link link : state.getLinks()) {
			System.out.print(indent + "  " + link.getType() + " -> ");
			print(link.getState(), indent + "  ");
		}
	}
}
