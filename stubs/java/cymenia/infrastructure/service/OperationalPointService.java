// Stand-in: the stops and measurement points, in file order.
package cymenia.infrastructure.service;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import cymenia.infrastructure.dto.Station;
import cymenia.infrastructure.element.dto.InfrastructureElement;
import cymenia.infrastructure.object.dto.MeasurementPoint;
import cymenia.infrastructure.object.dto.Stop;

public class OperationalPointService {
	private final List<Stop> stops = new ArrayList<>();
	private final List<MeasurementPoint> measurementPoints = new ArrayList<>();

	public void addStop(Stop stop) {
		stops.add(stop);
	}

	public void addMeasurementPoint(MeasurementPoint point) {
		measurementPoints.add(point);
	}

	public List<Stop> findStopsByStation(Station station) {
		return stops.stream().filter(stop -> stop.getStation() == station).collect(Collectors.toList());
	}

	public List<Stop> findStopsByElement(InfrastructureElement element) {
		return stops.stream().filter(stop -> stop.getTrack() == element).collect(Collectors.toList());
	}

	public List<MeasurementPoint> findMeasurementPointsByElement(InfrastructureElement element) {
		return measurementPoints.stream().filter(point -> point.getTrack() == element).collect(Collectors.toList());
	}
}
