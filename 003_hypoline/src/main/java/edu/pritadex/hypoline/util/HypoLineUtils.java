/*
 * Static helpers that convert between sample indices and millisecond timestamps, step a value up
 * or down on a decade-based or fixed 0.1 scale, and measure how far a site's beam azimuth is from
 * the direction to a given point.
 */
package edu.pritadex.hypoline.util;

import edu.pritadex.commons.util.MathUtil;
import edu.pritadex.hypoline.ui.trace.SiteModel;

public class HypoLineUtils {

	public static long convertPickToTime(int pick, double startTime,
			float samplerate) {
		// The sample index becomes seconds via the rate, the start is added, and the result is
		// truncated to milliseconds; for example, pick 250 at 100 Hz from start 10.0 gives 12500.
		return (long) ((((double) pick) / samplerate + startTime) * 1000.);
	}
	
	public static int convertTimeToPick(long time, double startTime, float samplerate) {
		return (int) ((((double) time) / 1000.0 - startTime) * samplerate);
	}

	public static int convertTimeToPick(double time, double startTime,
			float samplerate) {
		return (int) ((time - startTime) * samplerate);
	}
	
	/**
	 * Increasing moves to the next multiple of the value's decade; for example, 3.2 gives
	 * ceil(4.2) × 1 = 5, and 25 gives ceil(3.5) × 10 = 40. A value that is zero or negative steps
	 * up to 0.1.
	 */
	public static float changeValueLog(float value, boolean goInc){
		if(value <= 0 && goInc){
			return 0.1f;
		}
		else{
			int logBase10 = (int) Math.floor(Math.log10(value));
			float digitValBase10 = (float) Math.pow(10, logBase10); 
			float increment; 
			if(logBase10 >= -1){
				increment = (float) Math.pow(10, logBase10 - 1);
			}
			else {
				increment = (float) Math.pow(10, -2);
			}
			
			if(goInc)
				return (int)Math.ceil((value + digitValBase10)/digitValBase10) * digitValBase10;
			else
				return (int) Math.floor((value - increment)/increment) * increment;
		}
	}
	
	public static float changeValue(float value, boolean goInc){
		if(goInc)
			return (float) (value + 0.1);
		else
			return (float) (value - 0.1);
	}
	
	/**
	 * 
	 * @param xVal Pointer of the HypoLine
	 * @param yVal Pointer of the HypoLine
	 * @param siteModel of the site
	 * @param scaleX scaling of the Mappanel in X Direction
	 * 
	 * @return the difference of the angle between the two vector
	 */
	public static double evalBeamToEpicenter(double xVal, double yVal, SiteModel siteModel, float scaleX) {		
			
		double xOfPointer = siteModel.getXOffsetKm();
		double yOfPointer = siteModel.getYOffsetKm();
		
		double angleOfBeem = siteModel.getpBeamAngle();
		
		// Converting to degrees and subtracting from 90 turns the math angle into a compass
		// azimuth measured clockwise from north, and it is then wrapped into 0–360.
		double alphaRad = Math.atan2((yVal - yOfPointer), xVal - xOfPointer);
		double alphaAngle = 90 - Math.toDegrees(alphaRad);
		if(alphaAngle < 0){
			alphaAngle += 360;
		}

		double diffAngle = MathUtil.compareAngles(angleOfBeem, alphaAngle);
			
		// The angle difference from compareAngles is divided by 180 before it is returned.
		return diffAngle / 180.0;
	}
	
}
