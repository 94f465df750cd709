// Stand-in for OpenGIS' SimpleFeature (not that library): attribute values in the order of
// their type.
package org.opengis.feature.simple;

import java.util.List;

public class SimpleFeature {

	private final List<Object> attributes;

	public SimpleFeature(List<Object> attributes) {
		this.attributes = attributes;
	}

	public List<Object> getAttributes() {
		return attributes;
	}
}
