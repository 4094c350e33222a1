/*
 * Lets a Python reinforcement-learning agent pick dispatching actions over py4j and feeds it
 * experiences kept separately per train. determineAction queries the agent and tags the state with
 * a path ID made of "S" plus every action type recorded so far this epoch. Each
 * saveExperienceAndTraining call with an action links that train's previous action to the current
 * one, rewarded by the change in the dispatcher's total pending seconds. A null action ends the
 * epoch: it computes returns, submits them when the epoch's pending total does not exceed the
 * running mean or during the first 200 epochs, and clears all per-epoch state. Every call then
 * runs training and logs the losses.
 */
package cymenia.dispatching.services;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cymenia.dispatching.actions.Action;
import cymenia.dispatching.actions.MicroState;
import cymenia.simulation.listeners.IRLListener;
import cymenia.simulation.listeners.TFExperience;
import cymenia.simulation.listeners.TFState;
import cymenia.simulation.train.AbstractTrainSimulator;
import cymenia.units.Time;

public class AgentBasedRLDispatchingService extends ExternalDispatchingService {		
	public static AgentBasedRLDispatchingService create(String pythonFile) {
		return new AgentBasedRLDispatchingService(pythonFile);
	}
	
	/**
	 * The URL-decoded code source path and the package path are joined without a separator, so the
	 * location must end with one; any failure returns null.
	 */
	public static String getDefaultPythonFileName() {
		String curPackageName = "cymenia/dispatching/services/pyscripts/";
		String scriptName = "cymenia.dispatching.services.MC_Q_RNN_DispatchingService.py";
		String url;
		try {
			url = URLDecoder.decode(AgentBasedRLDispatchingService.class.getProtectionDomain().getCodeSource().getLocation()
				                .getPath(), "UTF-8") + curPackageName + scriptName;
			File file = new File(url);
			return file.getPath();
		} catch (Exception e) {
			return null;
		}
	}
	
	private AgentBasedRLDispatchingService(String pythonFile) {
		super(pythonFile, IRLListener.class);
	}


	@Override
	public int determineAction(MicroState state, List<Integer> actionIndexs) {
		// Python is asked only when two or more options exist; otherwise index 0 is returned.
		int index = 0;
		if (actionIndexs.size() > 1) {
			index = listener.determineAction(state.getConcernedTrain(), state.getConflictTrains(), TFState.convert(state, stateIdBuffer.toString()).asList(), actionIndexs);
			System.out.println("Step " + step + " : Dispatching Result: " + index);
		} else {
			System.out.println("Step " + step + " : FCFS no need dispatching");
		}
		return index;
	}

	public void saveExperienceAndTraining(Action currentAction, Time time) {
		if (currentAction != null) {
			saveSingleAction(currentAction, time);
		} else {
			updateAllExperiences(time);
		}
		
		List<Double> losses = ((IRLListener)listener).doTrainings();
		
		StringBuffer sb = new StringBuffer("   Losses:");
		for (Double loss:losses) {
			sb.append(loss);
			sb.append("; ");
		}
		System.out.println(sb.toString());
		step ++;
	}
	
	/**
	 * The state ID buffer is shared by all trains and grows by one action type per call, while
	 * each train keeps the ID it had at its own last action.
	 */
	private void saveSingleAction(Action currentAction, Time time) {
		//保存经验
		String lastStateId = stateIdBuffer.toString();
		String currentStateId = "";
		if (currentAction != null) {
			stateIdBuffer.append(currentAction.getActionType());
			currentStateId = stateIdBuffer.toString();
		} else {
			currentStateId = lastStateId + "E";
		}
		
		Action lastAction = actionMap.get(currentAction.getConcernedTrain());
		// -1.0 never enters a reward: the pending map and the action map are always filled
		// together, so lastAction is null whenever this default applies.
		double lastPendingInSeconds = -1.0;
		if (pendingSecondsMap.containsKey(currentAction.getConcernedTrain())) {
			lastPendingInSeconds = pendingSecondsMap.get(currentAction.getConcernedTrain());
		}
		
		if (lastAction != null) {
			// Reward is the growth of total pending seconds since this train's last action, e.g.
			// 130.0 now against 100.0 stored gives 30.0; tiny negatives above -0.001 become 0.0.
			double reward = dispatcher.getTotalPendingSeconds() - lastPendingInSeconds;
			if (reward < 0 && reward > -0.001) reward = 0.0;
			TFState state = TFState.convert(lastAction.getState(), stateIdMap.get(currentAction.getConcernedTrain()));
			TFState nextState = null; 
			if (currentAction == null) {
				nextState = TFState.asNone(currentStateId);
			} else {
				nextState = TFState.convert(currentAction.getState(), currentStateId);
			}
			TFExperience experience = TFExperience.create(state, lastAction.getActionType(), reward, nextState, currentAction == null);
			System.out.println("   Save experience: reward: " + reward + " : Last dispatching result: " + lastAction.getActionType() 
			                     + (currentAction == null? " :IS_DONE, Last action of the Epoch" : ""));
			ArrayList<TFExperience> experiences = experienceMap.get(currentAction.getConcernedTrain());
			if (experiences == null) {
				experiences = new ArrayList<TFExperience>();
				experienceMap.put(currentAction.getConcernedTrain(), experiences);
			} 
			experiences.add(experience);
		}
		pendingSecondsMap.put(currentAction.getConcernedTrain(), dispatcher.getTotalPendingSeconds());
		actionMap.put(currentAction.getConcernedTrain(), currentAction);
		stateIdMap.put(currentAction.getConcernedTrain(), currentStateId);
	}
	
	private void updateAllExperiences(Time time) {
		ArrayList<TFExperience> allExperiences = new ArrayList<TFExperience>();
		for (AbstractTrainSimulator train: experienceMap.keySet()) {
			ArrayList<TFExperience> experiences = experienceMap.get(train);
			// Returns accumulate backwards: deltaR starts as the pending growth since the train's
			// last action, and each experience gets its own reward plus deltaR. With rewards [5,
			// 3] and deltaR 2, the last gets 5 and the first gets 10.
			double deltaR = dispatcher.getTotalPendingSeconds() - pendingSecondsMap.get(train);
			for (int i = experiences.size()-1; i >= 0; i--) {
				experiences.get(i).setTotalReward(experiences.get(i).getReward() + deltaR);
				deltaR += experiences.get(i).getReward();
			}
			allExperiences.addAll(experiences);
		}
		
		// Running mean including this epoch, e.g. mean 100 after 3 epochs and 140 now gives
		// (300+140)/4 = 110; the mean is kept only when the epoch is saved, though epoch still
		// advances.
		double mean = (meanPendingInSeconds*epoch+dispatcher.getTotalPendingSeconds())/(epoch+1);
		System.out.println("Mean pending time in seconds: " + mean);
		if (dispatcher.getTotalPendingSeconds() <= mean || epoch < 200) {
			addExperiences(allExperiences);
			meanPendingInSeconds = mean;
			System.out.println("Save all experiences in the epoch");
		} else {
			System.out.println("Give up saving experiences due to large pending time");
		}
		
		// for next epoch
		epoch ++;
		stateIdBuffer = new StringBuffer("S");
		experienceMap.clear();
		actionMap.clear();
		pendingSecondsMap.clear();
		stateIdMap.clear();
	}
	
	/**
	 * Each experience becomes an eight-element list in a fixed field order, which the Python side
	 * receives by position.
	 */
	private void addExperiences(ArrayList<TFExperience> experiences) {
		List epochList = new ArrayList();
		for (TFExperience experience:experiences) {
			List eList = new ArrayList();
			eList.add(experience.getStateId());
			eList.add(experience.getStateAsList());
			eList.add(experience.getActionIndex());
			eList.add(experience.getReward());
			eList.add(experience.getTotalReward());
			eList.add(experience.getNextStateId());
			eList.add(experience.getNextStateAsList());
			eList.add(experience.isDone());
			epochList.add(eList);
		}
		((IRLListener)listener).addEpochExperiences(epochList);
	}
	
	// MainInfo
	private HashMap<AbstractTrainSimulator, Action> actionMap = new HashMap<>();
	private HashMap<AbstractTrainSimulator, Double> pendingSecondsMap = new HashMap<>();
	private HashMap<AbstractTrainSimulator, String> stateIdMap = new HashMap<>();
	private HashMap<AbstractTrainSimulator, ArrayList<TFExperience>> experienceMap = new HashMap<>();
	private int step = 0;
	// EpochInfo
	private double meanPendingInSeconds = 0.0;
	private int epoch = 0;
	private StringBuffer stateIdBuffer = new StringBuffer("S");

}
