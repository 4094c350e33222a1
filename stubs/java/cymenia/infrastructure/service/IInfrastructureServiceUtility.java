// Stand-in: access to the services over the parsed infrastructure.
package cymenia.infrastructure.service;

public interface IInfrastructureServiceUtility {
	public NetworkService getNetworkService();

	public OperationalPointService getOperationalPointService();

	public InfrastructureElementService getInfrastructureElementService();
}
