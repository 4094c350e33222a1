// Stand-in: reads the stand-in's plain timetable file (README, "Stand-in data files") into trip sections.
package cymenia.parser.railsys7.timetable;

import java.nio.file.Path;

import cymenia.infrastructure.dto.Network;
import cymenia.infrastructure.service.IInfrastructureServiceUtility;
import cymenia.parser.railsys7.infrastructure.InfrastructureParser;
import cymenia.rollingstock.dto.TrainDefinition;
import cymenia.rollingstock.service.IRollingStockServiceUtility;
import cymenia.timetable.dto.TripSection;
import cymenia.timetable.service.ITimetableServiceUtility;
import cymenia.units.Time;

public class TimetableParser {
	private final Path path;
	private final ITimetableServiceUtility timetableServiceUtility;
	private final IInfrastructureServiceUtility infraServiceUtility;
	private final IRollingStockServiceUtility rollingStockServiceUtility;

	private TimetableParser(Path path, ITimetableServiceUtility timetableServiceUtility,
			IInfrastructureServiceUtility infraServiceUtility, IRollingStockServiceUtility rollingStockServiceUtility) {
		this.path = path;
		this.timetableServiceUtility = timetableServiceUtility;
		this.infraServiceUtility = infraServiceUtility;
		this.rollingStockServiceUtility = rollingStockServiceUtility;
	}

	/**
	 * The network is not kept: station names are looked up through the infrastructure services.
	 */
	public static TimetableParser getInstance(Path path, ITimetableServiceUtility timetableServiceUtility,
			IInfrastructureServiceUtility infraServiceUtility, IRollingStockServiceUtility rollingStockServiceUtility,
			Network network) {
		return new TimetableParser(path, timetableServiceUtility, infraServiceUtility, rollingStockServiceUtility);
	}

	public void parse() {
		TrainInfo trainInfo = null;
		for (String[] r : InfrastructureParser.readRecords(path)) {
			if (r[0].equals("train")) {
				addTrain(trainInfo);
				trainInfo = new TrainInfo(r[1], r[2]);
			} else if (r[0].equals("entry") && trainInfo != null) {
				trainInfo.addEntry(EntryInfo.cretate(r[1], nullIfDash(r[2]), r[3], "", parseTime(r[4]), parseTime(r[5]), null));
			} else {
				throw new IllegalArgumentException("Unexpected timetable record: " + String.join(" ", r));
			}
		}
		addTrain(trainInfo);
	}

	private void addTrain(TrainInfo trainInfo) {
		if (trainInfo == null)
			return;
		TrainDefinition definition = rollingStockServiceUtility.getRollingStockService()
				.findTrainDefinitionByName(trainInfo.getDefinitionName());
		if (definition == null)
			throw new IllegalArgumentException("Unknown train definition: " + trainInfo.getDefinitionName());
		TripSection tripSection = TripSection.createTripSection(definition);
		trainInfo.fillTripSection(tripSection, infraServiceUtility);
		timetableServiceUtility.getTripSections().add(tripSection);
	}

	private static String nullIfDash(String field) {
		return field.equals("-") ? null : field;
	}

	private static Time parseTime(String field) {
		if (field.equals("-"))
			return null;
		String[] parts = field.split(":");
		return Time.getInstance(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
	}
}
