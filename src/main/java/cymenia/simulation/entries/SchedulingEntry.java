/*
 * Loads an infrastructure file and a rolling-stock file through their parsers, then builds a route
 * graph over the aggregated station routes of all stations, so that callers can list stations,
 * train classes, station routes, stops and operational points and search paths between two
 * stations. initialize must run before any other method, because every query reads the service
 * utilities, network and route searcher that it assigns. findTrainGroupStationSequences asks the
 * private path search for every pair of start and end aggregated routes and groups the resulting
 * route lists into sequences. calculateMinimumRunningTime builds a two-entry trip and runs the
 * minimum running time calculation on it.
 */
package cymenia.simulation.entries;

import java.net.URI;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import cymenia.infrastructure.dto.Network;
import cymenia.infrastructure.dto.Station;
import cymenia.infrastructure.element.dto.InfrastructureElement;
import cymenia.infrastructure.object.dto.IOperationalPoint;
import cymenia.infrastructure.object.dto.Stop;
import cymenia.infrastructure.path.dto.AggregatedStationRoute;
import cymenia.infrastructure.path.dto.LinkEdge;
import cymenia.infrastructure.path.dto.StationRoute;
import cymenia.infrastructure.service.IInfrastructureServiceUtility;
import cymenia.infrastructure.utilities.GraphObject;
import cymenia.infrastructure.utilities.RouteSearcher;
import cymenia.parser.railsys7.infrastructure.InfrastructureParser;
import cymenia.parser.railsys7.rollingstock.RollingStockParser;
import cymenia.parser.railsys7.timetable.EntryInfo;
import cymenia.parser.railsys7.timetable.TrainInfo;
import cymenia.rollingstock.dto.TrainClass;
import cymenia.rollingstock.dto.TrainDefinition;
import cymenia.rollingstock.service.IRollingStockServiceUtility;
import cymenia.simulation.runingdynamics.MinRunningTimeRDC;
import cymenia.simulation.runingdynamics.sections.DiscretePoint;
import cymenia.timetable.dto.TripSection;
import cymenia.timetable.scheduling.TrainGroupStationSequence;
import cymenia.units.Time;

public class SchedulingEntry {
	private IInfrastructureServiceUtility infraServiceUtility;
	private IRollingStockServiceUtility rollingStockServiceUtility;
	private Network network;
	/**
	 * Graph over aggregated station routes, filled in initialize; path searches in
	 * findAggregatedTrainGroupRoutes read it.
	 */
	private RouteSearcher routeSearcher;

	/**
	 * Both arguments are URI strings, not plain paths: URI.create throws IllegalArgumentException
	 * on a malformed string, and Paths.get needs a scheme with an installed file system provider,
	 * such as file. The rolling-stock parser is run only for its effect on
	 * rollingStockServiceUtility, which later queries read.
	 */
	public void initialize(String infraPath, String rsPath) {
		// ---------------------------------------------------
		// 1. インフラストラクチャの解析
		// ---------------------------------------------------
		Path path = Paths.get(URI.create(infraPath));
		infraServiceUtility = new cymenia.infrastructure.service.ServiceUtility();
		InfrastructureParser infraParser = InfrastructureParser.getInstance(path, infraServiceUtility);
		infraParser.parse();
		this.network = infraParser.getNetwork();

		// ---------------------------------------------------
		// 2. 鉄道事業のデータの解析
		// ---------------------------------------------------
		path = Paths.get(URI.create(rsPath));
		rollingStockServiceUtility = new cymenia.rollingstock.service.ServiceUtility();
		RollingStockParser rollingStockParser = RollingStockParser.getInstance(path, rollingStockServiceUtility);
		rollingStockParser.parse();

		// ---------------------------------------------------
		// 3. 経路を探索
		// ---------------------------------------------------
		// 経路の探索インスタンスの作成
		ArrayList<GraphObject> aggregatedStationRoutes = new ArrayList<>();
		// Gathers the aggregated routes of every station in the network into one list, which
		// becomes the node set of the graph.
		for (Station station : infraServiceUtility.getNetworkService().findStationsByNetwork(this.network)) {
			aggregatedStationRoutes
					.addAll(infraServiceUtility.getNetworkService().findAggregatedStationRoutes(station));
		}
		// The searcher is created with all nodes first; the loop below then adds a directed
		// relation from each route to each route the network service reports as following it. The
		// cast is valid because the list holds only aggregated routes added above.
		this.routeSearcher = new RouteSearcher(aggregatedStationRoutes);
		for (GraphObject obj : aggregatedStationRoutes) {
			AggregatedStationRoute route = (AggregatedStationRoute) obj;
			List<AggregatedStationRoute> routeList = infraServiceUtility.getNetworkService()
					.findNextAggregatedStationRoutes(route);
			for (AggregatedStationRoute toRoute : routeList) {
				routeSearcher.addRelation(route, toRoute);
			}
		}
	}

	/**
	 * 全停車場のリストを取得する
	 * 
	 * @return 全停車場のリスト
	 */
	public List<Station> getAllStations() {
		// A new list is built on each call, so a caller changing it does not change the collection
		// held by the network service.
		ArrayList<Station> stations = new ArrayList<>();
		stations.addAll(infraServiceUtility.getNetworkService().findStationsByNetwork(this.network));
		return stations;
	}

	/**
	 * 全列車型の一覧を取得する
	 * 
	 * @return 全列車型の一覧
	 */
	public List<TrainClass> getAllTrainClasses() {
		ArrayList<TrainClass> classes = new ArrayList<>();
		classes.addAll(rollingStockServiceUtility.getRollingStockService().findAllTrainClasses());
		return classes;
	}

	/**
	 * 選択された列車型において、列車性能の一覧を取得する
	 * 
	 * @param className 列車型IDの文字列
	 * @return 列車性能の一覧
	 */
	public List<TrainDefinition> getTrainDefinitionsByClass(String className) {
		ArrayList<TrainDefinition> defs = new ArrayList<>();
		Collection<TrainDefinition> defList = rollingStockServiceUtility.getRollingStockService()
				.findTrainDefinitionsByClass(className);
		// A null result from the service yields an empty list instead of null.
		if (defList != null)
			defs.addAll(defList);
		return defs;
	}

	/**
	 * 選択した停車場の着発可能な走行経路のリストを取得する
	 * 
	 * @param stationName 停車場の名前
	 * @return 選択した停車場の着発可能な走行経路のリスト
	 */
	public List<String> getStationRoutes(String stationName) {
		// Delegates with null for both the from and the to station.
		return getStationRoutes(stationName, null, null);
	}

	/**
	 * 選択した停車場の着発可能な走行経路のうち、指定した二つの要素を接続する経路のリストを取得する
	 * 
	 * @param stationName     停車場の名前
	 * @param stationNameFrom 指定した一つ目の停車場
	 * @param stationNameTo   指定した二つ目の停車場
	 * @return 着発可能な走行経路のリスト
	 */
	public List<String> getStationRoutes(String stationName, String stationNameFrom, String stationNameTo) {
		ArrayList<String> stationRoutes = new ArrayList<>();
		Station station = infraServiceUtility.getNetworkService().findStationByName(stationName);
		Station stationFrom = infraServiceUtility.getNetworkService().findStationByName(stationNameFrom);
		Station stationTo = infraServiceUtility.getNetworkService().findStationByName(stationNameTo);
		Collection<StationRoute> pathList = infraServiceUtility.getNetworkService().findStationRoutesByStations(station,
				stationFrom, stationTo);
		// The same list object is returned on both branches; it is empty when the service returns
		// null.
		if (pathList != null) {
			for (StationRoute path : pathList) {
				stationRoutes.add(path.getName());
			}
			return stationRoutes;
		} else {
			return stationRoutes;
		}
	}

	/**
	 * 始発停車場から終着停車場までの走行経路を、列車群の停車場順序ごとにまとめて取得する
	 * 
	 * @param startName 始発停車場の名前
	 * @param endName   終着停車場の名前
	 * @return 列車群の停車場順序のリスト
	 */
	public List<TrainGroupStationSequence> findTrainGroupStationSequences(String startName, String endName) {

		// Each route list is offered to the existing sequences in order, and the first whose
		// addTrainGroupRoute returns true keeps it; if none accepts it, a new sequence starts from
		// that list. For routes A, B, C: A opens S1; if S1 accepts B, B joins S1; if S1 rejects C,
		// C opens S2. The grouping therefore depends on the order of the search results.
		List<TrainGroupStationSequence> TGSequences = new ArrayList<>();
		Station start = infraServiceUtility.getNetworkService().findStationByName(startName);
		Station end = infraServiceUtility.getNetworkService().findStationByName(endName);
		List<List<AggregatedStationRoute>> TGRoutes = findAggregatedTrainGroupRoutes(start, end);
		for (List<AggregatedStationRoute> TGRoute : TGRoutes) {
			boolean isExist = false;
			for (TrainGroupStationSequence TGSequence : TGSequences) {
				if (TGSequence.addTrainGroupRoute(TGRoute)) {
					isExist = true;
					break;
				}
			}

			if (isExist == false) {
				TGSequences.add(new TrainGroupStationSequence(TGRoute));
			}

		}

		return TGSequences;
	}

	/**
	 * 経路探索を行い，それぞれ両端のノードが始発点集約要素と終着点集約要素に対応する走行経路をすべて探す
	 * 
	 * @param start 始発点
	 * @param end   着点
	 * @return 走行経路のリスト
	 */
	private List<List<AggregatedStationRoute>> findAggregatedTrainGroupRoutes(Station start, Station end) {
		// Runs one search for each pair of start and end aggregated routes, so 2 routes at the
		// start station and 3 at the end give 6 searches. All paths from all pairs are
		// concatenated into one list.
		List<List<AggregatedStationRoute>> routes = new ArrayList<>();
		for (AggregatedStationRoute startRoute : infraServiceUtility.getNetworkService()
				.findAggregatedStationRoutes(start)) {
			for (AggregatedStationRoute endRoute : infraServiceUtility.getNetworkService()
					.findAggregatedStationRoutes(end)) {
				List<List<GraphObject>> idObjRoutes = routeSearcher.getRoutes(startRoute, endRoute);
				for (List<GraphObject> idObjRoute : idObjRoutes) {
					List<AggregatedStationRoute> route = new ArrayList<>();
					for (GraphObject obj : idObjRoute) {
						// Only aggregated routes are kept from each found path; graph objects of
						// other types are dropped. The route list is added even if this leaves it
						// empty.
						if (obj instanceof AggregatedStationRoute) {
							route.add((AggregatedStationRoute) obj);
						}
					}
					routes.add(route);
				}
			}
		}
		return routes;
	}

	/**
	 * 選択した停車場に存在する全停車箇所（旅客が乗り降りできる場所）のリストを取得する
	 *
	 * @param stationName 停車場の名前
	 * @return 選択した停車場に存在する全停車箇所（旅客が乗り降りできる場所）のリスト
	 */
	public List<Stop> getStops(String stationName) {
		ArrayList<Stop> stops = new ArrayList<>();
		Station station = infraServiceUtility.getNetworkService().findStationByName(stationName);
		stops.addAll(infraServiceUtility.getOperationalPointService().findStopsByStation(station));
		return stops;
	}

	/**
	 * 選択した走行経路に存在する全運転停車箇所・計測箇所のリストを始発点から終着点の順番に取得する
	 *
	 * @param stationName      停車場の名前
	 * @param stationRouteName 走行経路の名前
	 * @return 選択した走行経路に存在する全運転停車箇所・計測箇所
	 */
	public List<IOperationalPoint> findOperationalPointsByStationRoute(String stationName, String stationRouteName) {
		List<IOperationalPoint> points = new ArrayList<>();
		StationRoute stationRoute = infraServiceUtility.getNetworkService().findStationRouteByName(
				infraServiceUtility.getNetworkService().findStationByName(stationName),
				stationRouteName);
		// An unknown station route yields an empty list.
		if (stationRoute != null) {
			// Edges are walked in path order. For each element its stops are added before its
			// measurement points, which gives the start-to-end order the method promises.
			for (LinkEdge edge : stationRoute.getPath().getEdges()) {
				InfrastructureElement element = edge.getLink().getInfrastructureElement();
				points.addAll(infraServiceUtility.getOperationalPointService().findStopsByElement(element));
				points.addAll(infraServiceUtility.getOperationalPointService().findMeasurementPointsByElement(element));
			}
			return points;
		} else {
			return points;
		}
	}

	/**
	 * Returns the minimum running time in seconds from the start stop on the start station route
	 * to the end stop on the end station route, for the train definition named trainTypeName.
	 */
	public double calculateMinimumRunningTime(String startStationName,
			String startStopName,
			String startStationRouteName,
			String endStationName,
			String endStopName,
			String endStationRouteName,
			String trainTypeName) {

		// The definition found here drives both the trip section and the running-dynamics
		// calculation below.
		TrainDefinition trainDef = rollingStockServiceUtility.getRollingStockService().findTrainDefinitionByName(trainTypeName);

		// 列車編成からの TripSection の生成
		TripSection tripSection = TripSection.createTripSection(trainDef);

		// モックデータ
		EntryInfo entryStart = EntryInfo.cretate(
				startStationName,
				startStopName,
				startStationRouteName,
				"",
				Time.getInstance(0, 0, 0),
				null,
				null);
		// The two entries differ only in their station, stop and route names and in their times,
		// 0:00:00 for the start and 1:00:00 for the end; both use an empty fourth argument and
		// null for the last two.
		EntryInfo entryEnd = EntryInfo.cretate(
				endStationName,
				endStopName,
				endStationRouteName,
				"",
				Time.getInstance(1, 0, 0),
				null,
				null);

		// Entries are added start first, then end, and fillTripSection then fills tripSection from
		// them using the infrastructure data. The calculation below needs this filled section.
		TrainInfo trainInfo = new TrainInfo("", "");
		trainInfo.addEntry(entryStart);
		trainInfo.addEntry(entryEnd);
		trainInfo.fillTripSection(tripSection, infraServiceUtility);

		MinRunningTimeRDC simulator = new MinRunningTimeRDC(trainDef, tripSection);
		List<DiscretePoint> course = simulator.getCourse();

		// The last course point carries the elapsed duration of the whole run, so its total
		// seconds are the result. An empty course makes course.get(-1) throw
		// IndexOutOfBoundsException.
		return course.get(course.size() - 1).getDuration().getTotalSeconds();
	}
}
