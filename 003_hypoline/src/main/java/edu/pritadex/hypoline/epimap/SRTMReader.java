/*
 * Looks up terrain elevations in SRTM .hgt tiles, read as rows of 1201 big-endian 16-bit heights
 * spaced 3 arcseconds apart. getElevationFromHgt derives the tile name from the coordinates and
 * loads each tile once into a static cache keyed by that name. readElevation then picks the
 * nearest grid sample from the cached buffer. Missing or unreadable tiles and void samples yield
 * NaN.
 */
package edu.pritadex.hypoline.epimap;

import edu.pritadex.commons.util.CoordinateUtil;
import edu.pritadex.commons.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Map;

public class SRTMReader {
    private static final int SECONDS_PER_MINUTE = 60;

    public static final String HGT_EXT = ".hgt";

    /**
     * HGT-resolution in arcseconds
     */
    public static final int HGT_RES = 3;

    /**
     * The row length of one HGT-file
     */
    public static final int HGT_ROW_LENGTH = 3600 / 3 + 1;

    /**
     * Void of HGT file
     */
    public static final int HGT_VOID = -32768;

    /**
     * Cache stores all read hgt files
     */
    private static final Map<String, ShortBuffer> cache = new HashMap<>();

    public static double getElevationFromHgt(String hgtFilePath, double latitude, double longitude) {
        double value = Double.NaN;

        try {
            String hgtFileName = getHgtFileName(latitude, longitude);

            if (!cache.containsKey(hgtFileName)) {
                // A null entry is stored before loading, so a missing file or a read that throws
                // is remembered and not retried on later calls. For such a tile readElevation
                // finds null and returns NaN.
                cache.put(hgtFileName, null);
                String hgtFile = new File(hgtFilePath, hgtFileName).getPath();

                if (new File(hgtFile).exists()) {
                    ShortBuffer shortBuffer = readHgtFile(hgtFile);
                    cache.put(hgtFileName, shortBuffer);
                } else {
                    LogUtil.error(SRTMReader.class, "Get elevation from HGT " + latitude + " " + longitude + " failed because file does not exist: => " + hgtFile);
                }
            }

            value = readElevation(latitude, longitude);
        } catch (Exception e) {
            // Any exception is logged, and the method returns NaN.
            LogUtil.error(SRTMReader.class, "Get elevation from HGT " + latitude + " " + longitude + " failed: => " + e.getMessage());
        }

        return value;
    }

    private static ShortBuffer readHgtFile(String filename) throws Exception {
        FileChannel fc = null;
        ShortBuffer sb = null;

        try {
            fc = new FileInputStream(filename).getChannel();
            // The whole file is read into one direct buffer of its size. It is then flipped so
            // reading starts at the beginning, and viewed as big-endian shorts, one per sample.
            ByteBuffer buffer = ByteBuffer.allocateDirect((int) fc.size());

            while(buffer.remaining() > 0) {
                fc.read(buffer);
            }

            buffer.flip();
            sb = buffer.order(ByteOrder.BIG_ENDIAN).asShortBuffer();
        } finally {
            if (fc != null) {
                fc.close();
            }
        }

        return sb;
    }

    public static double readElevation(double latitude, double longitude) {
        String hgtFileName = getHgtFileName(latitude, longitude);
        ShortBuffer sb = cache.get(hgtFileName);

        if (sb != null) {
            // The fractional degrees become minutes and then units of 3 arcseconds. For latitude
            // 31.5 and longitude 35.25 that gives row 0.5 * 60 * 60 / 3 = 600 and column 300.
            double lat = (latitude - Math.floor(latitude)) * SECONDS_PER_MINUTE;
            double lon = (longitude - Math.floor(longitude)) * SECONDS_PER_MINUTE;
            int row = (int)Math.round(lat * SECONDS_PER_MINUTE / HGT_RES);
            int col = (int)Math.round(lon * SECONDS_PER_MINUTE / HGT_RES);
            // rows are stored from north to south
            int pos = (HGT_ROW_LENGTH - row - 1) * HGT_ROW_LENGTH + col;

            // Row 600, counted from the south, becomes stored row 1201 - 600 - 1 = 600, so pos =
            // 600 * 1201 + 300 = 720900. A position past the buffer end or a sample equal to the
            // void marker gives NaN.
            if (pos < sb.limit()) {
                short val = sb.get(pos);

                if (val != HGT_VOID) {
                    return val;
                }
            }
        }

        return Double.NaN;
    }

    /**
     * Southern and western tiles use S and W with the absolute floored value. So -0.5, -70.2
     * floors to -1, -71 and gives S01W071.hgt. Latitude is padded to two digits and longitude to
     * three.
     */
    public static String getHgtFileName(double lat, double lon) {
        // The values are floored to the tile's south-west corner. For example, 31.65, 35.65 gives N31E035.hgt.
        int latFloor = (int) Math.floor(lat);
        int lonFloor = (int) Math.floor(lon);
        String latPrefix = "N";
        String lonPrefix = "E";

        if (latFloor < 0) {
            latPrefix = "S";
        }

        if (lonFloor < 0) {
            lonPrefix = "W";
        }

        return String.format("%s%02d%s%03d%s", latPrefix, Math.abs(latFloor), lonPrefix, Math.abs(lonFloor), HGT_EXT);
    }

    /**
     * Prints the elevation of three fixed points read from a fixed tile directory.
     */
    public static void main(String[] args) {
        CoordinateUtil.AbsoluteResult bh3 = new CoordinateUtil.AbsoluteResult(31.655277777777776, 35.64861111111111);
        CoordinateUtil.AbsoluteResult bh2 = new CoordinateUtil.AbsoluteResult(31.670555555555556, 35.665);
        CoordinateUtil.AbsoluteResult bh1 = new CoordinateUtil.AbsoluteResult(31.675, 35.68138888888889);

        System.out.println("BH3 " + getElevationFromHgt("/home/user/data/srtm/", bh3.latitude, bh3.longitude));
        System.out.println("BH2 " + getElevationFromHgt("/home/user/data/srtm/", bh2.latitude, bh2.longitude));
        System.out.println("BH1 " + getElevationFromHgt("/home/user/data/srtm/", bh1.latitude, bh1.longitude));
    }
}
