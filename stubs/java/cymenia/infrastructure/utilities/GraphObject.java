// Stand-in: a node of the graph that RouteSearcher walks.
package cymenia.infrastructure.utilities;

public interface GraphObject {
}
