// Stand-in for GeoTools' SimpleFeatureSource (not that library): the features of one type.
package org.geotools.data.simple;

public interface SimpleFeatureSource {
}
