/*
 * A SonogramModel backed by an SNS array that also holds four further SonogramModels placed west,
 * north, center and east; each setter, including the combined setComponents, returns a boolean
 * result.
 */
package edu.pritadex.commons.ui.sonogram;

import edu.pritadex.commons.model.SNS;

public interface ArraySonogramModel extends SonogramModel {

	SNS getArray();

	void setArray(final SNS array);

	@Override
	boolean isHealthy();

	SonogramModel getWest();

	boolean setWest(final SonogramModel west);

	SonogramModel getNorth();

	boolean setNorth(final SonogramModel north);

	SonogramModel getCenter();

	boolean setCenter(final SonogramModel center);

	SonogramModel getEast();

	boolean setEast(final SonogramModel east);

	boolean setComponents(final SonogramModel west, final SonogramModel north,
			final SonogramModel center, final SonogramModel east);

}
