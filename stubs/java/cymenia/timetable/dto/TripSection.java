// Stand-in: one train's trip: its definition, its path of tracks and its trip elements.
package cymenia.timetable.dto;

import java.util.ArrayList;
import java.util.List;

import cymenia.infrastructure.element.dto.Track;
import cymenia.rollingstock.dto.TrainDefinition;

public class TripSection {
	private final TrainDefinition trainDefinition;
	private final List<Track> path = new ArrayList<>();
	private final List<TripElement> tripElements = new ArrayList<>();
	private String name;

	private TripSection(TrainDefinition trainDefinition) {
		this.trainDefinition = trainDefinition;
	}

	public static TripSection createTripSection(TrainDefinition trainDefinition) {
		return new TripSection(trainDefinition);
	}

	public TrainDefinition getTrainDefinition() {
		return trainDefinition;
	}

	public List<Track> getPath() {
		return path;
	}

	public List<TripElement> getTripElements() {
		return tripElements;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
