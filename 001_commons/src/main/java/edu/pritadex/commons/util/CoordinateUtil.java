package edu.pritadex.commons.util;

import org.osgeo.proj4j.CRSFactory;
import org.osgeo.proj4j.CoordinateReferenceSystem;
import org.osgeo.proj4j.CoordinateTransform;
import org.osgeo.proj4j.CoordinateTransformFactory;
import org.osgeo.proj4j.ProjCoordinate;

/** Collection of methods to convert between GPS coordinates (latitudes and longitudes) and
 * offsets from a reference point in kilometers. 
 * 
 * Conversions and transformations between lat/lons and Earth-Centered-Earth-Fixed (ECEF) coordinates
 * are complex and error prone. Especially differences of milli- and microseconds become very important when working with differential GPS.
 * To ensure a high precision this code relies on the projection (map transformation) library "Proj4j". 
 * 
 * Unless explicitly specified otherwise the following methods rely on the World Geodetic System (WGS) 1984 ellipsoid,
 * that is also used by GPS.
 * 
 * For conversions between relative coordinates and absolute coordinates Universal Transverse Mercator (UTM) is used. A relative
 * coordinate is treated as an offset measured from an absolute coordinate.
 * 
 */
public class CoordinateUtil {

    /**
     * Approximate kilometers per degree along a meridian. Example: 10 km / 111.3199 ≈ 0.0898° of
     * latitude, and 1° ≈ 111.32 km.
     */
    private static final double conversionFactor = 111.3199; // Kilometer per degree of latitude (roughly)

    public static class AbsoluteResult {
        public final double latitude;
        public final double longitude;

        public AbsoluteResult(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public String toString() {
            return "Lat: " + latitude + " Lon: " + longitude;
        }
    }

    public static class RelativeResult {
        public final double xOffset;
        public final double yOffset;

        public RelativeResult(double xOffset, double yOffset) {
            this.xOffset = xOffset;
            this.yOffset = yOffset;
        }

        public String toString() {
            return "X: " + xOffset + " Y: " + yOffset;
        }
    }

    public static class BackazimuthResult {
        private BackazimuthResult(double backazimuth, double distance) {
            this.backazimuth = backazimuth;
            this.distance = distance;
        }
        /** Measured in degrees */
        public double backazimuth;

        /** Distance from points, measured in the units of the input values*/
        public double distance;
        public String toString() {
            return "Bazi: " + MathUtil.format2Digits(backazimuth) + " dist: " + MathUtil.format2Digits(distance);
        }
    }

    private static final CoordinateTransformFactory ctFactory = new CoordinateTransformFactory();
    private static final CRSFactory csFactory = new CRSFactory();

    /** Calculates the absolute coordinates of a second point that is given by a relative xy-offset from a reference point.
     *  The reference point is specified by absolute coordinates (lat/lon pairs in WGS).
     *  The second point is specified by a relative offset in kilometer as seen from the reference point.
     *  The returned lat/lon pair (absoluteLat, absoluteLon) is the location of the second point.
     * 
     * The absolute coordinates are converted to UTM (Universal Transverse Mercator).
     * The relative offset is added.
     * Then the resulting UTM coordinate is converted back to WGS.
     * 
     * @param refLat Latitude of reference point
     * @param refLon Longitude of reference point
     * @param xOffset Offset towards east in kilometers
     * @param yOffset Offset towards north in kilometers
     */
    public static AbsoluteResult convertRelativeToAbsolute(double refLat, double refLon, double xOffset, double yOffset) {
        // Proj4j geographic coordinates use x = longitude and y = latitude, both in degrees.
        CoordinateReferenceSystem crsWgs84 = csFactory.createFromParameters("WGS84", "+title=long/lat:WGS84 +proj=longlat +ellps=WGS84 +datum=WGS84 +units=degrees");
        // The UTM zone comes from the reference point only. Units are km, so the kilometer offsets
        // can be added to easting and northing directly.
        String utmParams = "+title=long/lat:UTM +proj=utm +zone=" + getUtmZoneFromLatLon(refLat, refLon) + " +ellps=WGS84 +datum=WGS84 +units=km +no_defs";
        // The hemisphere also comes from the reference point. The second point is expressed in the
        // same southern or northern UTM grid, even if it lies across the equator.
        if (refLat < 0) utmParams += " +south"; // Specify south lat for southern hemisphere
        CoordinateReferenceSystem crsUtm = csFactory.createFromParameters("UTM", utmParams);

        CoordinateTransform trafo1 = ctFactory.createTransform(crsWgs84, crsUtm);
        CoordinateTransform trafo2 = ctFactory.createTransform(crsUtm, crsWgs84);

        // The argument order is (x, y), which means (lon, lat).
        ProjCoordinate p1 = new ProjCoordinate(refLon, refLat);
        ProjCoordinate p2 = new ProjCoordinate();
        trafo1.transform(p1, p2); // Transform in UTM
        // The offsets are added in the projected plane, so x is UTM easting and y is UTM northing
        // within the reference zone.
        p2.x += xOffset;
        p2.y += yOffset;
        ProjCoordinate p3 = new ProjCoordinate();
        trafo2.transform(p2, p3); //Transform back in lat/lon
        // The coordinates are swapped back, since p3.y is the latitude and p3.x is the longitude.
        return new AbsoluteResult(p3.y, p3.x);
    }

    /**
     * Converts kilometers to the difference in latitude between two points that are xKm distance apart.
     *
     * This assumes that the points are located on the same meridian.
     *
     */
    public static double kmToLat(double xKm) {
        return xKm / conversionFactor;
    }

    /**
     * Converts degrees to kilometers along the same meridian
     *
     * @param deg
     */
    public static double degToKm(double deg) {
        return deg * conversionFactor; // Kilometer per degree of latitude (roughly)
    }

    /**
     * Converts kilometers to the difference in longitude between two points that are xKm distance apart.
     *
     * Missing: Differences in geoid undulation.
     *
     */
    public static double kmToLon(double xKm, double atLat) {
        // A degree of longitude shrinks with cos(latitude). Example: at 60° the cosine is 0.5, so
        // 10 km ≈ 0.1797°. Near the poles the result grows without bound.
        return xKm / (conversionFactor * StrictMath.cos(atLat * (Math.PI / 180)));
    }

    /**
     * Converts a absolute GPS coordinate (latitude/longitude pair) into a relative offset measured from a reference point in kilometers.
     *
     * This is the inverse function of convertRelativeToAbsolute
     *
     * @see #convertRelativeToAbsolute(double, double, double, double)
     */
    public static RelativeResult convertAbsoluteToRelative(double refLat, double refLon, double lat, double lon) {
        CoordinateReferenceSystem crsWgs84 = csFactory.createFromParameters("WGS84", "+title=long/lat:WGS84 +proj=longlat +ellps=WGS84 +datum=WGS84 +units=degrees");
        // Both zones are computed only to decide whether to warn. Both points are projected into
        // the reference zone either way.
        int utmZoneRef = getUtmZoneFromLatLon(refLat, refLon);
        int utmZoneCoord = getUtmZoneFromLatLon(lat, lon);
        if (utmZoneRef != utmZoneCoord) LogUtil.warn(CoordinateUtil.class, "Calculating relative offset of two WGS coordinates in different UTM zones "
                + "can lead to large errors!");

        String utmParams = "+title=long/lat:UTM +proj=utm +zone=" + utmZoneRef + " +ellps=WGS84 +datum=WGS84 +units=km +no_defs";
        // The hemisphere is taken from the reference point for both points, as in
        // convertRelativeToAbsolute.
        if (refLat < 0) utmParams += " +south"; // Specify south lat for southern hemisphere
        CoordinateReferenceSystem crsUtm = csFactory.createFromParameters("UTM", utmParams);

        CoordinateTransform trafo1 = ctFactory.createTransform(crsWgs84, crsUtm);

        ProjCoordinate p1 = new ProjCoordinate(refLon, refLat);
        ProjCoordinate p2 = new ProjCoordinate(lon, lat);
        ProjCoordinate p1utm = new ProjCoordinate();
        ProjCoordinate p2utm = new ProjCoordinate();
        trafo1.transform(p1, p1utm); // Transform in UTM
        trafo1.transform(p2, p2utm); // Transform in UTM
        // Both points share one projection with km units, so the differences are east and north
        // offsets in kilometers.
        double deltaX = p2utm.x - p1utm.x;
        double deltaY = p2utm.y - p1utm.y;
        return new RelativeResult(deltaX, deltaY);

    }

    /** Calculates the xy components of a vector between a reference point and a second point.
     * The bases of the vector is a reference point specified by absolute coordinates.
     * The lengths and orientation of the vector is specified by radial coordinates
     * in polar coordinate system (backazimuth and distance) starting at the reference point.
     *
     * @param backazimuth Clock-wise angle in degrees, measured from north.
     * @param distance Distance between the reference point and the second point. Given in any unit.
     */
    public static RelativeResult convertBackazimuthToRelative(double backazimuth,
            double distance, double xRef, double yRef) {
        // The azimuth is clockwise from north, so sin gives the east part and cos the north part.
        // Example: 90° gives deltaX = distance and deltaY ≈ 0.
        double deltaX = distance * StrictMath.sin(backazimuth / 180. * StrictMath.PI);
        double deltaY = distance * StrictMath.cos(backazimuth / 180. * StrictMath.PI);
        // The reference coordinates are added, so the result is the position of the second point
        // and not just the vector.
        return new RelativeResult(deltaX + xRef, deltaY + yRef);
    }

    /** Calculates the distance between two points.
     * The input coordinates are given as components of two vectors measured from a reference point using e.g. a Cartesian coordinate system in xy.
     * The units of the input values will determine the units of the returned connection vector.
     * The len returned is perpendicular to this radius and points to the second point (x2,y2) and is described by polar coordinate system with
     * backazimuth (degrees) and distance to reference point.
     *
     * The following must hold true: backazimuth = atan(dx/dy) * 180. / Math.PI
     *
     */
    public static BackazimuthResult convertRelativeToBackazimuth(double x1, double y1,
            double x2, double y2) {
        double dx = (x2 - x1);
        double dy = (y2 - y1);
        double dist = StrictMath.sqrt(dx * dx + dy * dy);
        // atan2(dy, dx) is counter-clockwise from east; π/2 minus it turns it clockwise from
        // north. The result lies in [-90, 270). Example: dx = 0 and dy = -1 give 180. Identical
        // points give 90 with distance 0.
        double bazi = (StrictMath.PI / 2. - Math.atan2(dy, dx)) * 180. / StrictMath.PI;
        return new BackazimuthResult(bazi, dist);
    }

    /**
     * Converts geographic coordinates (latitude and longitude) in the WGS84 coordinate system
     * to UTM coordinates (easting and northing) in the corresponding UTM zone.
     *
     * @param lat latitude in decimal degrees
     * @param lon longitude in decimal degrees
     * @return RelativeResult with the easting (x) and northing (y) coordinates in the UTM zone derived from the input coordinates
     */
    public static RelativeResult convertLatLonToUTM(double lat, double lon) {
        return convertLatLonToUTM(lat, lon, getUtmZoneFromLatLon(lat, lon));
    }

    /**
     * Converts geographic coordinates (latitude and longitude) in the WGS84 coordinate system
     * to UTM coordinates (easting and northing) in the given UTM zone.
     *
     * The resulting coordinates may differ significantly from expected coordinates
     * if the given UTM zone deviates from the derived UTM zone.
     *
     * @param lat latitude in decimal degrees
     * @param lon longitude in decimal degrees
     * @param utmZone the UTM zone number to use for the conversion
     * @return RelativeResult with the easting (x) and northing (y) coordinates in the specified UTM zone,
     * expressed in meters.
     */
    public static RelativeResult convertLatLonToUTM(double lat, double lon, int utmZone) {
        // Create the WGS84 coordinate reference system
        CoordinateReferenceSystem crsWgs84 = csFactory.createFromParameters("WGS84", "+title=long/lat:WGS84 +proj=longlat +ellps=WGS84 +datum=WGS84 +units=degrees");

        // Create the UTM coordinate reference system
        String utmParams = "+title=long/lat:UTM +proj=utm +zone=" + utmZone + " +ellps=WGS84 +datum=WGS84 +units=m +no_defs";
        // Specify south lat for southern hemisphere
        if (lat < 0) utmParams += " +south";
        // Units here are meters, unlike the km used by the relative conversions. The hemisphere
        // follows the point itself.
        CoordinateReferenceSystem crsUtm = csFactory.createFromParameters("UTM", utmParams);

        // Create the coordinate transform
        CoordinateTransform trafo = ctFactory.createTransform(crsWgs84, crsUtm);

        // Create the source coordinate in WGS84
        ProjCoordinate srcCoord = new ProjCoordinate(lon, lat);

        // Create the target coordinate in UTM
        ProjCoordinate dstCoord = new ProjCoordinate();

        // Transform the coordinate
        trafo.transform(srcCoord, dstCoord);

        // Create and return a RelativeResult object with the UTM coordinates
        return new RelativeResult(dstCoord.x, dstCoord.y);
    }

    /** Returns the Universal Transverse Mercator (UTM) zone number based on given latitude and longitude in WGS84 format (decimal degrees).
     * The longitude ranges from -180.000000 to 180.000000. The latitude ranges from -80.000000 to 84.000000.
     *
     * The exceptions of the zone grid around Norway and Svalbard are taken into account.
     *
     * @param lat The latitude in decimal degrees.
     * @param lon The longitude in decimal degrees.
     * @return The UTM zone number.
     */
    public static int getUtmZoneFromLatLon(double lat, double lon) {

        // Standard 6° zones counted eastward from -180°. Example: lon 13.4 gives floor(193.4 / 6)
        // + 1 = 33.
        int utmZone = (int) Math.floor((lon + 180) / 6) + 1;

        // Around southwestern Norway, zone 32 is widened to span 3°E to 12°E between 56°N and
        // 64°N.
        if (lat >= 56.0000000 && lat < 64.0000000 && lon >= 3.0000000 && lon < 12.0000000) {
            utmZone = 32;
        }

        // Around Svalbard, zones 32, 34 and 36 are not used. The odd zones are widened to cover
        // them between 72°N and 84°N.
        if (lat >= 72.0000000 && lat < 84.0000000) {
            if (lon >= 0.0000000 && lon < 9.0000000) {
                utmZone = 31;
            } else if (lon >= 9.0000000 && lon < 21.0000000) {
                utmZone = 33;
            } else if (lon >= 21.0000000 && lon < 33.0000000) {
                utmZone = 35;
            } else if (lon >= 33.0000000 && lon < 42.0000000) {
                utmZone = 37;
            }
        }
        return utmZone;
    }

    /** Calculates the distance between two points.
     * The input coordinates are given as Latitude and Longitude, the distance is given in km.
     *
     * The Haversine formula is used (Great-circle distance).
     *
     */
    @Deprecated
    public static double getKmHaversine(double lat1, double lon1, double lat2, double lon2) {
        // Mean Earth radius in km
        double R = 6371;

        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);

        double lat1Rad = Math.toRadians(lat1);
        double lat2Rad = Math.toRadians(lat2);

        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.sin(dLon / 2) * Math.sin(dLon / 2) * Math.cos(lat1Rad) * Math.cos(lat2Rad);
        // This is the atan2 form of the haversine; a lies in [0, 1]. Example: 1° along a meridian
        // gives 6371 · π / 180 ≈ 111.19 km.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

        return R * c;
    }

    /**
     * Calculates the map coordinates at the location in a given distance and backazimuth as seen as from the input location. The ellipsoid used is the WGS84.
     *
     * The calculation is done in nautical miles and iterates the arc length on the ellipsoid until it converges.
     *
     * @param lon Initial location longitude in degrees
     * @param lat Initial location latitude in degrees
     * @param bazi Direction of the vector starting from initial location in degrees
     * @param distKm Length of the vector in kilometers
     */
    public static AbsoluteResult shoot(double lon, double lat, double bazi, double distKm) {
        double lat1Rad = lat * Math.PI / 180; // Latitude in radians
        double lon1Rad = lon * Math.PI / 180; // Longitude in radians
        // One nautical mile is exactly 1.852 km. The ellipsoid constants below are in nautical
        // miles to match.
        double distNm = distKm / 1.852; // Distance in nautical miles
        double baziRad = bazi * Math.PI / 180; // Backazimuth in radians
        double eps = 5e-11;
        // At a pole every direction except due north or south is undefined. The message is only
        // printed, and the calculation continues.
        if (Math.abs(Math.cos(lat1Rad)) < eps && !(Math.abs(Math.sin(baziRad)) < eps)) {
            System.out.println("Only N-S courses are meaningful, starting at a pole!");
        }

        // This is 6378.137 km / 1.852.
        double a = 6378.137 / 1.852; // WGS84 semi-major axis in nautical miles
        double f = 0.0033528106647474805; // WGS84 flattening of ellipsoid
        // r = 1 - f is the ratio of the semi-minor to the semi-major axis, so r · a is the
        // semi-minor axis.
        double r = 1 - f;
        // Tangent of the reduced latitude.
        double tanU1 = r * Math.tan(lat1Rad);
        double sinAlpha1 = Math.sin(baziRad);
        double cosAlpha1 = Math.cos(baziRad);
        double twoSigma1;
        // A course of exactly 90° or 270° gives cosAlpha1 = 0, and twoSigma1 is then set to 0
        // instead of calling atan2.
        if (cosAlpha1 == 0) {
            twoSigma1 = 0;
        } else {
            twoSigma1 = 2 * Math.atan2(tanU1, cosAlpha1);
        }
        // This recovers cos U1 and sin U1 from tan U1 without calling atan.
        double cosU1 = 1 / Math.sqrt(1 + tanU1 * tanU1);
        double sinU1 = tanU1 * cosU1;
        double sinAlpha = cosU1 * sinAlpha1;
        double cosSqAlpha = 1 - sinAlpha * sinAlpha;
        double x = 1 + Math.sqrt(1 + cosSqAlpha * (1 / (r * r) - 1));
        double k = (x - 2) / x;
        double c = (k * k / 4 + 1) / (1 - k);
        double d = (0.375 * k * k - 1) * k;
        // First guess of the angular arc: the distance divided by (semi-minor axis · series factor
        // c).
        double sigma0 = distNm / (r * a * c);
        double sigma = sigma0;
        // The loop starts with sigmaPrev one radian away so that it runs at least once and fills
        // these values. It stops once successive arcs differ by at most eps; it has no iteration
        // cap.
        double sinSigma = 0, cosSigma = 0, cos2SigmaM = 0, e = 0;
        // Iterate the arc length until it converges
        for (double sigmaPrev = sigma + 1; Math.abs(sigma - sigmaPrev) > eps; sigmaPrev = sigma,
                sigma = (((sinSigma * sinSigma * 4 - 3) * (e + e - 1) * cos2SigmaM * d / 6 + e * cosSigma) * d / 4 - cos2SigmaM) * sinSigma * d + sigma0) {
            sinSigma = Math.sin(sigma);
            cosSigma = Math.cos(sigma);
            cos2SigmaM = Math.cos(twoSigma1 + sigma);
            e = 2 * cos2SigmaM * cos2SigmaM - 1;
        }

        double tmp = cosU1 * cosSigma * cosAlpha1 - sinU1 * sinSigma;
        // Adding π, taking the remainder modulo 2π and subtracting π brings the angle into [-π,
        // π).
        double lat2 = (Math.atan2(sinU1 * cosSigma + cosU1 * sinSigma * cosAlpha1, r * Math.sqrt(sinAlpha * sinAlpha + tmp * tmp))
                + Math.PI) % (2 * Math.PI) - Math.PI;
        double lam = Math.atan2(sinSigma * sinAlpha1, cosU1 * cosSigma - sinU1 * sinSigma * cosAlpha1);
        double cc = ((-3 * cosSqAlpha + 4) * f + 4) * cosSqAlpha * f / 16;
        // Normalise longitude to [-Pi,Pi]
        double lon2 = (lon1Rad + lam - (1 - cc) * (((e * cosSigma * cc + cos2SigmaM) * sinSigma * cc + sigma) * sinAlpha) * f
                + Math.PI) % (2 * Math.PI) - Math.PI;
        double revAz = (Math.atan2(sinAlpha, tmp) + Math.PI) % (2 * Math.PI); // Azimuth on arrival at the second point

        // Radians to degrees
        double lonDeg = lon2 * 57.29577951308232;
        // 57.29577951308232 is 180 / π.
        double latDeg = lat2 * 57.29577951308232;
        double revAzDeg = revAz * 57.29577951308232;
        // Latitude comes first, matching the AbsoluteResult constructor, although the arguments of
        // shoot take lon first.
        return new AbsoluteResult(latDeg, lonDeg);
    }

    // The same conversions as above, but relying on a simpler algorithm.
    // Better to avoid these methods
    @Deprecated
    public static AbsoluteResult convertRelativeToAbsoluteOld(double refLat, double refLon, double xOffset, double yOffset) {
        // Flat-earth approximation: latitude scales by conversionFactor, and longitude
        // additionally by cos(refLat).
        double cosRefLat = StrictMath.cos(refLat * (StrictMath.PI / 180));
        double absLat = refLat + yOffset / conversionFactor;
        double absLon = refLon + xOffset / (conversionFactor * cosRefLat);
        // The longitude wraps once into (-180, 180]. Example: 179.9 + 0.2 = 180.1 becomes -179.9.
        if (absLon > 180) absLon = absLon - 360;
        if (absLon <= -180) absLon = absLon + 360;
        return new AbsoluteResult(absLat, absLon);
    }

    @Deprecated
    public static RelativeResult convertAbsoluteToRelativeOld(double refLat, double refLon, double lat, double lon) {
        // The x scale uses the mean latitude of both points, whereas convertRelativeToAbsoluteOld
        // uses refLat, so a round trip differs slightly.
        double midLat = (refLat + lat) / 2;
        return new RelativeResult((lon - refLon) * (conversionFactor * StrictMath.cos(midLat * (StrictMath.PI / 180))), //X
                (lat - refLat) * conversionFactor); //Y
    }
}
