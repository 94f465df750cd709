package edu.pritadex.hypoline.ui.trace;

import edu.pritadex.commons.marker.MarkerContainer;
import edu.pritadex.commons.marker.MarkerEvent;
import edu.pritadex.commons.marker.MarkerListener;
import edu.pritadex.commons.marker.MarkerModel;
import edu.pritadex.commons.model.SNS;
import edu.pritadex.commons.model.Site;
import edu.pritadex.commons.model.knowledgebase.CampaignKnowledge;
import edu.pritadex.commons.nswing.ClickAdapter;
import edu.pritadex.commons.nswing.FlatLafUtil;
import edu.pritadex.commons.nswing.MouseHandler;
import edu.pritadex.commons.suite.EventWindowModel;
import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.commons.themes.ThemeManager;
import edu.pritadex.commons.ui.ConfigurablePanel;
import edu.pritadex.commons.ui.DefaultTimeWindow;
import edu.pritadex.commons.ui.TimeWindow;
import edu.pritadex.commons.ui.time.JTimeAxis;
import edu.pritadex.commons.ui.time.TimeAxisPanel;
import edu.pritadex.commons.util.ImageExport;
import edu.pritadex.commons.util.Log;
import edu.pritadex.commons.util.MathUtil;
import edu.pritadex.commons.util.Stopwatch;
import edu.pritadex.commons.util.TimeFormat;
import edu.pritadex.hypoline.HypoLineConfiguration;
import edu.pritadex.hypoline.HypoLineConfiguration.HypoLineMode;
import edu.pritadex.hypoline.HypoLineController;
import edu.pritadex.hypoline.protocol.ProtEntry;
import edu.pritadex.hypoline.protocol.ProtFileManager;
import edu.pritadex.hypoline.ui.Legend;
import edu.pritadex.hypoline.ui.Legend.WindowName;
import edu.pritadex.sonoview.SonoviewWindow;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import info.clearthought.layout.TableLayout;

/**
 * The Class StationView. Displays channel z, channel ew as well as channel ns
 * (if activated) of the selected sites.
 */
public class StationView extends ConfigurablePanel implements MarkerListener {
	private static final long serialVersionUID = 1L;

	/**
	 * The Enum RenderMode declares a trace background. It can be filled with a
	 * trace, a sonogram, or both.
	 */
	public enum RenderMode {
		TRACE, SONOGRAM, TRACE_SONO
	}

	TimeWindow timeWindow = new DefaultTimeWindow();
	TimeAxisPanel timeAxis = new TimeAxisPanel(JTimeAxis.Alignment.SOUTH);
	private JLabel dateLabel = new JLabel("date");
	CampaignKnowledge knowledge = SuiteManager.INSTANCE.getKnowledgebase().campaignKnowledge;
	private final HypoLineConfiguration configuration = HypoLineController.getInstance().configuration;

	// control this thing by writing markers
	public final MarkerModel<Object> markers;
	public final String firstMarker, secondMarker;

	// define with what this view should paint the data
	RenderMode renderMode = RenderMode.TRACE;

	private StationView parent = null;
	final EventWindowModel eventWindow;
	private int updateCount = 0;

	/** The trace panel. */
	JPanel tracePanel;

	/**
	 * Start and width of the displayed time range.
	 */
	public double viewStart, viewWidth;

	/**
	 * The site models displayed by this view.
	 */
	List<SiteModel> sites;

	/** The trace views. */
	private List<AbstractTraceView> traceViews = new ArrayList<>();

	/**
	 * Rebuilds the layout and refreshes the view when configuration values
	 * change.
	 */
	private PropertyChangeListener configListener = new PropertyChangeListener() {

		@Override
		public final void propertyChange(PropertyChangeEvent evt) {
			Log.debug(getClass(), "stationview update from config change: " + evt.getPropertyName());

			// Leaving ARRAY switches common scaling off and entering it switches it on; changes
			// between other modes leave it alone.
			if (evt.getPropertyName().equals("hypoLineMode")) {
				if (evt.getOldValue().equals(HypoLineMode.ARRAY)
						&& !evt.getNewValue().equals(HypoLineMode.ARRAY)) {
					HypoLineController.getInstance().configuration.setCommonScaling(false);
				} else if (evt.getOldValue() instanceof HypoLineMode
						&& !evt.getOldValue().equals(HypoLineMode.ARRAY)
						&& evt.getNewValue().equals(HypoLineMode.ARRAY)) {
					HypoLineController.getInstance().configuration.setCommonScaling(true);
				}
			}
			// Only these properties change which traces exist and need a rebuild; every change
			// refreshes.
			if (evt.getPropertyName().equals("activeSNS")
					|| evt.getPropertyName().equals("hypoLineMode")
					|| evt.getPropertyName().equals("expand3Comp")
					|| evt.getPropertyName().equals("highVisibility")
					|| evt.getPropertyName().equals("showSatellite")
					|| evt.getPropertyName().equals("scrollPane")) {
				rebuildLayout();
			}

			// A full update after a rebuild gives new site models data for the current range.
			refresh(true);
		}
	};

	/**
	 * Fires on mouse clicks in the time axis. The left button moves the first
	 * marker, the right button the second marker.
	 */
	private ClickAdapter markerMouseListener = new ClickAdapter() {

		@Override
		public final void onClick(MouseEvent e) {
			double x = MathUtil.map(e.getX(), 0, timeAxis.getWidth());

			// Only the first marker is checked; the main view's constructor sets both together.
			if (markers.getMarker(firstMarker) == null)
				return;

			double firstPos = markers.getMarker(firstMarker).position;
			double secondPos = markers.getMarker(secondMarker).position;

			if (e.getButton() == MouseEvent.BUTTON1) {
				// A left click past the second marker shifts both by x - firstPos, so the first
				// lands on x and the gap is kept. Markers at 0.1 and 0.5 with a click at 0.7 both
				// move by 0.6. The right button mirrors this before the first marker.
				if (x > secondPos) {
					markers.moveMarkers(x - firstPos, new String[] { firstMarker, secondMarker });
				} else {
					markers.setMarker(firstMarker, x, null);
				}

			} else if (e.getButton() == MouseEvent.BUTTON3) {
				if (x < firstPos) {
					markers.moveMarkers(x - secondPos, new String[] { firstMarker, secondMarker });
				} else {
					markers.setMarker(secondMarker, x, null);
				}
			}
		}

	};

	/**
	 * Fires on left mouse click on the date label to deselect the active SNS.
	 */
	private ClickAdapter clickMouseListener = new ClickAdapter() {

		@Override
		public final void onClick(MouseEvent e) {
			if (e.getButton() == MouseEvent.BUTTON1) {
				// An empty id clears the active SNS.
				HypoLineController.getInstance().setActiveSnsId("");

				HypoLineController.getInstance().repaintMap();
				HypoLineController.getInstance().app.frame.resetView();
			}
		}

	};

	// =============================================================================================
	// Implements KeyListener
	// =============================================================================================

	/**
	 * Main key listener. Drives keyboard navigation for the station view and event
	 * overview.
	 */
	private KeyListener keyListener = new KeyListener() {

		@Override
		public final void keyTyped(KeyEvent e) {

		}

		@Override
		public final void keyReleased(KeyEvent e) {

		}

		@Override
		public final void keyPressed(KeyEvent evt) {
			// toggle common scaling
			if (evt.getKeyCode() == KeyEvent.VK_C) {
				HypoLineController.getInstance().configuration
						.setCommonScaling(!HypoLineController.getInstance().configuration.isCommonScaling());
				refresh(false);
			}

			// A- or B- station view
			if (!hasParent()) {
				// eventWindow step =  10th time window
				long eventStep = (long) eventWindow.duration / 10;
				// Main view only. eventStep is a tenth of the event window: 60000 gives 6000, the
				// shift applied when the markers sit at an edge. The plain marker step is an
				// eighth of the 1a-1b gap: markers at 0.1 and 0.5 move by 0.05.
				double windowStep = markers.getMarker("1b").position - markers.getMarker("1a").position;

				// With Ctrl the step becomes two samples' share of the event window, so one press
				// moves a quarter sample. A duration of 60000 at sample rate 100 gives 6000
				// samples and a move of 1/24000.
				if (evt.isControlDown()) {
					double eventDuration = eventWindow.duration / 1000.0;
					double samples = eventDuration * knowledge.getGlobalSamplerate();
					double stepDuration = 1 / samples;

					windowStep = 2 * stepDuration;
				}

				switch (evt.getKeyCode()) {
				// M2 pg up
				case KeyEvent.VK_PAGE_UP:
					SonoviewWindow.getInstance();
					SonoviewWindow.step(true);
					break;
				// M2 pg down
				case KeyEvent.VK_PAGE_DOWN:
					SonoviewWindow.getInstance();
					SonoviewWindow.step(false);
					break;
				// M2 left
				case KeyEvent.VK_LEFT:
					if (evt.isShiftDown()) {
						/*
						 * Step to the previous protocol entry and load it.
						 */
						HypoLineController.getInstance().protFileManager.load();
						List<ProtEntry> events = HypoLineController.getInstance().protFileManager.getProtEntries();
						// Sorted so the backward scan stops at the latest entry strictly before
						// the current start. With none earlier, nothing is loaded.
						Collections.sort(events);
						ProtEntry newEvent = null;

						for (int i = (events.size() - 1); i >= 0; i--) {
							if (events.get(i).getDate() < (eventWindow.start)) {
								eventWindow.setStart(events.get(i).getDate());
								newEvent = events.get(i);
								break;
							}
						}

						// load protentry
						if (newEvent != null) {
							HypoLineController.getInstance().protFileManager.loadFromProtFile();
						}
					} else { // normal
								// move window left
						if (markers.getMarker("1a").position <= 0.1) {
							// At or left of 0.1 the markers stay put and the event window itself
							// moves back by eventStep. The right arrow mirrors this above 0.9.
							eventWindow.setStart(eventWindow.start - eventStep);
						} else {
							markers.moveMarkers(-windowStep / 8, new String[] { "1a", "1b" });
						}

					}
					break;
				// M2 up
				case KeyEvent.VK_UP:
					zoomView(true);
					break;
				// M2 right
				case KeyEvent.VK_RIGHT:
					if (evt.isShiftDown()) { // alternative arrow key mode
						/*
						 * Step to the next protocol entry and load it.
						 */

						HypoLineController.getInstance().protFileManager.load();
						List<ProtEntry> events = HypoLineController.getInstance().protFileManager.getProtEntries();
						Collections.sort(events);

						ProtEntry newEvent = null;

						for (int i = 0; i < events.size(); i++) {
							// Strictly after the window end, so entries inside the current window
							// are skipped.
							if (events.get(i).getDate() > (eventWindow.start + eventWindow.duration)) {
								eventWindow.setStart(events.get(i).getDate());

								newEvent = events.get(i);
								break;
							}
						}

						// load protentry
						if (newEvent != null) {
							HypoLineController.getInstance().protFileManager.loadFromProtFile();
						}
					} else { // normal
								// move window to right
						if (markers.getMarker("1b").position > 0.9) {
							eventWindow.setStart(eventWindow.start + eventStep);
						} else {
							markers.moveMarkers(windowStep / 8, new String[] { "1a", "1b" });
						}

					}
					break;
				// M2 down
				case KeyEvent.VK_DOWN:
					zoomView(false);
					break;
				// F1
				case KeyEvent.VK_F1:
					if (evt.isShiftDown()) {
						Legend.show(WindowName.MASTEREVENT);
					} else {
						Legend.show(WindowName.SEISMOPLOT);
					}
					break;
				default:
					break;
				}

			} // B-station view below
			else {
				HypoLineMode hlMode = HypoLineController.getInstance().configuration.getHypoLineMode();

				switch (evt.getKeyCode()) {
				/* M1 Up */
				case KeyEvent.VK_UP:
					if (evt.isAltDown()) {
						if (hlMode.equals(HypoLineMode.NETWORK)) {
							if (HypoLineController.getInstance().state.masksEnabled) {
								HypoLineController.getInstance().state.zoomFactor *= 2;
								refresh(false);
							}
						}
					} else {
						// change channel up/down
						int index = 0;
						// Selection moves to the previous site and wraps from the first to the
						// last. With no active site nothing changes.
						int selectedTraceIndex = -1;

						for (SiteModel trace : sites) {
							if (trace.isActiveTrace()) {
								selectedTraceIndex = index;
								break;
							}

							index++;
						}

						if (selectedTraceIndex != -1) {
							sites.get(selectedTraceIndex).setActiveTrace(false);

							int newTraceIndex = selectedTraceIndex - 1;

							if (newTraceIndex < 0) {
								newTraceIndex = sites.size() - 1;
							}

							sites.get(newTraceIndex).setActiveTrace(true);

							refresh(false);
							HypoLineController.getInstance().panels.mapView.epicenter.update();
						}

					}
					break;
				/* M1 Down */
				case KeyEvent.VK_DOWN:
					if (evt.isAltDown()) {
						if (hlMode.equals(HypoLineMode.NETWORK)) {
							if (HypoLineController.getInstance().state.masksEnabled) {
								HypoLineController.getInstance().state.zoomFactor /= 2;
								refresh(false);
							}
						}
					} else {
						// change channel up/down
						int index = 0;
						int selectedTraceIndex = -1;

						for (SiteModel trace : sites) {
							if (trace.isActiveTrace()) {
								selectedTraceIndex = index;
								break;
							}

							index++;
						}

						if (selectedTraceIndex != -1) {
							sites.get(selectedTraceIndex).setActiveTrace(false);

							int newTraceIndex = selectedTraceIndex + 1;
							// Wraps from the last site to the first. sites is non-empty here
							// because an active one was found.
							newTraceIndex %= sites.size();
							sites.get(newTraceIndex).setActiveTrace(true);

							refresh(false);

							HypoLineController.getInstance().panels.mapView.epicenter.update();

							// reset viewfinder
							HypoLineController.getInstance().panels.viewFinder.reset();
						}

					}
					break;
				/* M1 Left */
				case KeyEvent.VK_LEFT:
					// Only a rotation sets this, so only then does refresh fully update every
					// site; the other branches only repaint.
					boolean showAllSitesHack = false;
					if (evt.isShiftDown()) {
						Iterator<SiteModel> siteIter = sites.iterator();
						SiteModel site;

						while (siteIter.hasNext()) {
							site = siteIter.next();
							if (site.isActiveTrace()) {

								// change uncertainty
								if (hlMode.equals(HypoLineMode.NETWORK)) {
									double dt = 1.0 / SuiteManager.INSTANCE.getKnowledgebase().campaignKnowledge
											.getGlobalSamplerate();
									if (site.ispOrSActive()) {
										// A negative uncertainty is first reset to 0; otherwise
										// one sample period is subtracted, which may leave it
										// negative. At 100 samples per second, 0.005 becomes
										// -0.005 and the next press resets it to 0.
										if (site.getPUncertainty() < 0) {
											site.setPUncertainty(0.0);
										} else {
											site.setPUncertainty(site.getPUncertainty() - dt);
										}
									} else {
										if (site.getSUncertainty() < 0) {
											site.setSUncertainty(0.0);
										} else {
											site.setSUncertainty(site.getSUncertainty() - dt);
										}
									}
								} else if (hlMode.equals(HypoLineMode.ARRAY)) {
									if (site.ispOrSActive()) {
										// In ARRAY mode Shift steps the correction by a whole 1.0,
										// against one sample period (0.01 at 100 samples per
										// second) without Shift.
										site.setpCorr(site.getpCorr() - 1);
									} else {
										site.setsCorr(site.getsCorr() - 1);
									}
								}
							}
						}
					} else if (evt.isAltDown()) {
						// rotate subnetwork
						if (hlMode.equals(HypoLineMode.NETWORK)) {
							if (HypoLineController.getInstance().state.masksEnabled) {
								HypoLineController.getInstance().state.rotation++;
								showAllSitesHack = true;
							}
						}
					} else if (evt.isControlDown()) {
						// invert all picks
						Iterator<SiteModel> siteIter0 = sites.iterator();
						// The last active trace decides. With none active, showP stays true and
						// every site gets setpOrSActive(false).
						boolean showP = true;
						SiteModel site0;

						// get p state of the active trace
						while (siteIter0.hasNext()) {
							site0 = siteIter0.next();
							if (site0.isActiveTrace()) {
								showP = site0.ispOrSActive();
							}
						}

						// set to other p-s state
						Iterator<SiteModel> siteIter1 = sites.iterator();
						SiteModel site1;

						while (siteIter1.hasNext()) {
							site1 = siteIter1.next();
							site1.setpOrSActive(!showP);
						}
					} else {
						// change active phase cursor by 1 sample
						Iterator<SiteModel> siteIter = sites.iterator();
						SiteModel site;

						while (siteIter.hasNext()) {

							site = siteIter.next();
							if (site.isActiveTrace()) {

								if (hlMode.equals(HypoLineMode.NETWORK)) {
									if (site.ispOrSActive()) {
										site.setpPick(site.getpPick()
												- (1.0 / knowledge.getGlobalSamplerate()));

										HypoLineController.getInstance().panels.mapView.epicenter.update();

									} else {
										site.setsPick(site.getsPick()
												- (1.0 / knowledge.getGlobalSamplerate()));
									}
								} else if (hlMode.equals(HypoLineMode.MAGNITUDE)) {
									// The left arrow in MAGNITUDE mode only logs; the right arrow
									// still moves magnitude picks.
									Log.info(this.getClass(),
											"Shifting magnitude picks with arrow keys is temporarly disabled.", true);
								} else if (hlMode.equals(HypoLineMode.ARRAY)) {
									if (site.ispOrSActive()) {
										site.setpCorr(site.getpCorr()
												- (1.0 / knowledge.getGlobalSamplerate()));
									} else {
										site.setsCorr(site.getsCorr()
												- (1.0 / knowledge.getGlobalSamplerate()));
									}
								}

							}
						}
					}

					refresh(showAllSitesHack);
					break;
				/* M1 Right */
				case KeyEvent.VK_RIGHT:
					boolean showAllSitesHack2 = false;
					if (evt.isShiftDown()) {

						Iterator<SiteModel> siteIter = sites.iterator();
						SiteModel site;

						while (siteIter.hasNext()) {

							site = siteIter.next();

							if (site.isActiveTrace()) {
								// change uncertainty
								if (hlMode.equals(HypoLineMode.NETWORK)) {
									double dt = 1.0 / SuiteManager.INSTANCE.getKnowledgebase().campaignKnowledge
											.getGlobalSamplerate();
									if (site.ispOrSActive()) {
										// Zero or negative jumps straight to one sample period.
										if (site.getPUncertainty() <= 0) {
											site.setPUncertainty(dt);
										} else {
											site.setPUncertainty(site.getPUncertainty() + dt);
										}
									} else {
										if (site.getSUncertainty() <= 0) {
											site.setSUncertainty(dt);
										} else {
											site.setSUncertainty(site.getSUncertainty() + dt);
										}
									}
								} else if (hlMode.equals(HypoLineMode.ARRAY)) {
									if (site.ispOrSActive()) {
										site.setpCorr(site.getpCorr() + 1);
									} else {
										site.setsCorr(site.getsCorr() + 1);
									}
								}
							}
						}
					} else if (evt.isAltDown()) {
						// rotate subnetwork
						if (hlMode.equals(HypoLineMode.NETWORK)) {
							if (HypoLineController.getInstance().state.masksEnabled) {
								HypoLineController.getInstance().state.rotation--;
								showAllSitesHack2 = true;
							}
						}
					} else if (evt.isControlDown()) {
						// invert all picks
						Iterator<SiteModel> siteIter0 = sites.iterator();
						boolean showP = true;
						SiteModel site0;

						// get p state of the active trace
						while (siteIter0.hasNext()) {
							site0 = siteIter0.next();
							if (site0.isActiveTrace()) {
								showP = site0.ispOrSActive();
							}
						}

						// set to other p-s state
						Iterator<SiteModel> siteIter1 = sites.iterator();
						SiteModel site1;

						while (siteIter1.hasNext()) {
							site1 = siteIter1.next();
							site1.setpOrSActive(!showP);
						}
					} else {
						// change active phase cursor by 1 sample
						Iterator<SiteModel> siteIter = sites.iterator();
						SiteModel site;

						while (siteIter.hasNext()) {

							site = siteIter.next();
							if (site.isActiveTrace()) {

								if (hlMode.equals(HypoLineMode.NETWORK)) {

									if (site.ispOrSActive()) {
										Stopwatch et = new Stopwatch("PPick processing");
										site.setpPick(site.getpPick() + (1.0 / knowledge.getGlobalSamplerate()));
										long nanoTime = System.nanoTime();
										System.out.println(String.format("%s: clock %d\u00b5s, delta %d\u00b5s",
												et.label, (nanoTime - et.startNanos) / 1000L,
												(nanoTime - et.lastNanos) / 1000L));
										et.lastNanos = nanoTime;
										HypoLineController.getInstance().panels.mapView.epicenter.update();
									} else {
										site.setsPick(site.getsPick() + (1.0 / knowledge.getGlobalSamplerate()));
									}
								} else if (hlMode.equals(HypoLineMode.MAGNITUDE)) {

									if (site.ispOrSActive()) {
										site.setMagnitude1Pick(site.getMagnitude1Pick()
												+ (1.0 / knowledge.getGlobalSamplerate()),
												site.getMagnitudePickTrace());
									} else {
										site.setMagnitude2Pick(site.getMagnitude2Pick()
												+ (1.0 / knowledge.getGlobalSamplerate()),
												site.getMagnitudePickTrace());
									}

								} else if (hlMode.equals(HypoLineMode.ARRAY)) {
									if (site.ispOrSActive()) {
										site.setpCorr(site.getpCorr()
												+ (1.0 / knowledge.getGlobalSamplerate()));
									} else {
										site.setsCorr(site.getsCorr()
												+ (1.0 / knowledge.getGlobalSamplerate()));
									}
								}
							}
						}
					}
					refresh(showAllSitesHack2);
					break;
				case KeyEvent.VK_V:
					// No refresh here: the highVisibility change reaches configListener, which
					// rebuilds and refreshes.
					HypoLineController.getInstance().configuration
							.setHighVisibility(!HypoLineController.getInstance().configuration.isHighVisibility());

					break;
				case KeyEvent.VK_B:
					Iterator<SiteModel> siteIterB = sites.iterator();
					SiteModel site;

					while (siteIterB.hasNext()) {
						site = siteIterB.next();

						if (!evt.isAltDown()) {
							// Applies to every site in the view, active or not.
							site.triggerAutomaticCalc();
						} else {
							site.triggerAutomaticCalc2();
						}

					}
					break;
				case KeyEvent.VK_F1:
					if (evt.isShiftDown()) {
						// general help
						Legend.show(WindowName.MASTEREVENT);
					} else {
						if (hlMode.equals(HypoLineMode.NETWORK)) {
							Legend.show(WindowName.SEISMOPLOTZOOM);
						} else if (hlMode.equals(HypoLineMode.ARRAY)) {
							Legend.show(WindowName.ARRAYZOOM);
						} else if (hlMode.equals(HypoLineMode.MAGNITUDE)) {
							Legend.show(WindowName.MAGZOOM);
						}
					}

					break;

				case KeyEvent.VK_P:
					Iterator<SiteModel> siteIter = sites.iterator();

					// Every active trace is flipped; the message appears only when none is active.
					boolean flipped = false;
					while (siteIter.hasNext()) {
						SiteModel site1 = siteIter.next();
						if (site1.isActiveTrace()) {
							flipped = true;
							site1.setPolarityFlip(!site1.isPolarityFlip());
							site1.update();
						}
					}
					if (!flipped) {
						Log.info(this.getClass(), "No active trace selected to flip.", true);
					}
					break;
				// toggle event markers
				case KeyEvent.VK_A:
					// These toggles rely on configListener for the refresh; expand3Comp also
					// triggers a rebuild.
					HypoLineController.getInstance().configuration
							.setShowEventMarkers(!HypoLineController.getInstance().configuration.isShowEventMarkers());
					break;
				// show 3 components
				case KeyEvent.VK_H:
					HypoLineController.getInstance().configuration
							.setExpand3Comp(!HypoLineController.getInstance().configuration.isExpand3Comp());
					break;
				// show spline interpolation
				case KeyEvent.VK_I:
					HypoLineController.getInstance().configuration.setSplineInterpolation(
							!HypoLineController.getInstance().configuration.isSplineInterpolation());
					break;
				case KeyEvent.VK_E:
					toggleSatelliteLock();
					break;
				case KeyEvent.VK_U:
					Iterator<SiteModel> siteIterU = sites.iterator();
					SiteModel siteU;
					while (siteIterU.hasNext()) {
						siteU = siteIterU.next();
						if (siteU.isActiveTrace()) {
							siteU.undoPick();
							siteU.updateRepaint();
						}
					}
					break;
				case KeyEvent.VK_O:
					if (hlMode.equals(HypoLineMode.ARRAY)) {
						Iterator<SiteModel> siteIterO = sites.iterator();

						while (siteIterO.hasNext()) {
							SiteModel siteO = siteIterO.next();
							// Cycles through 0, 1, 2 and back to 0.
							siteO.setShowStacked((siteO.getShowStacked() + 1) % 3);
							siteO.updateRepaint();
						}

					}
					break;
				// toggle or load file masks (alt)
				case KeyEvent.VK_M:
					// Alt+M switches masks off at once. Switching them on needs a chosen file, and
					// a cancelled dialog leaves them off. The refresh below runs for M with or
					// without Alt.
					if (evt.isAltDown()) {
						if (HypoLineController.getInstance().state.masksEnabled) {
							HypoLineController.getInstance().state.masksEnabled = false;
						} else {
							// show filechooser to read file masks
							JFileChooser chooser;

							chooser = new JFileChooser(SuiteManager.INSTANCE.getKnowledgebase().workingDirectory);
							chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

							int retval = chooser.showOpenDialog(HypoLineController.getInstance().app.frame);
							if (retval == JFileChooser.APPROVE_OPTION) {
								File f = chooser.getSelectedFile();

								HypoLineController.getInstance().state.loadMasks(f.getAbsolutePath(),
										HypoLineController.getInstance().updatableSites);
							}
						}
					}
					refresh(true);
					break;
				// save master event (alt) or a screenshot
				case KeyEvent.VK_W:
					if (!evt.isAltDown()) {
						ImageExport.saveScreenshot(tracePanel,
								TimeFormat.formatFileTimestamp(new Date().getTime()) + "-seiszoom.png");
					} else {
						boolean hasPPick = false;
						// The P-pick check covers all controller sites, not just this view's. The
						// break below leaves the W case without saving.
						for (SiteModel site1 : HypoLineController.getInstance().sites) {
							if (!Double.isNaN(site1.getpPick())) {
								hasPPick = true;
								break;
							}
						}

						if (!hasPPick
								|| !HypoLineController.getInstance().panels.mapView.epicenter.isDefined()) {
							Log.info(this.getClass(),
									"To save a master event, at least 1 P-pick and an epicenter must be defined.",
									true);
							break;
						}

						JFileChooser chooser;

						chooser = new JFileChooser(SuiteManager.INSTANCE.getKnowledgebase().workingDirectory);
						chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

						int retval = chooser.showSaveDialog(HypoLineController.getInstance().app.frame);
						if (retval == JFileChooser.APPROVE_OPTION) {
							File f = chooser.getSelectedFile();

							// An existing file is never overwritten.
							if (!f.exists()) {
								new ProtFileManager(f.getAbsolutePath()).saveToProtFile();
							} else {
								Log.warn(this.getClass(), "File exists already.", true);
							}
						}
					}
					break;
				default:
					break;
				}

			}

			// Runs in both main and child views. It alternates only between TRACE and SONOGRAM;
			// any other mode goes to TRACE.
			switch (evt.getKeyCode()) {
			// toggle background rendering style
			case KeyEvent.VK_S:
				renderMode = renderMode == RenderMode.TRACE ? RenderMode.SONOGRAM : RenderMode.TRACE;
				for (SiteModel site2 : sites) {
					site2.setRenderMode(renderMode);
				}
				refresh(false);
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Compare all sites according to the distance from the epicenter to the Site.
	 */
	private Comparator<SiteModel> distanceComparator = new Comparator<SiteModel>() {
		@Override
		public final int compare(SiteModel arg0, SiteModel arg1) {
			double epiDistA = arg0.getEpiDist();
			double epiDistB = arg1.getEpiDist();
			int ret;

			// NaN distances sort after defined ones. signum limits the result to -1, 0 or 1.
			if (Double.isNaN(epiDistA)) {
				ret = 1;
			} else if (Double.isNaN(epiDistB)) {
				ret = -1;
			} else {
				ret = (int) Math.signum(epiDistA - epiDistB);
			}

			return ret;
		}

	};

	private Comparator<SNS> proximityComparator = new Comparator<SNS>() {

		@Override
		public final int compare(SNS o1, SNS o2) {
			double x0 = HypoLineController.getInstance().panels.mapView.epicenter.xKm;
			double y0 = HypoLineController.getInstance().panels.mapView.epicenter.yKm;

			SNS a = o1;

			double dx1 = a.getCenter().getXOffsetKm() - x0;
			double dy1 = a.getCenter().getYOffsetKm() - y0;

			a = o2;

			double dx2 = a.getCenter().getXOffsetKm() - x0;
			double dy2 = a.getCenter().getYOffsetKm() - y0;

			// Squared distances give the same order without a square root.
			double dist1 = dx1 * dx1 + dy1 * dy1;
			double dist2 = dx2 * dx2 + dy2 * dy2;

			return (int) Math.signum(dist1 - dist2);
		}

	};

	private Comparator<SNS> idComparator = new Comparator<SNS>() {
		@Override
		public final int compare(final SNS a, final SNS b) {
			return a.getID().compareTo(b.getID());
		}
	};

	/**
	 * Instantiates a new station view.
	 *
	 * @param markerBase The marker base.
	 * @param marker1    The marker1.
	 * @param marker2    The marker2.
	 * @param parent     If present, this is for sub station view.
	 */
	public StationView(MarkerModel<Object> markerBase, final String marker1,
			final String marker2, final StationView parent) {
		super(HypoLineController.getInstance().viewSettings);
		this.parent = parent;
		this.eventWindow = SuiteManager.INSTANCE.getGlobalEventWindowModel();

		// --1 central objects controlling the view
		((JTimeAxis) timeAxis).setTimeWindow(timeWindow);
		((MouseHandler) this.markerMouseListener).install(timeAxis,
				HypoLineController.getInstance());

		// --declare the model entries
		if (!hasParent()) {
			// sites is the controller's own list, not a copy. clearTraces empties it and
			// rebuildLayout refills it. The main view works on pendingSites, a child on
			// updatableSites.
			sites = HypoLineController.getInstance().pendingSites;
			renderMode = RenderMode.TRACE;
		} else {
			sites = HypoLineController.getInstance().updatableSites;
			renderMode = RenderMode.TRACE;
		}

		// --track and respond changes in the configuration
		configuration.addPropertyChangeListener(configListener);

		// --A- or B- station view mode
		// named marker for main station view and sub station view
		this.firstMarker = marker1;
		this.secondMarker = marker2;
		this.markers = markerBase;

		// A child listens to its parent's markers, so moving 1a/1b in the main view drives the
		// child's range. The main view seeds its own markers at 0.1 and 0.5.
		if (hasParent()) {
			parent.markers.addMarkerListener(this);
		} else {
			// declare markers
			this.markers.addMarkerListener(this);
			this.markers.setAdjusting(true);
			this.markers.setMarker(firstMarker, 0.1, null);
			this.markers.setMarker(secondMarker, 0.5, null);

			// mouse marker
			this.markers.setMarker("MOUSE", 0.5, null);
			this.markers.setAdjusting(false);

			((MouseHandler) this.clickMouseListener).install(dateLabel,
					HypoLineController.getInstance());
		}

		this.addKeyListener(this.keyListener);

		this.setLayout(new TableLayout(new double[][] { { TableLayout.FILL },
				{ TableLayout.FILL } }));
		// Must stay after sites, markers and the marker names are set, because the layout build
		// reads all of them.
		rebuildLayout();
	}

	/**
	 * Clear trace views and remove them from model.
	 */
	private void clearTraces() {
		Iterator<AbstractTraceView> iter = traceViews.iterator();
		AbstractTraceView trace;
		while (iter.hasNext()) {
			trace = iter.next();
			if (trace != null) {
				trace.detachModel();

				// check for 3 comp config
				if (trace instanceof ThreeComponentTrace) {
					// The sub-traces of a three-component trace are detached as well as the
					// wrapper.
					ThreeComponentTrace tct = (ThreeComponentTrace) trace;

					if (tct.zTrace != null) {
						((AbstractTraceView) tct.zTrace).detachModel();
					}
					if (tct.ewTrace != null) {
						((AbstractTraceView) tct.ewTrace).detachModel();
					}
					if (tct.nsTrace != null) {
						((AbstractTraceView) tct.nsTrace).detachModel();
					}
				}
			}
		}

		traceViews.clear();
		removeAll();
		// This empties the controller's shared list that sites refers to.
		sites.clear();
	}

	/**
	 * Setup context tracker.
	 *
	 * @return The context tracker model
	 */
	private CursorTracker createContext() {
		CursorTracker context;

		if (!hasParent()) {
			// The main view's tracker gets a window of its own. A child's shares timeWindow, which
			// refresh keeps in step with the view range.
			context = new CursorTracker(new DefaultTimeWindow());
		} else {
			context = new CursorTracker(timeWindow);
		}
		return context;
	}

	/**
	 * Creates the trace panel used later for visualizations.
	 *
	 * @return The Table layout to add trace panels.
	 */
	private TableLayout createTracePanel() {
		TableLayout gLayout = new TableLayout();
		// Column 0 (labels) uses TableLayout.MINIMUM (-3.0), column 1 (traces) TableLayout.FILL
		// (-1.0).
		gLayout.insertColumn(0, -3.0);
		gLayout.insertColumn(1, -1.0);
		tracePanel = new JPanel();
		tracePanel.setLayout(gLayout);
		return gLayout;
	}

	/**
	 * Collect center sites from all siteModels.
	 */
	private void collectCenterSites() {
		SiteModel site;
		for (SiteModel site1 : HypoLineController.getInstance().sites) {
			site = site1;

			if (site.getSiteRole() == Site.SiteRole.CENTER) {
				// A child view shows each site's child model; the main view shows the site itself.
				if (hasParent()) {
					sites.add(site.getChild());
				} else {
					sites.add(site);
				}
			}
		}
	}

	/**
	 * Adds the sites of a {@link SNS} to the sites model. Optionally, all station
	 * components are added or only the center site.
	 *
	 * @param sns               the sns from which all sites are collected
	 * @param takeAllComponents If false, only the center site is used
	 * @return true, if the sns has satellites
	 */
	private boolean addSitesOfSns(final SNS sns, final boolean takeAllComponents) {
		for (Site s : sns.getSitesCNWE()) {
			if (s != null) {
				for (SiteModel site1 : HypoLineController.getInstance().sites) {
					SiteModel site = site1;

					// Sites are matched by id. Unless takeAllComponents is set, only CENTER sites
					// are taken.
					if (site.getId().equals(s.getId())) {
						if (takeAllComponents || site.getSiteRole() == Site.SiteRole.CENTER) {
							if (hasParent()) {
								sites.add(site.getChild());
							} else {
								sites.add(site);
							}
						}
					}
				}
			}
		}

		// guess if sns is array
		boolean isArray = sns.getAllSatellites().size() > 0;

		// Any satellite counts as an array.
		return isArray;
	}

	/**
	 * Instantiates trace views for a site. The composition of the views depend on
	 * whether the site contains also horizontal traces.
	 *
	 * @param isCenterSite the is center site
	 * @param site         the site
	 * @param context      the context
	 * @param markerModel  the marker model
	 * @param marker1      the marker1
	 * @param marker2      the marker2
	 * @param preferMini   if true, then the minitraces are displayed
	 * @param forceZTrace  flag passed to the z and ns trace panels
	 * @return All trace entries of the site.
	 */
	private TraceEntry[] createTraceViews(boolean isCenterSite, SiteModel site,
			CursorTracker context, MarkerModel<Object> markerModel, String marker1, String marker2,
			boolean preferMini, boolean forceZTrace) {
		String pathZoomedEntry = site.getTraceZ();
		TraceEntry[] zoomedEntry = new TraceEntry[] { null, null, null };

		// Without both horizontals a single renderer fills slot 0. Otherwise slots 1 and 2 are
		// filled only for a center site that has that component.
		if (!hasHorizontalTraces(site)) {
			TraceRenderer tr = new TraceRenderer(site, context,
					StationView.this, markerModel, marker1, marker2, parent);
			TracePanel nameTag = new TracePanel(pathZoomedEntry, site,
					StationView.this, true);
			zoomedEntry[0] = new TraceEntry(nameTag, tr);
		} else {
			ThreeComponentTrace tct = new ThreeComponentTrace(site, context,
					StationView.this, markerModel, marker1, marker2, parent, preferMini, false);

			zoomedEntry[0] = new TraceEntry(new TracePanel(tct.getSite().getTraceZ(), site,
					StationView.this, forceZTrace), tct.zTrace);

			if (isCenterSite && tct.ewTrace != null) {
				zoomedEntry[1] = new TraceEntry(new TracePanel(tct.getSite().getTraceEW(), site,
						StationView.this, true), tct.ewTrace);
			}

			if (isCenterSite && tct.nsTrace != null) {
				zoomedEntry[2] = new TraceEntry(new TracePanel(tct.getSite().getTraceNS(), site,
						StationView.this, forceZTrace), tct.nsTrace);
			}

		}

		return zoomedEntry;
	}

	/**
	 * Request trace entries for a "normal" sns displayer.
	 *
	 * @param context    the context
	 * @param onlyCenter if true (or in the main view), only the center sites are
	 *                   listed
	 * @param forceZ     passed to the trace views as mini trace preference
	 * @return List of TraceEntries of zoomed windows.
	 */
	private List<TraceEntry> createNetworkViews(
			CursorTracker context, boolean onlyCenter, boolean forceZ) {
		// case 1, only center sites
		if (onlyCenter || !hasParent()) {
			// now create the UI
			List<TraceEntry> zoomedEntries = new ArrayList<>(sites.size());
			// loop over entries
			SiteModel site;
			Iterator<SiteModel> iter = sites.iterator();

			while (iter.hasNext()) {
				site = iter.next();

				// Case one (no active SNS, or the main view): one row per CENTER site with a Z
				// trace, slot 0 only. Satellites and horizontal components are left out.
				if (site.getTraceZ() != null && site.getSiteRole() == Site.SiteRole.CENTER) {
					zoomedEntries.add(createTraceViews(false, site, context,
							markers, firstMarker, secondMarker, forceZ, true)[0]);
				}
			}

			return zoomedEntries;
		}
		// case 2, center with all components and the satellites
		else {
			TraceEntry[] ret;
			// Fixed slots: 0 to 2 take the center's Z, EW and NS, and 3 to 5 the first three
			// satellites in list order. Further satellites are dropped, and unfilled slots stay
			// null, which rebuildLayout renders as blank rows.
			TraceEntry[] zoomedEntry = new TraceEntry[] { null, null, null,
					null, null, null };

			// loop over entries
			SiteModel site;
			Iterator<SiteModel> iter = sites.iterator();
			int index = 3;
			TraceEntry[] entry;

			while (iter.hasNext()) {
				site = iter.next();

				if (site.getTraceZ() != null) {

					switch (site.getSiteRole()) {
					case CENTER:
						entry = createTraceViews(true, site, context, markers,
								firstMarker, secondMarker, forceZ, false);

						zoomedEntry[0] = entry[0];
						zoomedEntry[1] = entry[1];
						zoomedEntry[2] = entry[2];
						break;
					case SATELLITE:
						entry = createTraceViews(false, site, context,
								markers, firstMarker, secondMarker, forceZ,
								false);

						if (index < zoomedEntry.length) {
							zoomedEntry[index] = entry[0];
							index++;
						}

						break;
					default:
						break;
					}

				}
			}
			ret = zoomedEntry;
			return Arrays.asList(ret);
		}
	}

	private LinkedList<TraceEntry> createArrayViews(
			CursorTracker context, boolean preferMini) {
		// case array
		LinkedList<TraceEntry> zoomedEntries = new LinkedList<>();
		// loop over entries
		SiteModel site;
		String pathZoomedEntry;
		Iterator<SiteModel> iter = sites.iterator();

		while (iter.hasNext()) {
			site = iter.next();

			if ((pathZoomedEntry = site.getTraceZ()) != null) {

				// Only CENTER sites get the mini-trace preference.
				TraceRenderer tr = new TraceRenderer(site, context,
						StationView.this, markers, firstMarker, secondMarker, parent,
						TraceRenderer.TraceType.TRACE_Z, preferMini
								&& site.getSiteRole() == Site.SiteRole.CENTER);
				zoomedEntries.add(new TraceEntry(new TracePanel(pathZoomedEntry, site, StationView.this, true), tr));

			}
		}

		// A child view in ARRAY mode appends two extra site models for P and S to sites, so
		// refresh and clearTraces treat them like any other site. locateSites is filled first, so
		// the array views see only the real sites.
		if (configuration.getHypoLineMode().equals(HypoLineMode.ARRAY)
				&& hasParent()) {
			HypoLineController.getInstance().panels.pArrayView.resetTimeMasks();
			HypoLineController.getInstance().panels.sArrayView.resetTimeMasks();

			// create P and S array views
			ArrayList<SiteModel> locateSites = new ArrayList<SiteModel>();
			locateSites.addAll(sites);

			SiteModel pArrayModel = new SiteModel();
			ArrayTraceView pTrace = new ArrayTraceView(pArrayModel, context, StationView.this, markers,
					firstMarker, secondMarker, parent, locateSites, true);
			sites.add(pArrayModel);
			zoomedEntries.add(new TraceEntry(new TracePanel("P", pArrayModel, StationView.this, true), pTrace));

			SiteModel sArrayModel = new SiteModel();
			ArrayTraceView sTrace = new ArrayTraceView(sArrayModel, context, StationView.this, markers,
					firstMarker, secondMarker, parent, locateSites, false);
			sites.add(sArrayModel);
			zoomedEntries.add(new TraceEntry(new TracePanel("S", sArrayModel, StationView.this, true), sTrace));
		}
		return zoomedEntries;
	}

	private LinkedList<TraceEntry> createMagnitudeViews(
			CursorTracker context, boolean onlyCenter) {
		LinkedList<TraceEntry> zoomedEntries = new LinkedList<>();
		// case magnitude

		SiteModel site;
		String pathZoomedEntry;
		Iterator<SiteModel> iter = sites.iterator();

		while (iter.hasNext()) {
			site = iter.next();

			// MAGNITUDE mode shows only sites with a Z trace and both horizontal traces.
			if ((pathZoomedEntry = site.getTraceZ()) != null && hasHorizontalTraces(site)) {

				ThreeComponentTrace tt = new ThreeComponentTrace(
						site, context, StationView.this, markers, firstMarker,
						secondMarker, parent, true);

				// With no active SNS each site gets one Z row labelled with its id. Otherwise it
				// gets the Z row, and in a child view also EW, NS and three mini panels, six rows
				// per site.
				if (!onlyCenter) {
					zoomedEntries.add(new TraceEntry(new TracePanel(pathZoomedEntry, site, StationView.this, false),
							tt.zTrace));

					if (hasParent()) {
						zoomedEntries.add(new TraceEntry(new TracePanel(site.getTraceEW(),
								site, StationView.this, true), tt.ewTrace));

						zoomedEntries.add(new TraceEntry(new TracePanel(site.getTraceNS(),
								site, StationView.this, false), tt.nsTrace));

						// create minitracepanel
						// don't fill mini trace panels in standalone
						ThreeComponentTrace miniTracePanel = new ThreeComponentTrace(site, context,
								StationView.this, markers, firstMarker, secondMarker, parent, true, true);

						zoomedEntries.add(new TraceEntry(new TracePanel(pathZoomedEntry, site, StationView.this, false,
								true), miniTracePanel.zTrace));

						zoomedEntries.add(new TraceEntry(new TracePanel(site.getTraceEW(), site,
								StationView.this, true, true), miniTracePanel.ewTrace));

						zoomedEntries.add(new TraceEntry(new TracePanel(site.getTraceNS(), site, StationView.this,
								false, true), miniTracePanel.nsTrace));
					}
				} else {
					// label with the site id
					zoomedEntries.add(new TraceEntry(new TracePanel(site.getId(),
							site, StationView.this, true), tt.zTrace));
				}
			}

		}

		return zoomedEntries;
	}

	/**
	 * Does this trace view has a parent view?
	 *
	 * @return true, if it is a child view (for zoom).
	 */
	final boolean hasParent() {
		if (parent != null) {
			return true;
		}

		return false;
	}

	/**
	 * Does this site hold both horizontal traces?
	 *
	 * @param site the site to check
	 * @return true, if the site holds a non-empty ew and ns trace
	 */
	private static boolean hasHorizontalTraces(final SiteModel site) {
		// Both EW and NS must be present and non-empty.
		return (site.getTraceEW() != null &&
				!site.getTraceEW().isEmpty()) &&
				(site.getTraceNS() != null &&
						!site.getTraceNS().isEmpty());
	}

	/**
	 * List the trace views according to the selected HypoLineMode and build the
	 * main trace panel.
	 */
	public final void rebuildLayout() {
		clearTraces();
		CursorTracker context = createContext();

		// init view
		TableLayout gLayout = createTracePanel();

		boolean expand3Comp = configuration.isExpand3Comp();
		boolean showOnlyCenter = !expand3Comp;

		SNS sns = HypoLineController.getInstance().getActiveSns();
		// no active sns, take the center sites of all sns
		boolean allSites = sns == null;

		Collection<TraceEntry> traceEntries = null;

		// collect sites
		if (allSites) {
			collectCenterSites();
		} else {
			// MAGNITUDE takes only the SNS center site; the other modes take every component.
			addSitesOfSns(sns, configuration.getHypoLineMode() != HypoLineMode.MAGNITUDE);
		}

		switch (configuration.getHypoLineMode()) {
		case NETWORK:
			// allSites is passed as onlyCenter, so the six-slot SNS layout appears only in a child
			// view with an active SNS. showOnlyCenter arrives as the mini-trace preference.
			traceEntries = createNetworkViews(context, allSites, showOnlyCenter);
			break;
		case ARRAY:
			traceEntries = createArrayViews(context, showOnlyCenter);
			break;
		case MAGNITUDE:
			traceEntries = createMagnitudeViews(context, allSites);

			break;
		default:
			traceEntries = new LinkedList<TraceEntry>();
			Log.error(this.getClass(), "HypolineMode " + configuration.getHypoLineMode().name() + " not implemented.");
			break;
		}

		// create gui layout
		if (traceEntries.size() > 0) {
			// rows are filled by trace entries, loop and add them
			int row = gLayout.getNumRow();

			for (TraceEntry traceEntry : traceEntries) {
				gLayout.insertRow(row, TableLayout.FILL);

				// add key
				if (traceEntry != null) {
					traceEntry.view.addKeyListener(this.keyListener);

					tracePanel.add(traceEntry.key, "0," + row);

					// add view
					tracePanel.add(traceEntry.view, "1," + row);
					traceViews.add(traceEntry.view);

				} else {
					// Null slots from the network layout get empty panels so the row grid stays
					// aligned.
					tracePanel.add(new JPanel(), "0," + row);
					tracePanel.add(new JPanel(), "1," + row);
				}

				row++;
			}
		}

		// time bar
		int tblRow = gLayout.getNumRow();
		// -3.0 is TableLayout.MINIMUM, so the time bar row takes its minimum height below the
		// traces.
		gLayout.insertRow(tblRow, -3.0);
		tracePanel.add(dateLabel, "0, " + tblRow);
		tracePanel.add(timeAxis, "1, " + tblRow);

		// rebuild main view
		if (configuration.isScrollPane()) {
			JScrollPane scroll = new JScrollPane(tracePanel,
					JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
					JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			scroll.setPreferredSize(new Dimension(super.panelWidth, super.panelHeight));
			scroll.getVerticalScrollBar().setUnitIncrement(16);
			scroll.setBorder(BorderFactory.createEmptyBorder());
			scroll.setViewportBorder(BorderFactory.createEmptyBorder());
			add(scroll, "0, 0");
		} else {
			add(tracePanel, "0, 0");
		}

		// handle special scenarios
		// 1 sns equals no selected sns, then we need to inform the user!
		if (hasParent() && sns == null) {
			// In a child view these checks replace the built traces with a message. ARRAY without
			// an SNS shows the default "no station selected".
			switch (configuration.getHypoLineMode()) {
			case ARRAY:
				removeAll();
				add(createMessageLabel(""), "0, 0");
				break;
			default:
				break;
			}

		}

		// sns is not an array
		if (hasParent() && sns != null
				&& configuration.getHypoLineMode() == HypoLineMode.ARRAY && sns.getAllSatellites().isEmpty()) {
			removeAll();
			add(createMessageLabel(sns.getID() + " is not an array"), "0, 0");
		}

		// sns has no horizontal traces
		if (hasParent() && sns != null
				&& configuration.getHypoLineMode() == HypoLineMode.MAGNITUDE) {
			Site site = sns.getCenter();
			boolean hasHorizontals = site.getTraceEW() != null && site.getTraceNS() != null;
			if (!hasHorizontals) {
				removeAll();
				add(createMessageLabel(sns.getID() + " has no horizontal components"), "0, 0");
			}
		}

		revalidate();
	}

	/**
	 * Creates the message label.
	 *
	 * @param msg the msg
	 * @return the j label
	 */
	private static JLabel createMessageLabel(String msg) {
		Font labelFont = new Font("Arial", Font.BOLD, 20);
		JLabel warnLabel = null;

		// A null or empty message falls back to "no station selected".
		if (msg == null || msg.isEmpty()) {
			msg = "no station selected";
		}

		warnLabel = new JLabel();
		warnLabel.setForeground(ThemeManager.getInstance().palette.getForeground());
		FlatLafUtil.setStyleClass(warnLabel, "h00");
		warnLabel.setText(msg);
		warnLabel.setHorizontalAlignment(SwingConstants.CENTER);
		warnLabel.setVerticalAlignment(SwingConstants.CENTER);

		return warnLabel;
	}

	/**
	 * Action Method: switch active locking for satellite picking, depending on the
	 * active SNS at {@link HypoLineController}. If no active SNS selected, no action
	 * performed.
	 */
	final void toggleSatelliteLock() {
		SNS sns = HypoLineController.getInstance().getActiveSns();
		if (sns == null) {
			return;
		}

		SiteModel first = null;
		boolean lock = false;

		for (SiteModel site1 : HypoLineController.getInstance().sites) {
			SiteModel site = site1;

			if (site.getSns() == sns) {
				if (first == null) {
					first = site;
					// The first site of the SNS decides: its lock is inverted and that value is
					// written to all of them, so mixed states end up uniform.
					lock = !site.isLockSatellitePicking();
				}
				site.setLockSatellitePicking(lock);
				site.updateRepaint();
			}
		}

		// force update of station view
		if (first != null) {
			Log.debug(getClass(),
					"Lock satellite picking:" + first.getSns().getID() + ": " + lock);
			HypoLineConfiguration conf = HypoLineController.getInstance().configuration;
			// A fresh Object as the old value never equals the new one, so the event is always
			// delivered and configListener rebuilds the layout. The listener does not treat it as
			// a mode switch, so common scaling is left alone.
			conf.firePropertyChange("hypoLineMode",
					new Object(), conf.getHypoLineMode());
		}
	}

	/**
	 * Resets all trace views and selects the given one.
	 *
	 * @param site the site which should be set active.
	 */
	public final void selectTrace(SiteModel site) {
		SiteModel site1;

		for (SiteModel candidate : sites) {
			site1 = candidate;
			// Every other site is deselected, so a site not in the list leaves none active.
			if (!site1.equals(site)) {
				site1.setActiveTrace(false);
			} else {
				site1.setActiveTrace(true);
			}
		}
	}

	/*
	 * =========================================================================
	 * Implements MarkerListener
	 * =========================================================================
	 *
	 * Whenever the cursor is fired, redraw the zoomed trace.
	 */

	@Override
	public final void onValueChanged(MarkerEvent e) {
		// All marker events go through updateViewRange, which ignores them in the main view.
		updateViewRange(e);
		repaint();
	}

	@Override
	public final void onSelectionChanged(MarkerEvent e) {
		updateViewRange(e);
		repaint();
	}

	@Override
	public final void onMarkerMoved(MarkerEvent e) {
		updateViewRange(e);
		repaint();
	}

	@Override
	public final void onDataChanged(MarkerEvent e) {
		updateViewRange(e);
		repaint();
	}

	@Override
	public final void onStateChanged(MarkerEvent e) {
		updateViewRange(e);
		repaint();
	}

	/**
	 * Updates the view range of a child view from the markers of the parent view
	 * and refreshes the traces.
	 *
	 * @param e the e
	 */
	public final void updateViewRange(MarkerEvent e) {

		// Only a child view reacts, and only to ALL_CHANGED or to moves of "1a"/"1b". The markers
		// are read through the MarkerContainer cast, so a child's marker base must be a
		// MarkerContainer whose model holds "1a" and "1b".
		if ((e.type.equals("ALL_CHANGED") ||
				e.marker != null && (e.marker.name.equals("1a") || e.marker.name.equals("1b"))) && (hasParent())) {
			this.viewStart = MathUtil.map(
					((MarkerContainer) (Object) markers).getMarkerModel().getMarker("1a").position,
					parent.viewStart, parent.viewStart + parent.viewWidth);

			double stop = MathUtil.map(
					((MarkerContainer) (Object) markers).getMarkerModel().getMarker("1b").position,
					parent.viewStart, parent.viewStart + parent.viewWidth);

			// viewStart and viewWidth are in seconds; refresh turns them into milliseconds for the
			// time window.
			this.viewWidth = stop - viewStart;

			refresh(true);
		}
	}

	/**
	 * Zooms the view around both markers.
	 *
	 * @param in the in
	 */
	final void zoomView(boolean in) {
		// Works on "1a" and "1b" by name, not on firstMarker and secondMarker.
		double a = markers.getMarker("1a").position;
		double b = markers.getMarker("1b").position;
		double w = b - a;

		if (in) {
			double de = w * 0.5;

			// Zoom in halves the gap by moving each marker a quarter inward: 0.1 and 0.5 become
			// 0.2 and 0.4. It stops once the halved gap would fall below 0.00625.
			if (de < 0.00625)
				return;

			markers.moveMarkers(de * 0.5, new String[] { "1a" });
			markers.moveMarkers(de * -0.5, new String[] { "1b" });

		} else {
			if (w >= 0.95)
				return;

			// Zoom out doubles the gap, up to 0.95, and widens by a quarter of the new width on
			// each side: 0.2 and 0.4 become 0.1 and 0.5.
			w = Math.min(w * 2.0, 0.95);

			double d1 = w * -0.25;
			double d2 = w * 0.25;

			// Near an edge the near marker is pinned to 0.025 or 0.975 and the other is placed one
			// width away: 0.05 and 0.25 become 0.025 and 0.425.
			if (a + d1 < 0.025) {
				d1 = -(a - 0.025);
				d2 = (w + 0.025 - b);
			} else if (b + d2 > 0.975) {
				d2 = (0.975 - b);
				d1 = (0.975 - w - a);
			}

			markers.moveMarkers(d1, new String[] { "1a" });
			markers.moveMarkers(d2, new String[] { "1b" });
		}
	}

	/**
	 * Seconds become milliseconds for the time axis: viewStart 12.5 and viewWidth 2 give a window
	 * from 12500 to 14500.
	 */
	public final void refresh(boolean paintNeeded) {
		// set x axis markers
		timeWindow.setStart((long) (viewStart * 1000.0));
		timeWindow.setEnd((long) ((viewStart + viewWidth) * 1000.0));

		dateLabel.setText(TimeFormat.formatDate(viewStart));
		timeAxis.repaint();

		SiteModel site;
		Iterator<SiteModel> iter = sites.iterator();

		while (iter.hasNext()) {
			site = iter.next();

			// A full update with the new range runs when asked for, and always in ARRAY mode;
			// otherwise sites only repaint what they already hold.
			if (paintNeeded || HypoLineController.getInstance().configuration.getHypoLineMode()
					.equals(HypoLineConfiguration.HypoLineMode.ARRAY)) {
				// inform all trace renderer that the global model has
				// changed!
				site.update(viewStart, viewWidth, renderMode);
				Log.debug(this.getClass(), "inner child update: " + (++updateCount));
			} else {
				site.updateRepaint();
			}

		}

		// common scaling, this will yield in a repaint event
		if (HypoLineController.getInstance().configuration.isCommonScaling()) {
			// The maximum is taken over pendingSites, the main view's list, even in a child view,
			// so both views share one scale. With no pending sites the value stays at
			// -Float.MAX_VALUE and is still written to every site.
			float maxVal = -Float.MAX_VALUE;

			Iterator<SiteModel> iter0 = HypoLineController.getInstance().pendingSites.iterator();
			while (iter0.hasNext()) {
				site = iter0.next();
				if (site.getCurrentMaxValue() > maxVal) {
					maxVal = site.getCurrentMaxValue();
				}
			}

			Iterator<SiteModel> iter1 = sites.iterator();
			while (iter1.hasNext()) {
				site = iter1.next();
				site.setCurrentMaxValue(maxVal);
				site.updateRepaint();
			}
		}

		// array properties
		if (HypoLineController.getInstance().configuration.getHypoLineMode().equals(HypoLineMode.ARRAY)) {
			// In ARRAY mode the P and S array views are recomputed on every refresh, whatever
			// paintNeeded is.
			HypoLineController.getInstance().panels.pArrayView.updateArray();
			HypoLineController.getInstance().panels.sArrayView.updateArray();
		}

		Log.debug(this.getClass(), (hasParent() ? "zoom:" : "")
				+ "updateModel:" + TimeFormat.formatWindow(timeWindow));
	}

	/**
	 * An entry consists of 2 parts, a key (trace panel) and a view.
	 */
	static final class TraceEntry {

		/** The key. */
		public TracePanel key = null;

		/** The view. */
		public AbstractTraceView view = null;

		/**
		 * Instantiates a new trace entry.
		 *
		 * @param key  the key
		 * @param view the view
		 */
		public TraceEntry(final TracePanel key, final AbstractTraceView view) {
			this.key = key;
			this.view = view;
		}
	}
}
