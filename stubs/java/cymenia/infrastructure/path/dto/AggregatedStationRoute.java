// Stand-in: the routes of one station that share their from and to stations.
package cymenia.infrastructure.path.dto;

import java.util.ArrayList;
import java.util.List;

import cymenia.infrastructure.dto.Station;
import cymenia.infrastructure.utilities.GraphObject;

public class AggregatedStationRoute implements GraphObject {
	private final Station station;
	private final Station from;
	private final Station to;
	private final List<StationRoute> stationRoutes = new ArrayList<>();

	public AggregatedStationRoute(Station station, Station from, Station to) {
		this.station = station;
		this.from = from;
		this.to = to;
	}

	public Station getStation() {
		return station;
	}

	public Station getFrom() {
		return from;
	}

	public Station getTo() {
		return to;
	}

	public List<StationRoute> getStationRoutes() {
		return stationRoutes;
	}

	@Override
	public String toString() {
		return station + "(" + from + ">" + to + ")";
	}
}
