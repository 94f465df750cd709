// Stand-in for GeoTools' ListFeatureCollection (not that library): features held in a list.
package org.geotools.data.collection;

import java.util.Iterator;
import java.util.List;

import org.geotools.data.simple.SimpleFeatureCollection;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;

public class ListFeatureCollection implements SimpleFeatureCollection {

	private final List<SimpleFeature> features;

	/**
	 * The type argument is ignored here; GeoTools keeps it as the schema.
	 */
	public ListFeatureCollection(SimpleFeatureType type, List<SimpleFeature> features) {
		this.features = features;
	}

	@Override
	public Iterator<SimpleFeature> iterator() {
		return features.iterator();
	}
}
