// Stand-in: one train of the timetable with its entries, and the filling of its trip section.
package cymenia.parser.railsys7.timetable;

import java.util.ArrayList;
import java.util.List;

import cymenia.infrastructure.dto.Station;
import cymenia.infrastructure.element.dto.Track;
import cymenia.infrastructure.object.dto.Stop;
import cymenia.infrastructure.path.dto.LinkEdge;
import cymenia.infrastructure.path.dto.StationRoute;
import cymenia.infrastructure.service.IInfrastructureServiceUtility;
import cymenia.infrastructure.service.NetworkService;
import cymenia.timetable.dto.TripElement;
import cymenia.timetable.dto.TripSection;

public class TrainInfo {
	private final String name;
	private final String definitionName;
	private final List<EntryInfo> entries = new ArrayList<>();

	public TrainInfo(String name, String definitionName) {
		this.name = name;
		this.definitionName = definitionName;
	}

	public String getDefinitionName() {
		return definitionName;
	}

	public void addEntry(EntryInfo entry) {
		entries.add(entry);
	}

	/**
	 * The path is the tracks of each entry's station route in order, a track repeated right after
	 * itself kept once. Each entry with a stop is a trip element: the first at position 0, each later
	 * one at the end of its stop's track. The path ends at the last element.
	 */
	public void fillTripSection(TripSection tripSection, IInfrastructureServiceUtility infraServiceUtility) {
		NetworkService networkService = infraServiceUtility.getNetworkService();
		List<Track> path = tripSection.getPath();
		List<TripElement> elements = tripSection.getTripElements();
		tripSection.setName(name);
		int lastIndex = -1;
		for (EntryInfo entry : entries) {
			Station station = networkService.findStationByName(entry.getStationName());
			StationRoute route = networkService.findStationRouteByName(station, entry.getStationRouteName());
			if (route == null)
				throw new IllegalArgumentException("Unknown station route: " + entry);
			for (LinkEdge edge : route.getPath().getEdges()) {
				Track track = (Track) edge.getLink().getInfrastructureElement();
				if (path.isEmpty() || path.get(path.size() - 1) != track)
					path.add(track);
			}
			if (entry.getStopName() == null)
				continue;
			Stop stop = infraServiceUtility.getOperationalPointService().findStopsByStation(station).stream()
					.filter(s -> s.getName().equals(entry.getStopName())).findFirst()
					.orElseThrow(() -> new IllegalArgumentException("Unknown stop: " + entry));
			lastIndex = path.lastIndexOf(stop.getTrack());
			double position = 0;
			for (int i = 0; i <= lastIndex && !elements.isEmpty(); i++) {
				position += path.get(i).getLength();
			}
			elements.add(new TripElement(station, stop, entry.getArrival(), entry.getDeparture(), position));
		}
		path.subList(lastIndex + 1, path.size()).clear();
	}
}
