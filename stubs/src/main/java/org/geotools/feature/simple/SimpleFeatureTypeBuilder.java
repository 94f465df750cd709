// Stand-in for GeoTools' SimpleFeatureTypeBuilder (not that library): collects a feature
// type's name, coordinate system and attributes.
package org.geotools.feature.simple;

import java.util.ArrayList;
import java.util.List;

import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.opengis.feature.simple.SimpleFeatureType;

public class SimpleFeatureTypeBuilder {

	private String name;
	private DefaultGeographicCRS crs;
	private final List<String> names = new ArrayList<>();
	private final List<Class<?>> bindings = new ArrayList<>();

	public void setName(String name) {
		this.name = name;
	}

	public void setCRS(DefaultGeographicCRS crs) {
		this.crs = crs;
	}

	/**
	 * Only the name and class are kept; unlike GeoTools, no attribute descriptor is built.
	 */
	public void add(String attribute, Class<?> binding) {
		names.add(attribute);
		bindings.add(binding);
	}

	public SimpleFeatureType buildFeatureType() {
		return new SimpleFeatureType(name, crs, new ArrayList<>(names), new ArrayList<>(bindings));
	}
}
