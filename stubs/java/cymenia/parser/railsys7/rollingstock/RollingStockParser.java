// Stand-in: reads the stand-in's plain rolling stock file (README, "Stand-in data files").
package cymenia.parser.railsys7.rollingstock;

import java.nio.file.Path;

import cymenia.parser.railsys7.infrastructure.InfrastructureParser;
import cymenia.rollingstock.dto.TrainClass;
import cymenia.rollingstock.dto.TrainDefinition;
import cymenia.rollingstock.service.IRollingStockServiceUtility;
import cymenia.rollingstock.service.RollingStockService;

public class RollingStockParser {
	private final Path path;
	private final IRollingStockServiceUtility serviceUtility;

	private RollingStockParser(Path path, IRollingStockServiceUtility serviceUtility) {
		this.path = path;
		this.serviceUtility = serviceUtility;
	}

	public static RollingStockParser getInstance(Path path, IRollingStockServiceUtility serviceUtility) {
		return new RollingStockParser(path, serviceUtility);
	}

	public void parse() {
		RollingStockService service = serviceUtility.getRollingStockService();
		for (String[] r : InfrastructureParser.readRecords(path)) {
			if (r[0].equals("class")) {
				service.addTrainClass(new TrainClass(r[1]));
			} else if (r[0].equals("train")) {
				TrainClass trainClass = service.findAllTrainClasses().stream().filter(c -> c.getName().equals(r[2]))
						.findFirst().orElseThrow(() -> new IllegalArgumentException("Unknown train class: " + r[2]));
				service.addTrainDefinition(new TrainDefinition(r[1], trainClass, Double.parseDouble(r[3]),
						Double.parseDouble(r[4]), Double.parseDouble(r[5])));
			} else {
				throw new IllegalArgumentException("Unknown rolling stock record: " + r[0]);
			}
		}
	}
}
