// Stand-in: a track with its length in meters and its speed limit in km/h.
package cymenia.infrastructure.element.dto;

public class Track extends InfrastructureElement {
	private final double length;
	private final double speedLimit;

	public Track(String id, double length, double speedLimit) {
		super(id);
		this.length = length;
		this.speedLimit = speedLimit;
	}

	public double getLength() {
		return length;
	}

	public double getSpeedLimit() {
		return speedLimit;
	}
}
