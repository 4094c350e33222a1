// Stand-in: one step of a path, along one link.
package cymenia.infrastructure.path.dto;

public class LinkEdge {
	private final Link link;

	public LinkEdge(Link link) {
		this.link = link;
	}

	public Link getLink() {
		return link;
	}
}
