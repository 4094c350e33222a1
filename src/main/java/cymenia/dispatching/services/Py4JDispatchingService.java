/*
 * Links the dispatching simulation to a Python script over Py4J. start launches the script as a
 * child process, opens a ClientServer, obtains a proxy for the Python entry point, and polls until
 * the script reports it is initialized. After that, determineAction, saveAction and training
 * forward their calls to that proxy. stop shuts down the connection, destroys the process and
 * clears the listener, so a later start launches the script again. The step counter is raised only
 * by saveAction and is printed by determineAction.
 */
package cymenia.dispatching.services;

import java.io.File;
import java.net.URLDecoder;
import java.util.List;

import py4j.ClientServer;

import cymenia.dispatching.DispatchingSystem;
import cymenia.dispatching.IDispatchingService;
import cymenia.dispatching.reinforcement.Action;
import cymenia.dispatching.reinforcement.State;
import cymenia.simulation.listeners.IDispatchingListener;
import cymenia.units.Duration;

public class Py4JDispatchingService implements IDispatchingService {
	protected IDispatchingListener listener;
	protected DispatchingSystem dispatcher;

	/**
	 * 入口，获取已经实现的调度算法类
	 */
	public static Py4JDispatchingService create(String strPythonFileName) {
		return new Py4JDispatchingService(strPythonFileName);
	}

	/**
	 * Builds the path from the location of the code source that holds this class, URL-decoded as
	 * UTF-8 so escapes such as %20 become spaces, then appends the script folder and file name;
	 * any exception yields null.
	 */
	public static String getDefaultPythonFileName() {
		try {
			String base_path = Py4JDispatchingService.class
					.getProtectionDomain().getCodeSource().getLocation()
					.getPath();
			String filename = URLDecoder.decode(base_path, "UTF-8");
			filename += "cymenia/dispatching/services/pyscripts/";
			filename += "cymenia.dispatching.services.Py4JDispatchingService.py";
			File file = new File(filename);
			return file.getPath();
		} catch (Exception e) {
			return null;
		}
	}

	// 禁止直接实例化
	private Py4JDispatchingService(String strPythonFileName) {
		this.pythonFileName = strPythonFileName;
		this.listenerClass = IDispatchingListener.class;
	}

	// 给派生类添加属性
	protected Py4JDispatchingService(String strPythonFileName, Class listenCls) {
		this.pythonFileName = strPythonFileName;
		this.listenerClass = listenCls;
	}

	@Override
	public void start() {
		// 已经初始化就退出
		if (this.listener != null && this.listener.has_initialized())
			return;
		try {
			// Runs the "python" command found on the PATH. If launching fails, the start fails.
			ProcessBuilder pb = new ProcessBuilder("python",
					this.pythonFileName);
			this.pyScriptProcess = pb.start();
		} catch (Exception e) {
			throw new IllegalStateException("Cannot start python "
					+ this.pythonFileName, e);
		}

		// The null Java entry point means Python is given no Java object here; only the Python
		// side's entry point is used.
		this.clientserver = new ClientServer(null);
		System.out.println("Init " + getServiceName() + " ...");
		this.listener = (IDispatchingListener) this.clientserver
				.getPythonServerEntryPoint(new Class[] { this.listenerClass });

		// 阻塞等待Python启动成功
		// Busy-waits until the Python side reports it is ready. An exception thrown while
		// polling is retried as long as the script runs.
		boolean initialized = false;
		while (!initialized) {
			try {
				System.out.println("Wait for initialization of "
						+ getServiceName() + " ...");
				initialized = this.listener.has_initialized();
			} catch (Exception e) {
				// The connection is shut down before throwing, and exitValue can be read only
				// because the process has already ended.
				if (!this.pyScriptProcess.isAlive()) {
					this.clientserver.shutdown();
					throw new IllegalStateException(this.pythonFileName
							+ " exited with code "
							+ this.pyScriptProcess.exitValue(), e);
				}
			}
		}

		System.out.println("Initialization of " + getServiceName()
				+ " accomplished");
	}

	private String getServiceName() {
		return this.getClass().getSimpleName();
	}

	public void setDispatchingSystem(DispatchingSystem dispatcher) {
		this.dispatcher = dispatcher;
	}

	/**
	 * Must follow start, because clientserver is used without a null check.
	 */
	@Override
	public void stop() {
		// 关闭通信系统
		this.clientserver.shutdown();

		// 关闭Python脚本进程
		if (this.pyScriptProcess != null)
			this.pyScriptProcess.destroy();

		// A null listener makes the next start relaunch the script instead of returning early.
		this.listener = null;
		System.out.println("The " + getServiceName() + " is stoped.");
	}

	public void saveAction(Action action, Duration currentPending) {
		this.listener.save_action(action, currentPending);
		StringBuffer sb = new StringBuffer(
				action.getState().getId().toString());
		sb.append(": ");
		sb.append(action.getState().getTime().toString());
		// A type id of -1 marks the last action of an epoch.
		if (action.getTypeId() == -1) {
			sb.append(" End of epoch");
		}
		System.out.println(sb.toString());
		step++;
	}

	public void training() {
		this.listener.training();
	}

	@Override
	public Action determineAction(State state, List<Action> actions) {
		// With a single candidate, Python is not consulted; an empty list throws from get(0).
		Action action = actions.get(0);
		if (actions.size() > 1) {
			// Python returns an index into actions, so 2 selects the third candidate.
			action = actions.get(this.listener.determine_action(state, actions));
			System.out.println("Step " + step + " : Dispatching Result: "
					+ action.getTypeId());
		} else {
			System.out.println("Step " + step
					+ " : FCFS no need dispatching");
		}
		return action;
	}

	protected int step = 0;
	private Class listenerClass;// 指定监听器的实现类，可能是派生类
	private String pythonFileName;
	private ClientServer clientserver;
	/**
	 * Static, so every instance and subclass shares one process handle, and each start replaces
	 * it.
	 */
	private static Process pyScriptProcess;
}
