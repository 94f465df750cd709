/*
 * Endings MapImage tries, in this order, when looking for the map file; the first existing one
 * wins, and upper and lower case are listed separately.
 */
package edu.pritadex.commons.ui.map.mapimageloader;

public class SupportedFileTypeList {

	public static final String[] IMAGEFILEENDINGS = new String[]{
		"jpg",
		"jpeg",
		"JPG",
		"JPEG",	
		"png",
		"bmp",
		"PNG",
		"BMP"
	};
	
}
