// Stand-in: one timetable entry of a train: station, stop, station route and times.
package cymenia.parser.railsys7.timetable;

import cymenia.units.Duration;
import cymenia.units.Time;

public class EntryInfo {
	private final String stationName;
	private final String stopName;
	private final String stationRouteName;
	private final String activity;
	private final Time arrival;
	private final Time departure;
	private final Duration dwell;

	private EntryInfo(String stationName, String stopName, String stationRouteName, String activity, Time arrival,
			Time departure, Duration dwell) {
		this.stationName = stationName;
		this.stopName = stopName;
		this.stationRouteName = stationRouteName;
		this.activity = activity;
		this.arrival = arrival;
		this.departure = departure;
		this.dwell = dwell;
	}

	/**
	 * Arrival, departure and dwell may be null; a null stop name passes the station without a stop.
	 */
	public static EntryInfo cretate(String stationName, String stopName, String stationRouteName, String activity,
			Time arrival, Time departure, Duration dwell) {
		return new EntryInfo(stationName, stopName, stationRouteName, activity, arrival, departure, dwell);
	}

	public String getStationName() {
		return stationName;
	}

	public String getStopName() {
		return stopName;
	}

	public String getStationRouteName() {
		return stationRouteName;
	}

	public Time getArrival() {
		return arrival;
	}

	public Time getDeparture() {
		return departure;
	}

	@Override
	public String toString() {
		return stationName + "/" + stopName + " " + activity + " " + dwell;
	}
}
