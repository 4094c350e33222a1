// Stand-in: holds the trip sections read by the timetable parser, in file order.
package cymenia.timetable.service;

import java.util.ArrayList;
import java.util.List;

import cymenia.timetable.dto.TripSection;

public class ServiceUtility implements ITimetableServiceUtility {
	private final List<TripSection> tripSections = new ArrayList<>();

	public List<TripSection> getTripSections() {
		return tripSections;
	}
}
