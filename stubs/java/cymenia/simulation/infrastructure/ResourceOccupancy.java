// Stand-in: a track held for a duration.
package cymenia.simulation.infrastructure;

import cymenia.infrastructure.element.dto.Track;
import cymenia.units.Duration;

public class ResourceOccupancy {
	private final Track resource;
	private final Duration duration;

	public ResourceOccupancy(Track resource, Duration duration) {
		this.resource = resource;
		this.duration = duration;
	}

	public Track getResource() {
		return resource;
	}

	public Duration getDuration() {
		return duration;
	}
}
