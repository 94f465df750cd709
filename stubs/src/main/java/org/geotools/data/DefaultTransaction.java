// Stand-in for GeoTools' DefaultTransaction (not that library): keeps changes in order and
// carries them out on commit; rollback and close drop them.
package org.geotools.data;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DefaultTransaction implements Transaction {

	private final List<Change> changes = new ArrayList<>();

	public DefaultTransaction(String handle) {
	}

	@Override
	public void add(Change change) {
		changes.add(change);
	}

	@Override
	public void commit() throws IOException {
		for (Change change : changes) {
			change.apply();
		}
		changes.clear();
	}

	@Override
	public void rollback() {
		changes.clear();
	}

	@Override
	public void close() {
		changes.clear();
	}
}
