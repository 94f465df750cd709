// Stand-in for GeoTools' JTSFactoryFinder (not that library): hands out a JTS geometry factory.
package org.geotools.geometry.jts;

import com.vividsolutions.jts.geom.GeometryFactory;

public final class JTSFactoryFinder {

	private JTSFactoryFinder() {
	}

	public static GeometryFactory getGeometryFactory() {
		return new GeometryFactory();
	}
}
