// Stand-in for GeoTools' SimpleFeatureStore (not that library): a feature source that takes
// new features within a transaction.
package org.geotools.data.simple;

import java.io.IOException;

import org.geotools.data.Transaction;

public interface SimpleFeatureStore extends SimpleFeatureSource {

	void setTransaction(Transaction transaction);

	/** Adds the features when the transaction commits. */
	void addFeatures(SimpleFeatureCollection features) throws IOException;
}
