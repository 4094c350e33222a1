/*
 * Runs DispatchingSimulationEntry.main on the 06:00–09:00 sample data and inspects what it prints.
 * run passes an epoch count and an optional service class and script, and redirects System.out
 * into a buffer. The learning tests run six epochs and check the printed progress and the saved
 * model file. The timed tests run each test body in a separate thread so that a hanging script
 * cannot stall the suite past its limit.
 */
package cymenia.simulation.entries;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.Timeout.ThreadMode;

import cymenia.dispatching.services.AgentBasedRLDispatchingService;
import cymenia.dispatching.services.ExternalDispatchingService;
import cymenia.dispatching.services.ExternalDispatchingSystem;
import cymenia.dispatching.services.GlobalRLDispatchingService;

class DispatchingSimulationEntryTest {

	private static String run(String epochs, String... service) {
		// The first six arguments are fixed: the three data URIs, hours 6 and 9, and the epoch
		// count. Any service class and script follow them.
		String[] args = new String[6 + service.length];
		System.arraycopy(new String[] { SampleData.INFRASTRUCTURE, SampleData.ROLLING_STOCK, SampleData.TIMETABLE, "6",
				"9", epochs }, 0, args, 0, 6);
		System.arraycopy(service, 0, args, 6, service.length);
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			DispatchingSimulationEntry.main(args);
		} finally {
			// Restored in finally, so a test where main throws does not leave later output
			// captured.
			System.setOut(out);
		}
		return buffer.toString();
	}

	@Test
	@Timeout(value = 120, threadMode = ThreadMode.SEPARATE_THREAD)
	void ruleAgentDecidesEachConflict() {
		String output = run("1");
		// Collects the digit of each printed action in decision order, one per conflict.
		Matcher actions = Pattern.compile("ExternalDispatchingService with action (\\d)").matcher(output);
		StringBuilder chosen = new StringBuilder();
		while (actions.find())
			chosen.append(actions.group(1));
		// Four conflicts; at the second, L702 has fewer remaining seconds than the concerned C703 and
		// goes first (action 1); at the others the concerned train has fewer.
		assertEquals("0100", chosen.toString());
		assertTrue(output.contains("Epoch 0 total pending seconds: "), output);
		assertTrue(output.contains("The ExternalDispatchingService is stoped."));
	}

	private static void assertLearns(Class<?> service, String script, String modelFile) {
		File model = new File(modelFile);
		// A stale file is deleted first, so the final delete succeeding shows that this run wrote
		// the model.
		model.delete();
		String output = run("6", service.getName(), script);
		// Six epochs are numbered 0 to 5, so epoch 5 shows that every epoch completed.
		assertTrue(output.contains("Epoch 5 total pending seconds: "), output);
		assertTrue(output.contains("Save experience: reward: "), output);
		assertTrue(output.contains("Save all experiences in the epoch"), output);
		assertTrue(Pattern.compile("Losses:\\d").matcher(output).find(), output);
		assertTrue(output.contains("Save Model "), output);
		assertTrue(model.delete());
	}

	@Test
	@Timeout(value = 120, threadMode = ThreadMode.SEPARATE_THREAD)
	void agentBasedServiceTrainsItsLearner() {
		assertLearns(AgentBasedRLDispatchingService.class, AgentBasedRLDispatchingService.getDefaultPythonFileName(),
				"MC_Q_RNN_model.npz");
	}

	@Test
	@Timeout(value = 120, threadMode = ThreadMode.SEPARATE_THREAD)
	void globalServiceTrainsItsLearner() {
		assertLearns(GlobalRLDispatchingService.class, GlobalRLDispatchingService.getDefaultPythonFileName(),
				"PG_MC_Q_model.npz");
	}

	@Test
	@Timeout(value = 60, threadMode = ThreadMode.SEPARATE_THREAD)
	void scriptThatExitsFailsTheStart() {
		// The script's exit makes start throw, and main's finally still calls stop before the
		// exception reaches the test.
		IllegalStateException e = assertThrows(IllegalStateException.class,
				() -> run("1", ExternalDispatchingService.class.getName(), "no_such_agent.py"));
		assertEquals("no_such_agent.py exited with code 2", e.getMessage());
	}

	@Test
	void unknownServiceClassIsReported() {
		assertNull(ExternalDispatchingSystem.getInstance("cymenia.dispatching.services.NoSuchService", "agent.py"));
		// main returns before starting any service, so the report is the only output.
		String output = run("1", "cymenia.dispatching.services.NoSuchService", "agent.py");
		assertEquals("Unknown dispatching service: cymenia.dispatching.services.NoSuchService", output.trim());
	}
}
