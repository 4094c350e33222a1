// Stand-in: access to the parsed timetable.
package cymenia.timetable.service;

import java.util.List;

import cymenia.timetable.dto.TripSection;

public interface ITimetableServiceUtility {
	public List<TripSection> getTripSections();
}
