// Stand-in: the train group routes that pass the same sequence of stations.
package cymenia.timetable.scheduling;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import cymenia.infrastructure.dto.Station;
import cymenia.infrastructure.path.dto.AggregatedStationRoute;

public class TrainGroupStationSequence {
	private final List<Station> stations;
	private final List<List<AggregatedStationRoute>> routes = new ArrayList<>();

	public TrainGroupStationSequence(List<AggregatedStationRoute> route) {
		stations = stationsOf(route);
		routes.add(route);
	}

	/**
	 * Adds the route and answers true when it passes this sequence's stations, else false.
	 */
	public boolean addTrainGroupRoute(List<AggregatedStationRoute> route) {
		if (!stationsOf(route).equals(stations))
			return false;
		routes.add(route);
		return true;
	}

	private static List<Station> stationsOf(List<AggregatedStationRoute> route) {
		return route.stream().map(AggregatedStationRoute::getStation).collect(Collectors.toList());
	}

	@Override
	public String toString() {
		return stations + " " + routes;
	}
}
