package cymenia.dispatching.services;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import py4j.ClientServer;

import cymenia.dispatching.DispatchingSystem;
import cymenia.dispatching.IDispatchingService;
import cymenia.dispatching.actions.Action;
import cymenia.simulation.listeners.IRLListener;
import cymenia.simulation.listeners.TFExperience;
import cymenia.simulation.listeners.TFStateAction;
import cymenia.simulation.listeners.Utilities;

/**
 * Chooses dispatching actions by asking a Python DQN, reached through Py4J, for Q values of the
 * candidates, and feeds each decision back to it as training experience.
 */
public class RLDispatchingService implements IDispatchingService {

	public static RLDispatchingService create(String strPythonFileName) {

		return new RLDispatchingService(strPythonFileName);
	}
	
	private RLDispatchingService(String strPythonFileName) {

		pythonFileName = strPythonFileName;
	}
	
	@Override
	public void setDispatchingSystem(DispatchingSystem dispatcher) {

		this.dispatcher = dispatcher;
	}
	
	@Override
	public void start() {

		try {
			
			// start python server
			
		    ProcessBuilder pb = new ProcessBuilder("python", pythonFileName);    
		    pyScriptProcess = pb.start();
	    }
		catch (Exception e){
			
			throw new IllegalStateException("Cannot start python " + pythonFileName, e);
		}
		
		// init py4j python server and client
		
	    clientserver = new ClientServer(null);
	    
		// create a python gateway at Java side, asks Java to create an object for listening RL in python
		
	    System.out.println("Init Py4J RL listener ...");
	    listener = (IRLListener) clientserver.getPythonServerEntryPoint(new Class[] { IRLListener.class });

	    // loop until the initialization in the Python side is done
	    
	    boolean isInitialized = false;
	    // Calls that fail while the Python script is still starting are retried until the Python
	    // side reports it is ready; if the script has exited, the start fails.
	    while(!isInitialized) {
	    	try {
	    		System.out.println("Wait for initialization of Py4J RL listener ...");
	    		isInitialized = listener.isInitialized();
	    	}
	    	catch(Exception ex){
	    		if (!pyScriptProcess.isAlive()) {
	    			clientserver.shutdown();
	    			throw new IllegalStateException(pythonFileName + " exited with code " + pyScriptProcess.exitValue(), ex);
	    		}
	    	}
	    }
	    System.out.println("Initialization of Py4J RL listener accomplished");
	}

	@Override
	public void stop() {

		// shutdown Python server
		
		clientserver.shutdown();

		// shutdown python script
		
	    if (pyScriptProcess != null) {
	    	
    		// pyScriptProcess is static, so this ends the script started by the most recent start
    		// of any instance.
    		pyScriptProcess.destroy();
	    }	
	}

	@Override
	public int determineAction(final List<Action> actions) {

		// q value of each action
		Map<Action, Double> actionQMap = new HashMap<>();

		// idx of the action to be selected
	    int index = -1;

	    // q value of selected action
	    double minQ = Double.MAX_VALUE;	    

	    // random selection during the first preTrainingSteps steps
	    if (step <= preTrainingSteps) {

	    	// randomly select action
		    Random idxRandom = new Random();
		    
			// Steps 0 through preTrainingSteps, that is 101 decisions with the default of 100, are
			// picked at random. The action list must not be empty, since nextInt rejects a bound
			// of zero.
			index = idxRandom.nextInt(actions.size());
			
		    System.out.println("Step " + step + " :Dispatched by random " + actions.get(index).getActionType());
	    }
	    else {
	    
	    	// compute Q value for each action and select the minimum
	    	
		    List<Double> qValues = calculateQValues(Utilities.convert(actions), true);
		    if (qValues != null) {
			    for (int i = 0; i < actions.size(); i++) {
			    	
			    	Action action = actions.get(i);
					double q = qValues.get(i);
			    	
	    			actionQMap.put(action, q);
					// The reward stored with each experience is the growth in total pending
					// seconds, so a lower Q means less expected delay and the minimum is chosen.
					if (q < minQ) {
						minQ = q;
						index = i;
					}
		    	}
			    System.out.println("Step " + step + ": Dispatched by Q-Learning " + actions.get(index).getActionType());
		    }
		    else {

		    	// no Q values from Python: select randomly as in pre-training
		    	index = new Random().nextInt(actions.size());
		    	System.out.println("Step " + step + " :Dispatched by random " + actions.get(index).getActionType());
		    }
	    }
	    
	    // 1. save transition to buffer, start to train after preTrainingSteps steps
	    // 2. the state after lastAction shall be the next state for this transition
	    saveAndTraining(actions, index);
	    
	    // update last information
	    lastAction = actions.get(index);
	    // Taken only after saveAndTraining has used the old value, so the next experience measures
	    // the delay added after this action.
	    lastPendingInSeconds = dispatcher.getTotalPendingSeconds();
	    
	    // update step
	    step++;
	    
	    return index;
	}

	/**
	 * Must run before lastAction and lastPendingInSeconds are replaced: the experience pairs the
	 * previous action, the delay accrued since it was taken and the current candidates as next
	 * states. Nothing is stored on the first call because there is no previous action yet.
	 */
	private void saveAndTraining(List<Action> actions, int index) {
		
		// add experience (stateAction) when taken to the replayed buffer
	    // note the next action is supposed to be the one taken by RL policy but not the action being really taken

	    if (lastAction != null) {
	    	
	        TFExperience experience = TFExperience.create(Utilities.convert(lastAction),
	        		                                      dispatcher.getTotalPendingSeconds() - lastPendingInSeconds,
	        		                                      Utilities.convert(actions));
			addExperience(experience);
		}
	    
	    // train the DQN network 
	    
	    if (step > preTrainingSteps) {
	    	
	    	// With the default, training starts at step 101, the same step from which actions come
	    	// from the Q values.
	    	double loss = listener.doTraining();
	    	System.out.println("Loss = " + loss);
	    }
	}

	/**
	 * Direct call Python for calculating Q value of a given state and action
	 */
	private double calculateQ(TFStateAction stateAction, boolean fromMainQN) {
		
		List<TFStateAction> list = new ArrayList<>();
		list.add(stateAction);
		// Wraps a single pair so the batch call can be reused, and returns only the first result.
		return calculateQValues(list, fromMainQN).get(0);
	}

	/**
	 * Direct call Python for calculating Q values of a list of paired state and action
	 */
	@SuppressWarnings("rawtypes")
	private List<Double> calculateQValues(List<TFStateAction> stateActions, boolean fromMainQN) {

		// The three lists are filled in the same order, so position i in each describes the same
		// state-action pair.
		List<List<int[]>> resourceIndexList = new ArrayList<>();
		List<List<float[]>> startList = new ArrayList<>();
		List<List<float[]>> endList = new ArrayList<>();
		
		for (TFStateAction stateAction : stateActions) {
			
			resourceIndexList.add(stateAction.getResourceIndexList());
			startList.add(stateAction.getStartList());
			endList.add(stateAction.getEndList());
		}
		
		return listener.calculateQVlaues(resourceIndexList, startList, endList, fromMainQN);
	}

	/**
	 * Direct call Python for recording experience to the Dataset for future training
	 */
	@SuppressWarnings("rawtypes")
	private void addExperience(TFExperience experience) {
		
		List stateAction = Utilities.convertTFStationActionAsList(experience.getStateAction());
		
		List<List> nextStateActions = new ArrayList<>();
		for (TFStateAction sa : experience.getNextStateActions()) {
		
			nextStateActions.add(Utilities.convertTFStationActionAsList(sa));
		}
	
		listener.addExperience(stateAction, 
				                             experience.getReward(),
				                             nextStateActions);
	}
	
	/**
	 * for test
	 */
	public static void main(String[] args) {
	
		// init python RL script file 
		
		String strPythonFileName = null;
		try {
			
			// The code source path is URL-encoded, so escapes such as %20 are decoded back into
			// characters before the file path is built. The script is looked up relative to the
			// class root.
			String url = URLDecoder.decode(RLDispatchingService.class.getProtectionDomain().getCodeSource().getLocation().getPath(), "UTF-8")
					     + "cymenia/dispatching/services/" + "pyscripts/" + "RLDispatchingScript.py"; //$NON-NLS-1$

			File file = new File(url);
			strPythonFileName = file.getPath();
		}
		catch (Exception ex) {
			
			ex.printStackTrace();
		}

		RLDispatchingService commService = RLDispatchingService.create(strPythonFileName);
		commService.start();
		
		if (commService.listener != null) {

			// add 1 exp
	    	
	    	TFExperience exp = DataGenerater.generateExperience(2, 13.0F, 15.0F);
			commService.addExperience(exp);
			System.out.println("Experience is added.");

		    // call 100 Q value calculation
		    
			int NUM = 100;
	    	for (int i = 0; i < NUM; i++) {
	    		
	    		try {
	    
	    			TFStateAction sa = DataGenerater.generateStateAction(2, 13.0F, 15.0F);

	    			System.out.print(i + " ");
	    			double q = commService.calculateQ(sa, true);
	    			System.out.println(q);
	    		}
	    		catch(Exception ex) {
	    			
	    			System.out.println(ex);
	    		}
	    	}
		}

		// stop service
		
		commService.stop();
	}
	
	/**
	 * Total pending seconds at the last decision; the reward is the difference from this value.
	 */
	private double lastPendingInSeconds = 0;	
	
    // hyperparameters
	
	/** number of steps used by dispatching system for pre-training, in the initial stage of dispatching, the agent is still not ready with training.
	    For the first preTrainingSteps steps, dispatching will be randomly selected as the action source instead of using the feedbacks from DQN */
	private int preTrainingSteps = 100;

	// current time step is being processed
	private int step = 0;
	
	// Python file for defining RL details                    
    private String pythonFileName;              

	// Python RL Server for calculating Q value
	private ClientServer clientserver;       
    
	// access point for service at Python side
	private IRLListener listener; 
	
    // handle for the python script process
	private static Process pyScriptProcess;   
    
	// last action
	private Action lastAction;

	// dispatching system
	private DispatchingSystem dispatcher;	
}
