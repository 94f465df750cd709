// Stand-in for GeoTools' ShapefileDataStoreFactory (not that library): a shapefile store for
// the "url" parameter.
package org.geotools.data.shapefile;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Map;

public class ShapefileDataStoreFactory {

	public ShapefileDataStore createNewDataStore(Map<String, Serializable> params) throws IOException {
		try {
			return new ShapefileDataStore(new File(((URL) params.get("url")).toURI()));
		} catch (URISyntaxException e) {
			throw new IOException(e);
		}
	}
}
