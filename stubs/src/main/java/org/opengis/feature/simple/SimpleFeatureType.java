// Stand-in for OpenGIS' SimpleFeatureType (not that library): a named list of attributes
// with their classes, and the coordinate system.
package org.opengis.feature.simple;

import java.util.List;

import org.geotools.referencing.crs.DefaultGeographicCRS;

public class SimpleFeatureType {

	private final String typeName;
	private final DefaultGeographicCRS crs;
	private final List<String> names;
	private final List<Class<?>> bindings;

	public SimpleFeatureType(String typeName, DefaultGeographicCRS crs, List<String> names, List<Class<?>> bindings) {
		this.typeName = typeName;
		this.crs = crs;
		this.names = names;
		this.bindings = bindings;
	}

	public String getTypeName() {
		return typeName;
	}

	public DefaultGeographicCRS getCoordinateReferenceSystem() {
		return crs;
	}

	public List<String> getNames() {
		return names;
	}

	public List<Class<?>> getBindings() {
		return bindings;
	}
}
