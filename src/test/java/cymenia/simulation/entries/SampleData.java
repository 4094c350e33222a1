package cymenia.simulation.entries;

import java.nio.file.Paths;

/**
 * The file: URIs of the sample data in stubs/data.
 */
public class SampleData {
	public static final String INFRASTRUCTURE = uri("infrastructure.txt");
	public static final String ROLLING_STOCK = uri("rollingstock.txt");
	public static final String TIMETABLE = uri("timetable.txt");

	public static String uri(String name) {
		return Paths.get("stubs", "data", name).toAbsolutePath().toUri().toString();
	}
}
