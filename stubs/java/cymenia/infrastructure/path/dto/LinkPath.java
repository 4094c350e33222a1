// Stand-in: a path of link edges, from its start to its end.
package cymenia.infrastructure.path.dto;

import java.util.ArrayList;
import java.util.List;

public class LinkPath {
	private final List<LinkEdge> edges = new ArrayList<>();

	public List<LinkEdge> getEdges() {
		return edges;
	}
}
