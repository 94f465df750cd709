// Stand-in for GeoTools' SimpleFeatureCollection (not that library): features to iterate.
package org.geotools.data.simple;

import org.opengis.feature.simple.SimpleFeature;

public interface SimpleFeatureCollection extends Iterable<SimpleFeature> {
}
