/*
 * Launches a Python script and reaches it through a py4j ClientServer, using the script's entry
 * point as the dispatching listener. start must run before initialize, determineAction or
 * saveModel, since it creates the listener, and it blocks until the script reports itself
 * initialized. Subclasses pass a different listener interface and use the protected listener and
 * dispatcher fields; in this class saveExperienceAndTraining does nothing.
 */
package cymenia.dispatching.services;

import java.io.File;
import java.net.URLDecoder;
import java.util.List;

import py4j.ClientServer;

import cymenia.dispatching.DispatchingSystem;
import cymenia.dispatching.IDispatchingService;
import cymenia.dispatching.actions.Action;
import cymenia.dispatching.actions.MicroState;
import cymenia.simulation.SingleSimulationManager;
import cymenia.simulation.listeners.IDispatchingListener;
import cymenia.simulation.listeners.IRLListener;
import cymenia.simulation.listeners.TFState;
import cymenia.units.Time;

public class ExternalDispatchingService  implements IDispatchingService {
	
	public static ExternalDispatchingService create(String pythonFile) {
		return new ExternalDispatchingService(pythonFile);
	}
	
	/**
	 * Same path lookup as in the subclasses, pointing at this class's own script; null on any
	 * failure.
	 */
	public static String getDefaultPythonFileName() {
		String curPackageName = "cymenia/dispatching/services/pyscripts/";
		String scriptName = "cymenia.dispatching.services.ExternalDispatchingService.py";
		String url;
		try {
			url = URLDecoder.decode(ExternalDispatchingService.class.getProtectionDomain().getCodeSource().getLocation()
				                .getPath(), "UTF-8") + curPackageName + scriptName;
			File file = new File(url);
			return file.getPath();
		} catch (Exception e) {
			return null;
		}
	}
	
	private ExternalDispatchingService(String pythonFile) {
		this.pythonFileName = pythonFile;
		listenerClass = IDispatchingListener.class;
	}

	/**
	 * The listener class becomes the proxy interface in start, where the proxy is cast to
	 * IDispatchingListener, so it must be or extend that interface.
	 */
	protected ExternalDispatchingService(String pythonFile, Class listenCls) {
		this.pythonFileName = pythonFile;
		this.listenerClass = listenCls;
	}
	
	public void start() {
		try {
			// Requires "python" on the PATH. A launch failure ends the start.
			ProcessBuilder pb = new ProcessBuilder("python", pythonFileName);
			pyScriptProcess = pb.start();
		} catch (Exception e) {
			throw new IllegalStateException("Cannot start python " + pythonFileName, e);
		}
		// No Java entry point is offered to Python; only the Python side's entry point is used.
		clientserver = new ClientServer(null);
		System.out.println("Init " + getServiceName() + " ...");
		listener = (IDispatchingListener) clientserver.getPythonServerEntryPoint( new Class[] {listenerClass});
		// Spins with no sleep until the Python side reports it is initialized. Errors raised while
		// it is not yet reachable are retried as long as the script runs.
		while (!isStarted) {
			try {
				System.out.println("Wait for initialization of " + getServiceName() + " ...");
				isStarted = listener.isInitialized();
			} catch (Exception e) {
				if (!pyScriptProcess.isAlive()) {
					clientserver.shutdown();
					throw new IllegalStateException(pythonFileName + " exited with code " + pyScriptProcess.exitValue(), e);
				}
			}
		}
		System.out.println("Initialization of " + getServiceName() + " accomplished");
	}
	
	private String getServiceName() {
		return this.getClass().getSimpleName();
	}
	
	/**
	 * Called from the ExternalDispatchingSystem constructor; until then dispatcher is null, and
	 * subclasses read pending totals from it.
	 */
	void setDispatchingSystem(DispatchingSystem dispatcher) {
		this.dispatcher = dispatcher;
	}
	
	public void stop() {
		clientserver.shutdown();
		if (pyScriptProcess != null) {
			pyScriptProcess.destroy();
		}
		isStarted = false;
		System.out.println("The " + getServiceName() + " is stoped.");
	}
	
	public void initialize(SingleSimulationManager simulator) {
		TFState.initialize();
		listener.setSimulator(simulator);
	}
	
	public void saveExperienceAndTraining(Action currentAction, Time time) {
		return ;
	}
	
	public int determineAction(MicroState state, List<Integer> actionIndexs) {
		int index = listener.determineAction(state.getConcernedTrain(), state.getConflictTrains(), TFState.convert(state, "").asList(), actionIndexs);
		System.out.println(getServiceName() + " with action " + index);
		// Any positive index from Python becomes 1; zero and negatives are returned as they are.
		if (index > 0) index = 1;
		return index;
	}

	public boolean isStarted() {
		return isStarted;
	}
	
	/**
	 * Only an RL listener can save, and the message appears only when Python reports success.
	 */
	public void saveModel(int epoch) {
		if (listener instanceof IRLListener) {
			if (((IRLListener)listener).saveModel(epoch)) {
				System.out.println("Save Model " + epoch + " Epoch");
			}
		}
	}
	
    private boolean isStarted = false;
    private Class listenerClass;
	private String pythonFileName;
	private ClientServer clientserver;  
	/**
	 * Static, so one handle is shared by every instance and a later start replaces it for all.
	 */
	private static Process pyScriptProcess;
	protected IDispatchingListener listener;
	protected DispatchingSystem dispatcher;
	

}
