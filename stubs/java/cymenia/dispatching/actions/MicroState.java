// Stand-in: a snapshot of a simulation at a conflict, and what is fixed for the whole run.
package cymenia.dispatching.actions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import cymenia.infrastructure.element.dto.InfrastructureElement;
import cymenia.infrastructure.path.dto.LinkEdge;
import cymenia.infrastructure.path.dto.StationRoute;
import cymenia.infrastructure.service.IInfrastructureServiceUtility;
import cymenia.simulation.infrastructure.ResourceOccupancy;
import cymenia.simulation.train.AbstractTrainSimulator;

/**
 * The concerned train is the longest waiting for the freed track, the conflict trains the others.
 * Their occupancies are the planned ones still ahead, from the track they wait for on; the current
 * ones are each train on a track with its seconds on it so far.
 */
public class MicroState {
	private static final Map<AbstractTrainSimulator, List<ResourceOccupancy>> scheduledTrainOccupancies = new HashMap<>();
	private static final Map<InfrastructureElement, Integer> resourceIndexes = new HashMap<>();
	private static final Map<Integer, List<Integer>> conflictMap = new TreeMap<>();
	private static final Set<AbstractTrainSimulator> initializedTrains = new HashSet<>();

	private final AbstractTrainSimulator concernedTrain;
	private final List<AbstractTrainSimulator> conflictTrains;
	private final HashMap<AbstractTrainSimulator, List<ResourceOccupancy>> concernedTrainOccupancies;
	private final HashMap<AbstractTrainSimulator, List<ResourceOccupancy>> conflictTrainOccupancies;
	private final HashMap<AbstractTrainSimulator, List<ResourceOccupancy>> currentTrainOccupancies;

	public MicroState(AbstractTrainSimulator concernedTrain, List<AbstractTrainSimulator> conflictTrains,
			HashMap<AbstractTrainSimulator, List<ResourceOccupancy>> concernedTrainOccupancies,
			HashMap<AbstractTrainSimulator, List<ResourceOccupancy>> conflictTrainOccupancies,
			HashMap<AbstractTrainSimulator, List<ResourceOccupancy>> currentTrainOccupancies) {
		this.concernedTrain = concernedTrain;
		this.conflictTrains = conflictTrains;
		this.concernedTrainOccupancies = concernedTrainOccupancies;
		this.conflictTrainOccupancies = conflictTrainOccupancies;
		this.currentTrainOccupancies = currentTrainOccupancies;
	}

	/**
	 * Sets the data of a new run: the tracks' indices in findElements(), the tracks that share a
	 * station route, the simulated trains' planned occupancies; no train has started yet.
	 */
	public static void initialize(IInfrastructureServiceUtility infraServiceUtility, List<AbstractTrainSimulator> trains) {
		resourceIndexes.clear();
		for (InfrastructureElement element : infraServiceUtility.getInfrastructureElementService().findElements()) {
			resourceIndexes.put(element, resourceIndexes.size());
		}
		conflictMap.clear();
		for (StationRoute route : infraServiceUtility.getNetworkService().findAllStationRoutes()) {
			for (LinkEdge edge : route.getPath().getEdges()) {
				List<Integer> others = conflictMap.computeIfAbsent(getResourceArrayIndex(edge.getLink().getInfrastructureElement()),
						index -> new ArrayList<>());
				for (LinkEdge other : route.getPath().getEdges()) {
					int index = getResourceArrayIndex(other.getLink().getInfrastructureElement());
					if (other != edge && !others.contains(index))
						others.add(index);
				}
			}
		}
		scheduledTrainOccupancies.clear();
		for (AbstractTrainSimulator train : trains) {
			scheduledTrainOccupancies.put(train, train.getScheduledOccupancies());
		}
		initializedTrains.clear();
	}

	public static Map<AbstractTrainSimulator, List<ResourceOccupancy>> getScheduledTrainOccupancies() {
		return scheduledTrainOccupancies;
	}

	public static int getResourceArrayIndex(InfrastructureElement resource) {
		return resourceIndexes.get(resource);
	}

	public static Map<Integer, List<Integer>> getConflictMap() {
		return conflictMap;
	}

	/**
	 * The trains that have entered their first track so far in the run.
	 */
	public static Set<AbstractTrainSimulator> getInitializedTrains() {
		return initializedTrains;
	}

	public AbstractTrainSimulator getConcernedTrain() {
		return concernedTrain;
	}

	public List<AbstractTrainSimulator> getConflictTrains() {
		return conflictTrains;
	}

	public HashMap<AbstractTrainSimulator, List<ResourceOccupancy>> getConcernedTrainOccupancies() {
		return concernedTrainOccupancies;
	}

	public HashMap<AbstractTrainSimulator, List<ResourceOccupancy>> getConflictTrainOccupancies() {
		return conflictTrainOccupancies;
	}

	public HashMap<AbstractTrainSimulator, List<ResourceOccupancy>> getCurrentTrainOccupancies() {
		return currentTrainOccupancies;
	}
}
