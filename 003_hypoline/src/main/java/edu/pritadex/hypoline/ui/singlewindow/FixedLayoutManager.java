/*
 * Places up to eight child components of a container into fixed regions, chosen only by each
 * child's index in add order. The regions are a top strip, a large middle area on the left and a
 * column of three squares on the right. layoutContainer recomputes every rectangle from the
 * parent's current size minus its insets on each call. The minimum and preferred sizes are
 * constants minus the insets, whatever the children are.
 */
package edu.pritadex.hypoline.ui.singlewindow;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Layout manager that sets fixed component sizes, as the main window is in a
 * fixed relation to its components.
 */
public class FixedLayoutManager implements LayoutManager {

   // size
   private static final int MIN_WIDTH = 1024;
   private static final int MIN_HEIGHT = 768;
   private static final int PREFERED_WIDTH = 1024;
   private static final int PREFERED_HEIGHT = 768;

   @Override
   public void layoutContainer(final Container parent) {
      final int componentCount = parent.getComponentCount();
      final Insets insets = parent.getInsets();

      final int innerWidth = parent.getSize().width
            - (insets.left + insets.right);
      final int innerHeight = parent.getSize().height
            - (insets.top + insets.bottom);

      // attributes for component arrangement
      final int rightComponentWidth = innerHeight / 3;
      final int topLeftWidth = innerWidth - rightComponentWidth;
      final int staComboHeight = 40;
      // The combo rows get the width left over after the 270-wide block and the 200-wide time
      // range. With a left area of 1018 that is 548, and it goes negative if the left area is
      // narrower than 470.
      final int staComboWidth = topLeftWidth - 270 - 200;
      final int topButtonHeight = staComboHeight + staComboHeight;
      final int topButtonWidth = 270;
      final int timeRangeWidth = 200;
      final int timeRangeHeight = topButtonHeight;

      // The middle area is the full inner height minus the 80-pixel top strip, so 660 in the
      // example.
      final int middleHeight = innerHeight - topButtonHeight;

      // extraX is the left edge of the right column, directly after the left area.
      int buttonX = 0, buttonY = 0, buttonWidth = 0, buttonHeight = 0, extraX = insets.left
            + topLeftWidth;
      int extraY = insets.top;

      for (int i = 0; i < componentCount; i++) {
         final Component component = parent.getComponent(i);

         // The index is the order in which the parent added its children, so changing the add
         // order moves components into different slots.
         switch (i) {
         case 0:// ArrayCombo
            buttonX = insets.left;
            buttonY = insets.top;


            buttonWidth = topButtonWidth;
            buttonHeight = topButtonHeight;

            break;
         case 1:
            buttonX = insets.left + topButtonWidth;
            buttonY = insets.top;

            buttonWidth = staComboWidth;
            buttonHeight = staComboHeight;

            break;
         case 2:
            buttonX = insets.left + topButtonWidth;
            buttonY = insets.top + staComboHeight;

            buttonWidth = staComboWidth;
            buttonHeight = staComboHeight;

            break;
         case 3:// traces
            buttonX = insets.left;
            buttonY = insets.top + topButtonHeight;

            buttonWidth = topLeftWidth;
            buttonHeight = middleHeight;


            break;
         case 4:
            // This slot starts at 270 + 548 = 818 in the example, so its right edge meets the
            // right column at 1018.
            buttonX = insets.left + topButtonWidth + staComboWidth;
            buttonY = insets.top;

            buttonWidth = timeRangeWidth;
            buttonHeight = timeRangeHeight;

            break;

         case 5:
            buttonX = extraX;
            buttonY = extraY;

            buttonWidth = rightComponentWidth;
            buttonHeight = rightComponentWidth;


            break;
         case 6:

            buttonX = extraX;
            buttonY = extraY + rightComponentWidth;

            buttonWidth = rightComponentWidth;
            buttonHeight = rightComponentWidth;


            break;
         case 7:

            buttonX = extraX;
            // The third square starts at 492 and ends at 738 in the example, leaving the remainder
            // of the integer division unused at the bottom.
            buttonY = extraY + rightComponentWidth + rightComponentWidth;

            buttonWidth = rightComponentWidth;
            buttonHeight = rightComponentWidth;
            break;
         default:
            // A ninth child, or any index beyond 7, aborts layout.
            throw new IllegalStateException(
                  "layout manager does only handle seven components");
         }
         // Hidden children are not moved, and their slot stays empty instead of being taken by
         // another child.
         if (component.isVisible()) {
            component.setBounds(buttonX, buttonY, buttonWidth, buttonHeight);
         }
      }
   }

   @Override
   public Dimension minimumLayoutSize(final Container parent) {
      final Insets insets = parent.getInsets();
      final Dimension size = new Dimension(0, 0);
      size.width = MIN_WIDTH - (insets.left + insets.right);
      size.height = MIN_HEIGHT - (insets.top + insets.bottom);

      return size;
   }

   @Override
   public Dimension preferredLayoutSize(final Container parent) {
      final Insets insets = parent.getInsets();
      final Dimension size = new Dimension(0, 0);
      size.width = PREFERED_WIDTH - (insets.left + insets.right);
      size.height = PREFERED_HEIGHT - (insets.top + insets.bottom);

      return size;
   }

   @Override
   public void addLayoutComponent(final String string, final Component comp) {
      // nothing to do
   }

   @Override
   public void removeLayoutComponent(final Component comp) {
      // nothing to do
   }

}
