/*
 * Builds a vertical stack of per-site filter bars with a frequency axis underneath, and turns
 * keyboard shortcuts, a dialog and panel clicks into lower and upper filter frequencies (fl, fu)
 * on the controller's sites. rebuild runs whenever the configuration reports an "activeSNS"
 * change. It detaches the old bars, creates one FilterRange per pending site and points all of
 * them at one shared handle model. It then appends a SpectrumAxis that runs from 0 to half the
 * global sample rate. applyRange writes a band to every site when filters are tied, and otherwise
 * only to the pending sites.
 */
package edu.pritadex.hypoline.ui.filter;

import edu.pritadex.commons.handle.DefaultHandleModel;
import edu.pritadex.commons.handle.HandleModel;
import edu.pritadex.commons.nswing.ClickHandler;
import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.commons.themes.Theme;
import edu.pritadex.commons.themes.ThemeManager;
import edu.pritadex.commons.ui.ThemedPanel;
import edu.pritadex.hypoline.HypoLineConfiguration;
import edu.pritadex.hypoline.HypoLineController;
import edu.pritadex.hypoline.ui.Legend;
import edu.pritadex.hypoline.ui.trace.SiteModel;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import info.clearthought.layout.TableLayout;

public class FilterPanel extends ThemedPanel {

	private static final long serialVersionUID = 1L;
	/**
	 * Shared handle model for all bars. Each rebuild replaces it with a fresh one, so handle keys
	 * from bars that were dropped are not carried over.
	 */
	private HandleModel<FilterRange> rangeGroup = (HandleModel) new DefaultHandleModel();
	/**
	 * True while a tied spinner change is being copied to the other spinners. The setValue calls
	 * fire their own change events, and those events see the flag and skip propagating again.
	 */
	boolean syncing = false;
	/**
	 * One bar per pending site, in row order. FilterRange.paintComponent also reads this list to
	 * check whether any other bar is hovered.
	 */
	List<FilterRange> rangeViews = new ArrayList<FilterRange>();

	public FilterPanel() {

		super(HypoLineController.getInstance().viewSettings);

		setMinimumSize(new Dimension(200, 100));
		setPreferredSize(new Dimension(200, 100));

		// The constructor builds no rows itself; the bars appear once rebuild is called, here on
		// an "activeSNS" change.
		HypoLineController.getInstance().configuration.addPropertyChangeListener(new PropertyChangeListener() {

			@Override
			public final void propertyChange(final PropertyChangeEvent event) {

				if (event.getPropertyName().equals("activeSNS")) {
					rebuild();
				}

			}

		});

		addKeyListener(keyHandler);
		mouseHandler.install(this, HypoLineController.getInstance());

	}

	public final void rebuild() {

		removeAll();

		final TableLayout layout = new TableLayout();

		int currentRow = 0;

		layout.insertColumn(0, 8);
		layout.insertColumn(0, TableLayout.FILL);
		layout.insertColumn(0, 8);

		setLayout(layout);

		layout.insertRow(0, 2.0);
		currentRow++;

		// Detach the discarded bars from their sites; otherwise they would keep recomputing
		// handles on every fl/fu change of those sites.
		for (final FilterRange rangeView : rangeViews) {
			rangeView.site.removePropertyChangeListener(rangeView.siteListener);
		}

		rangeViews.clear();
		rangeGroup = (HandleModel) new DefaultHandleModel();

		// Splits the height, less 4 px of padding and the 20 px axis row, among the sites, less 2
		// px for each spacer. Example: height 100 and 2 sites gives (100-24)/2-2 = 36. With no
		// pending sites the divisor is taken as 1; the value is then unused.
		final int rowWeight = (getHeight() - 4 - 20)
				/ Math.max(1, HypoLineController.getInstance().pendingSites.size()) - 2;

		// Rows alternate between a bar of rowWeight height and a 2 px spacer after the top spacer.
		// With two sites the bars take rows 1 and 3 and the axis takes row 5.
		for (final SiteModel site : HypoLineController.getInstance().pendingSites) {

			final FilterRange range = new FilterRange(site.getChild(), this);

			// Makes setRange clamp the new positions into [0, 1].
			range.tied = true;

			final HandleModel<?> masterHandles = rangeGroup;

			// move the range's handles into the shared model of all ranges
			FilterRange rangeN = range;
			rangeN.handles.addListener(range);
			rangeN.handles.setAdjusting(true);
			// Copies the positions this bar computed in its own model during construction into the
			// shared model, under the bar's unique keys. Only after that does the bar switch to
			// reading the shared model.
			masterHandles.setHandle(rangeN.startKey, rangeN.getStartPosition(), null);
			masterHandles.setHandle(rangeN.endKey, rangeN.getEndPosition(), null);
			rangeN.handles.setAdjusting(false);
			rangeN.handles = masterHandles;
			rangeN.handles.addListener(rangeN);

			range.setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));

			layout.insertRow(currentRow, rowWeight);
			add(range, "1, " + currentRow);
			currentRow++;
			layout.insertRow(currentRow, 2.0);
			currentRow++;

			rangeViews.add(range);

		}

		// The new bars start with their built-in colours, so the theme must be applied after they
		// are created.
		applyTheme();

		// The 20 px height here matches the 20 px subtracted for the axis row when rowWeight is
		// computed.
		layout.insertRow(currentRow, 20.0);
		// The axis maximum is half the sample rate truncated to an int, the same top frequency
		// FilterRange maps to position 1.
		add(new SpectrumAxis(rangeViews, 0,
				(int) (SuiteManager.INSTANCE.getKnowledgebase().campaign.getGlobalSamplerate() / 2.0f)), "1, "
				+ currentRow);

		// Triggers a new layout pass for the children that were just added.
		revalidate();

	}

	private void applyTheme() {

		final Theme theme = ThemeManager.getInstance().theme;

		// Tolerates a null list, which is the state of rangeViews if updateUI runs before
		// FilterPanel's field initialisers.
		if (rangeViews == null) {
			return;
		}

		for (final FilterRange rangeView : rangeViews) {

			FilterRange v = rangeView;
			v.setFlColor(theme.getBorderColor());
			v.setInactiveColor(theme.getFillColor());
			v.setMarkerColor(theme.getAccentColor());
			v.setActiveColor(theme.getAccentColor());
			v.setBorder(BorderFactory.createLineBorder(theme.getBorderColor()));
		}

	}

	/**
	 * Maps keys to fixed Hz bands through applyRange, for example 1 to 1–2 Hz, B to 12–16 Hz and K
	 * to 1–60 Hz. Q and W pass an fu of 0. Keys that are not listed do nothing, and events arrive
	 * only while this panel has keyboard focus.
	 */
	private KeyListener keyHandler = new KeyListener() {

		@Override
		public final void keyPressed(final KeyEvent event) {

			switch (event.getKeyCode()) {
			case KeyEvent.VK_Q: {
				applyRange(1, 0);
				return;
			}

			case KeyEvent.VK_W: {
				applyRange(2, 0);
				return;
			}

			// Toggles tying first, so the applyRange below sees the new state. Switching tying on
			// copies the first updatable site's band to every site.
			case KeyEvent.VK_T: {
				HypoLineController.getInstance().configuration.setTieFilters(!HypoLineController
						.getInstance().configuration.isTieFilters());

				// With no updatable sites, only the toggle takes effect.
				if (HypoLineController.getInstance().updatableSites.size() > 0) {
					applyRange(HypoLineController.getInstance().updatableSites.get(0).getFl(),
							HypoLineController.getInstance().updatableSites.get(0).getFu());
				} else {
					return;
				}
				return;
			}

			case KeyEvent.VK_X: {
				applyRange(5, 20);
				return;
			}

			case KeyEvent.VK_Y: {
				applyRange(5, 40);
				return;
			}

			case KeyEvent.VK_I: {
				showFilterDialog();
				return;
			}

			case KeyEvent.VK_F1: {

				// Alt+F1 opens the master-event legend; plain F1 opens the filter legend.
				if (event.isAltDown()) {
					Legend.showLegend(Legend.WindowName.MASTEREVENT);
					return;
				}

				Legend.showLegend(Legend.WindowName.FILTER);
				return;

			}

			case KeyEvent.VK_1: {
				applyRange(1, 2);
				return;
			}

			case KeyEvent.VK_2: {
				applyRange(2, 4);
				return;
			}

			case KeyEvent.VK_4: {
				applyRange(4, 6);
				return;
			}

			case KeyEvent.VK_6: {
				applyRange(6, 8);
				return;
			}

			case KeyEvent.VK_8: {
				applyRange(8, 10);
				return;
			}

			case KeyEvent.VK_A: {
				applyRange(10, 12);
				return;
			}

			case KeyEvent.VK_B: {
				applyRange(12, 16);
				return;
			}

			case KeyEvent.VK_C: {
				applyRange(16, 20);
				return;
			}

			case KeyEvent.VK_D: {
				applyRange(20, 24);
				return;
			}

			case KeyEvent.VK_E: {
				applyRange(24, 28);
				return;
			}

			case KeyEvent.VK_F: {
				applyRange(28, 32);
				return;
			}

			case KeyEvent.VK_H: {
				applyRange(1, 10);
				return;
			}

			case KeyEvent.VK_J: {
				applyRange(1, 20);
				return;
			}

			case KeyEvent.VK_K: {
				applyRange(1, 60);
				return;
			}

			case KeyEvent.VK_L: {
				applyRange(1, 80);
				return;
			}

			}

		}

		@Override
		public void keyReleased(final KeyEvent event) {
		}

		@Override
		public void keyTyped(final KeyEvent event) {
		}

	};

	/**
	 * Static, so it reads the targets from the controller instead of from this panel's bars. Tied
	 * mode writes to the child of every site, untied mode only to the pending sites. The two views
	 * are refreshed explicitly only in ARRAY mode.
	 */
	static void applyRange(final float fl, final float fu) {

		if (HypoLineController.getInstance().configuration.isTieFilters()) {

			final List<SiteModel> sites = HypoLineController.getInstance().sites;

			for (final SiteModel site : sites) {
				site.getChild().setFlFu(fl, fu);
			}

		} else {
			for (final SiteModel site : HypoLineController.getInstance().pendingSites) {
				site.getChild().setFlFu(fl, fu);
			}
		}

		if (HypoLineController.getInstance().configuration.getHypoLineMode()
				.equals(HypoLineConfiguration.HypoLineMode.ARRAY)) {
			HypoLineController.getInstance().mainWindow.primaryView.refresh();
			HypoLineController.getInstance().mainWindow.secondaryView.refresh();
		}

	}

	/**
	 * Builds an editable fl/fu grid, one row per pending site, and shows it in a modal dialog.
	 * Changes take effect as each spinner changes, not when the dialog closes.
	 */
	protected final void showFilterDialog() {

		final TableLayout layout = new TableLayout();
		final JPanel panel = new JPanel(layout);

		// Inserting at positions 0 and 1 in this order yields the columns label, 150 px spinner,
		// label, 150 px spinner.
		layout.insertColumn(0, -3);
		layout.insertColumn(1, 150);
		layout.insertColumn(0, -3);
		layout.insertColumn(1, 150);

		int currentRow = 0;

		// The tie state is captured when the dialog opens and is used for every spinner change
		// while it stays open.
		final boolean tied = HypoLineController.getInstance().configuration.isTieFilters();
		final List<SiteModel> sites = HypoLineController.getInstance().pendingSites;
		final JSpinner[] flSpinners = new JSpinner[sites.size()];
		final JSpinner[] fuSpinners = new JSpinner[sites.size()];

		for (int i = 0; i < flSpinners.length; i++) {
			flSpinners[i] = new JSpinner();
			fuSpinners[i] = new JSpinner();
		}

		for (final SiteModel site : sites) {

			layout.insertRow(currentRow, -3);

			// Because currentRow starts at 0 and rises by one per site, it also indexes that
			// site's spinner pair.
			final int i = currentRow;
			final JLabel flLabel = new JLabel(site.getId() + " fl [Hz]:");
			// Float values with a minimum of 0, no maximum and a step of 1 Hz.
			flSpinners[i].setModel(new SpinnerNumberModel(site.getFl(), 0F, null, 1F));
			flSpinners[i].addChangeListener(new ChangeListener() {
				@Override
				public final void stateChanged(final ChangeEvent e) {

					final float fl = (float) flSpinners[i].getValue();

					// Untied, only this row's site child is changed. Tied, every controller site
					// is changed and the other fl spinners are made to match.
					if (!tied) {
						site.getChild().setFl(fl);
						return;
					}

					if (!syncing) {

						syncing = true;

						// The loop variable shadows the outer site, so every site gets the new fl,
						// not just this row's.
						for (final SiteModel site : HypoLineController.getInstance().sites) {
							site.getChild().setFl(fl);
						}

						for (final JSpinner spinner : flSpinners) {
							if (spinner != flSpinners[i]) {
								spinner.setValue(fl);
							}
						}

						syncing = false;

					}

				}
			});

			panel.add(flLabel, "0, " + currentRow);
			panel.add(flSpinners[i], "1, " + currentRow);

			final JLabel fuLabel = new JLabel("fu [Hz]:");
			fuSpinners[i].setModel(new SpinnerNumberModel(site.getFu(), 0F, null, 1F));
			fuSpinners[i].addChangeListener(new ChangeListener() {
				@Override
				public final void stateChanged(final ChangeEvent e) {

					final float fu = (float) fuSpinners[i].getValue();

					// Same tie handling as the fl spinner, applied to fu.
					if (!tied) {
						site.getChild().setFu(fu);
						return;
					}

					if (!syncing) {

						syncing = true;

						for (final SiteModel site : HypoLineController.getInstance().sites) {
							site.getChild().setFu(fu);
						}

						for (final JSpinner spinner : fuSpinners) {
							if (spinner != fuSpinners[i]) {
								spinner.setValue(fu);
							}
						}

						syncing = false;

					}

				}

			});

			panel.add(fuLabel, "2, " + currentRow);
			panel.add(fuSpinners[i], "3, " + currentRow);

			currentRow++;

		}

		// Passing null options shows the default button set. The return value is ignored because
		// the edits were already applied.
		JOptionPane.showOptionDialog(HypoLineController.getInstance().app.frame, panel, "Select filter parameters",
				JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null, null, null);

	}

	/**
	 * A click on the panel resets fl and fu of every site's child to 0.
	 */
	private ClickHandler mouseHandler = new ClickHandler() {

		public final void onClick(final MouseEvent event) {

			final List<SiteModel> sites = HypoLineController.getInstance().sites;

			for (final SiteModel site : sites) {
				site.getChild().setFlFu(0, 0);
			}

		}

	};

	/**
	 * Called by a bar when the mouse enters or leaves it while filters are tied. The caller is
	 * skipped because its own setActive has already repainted it.
	 */
	public final void repaintOthers(final FilterRange activeFilterRange) {

		for (final FilterRange r : rangeViews) {
			if (r != activeFilterRange) {
				r.repaint();
			}
		}

	}

	/**
	 * Reapplies the theme colours to the bars whenever the UI is refreshed.
	 */
	@Override
	public void updateUI() {

		super.updateUI();

		applyTheme();

	}

}
