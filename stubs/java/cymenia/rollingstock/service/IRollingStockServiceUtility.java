// Stand-in: access to the service over the parsed rolling stock.
package cymenia.rollingstock.service;

public interface IRollingStockServiceUtility {
	public RollingStockService getRollingStockService();
}
