/*
 * Checks TimetableSimulationEntry on the sample data: train selection by hour, arrival and
 * departure times, track occupancy and the position and time course of a train. The BeforeEach
 * method builds a fresh entry and simulator for each test; tests run it themselves before reading
 * results. simulate writes a custom timetable to a temporary directory, reloads the entry with it
 * and runs it. One test starts the py4j gateway through main and drives the same calls from a
 * Python process, which needs python with py4j installed.
 */
package cymenia.simulation.entries;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalTime;
import java.util.List;
import java.util.TreeMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.Timeout.ThreadMode;
import org.junit.jupiter.api.io.TempDir;

import cymenia.infrastructure.element.dto.InfrastructureElement;
import cymenia.simulation.SingleSimulationManager;
import cymenia.units.Duration;

class TimetableSimulationEntryTest {
	private TimetableSimulationEntry entry;
	private SingleSimulationManager simulator;

	@BeforeEach
	void initialize() {
		entry = new TimetableSimulationEntry();
		simulator = entry.initialize(SampleData.INFRASTRUCTURE, SampleData.ROLLING_STOCK, SampleData.TIMETABLE);
	}

	private InfrastructureElement element(String id) {
		// get() throws NoSuchElementException if no element has that name.
		return entry.getAllInfrastructureElements().stream().filter(e -> e.toString().equals(id)).findFirst().get();
	}

	/**
	 * Reinitializes the shared entry with the new timetable and returns the already-run simulator.
	 */
	private SingleSimulationManager simulate(Path dir, String... timetable) throws IOException {
		Path file = Files.write(dir.resolve("timetable.txt"), List.of(timetable));
		SingleSimulationManager sim = entry.initialize(SampleData.INFRASTRUCTURE, SampleData.ROLLING_STOCK,
				file.toUri().toString());
		sim.run();
		return sim;
	}

	@Test
	@Timeout(value = 120, threadMode = ThreadMode.SEPARATE_THREAD)
	void gatewayServesAPythonClient() throws Exception {
		// main returns after starting the gateway, and the script connects to it on py4j's default
		// port.
		TimetableSimulationEntry.main(new String[0]);
		String script = String.join("\n", "from py4j.java_gateway import JavaGateway", "g = JavaGateway()",
				"e = g.entry_point", "s = e.initialize('" + SampleData.INFRASTRUCTURE + "', '"
						+ SampleData.ROLLING_STOCK + "', '" + SampleData.TIMETABLE + "')",
				"e.setSimulationTime(s, 8, 9)", "s.run()", "print([str(t) for t in e.getAllTrains(s)])",
				"p = g.jvm.cymenia.simulation.entries.Py4JGateway()",
				"print([str(s) for s in p.createSchedulingEntry('" + SampleData.INFRASTRUCTURE + "', '"
						+ SampleData.ROLLING_STOCK + "').getStops('A')])",
				"g.close()");
		// Merging stderr into stdout puts any Python traceback into the failure message.
		Process python = new ProcessBuilder("python", "-c", script).redirectErrorStream(true).start();
		String output = new String(python.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, python.waitFor(), output);
		assertEquals("['L801', 'X802', 'C803', 'C804']\n['A-1', 'A-2']\n", output);
	}

	@Test
	void listsTheTracksInFileOrder() {
		assertEquals("[A1, A2, AB, AJ, B1, BJ, C1, CJ, JD, D1, D2, DE, E1]",
				entry.getAllInfrastructureElements().toString());
	}

	@Test
	void simulationTimeSelectsTrainsByFirstDeparture() {
		// Before any time is set, all ten trains are simulated.
		assertEquals(10, entry.getAllTrains(simulator).size());
		entry.setSimulationTime(simulator, 7, 8);
		// The 07 to 08 window takes the 07:xx trains but not those leaving at 08:00.
		assertEquals("[X701, L702, C703]", entry.getAllTrains(simulator).toString());
		entry.setSimulationTime(simulator, 6, 7);
		simulator.run();
		assertEquals("[L601, X602, C603]", entry.getAllTrains(simulator).toString());
		// Only the 06:00 hour ran, so the shared track holds three trains.
		assertEquals(3, entry.getOccupancyMap(simulator, element("JD")).size());
	}

	@Test
	void arrivalsAndDeparturesKeepTheDwellAndWaitForTheDeparture() {
		simulator.run();
		// Train 0 is L601. Keys are "station/stop" in sorted order, and each value is an array of
		// arrival then departure.
		TreeMap<String, String[]> times = entry.getArriveDepatures(simulator, 0);
		assertEquals("[A/A-1, B/B-1, D/D-1]", times.keySet().toString());
		// Early at B (06:04:00 planned): it waits for its 06:04:30 departure.
		assertArrayEquals(new String[] { "06:03:56", "06:04:30" }, times.get("B/B-1"));
		// Late at B (07:06:00 planned): the 30 s dwell moves the departure.
		assertArrayEquals(new String[] { "07:06:54", "07:07:24" }, entry.getArriveDepatures(simulator, 4).get("B/B-1"));
	}

	@Test
	void occupancyMapOfATrackAndNullForOtherElements() {
		simulator.run();
		TreeMap<Double, Duration> occupancy = entry.getOccupancyMap(simulator, element("JD"));
		// Ten trains each cross JD once. Keys are entry times in seconds and values the time spent
		// on the track.
		assertEquals(10, occupancy.size());
		// JD holds one train at a time: each enters as the one before leaves.
		Double previousEnd = null;
		for (Double entrySeconds : occupancy.keySet()) {
			// The 1e-9 allowance absorbs floating-point rounding when one train enters exactly as
			// the previous one leaves.
			assertTrue(previousEnd == null || entrySeconds >= previousEnd - 1e-9);
			previousEnd = entrySeconds + occupancy.get(entrySeconds).getTotalSeconds();
		}
		// An element unknown to the simulation gives null instead of an empty map.
		assertNull(entry.getOccupancyMap(simulator, new InfrastructureElement("S1") {
		}));
	}

	@Test
	void courseHasAPointAtEachTrackEnd() {
		simulator.run();
		// Each point's index 0 is the position in metres and index 2 the seconds since departure.
		// The six points match L601's six tracks.
		List<Double[]> course = entry.getCourse(simulator, 0);
		assertEquals(6, course.size());
		// The third point ends B1 at 3600 m, the A1 + AB + B1 length used in the scheduling test.
		assertArrayEquals(new Double[] { 3600.0, 0.0 }, new Double[] { course.get(2)[0], course.get(2)[1] });
		assertEquals(10900.0, course.get(5)[0]);
		// Arrival at D-1 less the 06:00:00 departure.
		String arrival = entry.getArriveDepatures(simulator, 0).get("D/D-1")[0];
		// The 1 s tolerance covers the arrival string, which holds only whole seconds.
		assertEquals(LocalTime.parse(arrival).toSecondOfDay() - 6 * 3600, course.get(5)[2], 1);
	}

	@Test
	void aTrainWaitsForAHeldTrack(@TempDir Path dir) throws IOException {
		SingleSimulationManager sim = simulate(dir, "train T1 Local-EMU", "entry A A-1 A-1-B - 06:00:00",
				"entry B B-1 B-1 06:05:00 06:06:00", "train T2 Local-EMU", "entry A A-2 A-2-B - 06:00:00",
				"entry B B-1 B-1 06:05:00 06:06:00");
		// Both go for AB at 06:00:28; T2 waits on A2 the 180 s that T1 holds AB.
		double pending = sim.getInfrastructureSimulator().getOccupancyAndPendingLogger().getTotalPendingSeconds();
		assertEquals(180, pending, 0.1);
		// T1 runs unhindered and arrives as in the sample.
		assertEquals("06:03:56", entry.getArriveDepatures(sim, 0).get("B/B-1")[0]);
		// 06:03:56 + 180 s gives 06:06:56. Its planned 06:06:00 departure has already passed, so
		// T2 leaves as soon as it arrives.
		assertArrayEquals(new String[] { "06:06:56", "06:06:56" }, entry.getArriveDepatures(sim, 1).get("B/B-1"));
		// T2's first occupancy of A2 is its 28 s run to the AB entry plus the 180 s wait.
		assertEquals(28 + 180, entry.getOccupancyMap(sim, element("A2")).firstEntry().getValue().getTotalSeconds(), 1);
	}

	@Test
	void py4jGatewayCreatesInitializedEntries() {
		Py4JGateway gateway = new Py4JGateway();
		// The two sequences and the thirteen tracks match the direct tests, so the gateway's
		// entries come back initialized.
		assertEquals(2, gateway.createSchedulingEntry(SampleData.INFRASTRUCTURE, SampleData.ROLLING_STOCK)
				.findTrainGroupStationSequences("A", "D").size());
		assertEquals(13, gateway
				.createTimetableSimulationEntry(SampleData.INFRASTRUCTURE, SampleData.ROLLING_STOCK, SampleData.TIMETABLE)
				.getAllInfrastructureElements().size());
	}
}
