/*
 * Factory methods that create a scheduling entry or a timetable simulation entry and initialize it
 * from infrastructure and rolling stock files, plus a timetable file for simulation.
 */
package cymenia.simulation.entries;

public class Py4JGateway {
	public SchedulingEntry createSchedulingEntry(String infrastructureFile,
			String rollingstockFile) {
		SchedulingEntry obj = new SchedulingEntry();
		obj.initialize(infrastructureFile, rollingstockFile);
		return obj;
	}
	
	public TimetableSimulationEntry createTimetableSimulationEntry(String infrastructureFile,
			String rollingstockFile, String timetableFile) {
		TimetableSimulationEntry obj = new TimetableSimulationEntry();
		obj.initialize(infrastructureFile, rollingstockFile, timetableFile);
		return obj;
	}
}
