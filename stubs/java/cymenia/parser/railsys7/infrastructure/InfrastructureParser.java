// Stand-in: reads the stand-in's plain infrastructure file (README, "Stand-in data files").
package cymenia.parser.railsys7.infrastructure;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import cymenia.infrastructure.dto.Network;
import cymenia.infrastructure.dto.Station;
import cymenia.infrastructure.element.dto.InfrastructureElement;
import cymenia.infrastructure.element.dto.Track;
import cymenia.infrastructure.object.dto.MeasurementPoint;
import cymenia.infrastructure.object.dto.Stop;
import cymenia.infrastructure.path.dto.Link;
import cymenia.infrastructure.path.dto.LinkEdge;
import cymenia.infrastructure.path.dto.StationRoute;
import cymenia.infrastructure.service.IInfrastructureServiceUtility;
import cymenia.infrastructure.service.NetworkService;

public class InfrastructureParser {
	private final Path path;
	private final IInfrastructureServiceUtility serviceUtility;
	private Network network;

	private InfrastructureParser(Path path, IInfrastructureServiceUtility serviceUtility) {
		this.path = path;
		this.serviceUtility = serviceUtility;
	}

	public static InfrastructureParser getInstance(Path path, IInfrastructureServiceUtility serviceUtility) {
		return new InfrastructureParser(path, serviceUtility);
	}

	/**
	 * The records of a stand-in data file: one a line, fields split on blanks, blank lines and lines
	 * starting with # skipped.
	 */
	public static List<String[]> readRecords(Path path) {
		List<String[]> records = new ArrayList<>();
		try {
			for (String line : Files.readAllLines(path)) {
				line = line.trim();
				if (!line.isEmpty() && !line.startsWith("#"))
					records.add(line.split("\\s+"));
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return records;
	}

	public void parse() {
		network = new Network(path.getFileName().toString());
		NetworkService networkService = serviceUtility.getNetworkService();
		for (String[] r : readRecords(path)) {
			switch (r[0]) {
			case "track":
				serviceUtility.getInfrastructureElementService().findElements()
						.add(new Track(r[1], Double.parseDouble(r[2]), Double.parseDouble(r[3])));
				break;
			case "station":
				networkService.addStation(new Station(r[1], network));
				break;
			case "stop":
				serviceUtility.getOperationalPointService()
						.addStop(new Stop(r[1], networkService.findStationByName(r[2]), findTrack(r[3])));
				break;
			case "point":
				serviceUtility.getOperationalPointService().addMeasurementPoint(new MeasurementPoint(r[1], findTrack(r[2])));
				break;
			case "route":
				StationRoute route = new StationRoute(r[2], networkService.findStationByName(r[1]),
						networkService.findStationByName(r[3]), networkService.findStationByName(r[4]));
				for (int i = 5; i < r.length; i++) {
					route.getPath().getEdges().add(new LinkEdge(new Link(findTrack(r[i]))));
				}
				networkService.addStationRoute(route);
				break;
			default:
				throw new IllegalArgumentException("Unknown infrastructure record: " + r[0]);
			}
		}
	}

	private Track findTrack(String id) {
		for (InfrastructureElement element : serviceUtility.getInfrastructureElementService().findElements()) {
			if (element.getId().equals(id))
				return (Track) element;
		}
		throw new IllegalArgumentException("Unknown track: " + id);
	}

	public Network getNetwork() {
		return network;
	}
}
