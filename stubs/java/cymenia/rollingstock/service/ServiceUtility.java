// Stand-in: holds the rolling stock service, filled by the rolling stock parser.
package cymenia.rollingstock.service;

public class ServiceUtility implements IRollingStockServiceUtility {
	private final RollingStockService rollingStockService = new RollingStockService();

	public RollingStockService getRollingStockService() {
		return rollingStockService;
	}
}
