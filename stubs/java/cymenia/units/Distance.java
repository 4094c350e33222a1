// Stand-in: a distance in meters, for the missing units package.
package cymenia.units;

public class Distance {
	private final double meter;

	public Distance(double meter) {
		this.meter = meter;
	}

	public double getMeter() {
		return meter;
	}
}
