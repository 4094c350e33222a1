/*
 * Parses infrastructure, rolling-stock and timetable files, in that order, and returns a
 * SingleSimulationManager built over the three resulting service utilities. The other methods read
 * results from that manager: time window, occupancy per track, trains, arrival and departure times
 * and speed curves. They are meant for a client reached through the Py4J gateway started in main.
 * The timetable parser receives the infrastructure and rolling-stock utilities and the network, so
 * it must run after both. getAllInfrastructureElements reads a field that initialize sets, so
 * initialize must come first; the other methods take the manager as an argument.
 */
package cymenia.simulation.entries;

import java.net.URI;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeMap;

import py4j.GatewayServer;

import cymenia.infrastructure.dto.Network;
import cymenia.infrastructure.element.dto.InfrastructureElement;
import cymenia.infrastructure.element.dto.Track;
import cymenia.infrastructure.service.IInfrastructureServiceUtility;
import cymenia.parser.railsys7.infrastructure.InfrastructureParser;
import cymenia.parser.railsys7.rollingstock.RollingStockParser;
import cymenia.parser.railsys7.timetable.TimetableParser;
import cymenia.rollingstock.service.IRollingStockServiceUtility;
import cymenia.simulation.SingleSimulationManager;
import cymenia.simulation.logs.InfrastructureOccupancyAndPendingLogger;
import cymenia.simulation.runingdynamics.sections.DiscretePoint;
import cymenia.simulation.train.AbstractTrainSimulator;
import cymenia.timetable.dto.TripElement;
import cymenia.timetable.service.ITimetableServiceUtility;
import cymenia.units.Duration;
import cymenia.units.Time;

public class TimetableSimulationEntry {
	private IInfrastructureServiceUtility infraServiceUtility;
	private IRollingStockServiceUtility rollingStockServiceUtility;
	/**
	 * These three utilities are assigned in initialize and are replaced if it is called again.
	 */
	private ITimetableServiceUtility timeTableServiceUtility;

	
	/**
	 * 初期化<br>
	 * 
	 * データの読み込み（解析）を行う<br>
	 * 
	 * @param infraPath インフラ情報のファイルのURI
	 * @param rsPath 鉄道事業者のデータ（ダイヤ情報以外）のファイルのURI
	 * @param ttPath ダイヤ情報のファイルのURI
	 * @return シミュレータ
	 */
	public SingleSimulationManager initialize(String infraPath, String rsPath, String ttPath) {
		// ---------------------------------------------------
		// 1. インフラストラクチャの解析
		// ---------------------------------------------------
		Path path = Paths.get(URI.create(infraPath));
		infraServiceUtility = new cymenia.infrastructure.service.ServiceUtility();
		InfrastructureParser infraParser = InfrastructureParser.getInstance(path, infraServiceUtility);
		infraParser.parse();
		Network network = infraParser.getNetwork();
		
		// ---------------------------------------------------
		// 2. 鉄道事業のデータの解析
		// ---------------------------------------------------
		path = Paths.get(URI.create(rsPath));
		rollingStockServiceUtility = new cymenia.rollingstock.service.ServiceUtility();
		RollingStockParser rollingStockParser = RollingStockParser.getInstance(path, rollingStockServiceUtility);
		rollingStockParser.parse();
		
		// ---------------------------------------------------
		// 3. 時刻表の解析
		// ---------------------------------------------------
		path = Paths.get(URI.create(ttPath));
		timeTableServiceUtility = new cymenia.timetable.service.ServiceUtility();
		// This parser depends on the data already loaded by the two earlier parsers, so this step
		// cannot move ahead of them.
		TimetableParser timeTableParser = TimetableParser.getInstance(path, timeTableServiceUtility, infraServiceUtility, rollingStockServiceUtility, network);
		timeTableParser.parse();
		
		// ---------------------------------------------------
		// シミュレータ（SingleSimulationManagerのインスタンス）の生成
		// ---------------------------------------------------
		return SingleSimulationManager.getInstance(infraServiceUtility, rollingStockServiceUtility, timeTableServiceUtility);
	}
	
	/**
	 * 時刻表のシミュレーション時間帯を設定する<br>
	 * 
	 * @param simulator シミュレータ
	 * @param startHour 開始時間（分・秒は自動的に0として処理される）
	 * @param endHour 終了時間（分・秒は自動的に0として処理される）
	 */
	public void setSimulationTime(SingleSimulationManager simulator, int startHour, int endHour) {
		// Only whole hours are passed: for example, 6 and 9 set a window from 6:00:00 to 9:00:00.
		simulator.setTimePeriod(Time.getInstance(startHour, 0, 0), Time.getInstance(endHour, 0, 0));
	}
	
	/**
	 * インフラを構成するすべての要素を取得する<br>
	 * 
	 * @return すべてのインフラストラクチャの要素
	 */
	public Collection<InfrastructureElement> getAllInfrastructureElements(){
		return infraServiceUtility.getInfrastructureElementService().findElements();
	}
	
	/**
	 * 指定した要素の占有時間の時系列を取得する<br>
	 * 要素が線路（Track）でない場合はnullを返す<br>
	 * 
	 * @param simulator シミュレーション
	 * @param element インフラ内の要素
	 * @return 占有時間の時系列
	 */
	public TreeMap<Double, Duration> getOccupancyMap(SingleSimulationManager simulator,
			InfrastructureElement element){
		// Occupancy is logged only for tracks; any other element type, including null, gets null.
		InfrastructureOccupancyAndPendingLogger logger = simulator.getInfrastructureSimulator().getOccupancyAndPendingLogger();
		if (element instanceof Track) {
			return logger.getOccupancyMap((Track)element);
		}
		return null;
	}
	
	/**
	 * すべての列車を取得する<br>
	 * 
	 * @param simulator シミュレーション
	 * @return すべての列車
	 */
	public Collection<AbstractTrainSimulator> getAllTrains(SingleSimulationManager simulator) {
		return simulator.getTrainSimulators();
	}
	
	/**
	 * 指定した列車について、全ての要素の駅着時分・駅発時分を取得する<br>
	 * 
	 * keyは運行要素のテキスト、valueは時刻の文字列の配列<br>
	 * 配列の0番目は着時分、1番目は発時分の文字列を表す<br>
	 * 
	 * @param simulator シミュレーション
	 * @param index 列車の番号（配列の何番目に登場するか）
	 * @return 指定した列車の全ての駅着時分・駅発時分
	 */
	public TreeMap<String, String[]> getArriveDepatures(SingleSimulationManager simulator, int index){
		TreeMap<String, String[]> results = new TreeMap<>();
		// index follows the order of getTrainSimulators; a value outside that list throws
		// IndexOutOfBoundsException.
		AbstractTrainSimulator trainSimulator = simulator.getTrainSimulators().get(index);
		List<TripElement> tripElements = trainSimulator.getTripSection().getTripElements();
		Duration[] arriveDevs = trainSimulator.getArriveDeviations();
		Duration[] departureDevs = trainSimulator.getDepartureDeviations();
		// i walks the trip elements in step with both deviation arrays, so those arrays must have
		// at least as many entries as there are trip elements.
		int i=0;
		
		for (TripElement tripElement : tripElements) {
			// Each time is the planned time plus that element's deviation, so a planned arrival of
			// 8:00:00 with a 30-second deviation gives 8:00:30.
			String[] value = new String[] {tripElement.getArriverTime().add(arriveDevs[i]).toString(), tripElement.getDepartureTime().add(departureDevs[i]).toString()};
			// Because this is a TreeMap keyed by the element's text, entries are sorted by string
			// order rather than trip order, and two elements with the same text keep only the
			// later one's times.
			results.put(tripElement.toString(), value);
			i++;
		}
		
		return results;
	}
	
	/**
	 * 指定した列車の線路に沿った時系列の運転曲線を取得する<br>
	 * 
	 * list内の要素はDouble配列で、0番目が[m]、1番目が[km/h]、2番目が[sec]を表す<br>
	 * 
	 * @param simulator シミュレーション
	 * @param index 列車の番号（配列の何番目に登場するか）
	 * @return 指定した列車の時系列の運転曲線
	 */
	public List<Double[]> getCourse(SingleSimulationManager simulator, int index){
		List<Double[]> results = new ArrayList<>();
		AbstractTrainSimulator trainSimulator = simulator.getTrainSimulators().get(index);
		List<DiscretePoint> course = trainSimulator.getWholeCoursePoints();
		for (DiscretePoint point : course) {
			// Each point becomes [metres, km/h, seconds since the start of the course], in course
			// order.
			results.add(new Double[] {Double.valueOf(point.getDistance().getMeter()), Double.valueOf(point.getVelocity().getKilometerPerHour()), Double.valueOf(point.getDuration().getTotalSeconds())});
		}
		return results;
	}
	
	
	// --------------------------------------------------------------------------
	// 以下、Python連携用のゲートウェイサーバ
	// --------------------------------------------------------------------------
	
    public static void main(String[] args) {
        // The gateway exposes a new instance of this class as its entry point, so a Python client
        // calls these methods on that instance; start begins accepting connections.
        GatewayServer gatewayServer = new GatewayServer(new TimetableSimulationEntry());
        gatewayServer.start();
        System.out.println("Gateway Server Started");
    }
}
