// Stand-in: holds the infrastructure services, filled by the infrastructure parser.
package cymenia.infrastructure.service;

public class ServiceUtility implements IInfrastructureServiceUtility {
	private final NetworkService networkService = new NetworkService();
	private final OperationalPointService operationalPointService = new OperationalPointService();
	private final InfrastructureElementService infrastructureElementService = new InfrastructureElementService();

	public NetworkService getNetworkService() {
		return networkService;
	}

	public OperationalPointService getOperationalPointService() {
		return operationalPointService;
	}

	public InfrastructureElementService getInfrastructureElementService() {
		return infrastructureElementService;
	}
}
