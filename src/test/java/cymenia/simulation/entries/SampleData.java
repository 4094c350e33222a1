package cymenia.simulation.entries;

import java.nio.file.Paths;

/**
 * The file: URIs of the sample data in stubs/data.
 */
class SampleData {
	static final String INFRASTRUCTURE = uri("infrastructure.txt");
	static final String ROLLING_STOCK = uri("rollingstock.txt");
	static final String TIMETABLE = uri("timetable.txt");

	static String uri(String name) {
		return Paths.get("stubs", "data", name).toAbsolutePath().toUri().toString();
	}
}
