// Stand-in for GeoTools' ShapefileDataStore (not that library): writes the features of one
// type, with Point or LineString geometry, as ESRI .shp, .shx and .dbf files (text
// attributes), plus a .prj when the type has a coordinate system.
package org.geotools.data.shapefile;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.Point;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.geotools.data.Transaction;
import org.geotools.data.simple.SimpleFeatureCollection;
import org.geotools.data.simple.SimpleFeatureSource;
import org.geotools.data.simple.SimpleFeatureStore;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;

/**
 * Every non-Point geometry is written as a single-part polyline (shape type 3), and every other
 * attribute as a dBase text field, unlike GeoTools, which writes polygons and multi-part shapes as
 * such and numbers and dates as typed fields.
 */
public class ShapefileDataStore {

	/** The .shp file's path without its extension. */
	private final String base;
	private SimpleFeatureType type;
	private final List<SimpleFeature> features = new ArrayList<>();

	/**
	 * Package-private and taking a File, unlike the public URL constructor of GeoTools.
	 */
	ShapefileDataStore(File shp) {
		base = shp.getPath().replaceFirst("\\.shp$", "");
	}

	public void createSchema(SimpleFeatureType type) throws IOException {
		this.type = type;
		write();
	}

	/** Drops the features held for writing; the files stay as written. */
	public void dispose() {
		features.clear();
	}

	public String[] getTypeNames() {
		return new String[] { new File(base).getName() };
	}

	/**
	 * typeName is ignored here, while GeoTools throws an IOException for a name it does not hold.
	 */
	public SimpleFeatureSource getFeatureSource(String typeName) {
		return new SimpleFeatureStore() {
			private Transaction transaction;

			@Override
			public void setTransaction(Transaction transaction) {
				this.transaction = transaction;
			}

			// Needs setTransaction first, since the transaction starts null here; GeoTools
			// defaults to auto-commit and returns the new feature ids.
			@Override
			public void addFeatures(SimpleFeatureCollection collection) {
				List<SimpleFeature> added = new ArrayList<>();
				collection.forEach(added::add);
				transaction.add(() -> {
					features.addAll(added);
					write();
				});
			}
		};
	}

	private void write() throws IOException {
		List<Class<?>> bindings = type.getBindings();
		int geom = 0;
		while (!Geometry.class.isAssignableFrom(bindings.get(geom))) {
			geom++;
		}
		int shapeType = Point.class.isAssignableFrom(bindings.get(geom)) ? 1 : 3;
		List<byte[]> records = new ArrayList<>();
		Envelope box = new Envelope();
		int shpBytes = 100;
		for (SimpleFeature f : features) {
			Geometry g = (Geometry) f.getAttributes().get(geom);
			records.add(shape(g, shapeType));
			box.expandToInclude(g.getEnvelopeInternal());
			shpBytes += 8 + records.get(records.size() - 1).length;
		}
		ByteBuffer shp = header(shpBytes, shapeType, box);
		ByteBuffer shx = header(100 + 8 * records.size(), shapeType, box);
		for (int i = 0; i < records.size(); i++) {
			byte[] r = records.get(i);
			shx.putInt(shp.position() / 2).putInt(r.length / 2);
			shp.putInt(i + 1).putInt(r.length / 2).put(r);
		}
		Files.write(new File(base + ".shp").toPath(), shp.array());
		Files.write(new File(base + ".shx").toPath(), shx.array());
		Files.write(new File(base + ".dbf").toPath(), dbf(geom));
		if (type.getCoordinateReferenceSystem() != null) {
			Files.write(new File(base + ".prj").toPath(), type.getCoordinateReferenceSystem().toWKT().getBytes(StandardCharsets.US_ASCII));
		}
	}

	/** The 100-byte main header; lengths are in 16-bit words. Leaves the buffer big-endian at byte 100. */
	private static ByteBuffer header(int bytes, int shapeType, Envelope box) {
		ByteBuffer b = ByteBuffer.allocate(bytes);
		b.putInt(9994).putInt(24, bytes / 2).position(28);
		b.order(ByteOrder.LITTLE_ENDIAN).putInt(1000).putInt(shapeType);
		if (!box.isNull()) {
			b.putDouble(box.getMinX()).putDouble(box.getMinY()).putDouble(box.getMaxX()).putDouble(box.getMaxY());
		}
		return b.position(100).order(ByteOrder.BIG_ENDIAN);
	}

	/** A record's content: a null shape when empty, else a point or a one-part polyline. */
	private static byte[] shape(Geometry g, int shapeType) {
		Coordinate[] cs = g.getCoordinates();
		ByteBuffer b;
		if (cs.length == 0) {
			b = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(0);
		} else if (shapeType == 1) {
			b = ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN).putInt(1).putDouble(cs[0].x).putDouble(cs[0].y);
		} else {
			Envelope e = g.getEnvelopeInternal();
			b = ByteBuffer.allocate(48 + 16 * cs.length).order(ByteOrder.LITTLE_ENDIAN).putInt(3).putDouble(e.getMinX())
					.putDouble(e.getMinY()).putDouble(e.getMaxX()).putDouble(e.getMaxY()).putInt(1).putInt(cs.length).putInt(0);
			for (Coordinate c : cs) {
				b.putDouble(c.x).putDouble(c.y);
			}
		}
		return b.array();
	}

	/** dBase III table of every attribute but the geometry, as text fields as wide as their longest value. */
	private byte[] dbf(int geom) {
		List<Integer> fields = new ArrayList<>();
		for (int i = 0; i < type.getNames().size(); i++) {
			if (i != geom) {
				fields.add(i);
			}
		}
		int[] widths = new int[fields.size()];
		int recordBytes = 1;
		for (int j = 0; j < widths.length; j++) {
			widths[j] = 1;
			for (SimpleFeature f : features) {
				widths[j] = Math.max(widths[j], text(f.getAttributes().get(fields.get(j))).length);
			}
			widths[j] = Math.min(widths[j], 254);
			recordBytes += widths[j];
		}
		int headerBytes = 33 + 32 * widths.length;
		LocalDate today = LocalDate.now();
		ByteBuffer b = ByteBuffer.allocate(headerBytes + features.size() * recordBytes + 1).order(ByteOrder.LITTLE_ENDIAN);
		b.put((byte) 3).put((byte) (today.getYear() - 1900)).put((byte) today.getMonthValue()).put((byte) today.getDayOfMonth());
		b.putInt(features.size()).putShort((short) headerBytes).putShort((short) recordBytes);
		for (int j = 0; j < widths.length; j++) {
			b.position(32 + 32 * j).put(Arrays.copyOf(text(type.getNames().get(fields.get(j))), 10));
			b.position(32 + 32 * j + 11).put((byte) 'C').position(32 + 32 * j + 16).put((byte) widths[j]);
		}
		b.position(headerBytes - 1).put((byte) 0x0D);
		for (SimpleFeature f : features) {
			b.put((byte) ' ');
			for (int j = 0; j < widths.length; j++) {
				byte[] value = Arrays.copyOf(text(f.getAttributes().get(fields.get(j))), widths[j]);
				for (int k = text(f.getAttributes().get(fields.get(j))).length; k < value.length; k++) {
					value[k] = ' ';
				}
				b.put(value);
			}
		}
		return b.put((byte) 0x1A).array();
	}

	private static byte[] text(Object value) {
		return Objects.toString(value, "").getBytes(StandardCharsets.ISO_8859_1);
	}
}
