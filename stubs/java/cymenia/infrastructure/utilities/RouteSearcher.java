// Stand-in: finds every path without a repeated node between two nodes of a directed graph.
package cymenia.infrastructure.utilities;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RouteSearcher {
	private final Map<GraphObject, List<GraphObject>> relations = new LinkedHashMap<>();

	public RouteSearcher(List<GraphObject> nodes) {
		for (GraphObject node : nodes) {
			relations.put(node, new ArrayList<>());
		}
	}

	public void addRelation(GraphObject from, GraphObject to) {
		relations.get(from).add(to);
	}

	/**
	 * Each path holds both ends; start equal to end gives the one-node path.
	 */
	public List<List<GraphObject>> getRoutes(GraphObject start, GraphObject end) {
		List<List<GraphObject>> routes = new ArrayList<>();
		List<GraphObject> route = new ArrayList<>();
		route.add(start);
		search(route, end, routes);
		return routes;
	}

	private void search(List<GraphObject> route, GraphObject end, List<List<GraphObject>> routes) {
		GraphObject last = route.get(route.size() - 1);
		if (last == end) {
			routes.add(new ArrayList<>(route));
			return;
		}
		for (GraphObject next : relations.getOrDefault(last, List.of())) {
			if (!route.contains(next)) {
				route.add(next);
				search(route, end, routes);
				route.remove(route.size() - 1);
			}
		}
	}
}
