// Stand-in: a scheduled stop of a trip, at a position in meters from the start of its path.
package cymenia.timetable.dto;

import cymenia.infrastructure.dto.Station;
import cymenia.infrastructure.object.dto.Stop;
import cymenia.units.Time;

public class TripElement {
	private final Station station;
	private final Stop stop;
	private final Time arrivalTime;
	private final Time departureTime;
	private final double position;

	/**
	 * A missing arrival or departure time is taken equal to the other.
	 */
	public TripElement(Station station, Stop stop, Time arrivalTime, Time departureTime, double position) {
		this.station = station;
		this.stop = stop;
		this.arrivalTime = arrivalTime != null ? arrivalTime : departureTime;
		this.departureTime = departureTime != null ? departureTime : arrivalTime;
		this.position = position;
	}

	public Station getStation() {
		return station;
	}

	public Stop getStop() {
		return stop;
	}

	public Time getArriverTime() {
		return arrivalTime;
	}

	public Time getDepartureTime() {
		return departureTime;
	}

	public double getPosition() {
		return position;
	}

	@Override
	public String toString() {
		return station + "/" + stop;
	}
}
