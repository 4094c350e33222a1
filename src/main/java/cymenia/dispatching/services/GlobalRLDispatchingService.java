/*
 * Drives the same kind of Python RL dispatching as the agent-based service, but keeps one
 * experience chain across all trains: each saveExperienceAndTraining call links the previous
 * action, whatever its train, to the current one. A null action closes the epoch, computes returns
 * backwards with no tail term, and submits the epoch if its pending total is at or below the
 * running mean or during the first 50 epochs. Training and loss logging follow every call.
 */
package cymenia.dispatching.services;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import cymenia.dispatching.actions.Action;
import cymenia.dispatching.actions.MicroState;
import cymenia.simulation.listeners.IRLListener;
import cymenia.simulation.listeners.TFExperience;
import cymenia.simulation.listeners.TFState;
import cymenia.units.Time;

public class GlobalRLDispatchingService extends ExternalDispatchingService {		
	public static GlobalRLDispatchingService create(String pythonFile) {
		return new GlobalRLDispatchingService(pythonFile);
	}
	
	public static String getDefaultPythonFileName() {
		String curPackageName = "cymenia/dispatching/services/pyscripts/";
		String scriptName = "cymenia.dispatching.services.PG_MC_Q_DispatchingService.py";
		String url;
		try {
			url = URLDecoder.decode(GlobalRLDispatchingService.class.getProtectionDomain().getCodeSource().getLocation()
				                .getPath(), "UTF-8") + curPackageName + scriptName;
			File file = new File(url);
			return file.getPath();
		} catch (Exception e) {
			return null;
		}
	}
	
	private GlobalRLDispatchingService(String pythonFile) {
		super(pythonFile, IRLListener.class);
	}


	@Override
	public int determineAction(MicroState state, List<Integer> actionIndexs) {
		int index = 0;
		// Only with more than one option is the agent consulted; otherwise index 0 stands.
		if (actionIndexs.size() > 1) {
			index = listener.determineAction(state.getConcernedTrain(), state.getConflictTrains(), TFState.convert(state, stateIdBuffer.toString()).asList(), actionIndexs);
			System.out.println("Step " + step + " : Dispatching Result: " + index);
		} else {
			System.out.println("Step " + step + " : FCFS no need dispatching");
		}
		return index;
	}

	public void saveExperienceAndTraining(Action currentAction, Time time) {
		//保存经验
		String lastStateId = stateIdBuffer.toString();
		String currentStateId = "";
		if (currentAction != null) {
			stateIdBuffer.append(currentAction.getActionType());
			currentStateId = stateIdBuffer.toString();
		} else {
			currentStateId = lastStateId + "E";
		}
		
		// No experience is built on the first call of an epoch, since lastAction is null then.
		if (lastAction != null) {
			// Reward is the growth of total pending seconds since the previous action of any
			// train; small negatives above -0.001 become 0.0.
			double reward = dispatcher.getTotalPendingSeconds() - lastPendingInSeconds;
			if (reward < 0 && reward > -0.001) reward = 0.0;
			// lastStateId is the buffer as it was before this call's append.
			TFState state = TFState.convert(lastAction.getState(), lastStateId);
			TFState nextState = null; 
			if (currentAction == null) {
				nextState = TFState.asNone(currentStateId);
			} else {
				nextState = TFState.convert(currentAction.getState(), currentStateId);
			}
			TFExperience experience = TFExperience.create(state, lastAction.getActionType(), reward, nextState, currentAction == null);
			System.out.println("   Save experience: reward: " + reward + " : Last dispatching result: " + lastAction.getActionType() 
			                     + (currentAction == null? " :IS_DONE, Last action of the Epoch" : ""));
			experiences.add(experience);
			if (currentAction == null) {
				// Starting from 0.0, each experience's total is its own reward plus all later
				// ones; rewards [4, 1, 2] give totals 7, 3, 2.
				double deltaR = 0.0;
				for (int i = experiences.size()-1; i >= 0; i--) {
					experiences.get(i).setTotalReward(experiences.get(i).getReward() + deltaR);
					deltaR += experiences.get(i).getReward();
				}
				// Mean 80 with epoch 60 and 110 now gives 4910/61 ≈ 80.5; 110 exceeds it and epoch
				// is past 50, so the epoch is dropped and the mean stays 80.
				double mean = (meanPendingInSeconds*epoch+dispatcher.getTotalPendingSeconds())/(epoch+1);
				System.out.println("Mean pending time in seconds: " + mean);
				if (dispatcher.getTotalPendingSeconds() <= mean || epoch < 50) {
					addExperiences();
					meanPendingInSeconds = mean;
					System.out.println("Save all experiences in the epoch");
				} else {
					System.out.println("Give up saving experiences due to large pending time");
				}
				epoch ++;
				// Cleared only after addExperiences has copied the fields into new lists.
				experiences.clear();
				stateIdBuffer = new StringBuffer("S");
			}
		}
		// After an epoch end the baseline and lastAction return to their starting values of 0.0
		// and null.
		lastPendingInSeconds = (currentAction == null? 0.0 : dispatcher.getTotalPendingSeconds());
		
		lastAction = currentAction;
		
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
	 * Fields go in the same eight-slot order as in the agent-based service.
	 */
	private void addExperiences() {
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
	private double lastPendingInSeconds = 0.0;
	private Action lastAction;
	private ArrayList<TFExperience> experiences = new ArrayList<TFExperience>();
	private int step = 0;
	// EpochInfo
	private double meanPendingInSeconds = 0.0;
	private int epoch = 0;
	private StringBuffer stateIdBuffer = new StringBuffer("S");

}
