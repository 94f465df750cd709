/*
 * Reads terrain elevation from SRTM3 .hgt tiles, each holding 1201 by 1201 big-endian 16-bit
 * samples for one whole-degree square. getElevation names the tile from the floored coordinates,
 * loads it once through loadHgtBuffer into a static cache shared by all calls, and returns the
 * nearest 3-arc-second sample. Missing files, void samples, out-of-range positions and exceptions
 * all yield NaN.
 */
package edu.pritadex.hypoline.epimap;

import edu.pritadex.commons.util.GeoConversion;
import edu.pritadex.commons.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Map;

public class SRTMReader {

   private static final Map<String, ShortBuffer> tileCache = new HashMap<String, ShortBuffer>();

   private static double getElevation(final String resourcePath, final double lat, final double lon) {

      try {

         final String demFileName = tileFileName(lat, lon);

         // null is cached before loading, so a missing or failed file is looked up and warned
         // about only once. Later calls find the null entry and return NaN.
         if (!tileCache.containsKey(demFileName)) {
            tileCache.put(demFileName, null);

            final String hgtFile = new File(resourcePath, demFileName).getPath();
            if (new File(hgtFile).exists()) {
               ShortBuffer hgttData = loadHgtBuffer(hgtFile);
               tileCache.put(demFileName, hgttData);
            }
            else {
               Log.warn(SRTMReader.class, "Get elevation from HGT " + lat + " " + lon + " failed because file does not exist: => " + hgtFile);
            }
         }

         final ShortBuffer srtmBuff = tileCache.get(tileFileName(lat, lon));
         if (srtmBuff == null) {
            return Double.NaN;
         }

         // Rounding down, the same as in tileFileName, so the sample offsets are measured from the
         // tile the file name points to.
         final int intLat = (int) Math.floor(lat);
         final int intLon = (int) Math.floor(lon);

         final double baseLat = intLat;
         final double baseLon = intLon;

         final double sampleDistance = 3;

         // degrees to arc seconds, one sample every 3 arc seconds
         final int offsetLat = (int) Math.round((lat - baseLat) * 60.0 * 60.0 / sampleDistance);
         final int offsetLon = (int) Math.round((lon - baseLon) * 60.0 * 60.0 / sampleDistance);

         // Rows run from north to south, so the row is counted down from the top. For example, lat
         // 31.5 and lon 35.25 give offsets 600 and 300, row 1200 − 600 = 600, and position 1201 ×
         // 600 + 300 = 720900.
         final int searchPos = (1201 * (1201 - offsetLat - 1)) + offsetLon;
         if (searchPos >= srtmBuff.limit()) {
            return Double.NaN;
         }

         final short rawValue = srtmBuff.get(searchPos);
         if (rawValue == -32768)
            return Double.NaN; // Special value for void

         return rawValue;
      }
      catch (Exception e) {
         Log.warn(SRTMReader.class, "Get elevation from HGT " + lat + " " + lon + " failed: => " + e.getMessage());
         return Double.NaN;
      }

   }

   private static ShortBuffer loadHgtBuffer(final String filePath) throws Exception {
      FileChannel fch = null; 
      try {
         final FileInputStream fis = new FileInputStream(filePath);
         fch = fis.getChannel();
         long lsize = fch.size();
         int isize = (int) lsize;
         ByteBuffer buff = ByteBuffer.allocateDirect(isize);

         // A single read may fill only part of the buffer, so reading repeats until it is full.
         while (buff.remaining() > 0)
            fch.read(buff);

         // Flip buffer to be ready for reading
         buff.flip();

         // hgt samples are big-endian, and the short view created next keeps that byte order.
         buff = buff.order(ByteOrder.BIG_ENDIAN);

         return buff.asShortBuffer();

      }
      finally {
         if(fch != null) {
            fch.close();
         }
      }
   }

   /**
    * For example, lat -0.5 and lon 35.6 floor to -1 and 35, giving "S01E035.hgt". The prefix
    * follows the floored value, so -0.5 lands in the S01 tile.
    */
   private static String tileFileName(final double lat, final double lon) {
      final int latInt = (int) Math.floor(lat);
      final int lonInt = (int) Math.floor(lon);
   
      final String latPrefix = (latInt >= 0) ? "N" : "S";
      final String lonPrefix = (lonInt >= 0) ? "E" : "W";
   
      return String.format("%s%02d%s%03d%s", latPrefix, Math.abs(latInt), lonPrefix, Math.abs(lonInt), ".hgt");
   }

   /**
    * Prints the elevation at three fixed points read from a local tile directory, and prints NaN
    * for any point whose tile is missing.
    */
   public static void main(String[] args) {
      GeoConversion.GeoPoint bh3 = new GeoConversion.GeoPoint(31.655277777777776, 35.64861111111111);
      GeoConversion.GeoPoint bh2 = new GeoConversion.GeoPoint(31.670555555555556, 35.66500000000000);
      GeoConversion.GeoPoint bh1 = new GeoConversion.GeoPoint(31.675000000000000, 35.68138888888889);

      System.out.println("BH3 " + getElevation("/home/user/data/srtm/", bh3.lat, bh3.lon));
      System.out.println("BH2 " + getElevation("/home/user/data/srtm/", bh2.lat, bh2.lon));
      System.out.println("BH1 " + getElevation("/home/user/data/srtm/", bh1.lat, bh1.lon));
   }
}
