// Stand-in for GeoTools' SimpleFeatureBuilder (not that library): collects attribute values in
// the type's order and builds a feature from them.
package org.geotools.feature.simple;

import java.util.ArrayList;
import java.util.List;

import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;

public class SimpleFeatureBuilder {

	private List<Object> values = new ArrayList<>();

	public SimpleFeatureBuilder(SimpleFeatureType type) {
	}

	public void add(Object value) {
		values.add(value);
	}

	/** Builds a feature of the values added so far and starts a new one; the id is not kept. */
	public SimpleFeature buildFeature(String id) {
		SimpleFeature feature = new SimpleFeature(values);
		values = new ArrayList<>();
		return feature;
	}
}
