// Stand-in: the infrastructure elements (tracks), in file order.
package cymenia.infrastructure.service;

import java.util.ArrayList;
import java.util.List;

import cymenia.infrastructure.element.dto.InfrastructureElement;

public class InfrastructureElementService {
	private final List<InfrastructureElement> elements = new ArrayList<>();

	public List<InfrastructureElement> findElements() {
		return elements;
	}
}
