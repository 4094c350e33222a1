// Stand-in: a measurement point on one track.
package cymenia.infrastructure.object.dto;

import cymenia.infrastructure.element.dto.Track;

public class MeasurementPoint implements IOperationalPoint {
	private final String name;
	private final Track track;

	public MeasurementPoint(String name, Track track) {
		this.name = name;
		this.track = track;
	}

	public String getName() {
		return name;
	}

	public Track getTrack() {
		return track;
	}

	@Override
	public String toString() {
		return name;
	}
}
