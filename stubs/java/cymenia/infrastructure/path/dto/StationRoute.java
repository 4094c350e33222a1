// Stand-in: a named route through a station, from one neighbouring station to another (null: none).
package cymenia.infrastructure.path.dto;

import cymenia.infrastructure.dto.Station;

public class StationRoute {
	private final String name;
	private final Station station;
	private final Station from;
	private final Station to;
	private final LinkPath path = new LinkPath();

	public StationRoute(String name, Station station, Station from, Station to) {
		this.name = name;
		this.station = station;
		this.from = from;
		this.to = to;
	}

	public String getName() {
		return name;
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

	public LinkPath getPath() {
		return path;
	}

	@Override
	public String toString() {
		return name;
	}
}
