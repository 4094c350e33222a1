// Stand-in: a point of a running course: distance from the path start, velocity and seconds.
package cymenia.simulation.runingdynamics.sections;

import cymenia.units.Distance;
import cymenia.units.Duration;
import cymenia.units.Velocity;

public class DiscretePoint {
	private final Distance distance;
	private final Velocity velocity;
	private final Duration duration;

	public DiscretePoint(Distance distance, Velocity velocity, Duration duration) {
		this.distance = distance;
		this.velocity = velocity;
		this.duration = duration;
	}

	public Distance getDistance() {
		return distance;
	}

	public Velocity getVelocity() {
		return velocity;
	}

	public Duration getDuration() {
		return duration;
	}
}
