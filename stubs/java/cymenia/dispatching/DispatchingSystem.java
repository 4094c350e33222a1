// Stand-in: joins a dispatching service to the simulation it dispatches.
package cymenia.dispatching;

import cymenia.simulation.SingleSimulationManager;

public class DispatchingSystem {
	private final IDispatchingService dispatchingService;
	private SingleSimulationManager simulator;

	protected DispatchingSystem(IDispatchingService dispatchingService) {
		this.dispatchingService = dispatchingService;
	}

	public IDispatchingService getDispatchingService() {
		return dispatchingService;
	}

	public void setSimulator(SingleSimulationManager simulator) {
		this.simulator = simulator;
	}

	/**
	 * The pending seconds logged so far in the simulation's running period.
	 */
	public double getTotalPendingSeconds() {
		return simulator.getInfrastructureSimulator().getOccupancyAndPendingLogger().getTotalPendingSeconds();
	}
}
