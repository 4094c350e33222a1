// Stand-in: one train of a simulation: its planned course and what its last run gave.
package cymenia.simulation.train;

import java.util.ArrayList;
import java.util.List;

import cymenia.infrastructure.element.dto.Track;
import cymenia.simulation.infrastructure.ResourceOccupancy;
import cymenia.simulation.runingdynamics.MinRunningTimeRDC;
import cymenia.simulation.runingdynamics.sections.DiscretePoint;
import cymenia.timetable.dto.TripElement;
import cymenia.timetable.dto.TripSection;
import cymenia.units.Duration;

public class AbstractTrainSimulator {
	private final TripSection tripSection;
	private final List<DiscretePoint> plannedCourse;
	// For each track of the path, the trip element at its end, or -1.
	private final int[] elementAtTrackEnd;
	private final List<ResourceOccupancy> scheduledOccupancies = new ArrayList<>();
	private final Duration[] arriveDeviations;
	private final Duration[] departureDeviations;
	private final List<DiscretePoint> wholeCoursePoints = new ArrayList<>();

	public AbstractTrainSimulator(TripSection tripSection) {
		this.tripSection = tripSection;
		this.plannedCourse = new MinRunningTimeRDC(tripSection.getTrainDefinition(), tripSection).getCourse();
		List<Track> path = tripSection.getPath();
		List<TripElement> elements = tripSection.getTripElements();
		arriveDeviations = new Duration[elements.size()];
		departureDeviations = new Duration[elements.size()];
		elementAtTrackEnd = new int[path.size()];
		int e = 1;
		for (int k = 0; k < path.size(); k++) {
			elementAtTrackEnd[k] = -1;
			if (e < elements.size()
					&& Math.abs(plannedCourse.get(k + 1).getDistance().getMeter() - elements.get(e).getPosition()) < 1e-6)
				elementAtTrackEnd[k] = e++;
			double seconds = getRunningSeconds(k) + (elementAtTrackEnd[k] > 0 ? getDwellSeconds(elementAtTrackEnd[k]) : 0);
			scheduledOccupancies.add(new ResourceOccupancy(path.get(k), new Duration(seconds)));
		}
	}

	public TripSection getTripSection() {
		return tripSection;
	}

	public List<DiscretePoint> getPlannedCourse() {
		return plannedCourse;
	}

	/**
	 * The planned seconds from the start to the end of the path's track k.
	 */
	public double getRunningSeconds(int k) {
		return plannedCourse.get(k + 1).getDuration().getTotalSeconds() - plannedCourse.get(k).getDuration().getTotalSeconds();
	}

	/**
	 * The scheduled departure less the scheduled arrival of trip element e.
	 */
	public double getDwellSeconds(int e) {
		TripElement element = tripSection.getTripElements().get(e);
		return element.getDepartureTime().getSeconds() - element.getArriverTime().getSeconds();
	}

	public int getElementAtTrackEnd(int k) {
		return elementAtTrackEnd[k];
	}

	/**
	 * One a track of the path, each its planned running seconds plus the dwell at a stop at its end.
	 */
	public List<ResourceOccupancy> getScheduledOccupancies() {
		return scheduledOccupancies;
	}

	public Duration[] getArriveDeviations() {
		return arriveDeviations;
	}

	public Duration[] getDepartureDeviations() {
		return departureDeviations;
	}

	public List<DiscretePoint> getWholeCoursePoints() {
		return wholeCoursePoints;
	}

	@Override
	public String toString() {
		return tripSection.getName();
	}
}
