/*
 * Checks the SchedulingEntry queries against the sample infrastructure and rolling stock, which
 * the BeforeEach method loads into a fresh entry for every test. Most assertions join the results'
 * toString values, so they pin both the content and the order that the entry returns. The last
 * test loads a small infrastructure written to a temporary directory into the same entry and
 * checks running time against a hand-computed braking curve.
 */
package cymenia.simulation.entries;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SchedulingEntryTest {
	private SchedulingEntry entry;

	@BeforeEach
	void initialize() {
		entry = new SchedulingEntry();
		entry.initialize(SampleData.INFRASTRUCTURE, SampleData.ROLLING_STOCK);
	}

	/**
	 * The comma-joined toString values of the objects in list order; an empty list gives an empty
	 * string.
	 */
	private static String names(List<?> objects) {
		return objects.stream().map(Object::toString).collect(Collectors.joining(","));
	}

	@Test
	void listsStationsAndTrainClasses() {
		assertEquals("A,B,C,J,D,E", names(entry.getAllStations()));
		assertEquals("Local,Express", names(entry.getAllTrainClasses()));
	}

	@Test
	void trainDefinitionsByClassAndUnknownClass() {
		assertEquals("Local-EMU,Local-DMU", names(entry.getTrainDefinitionsByClass("Local")));
		assertTrue(entry.getTrainDefinitionsByClass("Freight").isEmpty());
	}

	@Test
	void stationRoutesOfAStationAndBetweenStations() {
		assertEquals("A-1-B,A-2-B,A-2-J", names(entry.getStationRoutes("A")));
		// A null middle station accepts routes from any previous station, so both A routes that
		// lead to B match.
		assertEquals("A-1-B,A-2-B", names(entry.getStationRoutes("A", null, "B")));
		assertEquals("D-1-E", names(entry.getStationRoutes("D", "J", "E")));
		assertTrue(entry.getStationRoutes("Nowhere").isEmpty());
	}

	@Test
	void groupsRoutesByStationSequence() {
		List<?> sequences = entry.findTrainGroupStationSequences("A", "D");
		assertEquals(2, sequences.size());
		// Each sequence is reached by two routes: D ends the train or sends it on to E.
		assertEquals("[A, B, J, D] [[A(null>B), B(A>J), J(B>D), D(J>null)], [A(null>B), B(A>J), J(B>D), D(J>E)]]",
				sequences.get(0).toString());
		assertTrue(sequences.get(1).toString().startsWith("[A, J, D] "));
		assertEquals(1, entry.findTrainGroupStationSequences("C", "E").size());
		// A search in the opposite direction, from E back to A, finds no sequence.
		assertTrue(entry.findTrainGroupStationSequences("E", "A").isEmpty());
	}

	@Test
	void stopsAndOperationalPointsInPathOrder() {
		assertEquals("D-1,D-2", names(entry.getStops("D")));
		// Points come in path order, and an unknown route gives an empty list rather than an
		// exception.
		assertEquals("A-1,P-AB", names(entry.findOperationalPointsByStationRoute("A", "A-1-B")));
		assertEquals("D-1", names(entry.findOperationalPointsByStationRoute("D", "D-1-E")));
		assertTrue(entry.findOperationalPointsByStationRoute("A", "A-9").isEmpty());
	}

	@Test
	void minimumRunningTimeCruisesAtTheLowestLimit() {
		// A1 + AB + B1 = 3600 m under the 60 km/h limit of B1; a = 0.8, b = 0.9.
		double v = 60 / 3.6;
		// v = 16.67 m/s. Speeding up takes v/0.8 = 20.83 s over v²/1.6 = 173.6 m, and braking
		// takes v/0.9 = 18.52 s over v²/1.8 = 154.3 m. The remaining 3272.1 m at v take 196.3 s,
		// about 235.7 s in all.
		double expected = v / 0.8 + (3600 - v * v / 1.6 - v * v / 1.8) / v + v / 0.9;
		assertEquals(expected, entry.calculateMinimumRunningTime("A", "A-1", "A-1-B", "B", "B-1", "B-1", "Local-EMU"),
				1e-6);
	}

	@Test
	void minimumRunningTimeOfAShortRunPeaksBelowTheLimit(@TempDir Path dir) throws Exception {
		Path infra = Files.writeString(dir.resolve("short.txt"), String.join("\n", "track T1 50 100",
				"track T2 50 100", "station X", "station Y", "stop X-1 X T1", "stop Y-1 Y T2", "route X X-1 - Y T1",
				"route Y Y-1 X - T2"));
		// Loading a second infrastructure into the same entry replaces the sample network for the
		// rest of this test.
		entry.initialize(infra.toUri().toString(), SampleData.ROLLING_STOCK);
		// With a = b = 1.0 and a distance of 100, the peak is √100 = 10, below the limit. The run
		// then has no cruise and lasts 10/1 + 10/1 = 20 s.
		double peak = Math.sqrt(2 * 1.0 * 1.0 * 100 / 2.0);
		assertEquals(peak / 1.0 + peak / 1.0,
				entry.calculateMinimumRunningTime("X", "X-1", "X-1", "Y", "Y-1", "Y-1", "Express-EMU"), 1e-6);
	}
}
