// Stand-in: a train's performance: max speed in km/h, acceleration and deceleration in m/s2.
package cymenia.rollingstock.dto;

public class TrainDefinition {
	private final String name;
	private final TrainClass trainClass;
	private final double maxSpeed;
	private final double acceleration;
	private final double deceleration;

	public TrainDefinition(String name, TrainClass trainClass, double maxSpeed, double acceleration,
			double deceleration) {
		this.name = name;
		this.trainClass = trainClass;
		this.maxSpeed = maxSpeed;
		this.acceleration = acceleration;
		this.deceleration = deceleration;
	}

	public String getName() {
		return name;
	}

	public TrainClass getTrainClass() {
		return trainClass;
	}

	public double getMaxSpeed() {
		return maxSpeed;
	}

	public double getAcceleration() {
		return acceleration;
	}

	public double getDeceleration() {
		return deceleration;
	}

	@Override
	public String toString() {
		return name;
	}
}
