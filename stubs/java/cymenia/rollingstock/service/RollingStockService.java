// Stand-in: the train classes and train definitions, in file order.
package cymenia.rollingstock.service;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import cymenia.rollingstock.dto.TrainClass;
import cymenia.rollingstock.dto.TrainDefinition;

public class RollingStockService {
	private final List<TrainClass> trainClasses = new ArrayList<>();
	private final List<TrainDefinition> trainDefinitions = new ArrayList<>();

	public void addTrainClass(TrainClass trainClass) {
		trainClasses.add(trainClass);
	}

	public void addTrainDefinition(TrainDefinition definition) {
		trainDefinitions.add(definition);
	}

	public List<TrainClass> findAllTrainClasses() {
		return trainClasses;
	}

	/**
	 * Null for an unknown class name.
	 */
	public List<TrainDefinition> findTrainDefinitionsByClass(String className) {
		if (trainClasses.stream().noneMatch(trainClass -> trainClass.getName().equals(className)))
			return null;
		return trainDefinitions.stream().filter(definition -> definition.getTrainClass().getName().equals(className))
				.collect(Collectors.toList());
	}

	public TrainDefinition findTrainDefinitionByName(String name) {
		return trainDefinitions.stream().filter(definition -> definition.getName().equals(name)).findFirst()
				.orElse(null);
	}
}
