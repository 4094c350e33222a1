// Stand-in: a speed in km/h, for the missing units package.
package cymenia.units;

public class Velocity {
	private final double kilometerPerHour;

	public Velocity(double kilometerPerHour) {
		this.kilometerPerHour = kilometerPerHour;
	}

	public double getKilometerPerHour() {
		return kilometerPerHour;
	}
}
