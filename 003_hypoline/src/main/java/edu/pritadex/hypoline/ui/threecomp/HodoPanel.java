/*
 * Shows three-component sample data as three 2D plots of one component against another, once for
 * the Z/N/E samples and once for copies rotated by a back-azimuth and an inclination. update()
 * pulls the current zoomed samples from normalModel. updateAziOrInc then rotates them into the
 * p/sv/sh arrays when transModel is set, and updatePainters rescales and repaints both sets of
 * plots. It also renders the rotated plots into images for the 3D image view. The two sliders, the
 * mouse wheel and the B key all change backAzimuth and inclination and then feed that same path.
 * The 3 key opens a separate jzy3d scatter of the samples with PCA axes drawn in.
 */
package edu.pritadex.hypoline.ui.threecomp;

import Jama.Matrix;

import edu.pritadex.commons.resources.Colors;
import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.commons.ui.ActivateableComponent;
import edu.pritadex.commons.util.LogUtil;
import edu.pritadex.commons.util.MathUtil;
import edu.pritadex.commons.util.PCAHelper;
import edu.pritadex.commons.util.PolarizationAnalysis;
import edu.pritadex.hypoline.HypoLineManager;
import edu.pritadex.hypoline.epimap.EpiCenter;
import edu.pritadex.hypoline.ui.Legend;
import edu.pritadex.hypoline.ui.trace.SiteModel;

import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import info.clearthought.layout.TableLayout;

import org.jzy3d.chart.Chart;
import org.jzy3d.chart.ChartLauncher;
import org.jzy3d.chart.controllers.mouse.camera.CameraMouseController;
import org.jzy3d.colors.Color;
import org.jzy3d.maths.BoundingBox3d;
import org.jzy3d.maths.Coord3d;
import org.jzy3d.plot3d.primitives.AbstractDrawable;
import org.jzy3d.plot3d.primitives.LineStrip;
import org.jzy3d.plot3d.primitives.Point;
import org.jzy3d.plot3d.rendering.canvas.Quality;

public class HodoPanel {

	private static final long serialVersionUID = 1L;
	/**
	 * Point width in pixels for the samples drawn by show3dView.
	 */
	private final int thickness = 5;
	/**
	 * Start as arrays of ten zeros, so painting and rotation have non-empty data before update()
	 * replaces the unrotated arrays with trace samples.
	 */
	private float[] data_z = new float[10], data_n = new float[10], data_e = new float[10];
	/**
	 * Filled by updateAziOrInc from rows 0, 1 and 2 of the rotateZNE result, in that order, or
	 * directly through the setters.
	 */
	private float[] data_p_rot = new float[10], data_sv_rot = new float[10], data_sh_rot = new float[10];

	private JSlider aziSlider, inclinationSlider;
	private Font defaultFont = new Font("Arial", Font.PLAIN, 10);
	private SiteModel normalModel, transModel, movingPCAModel;
	private float backAzimuth = 0, inclination = 0;
	private JPanel buttonPanel;

	/**
	 * Index 0 plots N over E, index 1 Z over E and index 2 Z over N; the transpainters follow the
	 * same layout with sv/sh/p.
	 */
	private HodoPanelPainter[] origpainters = new HodoPanelPainter[3];
	private HodoPanelPainter[] transpainters = new HodoPanelPainter[3];
	/**
	 * Receives offscreen images of the three rotated plots each time updatePainters runs with a
	 * transModel and sized painters.
	 */
	private BufferedImage3dView bi3d = new BufferedImage3dView();
	private ActivateableComponent origHodo = new ActivateableComponent(), transHodo = new ActivateableComponent();

	/**
	 * Keys for the unrotated grid: B estimates the angles automatically, F1 shows a legend (with
	 * Alt a different one), and 3 opens the 3D view of the unrotated samples in its own window.
	 */
	private KeyListener origKeyListener = new KeyListener() {

		@Override
		public void keyTyped(KeyEvent e) {
		}

		@Override
		public void keyReleased(KeyEvent e) {
		}

		@Override
		public void keyPressed(KeyEvent e) {
			switch (e.getKeyCode()) {
			case KeyEvent.VK_B:
				automaticCalc();
				break;
			case KeyEvent.VK_F1:
				if (e.isAltDown()) {
					Legend.legendf1(Legend.WindowName.MASTEREVENT);
				} else {
					Legend.legendf1(Legend.WindowName.HODOMAP);
				}
				break;
			case (KeyEvent.VK_3): {
				show3dView(false, true);
				break;
			}
			}
		}
	};

	/**
	 * Same keys as the unrotated grid, except that 3 opens the 3D view of the rotated samples.
	 */
	private KeyListener transKeyListener = new KeyListener() {

		@Override
		public void keyTyped(KeyEvent e) {
		}

		@Override
		public void keyReleased(KeyEvent e) {
		}

		@Override
		public void keyPressed(KeyEvent e) {
			switch (e.getKeyCode()) {
			case KeyEvent.VK_B:
				automaticCalc();
				break;
			case KeyEvent.VK_F1:
				if (e.isAltDown()) {
					Legend.legendf1(Legend.WindowName.MASTEREVENT);
				} else {
					Legend.legendf1(Legend.WindowName.HODOMAP);
				}
				break;
			case (KeyEvent.VK_3): {
				show3dView(true, true);
				break;
			}
			}
		}
	};

	public HodoPanel() {
		origHodo.addKeyListener(origKeyListener);
		transHodo.addKeyListener(transKeyListener);
		// A 2x2 grid in which every row and column shares the free space equally; the first cell
		// holds the sliders or the 3D image view.
		origHodo.setLayout(new TableLayout(new double[][] { { TableLayout.FILL, TableLayout.FILL },
				{ TableLayout.FILL, TableLayout.FILL } }));
		transHodo.setLayout(new TableLayout(new double[][] { { TableLayout.FILL, TableLayout.FILL },
				{ TableLayout.FILL, TableLayout.FILL } }));

		int index = 0;
		origpainters[index++] = new HodoPanelPainter("E", "N");
		origpainters[index++] = new HodoPanelPainter("E", "Z");
		origpainters[index++] = new HodoPanelPainter("N", "Z");
		index = 0;
		transpainters[index++] = new HodoPanelPainter("K2", "K3");
		transpainters[index++] = new HodoPanelPainter("K2", "K1");
		transpainters[index++] = new HodoPanelPainter("K3", "K1");

		// Must run before buttonPanel is added below, because it creates the panel and both
		// sliders; automaticCalc also relies on the sliders existing.
		createButtonPanel();
		origHodo.add(buttonPanel, "0, 0");
		origHodo.add(origpainters[0], "1, 0");
		origHodo.add(origpainters[1], "0, 1");
		origHodo.add(origpainters[2], "1, 1");
		transHodo.add(bi3d, "0, 0");
		transHodo.add(transpainters[0], "1, 0");
		transHodo.add(transpainters[1], "0, 1");
		transHodo.add(transpainters[2], "1, 1");
	}

	public void update() {
		// Samples are refreshed only when a model with both horizontal traces is present;
		// otherwise the previous arrays are kept.
		if (normalModel != null && normalModel.getTraceEW() != null && normalModel.getTraceNS() != null) {
			data_z = normalModel.getCurrentZoomZTrace().getSamples();
			data_n = normalModel.getCurrentZoomNTrace().getSamples();
			data_e = normalModel.getCurrentZoomETrace().getSamples();
		}

		// Rotation and repainting are skipped if any component is empty.
		if (data_z.length > 0 && data_n.length > 0 && data_e.length > 0) {
			updateAziOrInc();
		}
	}

	/**
	 * Derives the angles from the hypocenter geometry when an epicenter is known, and otherwise
	 * from a polarization analysis of the unrotated samples. It then pushes them into the sliders,
	 * whose change listeners store the integer value and redraw. JSlider clamps to its range and
	 * fires only on a real change, so an unchanged value triggers no redraw. Example: 45.7 degrees
	 * sets backAzimuth to 45.7, the slider to 45, and the listener resets backAzimuth to 45.
	 */
	private void automaticCalc() {
		PolarizationAnalysis pol;
		double pBackAzimuth = 0.;
		double pIncidence = 0;
		double dist;
		EpiCenter ec = HypoLineManager.INSTANCE.getEpiMapDb().getEpiCenter();
		if (!Double.isNaN(ec.getX()) && !Double.isNaN(ec.getY())) {
			// Epicenter coordinates relative to the station offsets of the current model, in km.
			double x = ec.getX() - normalModel.getXOffsetKm();
			double y = ec.getY() - normalModel.getYOffsetKm();
			double z = ec.getSimul_depth();

			dist = Math.sqrt(x * x + y * y);
			pBackAzimuth = PolarizationAnalysis.getAzimuth(x, y);
			// Uses the same helper as for the azimuth, with horizontal distance and depth as
			// arguments, and subtracts the result from 90 degrees.
			pIncidence = 90f - (float) PolarizationAnalysis.getAzimuth(dist, z);

			LogUtil.info(this.getClass(), "Automatic back-azimuth: " + (float) pBackAzimuth + " inclination: "
			        + (float) pIncidence + " based on hypocenter (no real wavepath included here).");
		} else {
			pol = new PolarizationAnalysis(data_z, data_n, data_e,
			        SuiteManager.INSTANCE.getKnowledgebase().getCampaignKnowledge().getGlobalSamplerate());
			pBackAzimuth = pol.getpAzimuth();
			pIncidence = pol.getpIncidence();
			LogUtil.info(this.getClass(), "recti: " + pol.getRectilinearity() + " plana: " + pol.getPlanarity());
			LogUtil.info(this.getClass(), "pBackAzimuth: " + (float) pBackAzimuth + " pIncidence: "
			        + (float) pIncidence);
		}

		backAzimuth = (float) pBackAzimuth;
		inclination = (float) pIncidence;
		aziSlider.setValue((int) backAzimuth);
		inclinationSlider.setValue((int) inclination);
	}

	private void updatePainters() {
		// All three plots share one scale: the largest absolute value over all components.
		// Starting from Float.MIN_VALUE, the smallest positive float, keeps the divisor above
		// zero, so all-zero data plots at the origin instead of producing NaN.
		float max = Float.MIN_VALUE;

		for (float[] tmp : new float[][] { data_z, data_e, data_n }) {
			float max_tmp = MathUtil.calcAbsMaximum(tmp);
			if (max_tmp > max) {
				max = max_tmp;
			}
		}

		origpainters[0].update(data_e, data_n, max);
		origpainters[1].update(data_e, data_z, max);
		origpainters[2].update(data_n, data_z, max);

		// The rotated plots and the 3D image view are refreshed only when a transModel is set.
		if (transModel != null) {
			max = Float.MIN_VALUE;
			for (float[] tmp : new float[][] { data_p_rot, data_sh_rot, data_sv_rot }) {
				float max_tmp = MathUtil.calcAbsMaximum(tmp);
				if (max_tmp > max) {
					max = max_tmp;
				}
			}

			transpainters[0].update(data_sh_rot, data_sv_rot, max);
			transpainters[1].update(data_sh_rot, data_p_rot, max);
			transpainters[2].update(data_sv_rot, data_p_rot, max);

			// BufferedImage rejects a zero width or height, which painters have before the layout
			// has sized them.
			if (transpainters[0].getWidth() > 0 && transpainters[0].getHeight() > 0 && transpainters[1].getWidth() > 0
			 && transpainters[1].getHeight() > 0 && transpainters[2].getWidth() > 0 && transpainters[2].getHeight() > 0) {

				BufferedImage[] images = new BufferedImage[3];

				for (int i = 0; i < 3; i++) {
					images[i] = new BufferedImage(transpainters[i].getWidth(), transpainters[i].getHeight(),
					        BufferedImage.TYPE_INT_ARGB);
					// Draws each rotated plot offscreen so bi3d can show the same pictures.
					transpainters[i].paint(images[i].getGraphics());
				}

				bi3d.update(images[0], images[1], images[2]);
			}
		}
	}

	/**
	 * Builds a jzy3d chart of the chosen samples: points coloured along the palette by sample
	 * index, black segments between consecutive samples, and the three PCA axes from the origin in
	 * red, green and blue. The unrotated view also adds grey axes turned by the current angles. It
	 * opens the chart in its own window and returns null, or returns the chart canvas when
	 * asExternalView is false.
	 */
	private Component show3dView(boolean rotated, boolean asExternalView) {
		float[] used_e = null;
		float[] used_n = null;
		float[] used_z = null;

		if (!rotated) {
			used_e = data_e;
			used_n = data_n;
			used_z = data_z;
		} else {
			// In the rotated view sh, sv and p become the x, y and z axes, matching the k2, k3 and
			// k1 labels set below.
			used_e = data_sh_rot;
			used_n = data_sv_rot;
			used_z = data_p_rot;
		}

		Chart chart;
		Coord3d[] points = new Coord3d[used_e.length];
		Color[] colors = new Color[used_e.length];
		List<AbstractDrawable> plots = new ArrayList<AbstractDrawable>();

		for (int i = 0; i < points.length; i++) {
			points[i] = new Coord3d(used_e[i], used_n[i], used_z[i]);
			// Maps the sample index range onto the palette index range, so colour marks position
			// in time.
			int colorindex = (int) (MathUtil.convertFromTo(i, 0, used_e.length, 0, Colors.SONOGRAM.length));
			colors[i] = new Color(Colors.SONOGRAM[colorindex]);
			Point p = new Point(points[i], colors[i]);
			p.setWidth(thickness);
			plots.add(p);
		}

		// One segment per pair of neighbouring samples, so n samples give n-1 segments.
		for (int i = 0; i < colors.length - 1; i++) {
			LineStrip ls = new LineStrip();
			ls.setWireframeColor(Color.BLACK);
			ls.add(new Point(points[i], Color.BLACK));
			ls.add(new Point(points[i + 1], Color.BLACK));
			plots.add(ls);
		}

		PCAHelper pch = new PCAHelper();
		pch.do3dPca(used_e, used_n, used_z);
		Matrix evectorMatrix = new Matrix(pch.getPcs());
		// After the transpose, rows 0 to 2 of vectors are used as the three axis directions.
		evectorMatrix = evectorMatrix.transpose();
		double[][] vectors = evectorMatrix.getArray();
		double xmin = MathUtil.calcMinimum(used_e);
		double xmax = MathUtil.calcMaximum(used_e);
		double ymin = MathUtil.calcMinimum(used_n);
		double ymax = MathUtil.calcMaximum(used_n);
		double zmin = MathUtil.calcMinimum(used_z);
		double zmax = MathUtil.calcMaximum(used_z);
		// The largest maximum over all three components sets the length of every drawn axis and
		// the upper bound of the cube set on click.
		double calcmax = MathUtil.calcMaximum(new double[] { xmax, ymax, zmax });
		double calcmin = MathUtil.calcMinimum(new double[] { xmin, ymin, zmin });
		Point p1 = new Point(new Coord3d(vectors[0][0] * (calcmax), vectors[0][1] * (calcmax), vectors[0][2] * (calcmax)));
		Point p2 = new Point(new Coord3d(vectors[1][0] * (calcmax), vectors[1][1] * (calcmax), vectors[1][2] * (calcmax)));
		Point p3 = new Point(new Coord3d(vectors[2][0] * (calcmax), vectors[2][1] * (calcmax), vectors[2][2] * (calcmax)));

		LineStrip ls = new LineStrip();
		ls.setWireframeColor(Color.RED);
		ls.add(new Point(new Coord3d(0, 0, 0)));
		ls.add(p1);
		plots.add(ls);

		ls = new LineStrip();
		ls.setWireframeColor(Color.GREEN);
		ls.add(new Point(new Coord3d(0, 0, 0)));
		ls.add(p2);
		plots.add(ls);

		ls = new LineStrip();
		ls.setWireframeColor(Color.BLUE);
		ls.add(new Point(new Coord3d(0, 0, 0)));
		ls.add(p3);
		plots.add(ls);

		// calculate the main axes of the original reference system
		if (!rotated) {

			// Degrees to radians, e.g. 90 becomes π/2.
			double yaw = backAzimuth / 180.0 * Math.PI;
			double roll = inclination / 180.0 * Math.PI;
			// my rotates about the vertical axis by yaw, and mr about the second axis by roll;
			// my.times(mr) applies roll first, then yaw.
			Matrix my = new Matrix(new double[][] { { Math.cos(yaw), -Math.sin(yaw), 0 },
			        { Math.sin(yaw), Math.cos(yaw), 0 }, { 0, 0, 1 } });

			Matrix mr = new Matrix(new double[][] { { Math.cos(roll), 0, Math.sin(roll) }, { 0, 1, 0 },
			        { -Math.sin(roll), 0, Math.cos(roll) } });

			for (int i = 0; i < 3; i++) {
				Matrix tmp_mvec = null;
				if (i == 0) {
					tmp_mvec = new Matrix(new double[][] { { calcmax }, { 0 }, { 0 } });// x
				} else if (i == 1) {
					tmp_mvec = new Matrix(new double[][] { { 0 }, { calcmax }, { 0 } });// y
				} else {
					tmp_mvec = new Matrix(new double[][] { { 0 }, { 0 }, { calcmax } });// z
				}

				// Example: backAzimuth 90 and inclination 0 turn (calcmax, 0, 0) into (0, calcmax,
				// 0).
				Matrix m = my.times(mr).times(tmp_mvec);
				double[][] mdata = m.getArray();

				float dx = (float) mdata[0][0];
				float dy = (float) mdata[1][0];
				float dz = (float) mdata[2][0];

				LineStrip backazi_ortho = new LineStrip();
				backazi_ortho.setWireframeColor(Color.GRAY);
				backazi_ortho.add(new Point(new Coord3d(0, 0, 0)));
				backazi_ortho.add(new Point(new Coord3d(dx, dy, dz)));
				plots.add(backazi_ortho);
			}
		}

		chart = new Chart(Quality.Advanced);
		if (!rotated) {
			chart.getAxeLayout().setZAxeLabel("Z");
			chart.getAxeLayout().setXAxeLabel("E");
			chart.getAxeLayout().setYAxeLabel("N");
		} else {
			chart.getAxeLayout().setZAxeLabel("k1");
			chart.getAxeLayout().setXAxeLabel("k2");
			chart.getAxeLayout().setYAxeLabel("k3");
		}

		// A click restores a cube from calcmin to calcmax on all three axes, so the axes stay
		// equally scaled after camera moves.
		chart.addController(new CameraMouseController() {

			@Override
			public void mouseClicked(MouseEvent e) {
				super.mouseClicked(e);
				chart.getView().setBoundManual(
				        new BoundingBox3d((float) calcmin, (float) calcmax, (float) calcmin, (float) calcmax, (float) calcmin,
				                (float) calcmax));
			}

		});

		chart.getScene().add(plots);

		Component ret = null;
		if (asExternalView) {
			ChartLauncher.openChart(chart);
		} else {
			ret = (Component) chart.getCanvas();
			chart.render();
		}

		return ret;
	}

	private void createButtonPanel() {
		/*******
		 * slider
		 ********/
		buttonPanel = new JPanel();
		TableLayout layout = new TableLayout();
		buttonPanel.setLayout(layout);
		layout.insertColumn(0, TableLayout.MINIMUM);
		layout.insertColumn(1, TableLayout.FILL);
		layout.insertRow(0, TableLayout.MINIMUM);
		layout.insertRow(1, TableLayout.MINIMUM);
		final JLabel azimuthLabel = new JLabel("Azi:" + (int) backAzimuth);
		// Range 0 to 360 degrees, starting at 0.
		aziSlider = new JSlider(SwingConstants.HORIZONTAL, 0, 360, (int) 0);
		aziSlider.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				JSlider source = (JSlider) e.getSource();
				// Ignores intermediate drag events, so the costly rotation and repaint run only
				// once the knob is released.
				if (!source.getValueIsAdjusting()) {
					backAzimuth = source.getValue();
					azimuthLabel.setText("Azi:" + (int) backAzimuth);
					updateAziOrInc();
				}
			}
		});
		// Wheel up, a negative rotation, adds one degree and wheel down subtracts one; setValue
		// clamps at the range ends and fires the change listener.
		aziSlider.addMouseWheelListener(new MouseWheelListener() {

			@Override
			public void mouseWheelMoved(MouseWheelEvent e) {
				if (e.getWheelRotation() < 0) {
					aziSlider.setValue((int) backAzimuth + 1);
				} else if (e.getWheelRotation() > 0) {
					aziSlider.setValue((int) backAzimuth - 1);
				}
			}

		});
		// A major spacing of 360 puts labels only at 0 and 360, with minor ticks every 90 degrees.
		aziSlider.setMajorTickSpacing(360);
		aziSlider.setMinorTickSpacing(90);
		aziSlider.setPaintTicks(true);
		aziSlider.setPaintLabels(true);

		final JLabel inclinationLabel = new JLabel("Inc:" + (int) inclination);
		// Range 0 to 90 degrees.
		inclinationSlider = new JSlider(SwingConstants.HORIZONTAL, 0, 90, (int) 0);
		inclinationSlider.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				JSlider source = (JSlider) e.getSource();
				if (!source.getValueIsAdjusting()) {
					inclination = source.getValue();
					inclinationLabel.setText("Inc:" + (int) inclination);
					updateAziOrInc();
				}
			}
		});
		inclinationSlider.addMouseWheelListener(new MouseWheelListener() {
			@Override
			public void mouseWheelMoved(MouseWheelEvent e) {
				if (e.getWheelRotation() < 0) {
					inclinationSlider.setValue((int) inclination + 1);
				} else if (e.getWheelRotation() > 0) {
					inclinationSlider.setValue((int) inclination - 1);
				}
			}

		});
		// Labels only at 0 and 90, with minor ticks every 30 degrees.
		inclinationSlider.setMajorTickSpacing(90);
		inclinationSlider.setMinorTickSpacing(30);
		inclinationSlider.setPaintTicks(true);
		inclinationSlider.setPaintLabels(true);

		buttonPanel.add(azimuthLabel, "0, 0");
		buttonPanel.add(aziSlider, "1, 0");
		buttonPanel.add(inclinationLabel, "0, 1");
		buttonPanel.add(inclinationSlider, "1, 1");
	}

	/**
	 * Recomputes the rotated arrays from the current angles and tells the dependent models to
	 * update. updatePainters runs even without a transModel, so the unrotated plots still refresh.
	 */
	private void updateAziOrInc() {
		if (transModel != null) {
			if (data_z.length > 0) {
				float[][] rotatedNedVec = MathUtil.rotateZNE(backAzimuth, inclination, data_z, data_n, data_e, true);

				data_p_rot = rotatedNedVec[0];
				data_sv_rot = rotatedNedVec[1];
				data_sh_rot = rotatedNedVec[2];
			}

			transModel.update();
		}
		if (movingPCAModel != null) {
			movingPCAModel.update();
		}
		updatePainters();
	}

	public JPanel getButtonPanel() {
		return buttonPanel;
	}

	public void setButtonPanel(JPanel buttonPanel) {
		this.buttonPanel = buttonPanel;
	}

	public ActivateableComponent getOrigHodo() {
		return origHodo;
	}

	public ActivateableComponent getTransHodo() {
		return transHodo;
	}

	/**
	 * Returns the p array, row 0 of the rotation, despite the z in the name.
	 */
	public float[] getData_z_rot() {
		return data_p_rot;
	}

	public void setData_z_rot(float[] data_z_rot) {
		this.data_p_rot = data_z_rot;
	}

	/**
	 * Returns the sv array, row 1 of the rotation.
	 */
	public float[] getData_n_rot() {
		return data_sv_rot;
	}

	public void setData_n_rot(float[] data_n_rot) {
		this.data_sv_rot = data_n_rot;
	}

	/**
	 * Returns the sh array, row 2 of the rotation.
	 */
	public float[] getData_e_rot() {
		return data_sh_rot;
	}

	public void setData_e_rot(float[] data_e_rot) {
		this.data_sh_rot = data_e_rot;
	}

	public float[] getData_z() {
		return data_z;
	}

	public void setData_z(float[] data_z) {
		this.data_z = data_z;
	}

	public float[] getData_n() {
		return data_n;
	}

	public void setData_n(float[] data_n) {
		this.data_n = data_n;
	}

	public float[] getData_e() {
		return data_e;
	}

	public void setData_e(float[] data_e) {
		this.data_e = data_e;
	}

	public SiteModel getTransModel() {
		return transModel;
	}

	public void setTransModel(SiteModel transModel) {
		this.transModel = transModel;
	}

	public SiteModel getNormalModel() {
		return normalModel;
	}

	public void setNormalModel(SiteModel normalModel) {
		this.normalModel = normalModel;
	}

	public SiteModel getMovingPCAModel() {
		return movingPCAModel;
	}

	public void setMovingPCAModel(SiteModel movingPCAModel) {
		this.movingPCAModel = movingPCAModel;
	}

	/**
	 * One plot of yData over xData, scaled by a shared maxValue, with the first principal
	 * component of the pair drawn as a red line.
	 */
	class HodoPanelPainter extends JPanel {
		private static final long serialVersionUID = 1L;
		private String xLabel, yLabel;
		private float[] xData, yData;
		private float maxValue;
		private double[][] pcs;

		public HodoPanelPainter(String xLabel, String yLabel) {
			this.xLabel = xLabel;
			this.yLabel = yLabel;
		}

		/**
		 * Keeps references to the arrays rather than copies, computes the 2D PCA and schedules a
		 * repaint.
		 */
		public void update(float[] xData, float[] yData, float maxValue) {
			this.xData = xData;
			this.yData = yData;
			this.maxValue = maxValue;

			pcs = new PCAHelper().doPCA(xData, yData);

			repaint();
		}

		@Override
		public void paintComponent(Graphics g) {
			super.paintComponent(g);
			Graphics2D g2 = (Graphics2D) g;
			int border = 20;
			g2.drawRect(0, 0, getWidth(), getHeight());
			g2.setFont(new Font("Arial", Font.BOLD, 10));
			g2.drawString(xLabel, (int) (getWidth() - 0.8 * border), getHeight() / 2);
			// Axis names sit near the right edge and the top edge.
			g2.drawString(yLabel, getWidth() / 2, (int) (0.8 * border));

			// turn (mirror) axes from top-left to bottom-left corner
			int h_2 = getHeight() / 2;
			// Mirrors the vertical axis about the middle so that positive y points up; the next
			// translate moves the origin to the centre.
			g2.translate(0, h_2);
			g2.scale(1, -1d);
			g2.translate(0, -h_2);

			g2.translate(getWidth() / 2, getHeight() / 2);

			// Inner frame inset by border on every side; data at ±maxValue lands on its edges.
			g2.drawRect(-getWidth() / 2 + border, -getHeight() / 2 + border, getWidth() - 2 * border, getHeight() - 2
			        * border);
			g2.drawLine(0, -getHeight() / 2, 0, getHeight() / 2);
			g2.drawLine(-getWidth() / 2, 0, getWidth() / 2, 0);

			int colorIndex;
			double ox = 0;
			double oy = 0;
			double x = 0;
			double y = 0;
			if (xData != null && yData != null) {
				for (int i = 0; i < xData.length; i++) {
					colorIndex = (int) (MathUtil.convertFromTo(i, 0, xData.length, 0, Colors.SONOGRAM.length));

					// Example: a width of 200 and a border of 20 give 80 px per half-axis, so
					// xData equal to maxValue plots 80 px right of centre.
					x = (int) (xData[i] / maxValue * (getWidth() / 2d - border));
					y = (int) (yData[i] / maxValue * (getHeight() / 2d - border));
					g2.setColor(Colors.SONOGRAM[colorIndex]);
					g2.fillOval((int) x - 2, (int) y - 2, 5, 5);

					// Each sample after the first is joined to its predecessor by a grey line.
					if (i != 0) {
						g2.setColor(java.awt.Color.DARK_GRAY);
						g2.drawLine((int) ox, (int) oy, (int) x, (int) y);
					}
					ox = x;
					oy = y;
				}

				if (pcs != null) {
					// draw the first principal component as a line through the origin
					g2.setColor(java.awt.Color.RED);
					int ti1 = 0, ti2 = 0;
					// Steps val from -1 to 1 in increments of 0.001, joining consecutive points on
					// y = slope·x. The slope is the ratio of the components of the first principal
					// component, and the points are scaled like the data, so val = ±1 reaches the
					// inner frame horizontally.
					for (double val = -1; val < 1; val += 0.001) {
						x = val;
						y = (pcs[0][1] / pcs[0][0] * x);
						int tx = (int) (x * (getWidth() / 2d - border));
						int ty = (int) (y * (getHeight() / 2d - border));
						if (val != -getWidth() / 2 + border) {
							g2.drawLine(ti2, ti1, tx, ty);
						}

						ti2 = tx;
						ti1 = ty;
					}
				}
			}
		}
	};
}
