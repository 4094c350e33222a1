// Stand-in: a link of the track graph, made of one infrastructure element.
package cymenia.infrastructure.path.dto;

import cymenia.infrastructure.element.dto.InfrastructureElement;

public class Link {
	private final InfrastructureElement element;

	public Link(InfrastructureElement element) {
		this.element = element;
	}

	public InfrastructureElement getInfrastructureElement() {
		return element;
	}
}
