// Stand-in: the stations and station routes of the parsed networks.
package cymenia.infrastructure.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import cymenia.infrastructure.dto.Network;
import cymenia.infrastructure.dto.Station;
import cymenia.infrastructure.path.dto.AggregatedStationRoute;
import cymenia.infrastructure.path.dto.StationRoute;

public class NetworkService {
	private final List<Station> stations = new ArrayList<>();
	private final List<StationRoute> stationRoutes = new ArrayList<>();
	// Built on first use, so that every call answers the same route objects for the route graph.
	private final Map<Station, List<AggregatedStationRoute>> aggregatedRoutes = new HashMap<>();

	public void addStation(Station station) {
		stations.add(station);
	}

	public void addStationRoute(StationRoute route) {
		stationRoutes.add(route);
	}

	public List<Station> findStationsByNetwork(Network network) {
		return stations.stream().filter(station -> station.getNetwork() == network).collect(Collectors.toList());
	}

	public Station findStationByName(String name) {
		return stations.stream().filter(station -> station.getName().equals(name)).findFirst().orElse(null);
	}

	public List<StationRoute> findAllStationRoutes() {
		return stationRoutes;
	}

	public StationRoute findStationRouteByName(Station station, String name) {
		return stationRoutes.stream().filter(route -> route.getStation() == station && route.getName().equals(name))
				.findFirst().orElse(null);
	}

	/**
	 * A null from or to matches any; a null station gives null.
	 */
	public List<StationRoute> findStationRoutesByStations(Station station, Station from, Station to) {
		if (station == null)
			return null;
		return stationRoutes.stream().filter(route -> route.getStation() == station
				&& (from == null || route.getFrom() == from) && (to == null || route.getTo() == to))
				.collect(Collectors.toList());
	}

	public List<AggregatedStationRoute> findAggregatedStationRoutes(Station station) {
		return aggregatedRoutes.computeIfAbsent(station, this::aggregate);
	}

	private List<AggregatedStationRoute> aggregate(Station station) {
		List<AggregatedStationRoute> aggregated = new ArrayList<>();
		for (StationRoute route : stationRoutes) {
			if (route.getStation() != station)
				continue;
			AggregatedStationRoute group = aggregated.stream()
					.filter(a -> a.getFrom() == route.getFrom() && a.getTo() == route.getTo()).findFirst().orElse(null);
			if (group == null) {
				group = new AggregatedStationRoute(station, route.getFrom(), route.getTo());
				aggregated.add(group);
			}
			group.getStationRoutes().add(route);
		}
		return aggregated;
	}

	/**
	 * The aggregated routes at the route's to station that come from the route's station.
	 */
	public List<AggregatedStationRoute> findNextAggregatedStationRoutes(AggregatedStationRoute route) {
		if (route.getTo() == null)
			return new ArrayList<>();
		return findAggregatedStationRoutes(route.getTo()).stream().filter(next -> next.getFrom() == route.getStation())
				.collect(Collectors.toList());
	}
}
