/*
 * Sets each JTable column's preferred width to its widest rendered cell plus intercell spacing,
 * kept between the column's minimum and maximum widths.
 */
package edu.pritadex.commons.ui;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class TableResizer {
    public static void autoResize(JTable pTable){

        for (int vColIndex = 0; vColIndex < pTable.getColumnCount(); vColIndex++) {
            TableColumn vColumn = pTable.getColumnModel().getColumn(vColIndex);
            int vMinWidth = vColumn.getMinWidth();
            int vMaxWidth = vColumn.getMaxWidth();
 
            for (int vRowIndex = 0; vRowIndex < pTable.getRowCount(); vRowIndex++) {
                TableCellRenderer vCellRenderer = pTable.getCellRenderer(vRowIndex, vColIndex);
                Component vComp = pTable.prepareRenderer(vCellRenderer, vRowIndex, vColIndex);
                int vWidth = vComp.getPreferredSize().width + pTable.getIntercellSpacing().width;
                vMinWidth = Math.max(vMinWidth, vWidth);
                // Once the maximum width is reached, the remaining rows are not measured.
                if (vMinWidth >= vMaxWidth) {
                    vMinWidth = vMaxWidth;
                    break;
                }
            }
            vColumn.setPreferredWidth(vMinWidth);
        }
    }
}
