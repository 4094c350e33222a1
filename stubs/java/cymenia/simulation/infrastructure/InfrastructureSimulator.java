// Stand-in: the infrastructure side of a simulation run, with its log.
package cymenia.simulation.infrastructure;

import cymenia.simulation.logs.InfrastructureOccupancyAndPendingLogger;

public class InfrastructureSimulator {
	private InfrastructureOccupancyAndPendingLogger logger = new InfrastructureOccupancyAndPendingLogger();

	/**
	 * Starts an empty log for a new run.
	 */
	public void reset() {
		logger = new InfrastructureOccupancyAndPendingLogger();
	}

	public InfrastructureOccupancyAndPendingLogger getOccupancyAndPendingLogger() {
		return logger;
	}
}
