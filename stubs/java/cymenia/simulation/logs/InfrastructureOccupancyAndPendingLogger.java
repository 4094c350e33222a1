// Stand-in: logs each track occupancy by its entry time, and the seconds trains waited for tracks.
package cymenia.simulation.logs;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import cymenia.infrastructure.element.dto.Track;
import cymenia.units.Duration;

public class InfrastructureOccupancyAndPendingLogger {
	private final Map<Track, TreeMap<Double, Duration>> occupancies = new HashMap<>();
	private double totalPendingSeconds;

	public void logOccupancy(Track track, double entrySeconds, Duration duration) {
		occupancies.computeIfAbsent(track, t -> new TreeMap<>()).put(entrySeconds, duration);
	}

	public void logPending(double seconds) {
		totalPendingSeconds += seconds;
	}

	/**
	 * Entry time in seconds of the day to the time held; empty for a track no train held.
	 */
	public TreeMap<Double, Duration> getOccupancyMap(Track track) {
		return occupancies.getOrDefault(track, new TreeMap<>());
	}

	public double getTotalPendingSeconds() {
		return totalPendingSeconds;
	}
}
