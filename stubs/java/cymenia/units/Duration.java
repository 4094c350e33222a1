// Stand-in: a length of time in seconds, for the missing units package.
package cymenia.units;

public class Duration {
	private final double totalSeconds;

	public Duration(double totalSeconds) {
		this.totalSeconds = totalSeconds;
	}

	public double getTotalSeconds() {
		return totalSeconds;
	}
}
