/*
 * Turns a MicroState into five sparse channels, each three parallel lists of row index, column
 * index and value over resource indices. The first three sum occupancy seconds per resource step
 * for concerned, conflict and current trains; the fourth holds schedules of not-yet-initialized
 * trains; the fifth marks conflicting pairs. The last two are static and shared, so initialize
 * must run before convert or asNone.
 */
package cymenia.simulation.listeners;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import cymenia.dispatching.actions.MicroState;
import cymenia.simulation.infrastructure.ResourceOccupancy;
import cymenia.simulation.train.AbstractTrainSimulator;

public class TFState {
	private String stateId;
	private final List<List<List>> stateList;
	private static List<List> conflictChannel;

	public static TFState convert(MicroState state, String stateId) {
		List<List<List>> stateList = new ArrayList<>();
		stateList.add(buildChannel_TrainOccupancies(state.getConcernedTrainOccupancies()));
		stateList.add(buildChannel_TrainOccupancies(state.getConflictTrainOccupancies()));
		stateList.add(buildChannel_TrainOccupancies(state.getCurrentTrainOccupancies()));

		// Each newly initialized train has its schedule subtracted from the shared matrix once;
		// the set stops a second subtraction.
		for (AbstractTrainSimulator train : MicroState.getInitializedTrains()) {
			if (!initializedTrains.contains(train)) {
				removeOccupancyInNotInitializedTrainChannle(train);
				initializedTrains.add(train);
			}
		}
		stateList.add(buildChannelFromMatrix(notInitializedTrainChannelMatrix));

		// Built once from the conflict map and then reused by every state as the same list;
		// initialize does not rebuild it.
		if (conflictChannel == null)
			buildConflictChannel();
		stateList.add(conflictChannel);

		return new TFState(stateList, stateId);
	}

	/**
	 * Placeholder state: the three train channels are empty lists, while the last two still carry
	 * the shared data.
	 */
	public static TFState asNone(String stateId) {
		List<List<List>> stateList = new ArrayList<>();
		stateList.add(buildChannel_TrainOccupancies(new HashMap<AbstractTrainSimulator, List<ResourceOccupancy>>()));
		stateList.add(buildChannel_TrainOccupancies(new HashMap<AbstractTrainSimulator, List<ResourceOccupancy>>()));
		stateList.add(buildChannel_TrainOccupancies(new HashMap<AbstractTrainSimulator, List<ResourceOccupancy>>()));

		stateList.add(buildChannelFromMatrix(notInitializedTrainChannelMatrix));

		if (conflictChannel == null)
			buildConflictChannel();
		stateList.add(conflictChannel);

		return new TFState(stateList, stateId);
	}

	/**
	 * Clears the initialized set so every scheduled train counts again, then rebuilds the matrix
	 * from all schedules.
	 */
	public static void initialize() {
		initializedTrains.clear();
		notInitializedTrainChannelMatrix = buildChannelMatrix_TrainOccupancies(getNotInitializedOccupancies());
	}

	private static List<List> buildChannel_TrainOccupancies(HashMap<AbstractTrainSimulator, List<ResourceOccupancy>> trainOccupancies) {
		HashMap<MatrixEntry, Float> channelMatrix = buildChannelMatrix_TrainOccupancies(trainOccupancies);
		return buildChannelFromMatrix(channelMatrix);
	}

	/**
	 * Keys pair each occupancy's resource index with the previous one in the same train's list;
	 * the first occupancy sits on the diagonal. Example: indices 3 (10 s) then 5 (20 s) give
	 * (3,3)=10 and (3,5)=20; another train going 3 to 5 for 4 s raises (3,5) to 24.
	 */
	private static HashMap<MatrixEntry, Float> buildChannelMatrix_TrainOccupancies(HashMap<AbstractTrainSimulator, List<ResourceOccupancy>> trainOccupancies) {
		HashMap<MatrixEntry, Float> channelMatrix = new HashMap<>();
		for (List<ResourceOccupancy> trainOccupancy : trainOccupancies.values()) {
			int indexFrom = -1;
			for (ResourceOccupancy occupancy : trainOccupancy) {
				int indexTo = MicroState.getResourceArrayIndex(occupancy.getResource());
				if (indexFrom == -1)
					indexFrom = indexTo;
				MatrixEntry matrixEntry = new MatrixEntry(indexFrom, indexTo);
				Float v = channelMatrix.get(matrixEntry);
				float value = (float) occupancy.getDuration().getTotalSeconds() + (v == null ? 0 : v);
				channelMatrix.put(matrixEntry, value);
				indexFrom = indexTo;
			}
		}
		return channelMatrix;
	}

	/**
	 * Position i in the row, column and value lists forms one entry, in HashMap iteration order;
	 * an empty map gives three empty lists.
	 */
	private static List<List> buildChannelFromMatrix(HashMap<MatrixEntry, Float> channelMatrix) {
		List<List> channelList = new ArrayList<>();
		List row = new ArrayList<>();
		List column = new ArrayList<>();
		List value = new ArrayList<>();
		for (Map.Entry<MatrixEntry, Float> entry : channelMatrix.entrySet()) {
			row.add(entry.getKey().getRow());
			column.add(entry.getKey().getColumn());
			value.add(entry.getValue());
		}
		channelList.add(row);
		channelList.add(column);
		channelList.add(value);
		return channelList;
	}

	/**
	 * Each column listed under a key becomes one entry with Integer value 1, unlike the Float
	 * values elsewhere.
	 */
	private static void buildConflictChannel() {
		conflictChannel = new ArrayList<>();
		List row = new ArrayList<>();
		List column = new ArrayList<>();
		List value = new ArrayList<>();
		for (Map.Entry<Integer, List<Integer>> entry : MicroState.getConflictMap().entrySet()) {
			for (Integer col : entry.getValue()) {
				row.add(entry.getKey());
				column.add(col);
				value.add(1);
			}
		}

		conflictChannel.add(row);
		conflictChannel.add(column);
		conflictChannel.add(value);
	}

	private static HashMap<AbstractTrainSimulator, List<ResourceOccupancy>> getNotInitializedOccupancies() {
		HashMap<AbstractTrainSimulator, List<ResourceOccupancy>> occupancies = new HashMap<>();
		for (Map.Entry<AbstractTrainSimulator, List<ResourceOccupancy>> entry : MicroState.getScheduledTrainOccupancies().entrySet()) {
			if (!initializedTrains.contains(entry.getKey())) {
				occupancies.put(entry.getKey(), entry.getValue());
			}
		}
		return occupancies;
	}

	/**
	 * Walks the same key sequence as the matrix builder and subtracts each duration; absent keys
	 * are skipped, and entries reaching zero stay in the map.
	 */
	private static void removeOccupancyInNotInitializedTrainChannle(AbstractTrainSimulator train) {
		int indexFrom = -1;
		for (ResourceOccupancy resourceOccupancy : MicroState.getScheduledTrainOccupancies().get(train)) {
			int indexTo = MicroState.getResourceArrayIndex(resourceOccupancy.getResource());
			if (indexFrom == -1)
				indexFrom = indexTo;
			MatrixEntry matrixEntry = new MatrixEntry(indexFrom, indexTo);
			Float v = notInitializedTrainChannelMatrix.get(matrixEntry);
			if (v != null)
				notInitializedTrainChannelMatrix.put(matrixEntry, v - (float) resourceOccupancy.getDuration().getTotalSeconds());
			indexFrom = indexTo;
		}
	}

	private TFState(List<List<List>> stateList, String stateId) {
		this.stateList = stateList;
		this.stateId = stateId;
	}

	public List<List<List>> asList() {
		return stateList;
	}

	public String getStateId() {
		return stateId;
	}

	private static HashMap<MatrixEntry, Float> notInitializedTrainChannelMatrix = null;
	private static HashSet<AbstractTrainSimulator> initializedTrains = new HashSet<>();
}
