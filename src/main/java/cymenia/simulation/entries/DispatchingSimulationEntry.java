package cymenia.simulation.entries;

import cymenia.dispatching.IDispatchingService;
import cymenia.dispatching.services.ExternalDispatchingService;
import cymenia.dispatching.services.ExternalDispatchingSystem;
import cymenia.simulation.SingleSimulationManager;

/**
 * Start of a dispatching run. It needs a JVM of its own: the service's ClientServer takes py4j's
 * default port, as the gateway of TimetableSimulationEntry does.
 */
public class DispatchingSimulationEntry {

	/**
	 * args: infraUri rsUri ttUri startHour endHour epochs [serviceClass pythonFile]. Without a
	 * service class, ExternalDispatchingService runs its default script.
	 */
	public static void main(String[] args) {
		TimetableSimulationEntry entry = new TimetableSimulationEntry();
		SingleSimulationManager simulator = entry.initialize(args[0], args[1], args[2]);
		entry.setSimulationTime(simulator, Integer.parseInt(args[3]), Integer.parseInt(args[4]));
		int epochs = Integer.parseInt(args[5]);
		ExternalDispatchingSystem dispatcher = args.length > 6 ? ExternalDispatchingSystem.getInstance(args[6], args[7])
				: ExternalDispatchingSystem.getDefaultInstance(ExternalDispatchingService.getDefaultPythonFileName());
		if (dispatcher == null) {
			System.out.println("Unknown dispatching service: " + args[6]);
			return;
		}
		simulator.setDispatchingSystem(dispatcher);
		IDispatchingService service = dispatcher.getDispatchingService();
		service.start();
		try {
			for (int epoch = 0; epoch < epochs; epoch++) {
				simulator.run();
				System.out.println("Epoch " + epoch + " total pending seconds: " + dispatcher.getTotalPendingSeconds());
				service.saveModel(epoch);
			}
		} finally {
			service.stop();
		}
	}
}
