/*
 * Declares the source of sonogram data. Each lookup takes a start and a stop, as either double or
 * long values, and a station, as either a string ID or an SNS. getSonoprovider exposes the
 * renderer.
 */
package edu.pritadex.sonoview.swing.largesonogram;

import edu.pritadex.commons.model.SNS;
import edu.pritadex.commons.ui.sonogram.ArraySonogramModel;
import edu.pritadex.commons.ui.sonogram.SonogramModel;
import edu.pritadex.sonoview.SonogramRenderer;

public interface SonogramProvider {
    public SonogramModel getSonogram(final double start, final double stop, final String stationid);

    public SonogramModel getSonogram(final long start, final long stop, final String stationid);    

    public ArraySonogramModel getStationSonogram(final double start, final double stop, final SNS id);
    
    public ArraySonogramModel getStationSonogram(final long start, final long stop, final SNS id);
        
    public SonogramRenderer getSonoprovider();
}
