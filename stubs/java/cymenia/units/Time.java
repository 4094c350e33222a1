// Stand-in: a time of day in seconds, for the missing units package.
package cymenia.units;

public class Time {
	private final double seconds;

	private Time(double seconds) {
		this.seconds = seconds;
	}

	public static Time getInstance(int hour, int minute, int second) {
		return new Time(hour * 3600 + minute * 60 + second);
	}

	public static Time ofSeconds(double seconds) {
		return new Time(seconds);
	}

	public double getSeconds() {
		return seconds;
	}

	public Time add(Duration duration) {
		return new Time(seconds + duration.getTotalSeconds());
	}

	@Override
	public String toString() {
		long s = Math.round(seconds);
		return String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
	}
}
