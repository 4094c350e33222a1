// Stand-in: a stopping place of a station, on one track.
package cymenia.infrastructure.object.dto;

import cymenia.infrastructure.dto.Station;
import cymenia.infrastructure.element.dto.Track;

public class Stop implements IOperationalPoint {
	private final String name;
	private final Station station;
	private final Track track;

	public Stop(String name, Station station, Track track) {
		this.name = name;
		this.station = station;
		this.track = track;
	}

	public String getName() {
		return name;
	}

	public Station getStation() {
		return station;
	}

	public Track getTrack() {
		return track;
	}

	@Override
	public String toString() {
		return name;
	}
}
