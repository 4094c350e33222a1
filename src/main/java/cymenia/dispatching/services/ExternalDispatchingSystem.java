/*
 * Builds a dispatching system around an external service and links the service back to it, so the
 * service can read the system's pending totals.
 */
package cymenia.dispatching.services;

import java.lang.reflect.Method;

import cymenia.dispatching.DispatchingSystem;

public class ExternalDispatchingSystem extends DispatchingSystem {
	public static ExternalDispatchingSystem getDefaultInstance(String pythonFile) {
		return new ExternalDispatchingSystem(ExternalDispatchingService.create(pythonFile));
	}
	
	/**
	 * The named class must offer a public static create(String) returning an
	 * ExternalDispatchingService; any failure prints a trace and returns null.
	 */
	public static ExternalDispatchingSystem getInstance(String serviceClassName, String pythonFile) {
		try {
			Class serviceClass = Class.forName(serviceClassName);
			Method method = serviceClass.getMethod("create", String.class);
			ExternalDispatchingService service = (ExternalDispatchingService)method.invoke(null, pythonFile);
			return new ExternalDispatchingSystem(service);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	
	private ExternalDispatchingSystem(ExternalDispatchingService dispatchingService) {
		super(dispatchingService);
		dispatchingService.setDispatchingSystem(this);
	}

}
