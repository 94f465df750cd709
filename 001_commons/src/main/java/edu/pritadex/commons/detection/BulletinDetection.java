package edu.pritadex.commons.detection;

import edu.pritadex.commons.detection.interfaces.HasOnsetMarkers;
import edu.pritadex.commons.detection.interfaces.HasOrigin;
import edu.pritadex.commons.model.SNS;
import edu.pritadex.commons.model.Site;
import edu.pritadex.commons.model.knowledgebase.CampaignKnowledge;
import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.commons.util.CoordinateUtil;
import edu.pritadex.commons.util.CsvReader;
import edu.pritadex.commons.util.DateTimeUtil;
import edu.pritadex.commons.util.LocalMagnitude;
import edu.pritadex.commons.util.LogUtil;
import edu.sc.seis.TauP.Arrival;
import edu.sc.seis.TauP.TauModelException;
import edu.sc.seis.TauP.TauP_Time;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents an entry from an FDSN bulletin file, and determines arrival of
 * seismic waves (Markers) at stations
 * 
 */
public class BulletinDetection extends AbstractDetection implements HasOrigin, HasOnsetMarkers {

	/** Threshold for local magnitude of event for displaying in Gallery */
	private static final float MAGNITUDE_THRESHOLD = -1.0f;

	/** Threshold for distance between event and station */
	private static final float DISTANCE_THRESHOLD = 50f;

	/** Amplitude threshold of event displayed in Gallery */
	private static final double AMPLITUDE_THRESHOLD = new LocalMagnitude().calcAmplitude(DISTANCE_THRESHOLD, MAGNITUDE_THRESHOLD);

	/** TauP tool for estimating arrival times */
	private static final TauP_Time TIMETOOL;
	
	/** Crust and upper mantle model used for calculating arrival times */
	private static final String TAUP_MODEL = "iasp91";

	/** seismic phases we are looking for */
	static final String[] PHASES = new String[] { "p", "P", "Pdiff", "PKP" };

	/** Color of bulletin detections */
	private static final Color COLOR;

	/** Arrival time in ms per station ID */
	private Map<String, Long> markers;

	@Override
	public Long getMarker(String stationId) {
		// markers is only created by init(), which runs lazily on first access. Stations without a
		// computed arrival give null.
		if (!initialized) {init();}
		return markers.get(stationId);
	}

	// Earliest and latest arrival times over all stations
	private long firstMarkerMs = 0;
	/**
	 * Both start at 0 and are reset to the origin time by init(). If no station yields an arrival,
	 * the window stays at the origin time with zero length.
	 */
	private long lastMarkerMs = 0;
	private String nearestStation = "";
	
	/** Distance in degrees between the event and the nearest station */
	private double distanceNearestStationDeg = -1;

	static {

		// Initialize TauP with a 1D crust and upper mantle model
        TauP_Time tv;
		// Falls back to the TauP default model if iasp91 cannot be loaded. The log names whichever
		// model was actually loaded.
		try {
			tv = new TauP_Time(TAUP_MODEL);
		} catch (TauModelException ex) {
			tv = new TauP_Time();
			LogUtil.error(
					BulletinDetection.class,
					"Could not load \"" + TAUP_MODEL + "\" model, using "
							+ tv.getTauModelName());
		}
		TIMETOOL = tv;
		
		try {
			// A failure here is only logged, and the tool keeps whatever phase list it already
			// had.
			TIMETOOL.setPhaseNames(PHASES);
		} catch (TauModelException ex) {
			LogUtil.error(BulletinDetection.class, "Could not load set phases for " + tv.getTauModelName());
		}

		COLOR = Color.decode("#ef18fe");
	}

	private final long sourceTime;
	private final double lat, lon, depthKm, magnitude;
	private final String region;

	/**
	 * @param sourceTimeMs Event origin time in ms
	 * @param lat Event latitude
	 * @param lon Event longitude
	 * @param depthKm Event depth in km
	 * @param magnitude Local magnitude
	 * @param region Region description from event bulletins
	 */
	public BulletinDetection(long sourceTimeMs, double lat, double lon, double depthKm, double magnitude, String region) {
		super();

		this.sourceTime = sourceTimeMs;
		this.lat = lat;
		this.lon = lon;
		this.depthKm = depthKm;
		this.magnitude = magnitude;
		this.region = region;
	}

	@Override
	public long getIndexTimeMs() {
		// Marker times are computed lazily on first access.
		if (!initialized) {init();}
		return firstMarkerMs;
	}
	
	/** @return Start of event display window */
	public long getStartTimeMs() {
		if (!initialized) {init();}
		return firstMarkerMs;
	}

	/**
	 * @return duration
	 */
	public long getDurationMs() {
		// Marker times are computed lazily on first access.
		if (!initialized) {init();}
		return lastMarkerMs - firstMarkerMs;
	}
	
	/** @return End of event display window */
	public long getEndTimeMs() {
		if (!initialized) {init();}
		return lastMarkerMs;
	}

	@Override
	public String getLabel() {
		if (!initialized) {init();}
		String result = "";
		result += String.format("M%1$3.1f ", magnitude);
		result += region;
		return result;
	}
	
	@Override
	public Color getColor() {
		return COLOR;
	}
	
	public String getComment() {
		return region;
	}
	
	/** Calculate marker times */
	private boolean initialized = false;
	public void init() {
		// TIMETOOL is one static instance shared by every detection. Its depth and arrivals always
		// reflect the init() call that ran last.
		TIMETOOL.clearPhases();
		markers = new HashMap<String, Long>();

		firstMarkerMs = sourceTime;
		lastMarkerMs = sourceTime;
		// The flag is set before the loop, so getters never re-run init() even if the loop is left
		// by an exception.
		initialized = true;

		/** Clip events that are shallower than 0 km */
		double depth;
		// Depths of zero or above the surface are clipped to 0. For example, -1.5 km becomes 0.
		if (depthKm > 0) {
			depth = depthKm;
		} else {
			depth = 0;
		}

		/** Only update the source depth when it changed */
		if (depth != TIMETOOL.getSourceDepth()) {
			TIMETOOL.setSourceDepth(depth);
		}

		/** Calculate distance from all valid stations */
		boolean firstMarker = false;
		// Station XY offsets are relative to this campaign reference point.
		CampaignKnowledge.MapPoint refPoint = SuiteManager.INSTANCE.getKnowledgebase().getCampaignKnowledge().getReferencePoint();
		
		for (SNS activeSNS : SuiteManager.INSTANCE.getKnowledgebase().getStationsKnowledge().getAllActiveSNS()) {
			
			// Only the first site of each station is used; an empty site list throws
			// IndexOutOfBoundsException.
			Site site = activeSNS.getAllSitesCenterFirst().get(0);
			
			double e_offsetKm = site.getXOffsetKm();
			double n_offsetKm = site.getYOffsetKm();

			/** Convert XY offsets back into lat / lon (WGS84) */
			CoordinateUtil.AbsoluteResult convertedCoords = CoordinateUtil
					.convertRelativeToAbsolute(
							refPoint.getLatitude(),
							refPoint.getLongitude(), e_offsetKm,
							n_offsetKm);

			/** Compute distance in degrees between event and station */
			double distance_triggerstation_km = CoordinateUtil
					.getKmHaversine(lat, lon, convertedCoords.latitude,
							convertedCoords.longitude);
			// TauP takes distance in degrees, so great-circle km are converted with the latitude
			// conversion.
			double distance_triggerstation_deg = CoordinateUtil
					.kmToLat(distance_triggerstation_km);

			try {
				TIMETOOL.calculate(distance_triggerstation_deg);
			} catch (TauModelException ex) {
				LogUtil.error(BulletinDetection.class, "Could not calculate onset for " + activeSNS.getID()+":"+DateTimeUtil.formatDateTimeISO(sourceTime)+" "+region);
				continue;
			}
			
			// The nearest distance is updated before arrivals are checked, so stations without an
			// arrival still count. It stays -1 if no calculation succeeded.
			if (distanceNearestStationDeg<0 || distance_triggerstation_deg<distanceNearestStationDeg) {
				distanceNearestStationDeg = distance_triggerstation_deg;
			}

			List<Arrival> arrivals = TIMETOOL.getArrivals();

			if (arrivals.isEmpty()) {
				LogUtil.error(BulletinDetection.class, "Could find valid onset for " + activeSNS.getID()+":"+DateTimeUtil.formatDateTimeISO(sourceTime)+" "+region);
				continue;
			}

			// Takes the earliest arrival over all phases in PHASES, in seconds after origin.
			double firstArrival = -1;

			for (Arrival arrival : arrivals) {
				if (firstArrival < 0
						|| arrival.getTime() < firstArrival) {
					firstArrival = arrival.getTime();
				}
			}

			/** First arrival time (s) to ms */
			long markerMs = sourceTime + (long) (firstArrival * 1000);
			// The cast truncates. An arrival 12.3456 s after origin adds 12345 ms.
			markers.put(activeSNS.getID(), markerMs);

			// The first station with an arrival seeds the window. nearestStation means earliest
			// arrival, not smallest distance.
			if (!firstMarker) {
				firstMarkerMs = markerMs;
				lastMarkerMs = markerMs;
				nearestStation = activeSNS.getID();
				firstMarker = true;
			} else {
				// On equal times the station seen earlier keeps the nearest-station slot.
				if (markerMs < firstMarkerMs) {
					firstMarkerMs = markerMs;
					nearestStation = activeSNS.getID();
				}

				if (markerMs > lastMarkerMs) {
					lastMarkerMs = markerMs;
				}
			}

		}
	}

	/** Read bulletin from file and used to create events */
	public static ArrayList<BulletinDetection> readFromFdsnFile(File bulletinFdsnFile) {
		// Returns null if the file cannot be opened or read, and an empty list if no line yields
		// an event.
		ArrayList<BulletinDetection> results = new ArrayList<BulletinDetection>();

		try (BufferedReader bfr = new BufferedReader(new FileReader(
					bulletinFdsnFile))) {

			String line;
			int lineNumber = 0;

			CsvReader csv = new CsvReader();
			csv.setSeparator("\\|");
			csv.setQuote("");
			csv.setComment("#");

			while ((line = bfr.readLine()) != null) {
				lineNumber++;
				String[] fields = csv.parse(line);

				// Only lines with exactly 13 pipe-separated fields are used. Comment lines and
				// malformed lines are skipped without a log.
				if (fields.length != 13) {
					continue;
				}

				try {

					// Uses fields 1 time, 2 lat, 3 lon, 4 depth, 10 magnitude and 12 region.
					Calendar eventTime = DateTimeUtil.parseDateTime(fields[1]);
					long eventTimeMs = eventTime.getTimeInMillis();
					double lat = Double.parseDouble(fields[2]);
					double lon = Double.parseDouble(fields[3]);
					double depthKm = Double.parseDouble(fields[4]);
					double localMag = Double.parseDouble(fields[10]);
					String region = fields[12];

					BulletinDetection newEvent = new BulletinDetection(eventTimeMs, lat, lon, depthKm, localMag, region);
					newEvent.setSource(bulletinFdsnFile);
					// Must run before the threshold check, which needs distanceNearestStationDeg
					// and is only set by init().
					newEvent.init(); // init right away
					
					// Events at or below the threshold are logged and dropped.
					if (newEvent.isAboveMagnitudeThreshold()) {
						results.add(newEvent);
					}
					else {
						LogUtil.info(BulletinDetection.class, "Event below magnitude/distance threshold: "+String.format("M%1$3.1f ", newEvent.magnitude) + newEvent.region+" @ "+String.format("%1$.0fkm", CoordinateUtil.degToKm(newEvent.distanceNearestStationDeg)));
					}

				} catch (Exception ex) {
					// A bad line is logged and parsing continues with the next line.
					ex.printStackTrace();
					LogUtil.error(BulletinDetection.class, "Invalid bulletin entry in "
							+ bulletinFdsnFile.getAbsolutePath() + ":"
							+ lineNumber);
				}

			}
			bfr.close();

		} catch (Exception ex) {
			LogUtil.error(BulletinDetection.class, ex.toString());
			// Callers must check for null here, not an empty list.
			return null;
		}

		return results;
	}
	
	/**
	 * @return true if magnitude and distance are above threshold
	 */
	private boolean isAboveMagnitudeThreshold() {
		// Compares the amplitude predicted at the nearest station with that of M -1.0 at 50 km. A
		// stronger event can therefore pass at a greater distance.
		return (new LocalMagnitude().calcAmplitude((float) CoordinateUtil.degToKm(distanceNearestStationDeg), (float) magnitude) > AMPLITUDE_THRESHOLD);
	}

	
	/**
	 * @return Latitude in degrees
	 */
	public double getLatitude() {
		return lat;
	}

	/**
	 * @return Longitude in degrees
	 */
	public double getLongitude() {
		return lon;
	}

	/**
	 * @return Local magnitude
	 */
	public double getMagnitude() {
		return magnitude;
	}

	/**
	 * @return  Event depths in km
	 */
	public double getDepthKm() {
		return depthKm;
	}

	/**
	 * @see edu.pritadex.commons.detection.interfaces.HasOrigin#getSourceTimeMs()
	 */
	public long getSourceTimeMs() {
		return sourceTime;
	}

	/** @return Station nearest to epicenter */
	public String getNearestStation() {
		if (!initialized) {init();}
		return nearestStation;
	}
}
