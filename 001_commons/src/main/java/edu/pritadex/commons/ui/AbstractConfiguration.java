/*
 * Base for configurations stored through JAXB, with property-change reporting taken from
 * AbstractBean. The nested FrameSize and FramePosition keep a Dimension or a Point as two int
 * fields, which field access maps directly, and each get returns a new object built from those
 * ints.
 */
package edu.pritadex.commons.ui;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlTransient;

import java.awt.Dimension;
import java.awt.Point;

/**
 * Base of the programs' stored configurations. A frame's size and position are stored by their
 * ints, as FrameSize and FramePosition.
 */
@XmlTransient
public abstract class AbstractConfiguration extends AbstractBean {
	private static final long serialVersionUID = 1L;

	/**
	 * JAXB creates an instance through the no-argument constructor and then fills its fields.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class FrameSize {
		private int width;
		private int height;

		public FrameSize() {
		}

		public FrameSize(int width, int height) {
			this.width = width;
			this.height = height;
		}

		public Dimension getDimension() {
			return new Dimension(width, height);
		}

		/**
		 * Copies the ints of the dimension; a null argument throws NullPointerException.
		 */
		public void setDimension(Dimension dimension) {
			width = dimension.width;
			height = dimension.height;
		}
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	public static class FramePosition {
		private int x;
		private int y;

		public FramePosition() {
		}

		public FramePosition(int x, int y) {
			this.x = x;
			this.y = y;
		}

		public Point getPoint() {
			return new Point(x, y);
		}

		public void setPoint(Point point) {
			x = point.x;
			y = point.y;
		}
	}
}
