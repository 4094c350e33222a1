/*
 * Runs a Python script as a child process, connects to it through Py4J and forwards Q-value,
 * experience and training calls to the Python entry point typed as IRLListener. start must finish
 * before any other instance method is called, because listener and clientserver are only assigned
 * there. stop closes the gateway and kills the script. main feeds generated test data through this
 * path.
 */
package cymenia.simulation.entries;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import py4j.ClientServer;

import cymenia.simulation.listeners.IRLListener;
import cymenia.simulation.listeners.TFExperience;
import cymenia.simulation.listeners.TFStateAction;
import cymenia.simulation.listeners.Utilities;

public class RLCommService {
	private ClientServer clientserver;
	/**
	 * Static, so every instance shares it: a later start replaces it, and stop destroys whichever
	 * process was started last.
	 */
	private static Process pyScriptProcess;
	private IRLListener listener;

	public static RLCommService create() {
		return new RLCommService();
	}

	public void start(String strPythonFileName) {
		// 1. Start Python script
		if (strPythonFileName == null) {
			// Builds the default script path from this class's code source location plus a fixed
			// relative path. Decoding turns percent escapes such as %20 back into characters. If
			// this fails, the name stays null and the process start below throws, which is
			// rethrown as IllegalStateException.
			try {
				String url = URLDecoder.decode(RLCommService.class.getProtectionDomain().getCodeSource().getLocation().getPath(), "UTF-8")
						+ "cymenia/simulation/tensorflow/" + "RLDispatchingServer.py";

				File file = new File(url);
				strPythonFileName = file.getPath();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		try {
			// The operating system resolves "python" through the PATH.
			ProcessBuilder pb = new ProcessBuilder("python", strPythonFileName);
			pyScriptProcess = pb.start();

		} catch (Exception e) {
			throw new IllegalStateException("Cannot start python " + strPythonFileName, e);
		}

		// 2. Create clientserver
		clientserver = new ClientServer(null);

		// 3. Get entry point
		listener = null;

		System.out.println("Init Py4J RL listener ...");
		listener = (IRLListener) clientserver.getPythonServerEntryPoint(new Class[] { IRLListener.class });

		boolean isInitialized = false;
		// Busy-waits with no pause until the Python side answers true; an exception counts as not
		// ready yet while the script runs.
		while (!isInitialized) {
			try {
				System.out.println("Wait for initialization of Py4J RL listener ...");
				// Ping Python to check if it is running
				isInitialized = listener.isInitialized();
			} catch (Exception e) {
				// Python side not ready yet; retry unless the script has exited
				if (!pyScriptProcess.isAlive()) {
					clientserver.shutdown();
					throw new IllegalStateException(strPythonFileName + " exited with code " + pyScriptProcess.exitValue(), e);
				}
			}
		}

		System.out.println("Initialization of Py4J RL listener accomplished");
	}

	public void stop() {
		clientserver.shutdown();
		if (pyScriptProcess != null) {
			pyScriptProcess.destroy();
		}
	}

	/**
	 * Sends a batch of one and returns its only value.
	 */
	public double calculateQ(TFStateAction stateAction, boolean fromMainQN) {
		List<TFStateAction> list = new ArrayList<>();
		list.add(stateAction);

		return calculateQValues(list, fromMainQN).get(0);
	}

	/**
	 * Splits each state action into three parallel lists, so index i of each list describes
	 * stateActions.get(i).
	 */
	public List<Double> calculateQValues(List<TFStateAction> stateActions, boolean fromMainQN) {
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

	public void addExperience(TFExperience experience) {
		// Raw lists are what the listener accepts. The reward is passed through unchanged.
		List stateAction = Utilities.convertTFStationActionAsList(experience.getStateAction());
		List<List> nextStateActions = new ArrayList<>();
		for (TFStateAction sa : experience.getNextStateActions()) {
			nextStateActions.add(Utilities.convertTFStationActionAsList(sa));
		}

		listener.addExperience(stateAction, experience.getReward(), nextStateActions);

	}

	public double doTraining() {
		return listener.doTraining();
	}

	/**
	 * Adds one experience, then queries the same generated input 100000 times. Each failed query
	 * is printed and the loop goes on.
	 */
	public static void main(String[] args) {

		RLCommService commService = RLCommService.create();
		commService.start(null);

		if (commService.listener != null) {
			TFExperience exp = DataGenerater.generateExperience(2, 13, 15);
			commService.addExperience(exp);
			System.out.println("Experience is added.");

			int NUM = 100000;
			for (int i = 0; i < NUM; i++) {
				try {
					TFStateAction sa = DataGenerater.generateStateAction(2, 13, 15);
					System.out.print(i + " ");
					double q = commService.calculateQ(sa, true);
					System.out.println(q);
				} catch (Exception e) {
					System.out.println(e);
				}
			}
		}

		commService.stop();
	}
}
