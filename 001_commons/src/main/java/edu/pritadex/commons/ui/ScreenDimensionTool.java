/*
 * Measures, once, the screen a new frame would open on, keeping the usable area without the
 * taskbar insets and whether the screen counts as small. From that area it derives fixed position
 * and size rectangles for four windows. The constructor must set areaUsable and smallScreen before
 * the calc methods run, because each of those methods reads them. getInstance creates the single
 * instance on its first call, and the public getters only split the stored rectangles into
 * FramePosition and FrameSize values.
 */
package edu.pritadex.commons.ui;

import edu.pritadex.commons.util.LogUtil;

import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.JFrame;

public class ScreenDimensionTool {

  private static ScreenDimensionTool instance = null;

  /**
   * Creates the instance on the first call; every later call returns that same object.
   */
  public static ScreenDimensionTool getInstance() {
    if (instance == null) {
      instance = new ScreenDimensionTool();
    }
    return instance;
  }

  private final Rectangle areaUsable;

  private final boolean smallScreen;

  private final Rectangle seisServArea;
  private final Rectangle sonoViewArea;
  private final Rectangle traceViewArea;
  private final Rectangle eventListArea;

  private static final Dimension SEIS_SERV_MIN_SIZE = new Dimension(650, 400);
  private static final int SONO_VIEW_FULL_HD_WIDTH = 1440;

  private static final Dimension SMALL_SCREEN_LIMIT = new Dimension(1366, 768);
  private static final Dimension SCREEN_FULL_HD = new Dimension(1920, 1080);

  private ScreenDimensionTool() {
    Rectangle usable;
    boolean small;
    try {
      // Get size of the screen the frame would be placed on.
      JFrame dummy = new JFrame("");
      GraphicsConfiguration gcon = dummy.getGraphicsConfiguration();
      Rectangle screen = gcon.getBounds();
      Toolkit toolkit = Toolkit.getDefaultToolkit();
      Insets insets = toolkit.getScreenInsets(gcon);

      // recalculate screen size without taskbar.
      // store top/left insets because the may be non-zero (e.g.
      // dual screen)
      usable = new Rectangle(screen.x + insets.left, screen.y + insets.top,
          Math.min(screen.width - insets.left - insets.right, SCREEN_FULL_HD.width - insets.left), screen.height
              - insets.top - insets.bottom);
      // Usable width is capped at 1920 minus the left inset; e.g. a 2560x1440 screen at 0,0 with a
      // 40 px bottom inset gives 0,0,1920x1400. The small test reads the full screen bounds, so a
      // width at or below 1366 or a height at or below 768 counts as small.
      small = screen.width <= SMALL_SCREEN_LIMIT.width || screen.height <= SMALL_SCREEN_LIMIT.height;
    } catch (Exception e) {
      // Reached when the screen cannot be queried, e.g. in a headless environment where creating a
      // JFrame throws; falls back to a 1366x736 area at the origin, treated as small.
      int w = SMALL_SCREEN_LIMIT.width;
      int h = SMALL_SCREEN_LIMIT.height;
      LogUtil.error(getClass(), String.format(
          "Could not determine screen size. Use default values for small screens (%d/%d).", w,
          h));
      small = true;
      usable = new Rectangle(0, 0, w, h - 32);
    }
    areaUsable = usable;
    smallScreen = small;

    seisServArea = calcSeisServArea();
    sonoViewArea = calcSonoViewArea();
    traceViewArea = calcTraceViewArea();
    eventListArea = calcEventListArea();
  }

  /**
   * Anchors the fixed 650x400 area at the top right of the usable area; in the 1920x1400 example
   * it starts at x 1270, y 0.
   */
  private Rectangle calcSeisServArea() {
    return new Rectangle((areaUsable.x + areaUsable.width - SEIS_SERV_MIN_SIZE.width), areaUsable.y,
        SEIS_SERV_MIN_SIZE.width, SEIS_SERV_MIN_SIZE.height);
  }

  /**
   * Takes the full usable height from the top left corner; the width is 1440 on large screens and
   * the whole usable width on small ones.
   */
  private Rectangle calcSonoViewArea() {
    Rectangle area = new Rectangle();
    if (!smallScreen) {
      area.width = SONO_VIEW_FULL_HD_WIDTH;
    } else {
      area.width = areaUsable.width;
    }
    area.height = areaUsable.height;
    area.x = areaUsable.x;
    area.y = areaUsable.y;
    return area;
  }

  /**
   * Right-aligned: on large screens it gets the width left beside the 1440 wide view (480 in the
   * example, starting at x 1440); on small screens 60 percent of the width, e.g. 819 of 1366,
   * starting at x 547.
   */
  private Rectangle calcTraceViewArea() {
    Rectangle area = new Rectangle();
    if (!smallScreen) {
      area.width = areaUsable.width - SONO_VIEW_FULL_HD_WIDTH;
    } else {
      area.width = 6 * areaUsable.width / 10;
    }
    area.height = areaUsable.height;
    area.x = areaUsable.x + areaUsable.width - area.width;
    area.y = areaUsable.y;
    return area;
  }

  /**
   * Right-aligned and placed directly below the 400 px tall area; in the example it is 864 wide
   * (60 percent of 1440) and 1000 high, at x 1056, y 400.
   */
  private Rectangle calcEventListArea() {
    Rectangle area = new Rectangle();
    if (!smallScreen) {
      area.width = SONO_VIEW_FULL_HD_WIDTH * 6 / 10;
    } else {
      area.width = 6 * areaUsable.width / 10;
    }
    area.height = areaUsable.height - SEIS_SERV_MIN_SIZE.height;
    area.x = areaUsable.x + areaUsable.width - area.width;
    area.y = areaUsable.y + areaUsable.height - area.height;
    return area;
  }

  public boolean isSmallScreen() {
    return smallScreen;
  }

  private static AbstractConfiguration.FramePosition rectToFPosition(final Rectangle rect) {
    return new AbstractConfiguration.FramePosition(rect.x, rect.y);
  }

  private static AbstractConfiguration.FrameSize rectToFSize(final Rectangle rect) {
    return new AbstractConfiguration.FrameSize(rect.width, rect.height);
  }

  public AbstractConfiguration.FramePosition getSeisServPosition() {
    return rectToFPosition(seisServArea);
  }

  public AbstractConfiguration.FramePosition getSonoViewPosition() {
    return rectToFPosition(sonoViewArea);
  }

  public AbstractConfiguration.FramePosition getTraceViewPosition() {
    return rectToFPosition(traceViewArea);
  }

  public AbstractConfiguration.FramePosition getEventListPosition() {
    return rectToFPosition(eventListArea);
  }

  public AbstractConfiguration.FrameSize getSeisServSize() {
    return rectToFSize(seisServArea);
  }

  public AbstractConfiguration.FrameSize getSonoViewSize() {
    return rectToFSize(sonoViewArea);
  }

  public AbstractConfiguration.FrameSize getTraceViewSize() {
    return rectToFSize(traceViewArea);
  }

  public AbstractConfiguration.FrameSize getEventListSize() {
    return rectToFSize(eventListArea);
  }

}
