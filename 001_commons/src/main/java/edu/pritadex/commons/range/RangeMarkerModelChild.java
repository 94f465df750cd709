/*
 * Model over the range between two parent markers named by start and end IDs.
 */
package edu.pritadex.commons.range;

public interface RangeMarkerModelChild<E> extends RangeMarkerModel<E> {
	public abstract RangeMarkerModel<E> getParent();

	public abstract String getStartId();

	public abstract String getEndId();
}
