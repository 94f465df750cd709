package edu.pritadex.commons.suite;

/**
 * This class defines all the product specific names, character strings, etc.
 * used by multiple classes.
 *
 */
public class ProductInfo {

    /**
     * Three HTML non-breaking-space references and a space, used to indent lines in the about
     * dialog texts.
     */
    private static final String TAB = "&#160&#160&#160 ";

    /*
     * ######################## Miscellaneous ############################
     */
    /** The product's name */
    public static final String PRODUCT_NAME = "Nanoseismic Suite";
    /** The product's edition */
    public static final String PRODUCT_EDITION = "Demo";
    /**
     * The version string. This string will appear on several occassions and
     * should describe the current version or build in a readable form.
     */
    public static final String PRODUCT_VERSION = "1.26";
    /** Name of the product in the file system */
    public static final String FILESYSTEM_NAME = "NanoseismicSuiteDemo1_26";
    
    /** HTML text that is displayed in the about dialog. */
    public static final String LICENSE_TEXT_HTML = "SeisServ, SonoView <br><br>"
            + "Licensed for:<br>"
            + TAB + "This is the demo Version.";
    
    /** HTML text that is displayed in the about dialog. */
    public static final String AUTHOR_TEXT_HTML = TAB + "Example Company GbR" + "<br>"
            + TAB + "Samplestr. 1" + "<br>"
            + TAB + "00000 Exampletown" + "<br>"
            + TAB + "Germany" + "<br>";
}
