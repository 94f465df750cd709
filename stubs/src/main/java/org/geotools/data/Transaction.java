// Stand-in for GeoTools' Transaction (not that library): changes held back until commit.
package org.geotools.data;

import java.io.IOException;

public interface Transaction {

	/** A change that commit carries out. */
	interface Change {
		void apply() throws IOException;
	}

	void add(Change change);

	void commit() throws IOException;

	void rollback() throws IOException;

	void close() throws IOException;
}
