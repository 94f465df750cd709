package edu.pritadex.commons.util;

import java.awt.geom.Point2D;

import obspy.FiltUtil;

public class LocalMagnitude {
	private int maxPPPos = 0;
	private int minPPPos = 0;
	private float dist;
	private float [] origSamples; // in nm
	private float [] waSamples; // in mm
	private float ampmy; // in mm
	private float samprate; // in Hz
	private float ml;
	private static final float[] RANGE_LIMITS_KM = {3f, 100f};
	public static final float FL = 1.3f;

	
	/**
	 * 
	 * create a new *empty* object. 
	 * Use:
	 * setDist, setOrigSamples
	 * 
	 * calcMl() etc. do not make sense, because the required paramters are still null/0.
	 * 
	 * 
	 */
	public LocalMagnitude() {
	}
	
	/**
	 * 
	 * create a new object. Make sure to set all parameters first.
	 * 
	 * @param seismogram in nm
	 * @param samprate in Hz
	 * @param dist in km
	 */
	public LocalMagnitude(float[] seismogram, float samprate, float dist) {
		this.origSamples = seismogram;
		this.dist = dist;
		this.samprate = samprate;
	}
	
	/**
	 * 
	 * apply the wood-anderson filter to the seismogram and stores it in 
	 * waSamples.
	 * 
	 * waSamples are in mm
	 * 
	 */
	public void woodAnderson()
	{
		waSamples = MathUtil.subMeanZeroNaN(origSamples);
		
		// The step is 1/samprate. The running sum and the division by samprate below integrate the
		// result: at 100 Hz each sample adds value*0.01.
		FiltUtil.spr_hp_fast_bworth(waSamples, waSamples.length, 1f/samprate, FL, 2, false);
		
		//cumsum
		for (int i=1; i < waSamples.length; i++)
			waSamples[i] += waSamples[i-1];
		
		//fix the first value to be equal to the second one
		if (waSamples.length > 1)
			waSamples[0] = waSamples[1]; 
		
		//divide by sampling rate
		for (int i=0; i < waSamples.length; i++)
			waSamples[i] /= samprate;
				
	}
	
	/**
	 * calculate Ml at later point, e.g. 1min distance.
	 * 
	 * @return Ml in ppsi
	 */
	public float calcMlPPSI(Point2D.Double xyRel) {
		// the amplitude is just multiplied by a fixed scale factor
		return calcMl((float)(xyRel.x*0.001), (float)(xyRel.y*500000f));
	}
	
	/**
	 * Distance is scaled by 0.001 before the km bands apply, e.g. 2500 becomes 2.5 km.
	 */
	public float calcMlPPSI(double maxDist, double maxAmpmy) {
		return calcMl((float)(maxDist*0.001), (float)(maxAmpmy*500000f));
	}

	/**
	 * 
	 * calculate the local magnitude.
	 * 
	 * @param distKm in km
	 * @param amplitude local max amplitude in mm
	 * 
	 * @return
	 */
	public float calcMl(float distKm, float amplitude){
		
		// A distance of exactly 3 or 100 km falls into the higher band. A zero amplitude or
		// distance makes log10 non-finite.
		if( distKm < RANGE_LIMITS_KM[0] ){
			ml = (float) (Math.log10(amplitude) + 1.00 * Math.log10(distKm) + 0.7);
		}else if( distKm < RANGE_LIMITS_KM[1] ){
			ml = (float) (Math.log10(amplitude) + 1.50 * Math.log10(distKm) + 0.45);
		}else{
			ml = (float) (Math.log10(amplitude) + 2.56 * Math.log10(distKm) - 1.67);
		}
		
		
		
		//round to nearest 0.1
		ml = Math.round(ml * 10f ) / 10f;
		// ml was rounded to one decimal (2.349 -> 23 -> 2.3) and is kept for getMl.
		return ml;
	}
	
	public static void main(String[] args) {
		LocalMagnitude lm = new LocalMagnitude();
		
		System.out.println( Math.log10(700d) + 1.11 * Math.log10(100d) + 0.189 - 2.09 );
		System.out.println( Math.log10(0.7d) + 2.76 * Math.log10(100d)         - 2.48 );
		
		System.out.println(lm.calcMl(3f, 65f));
		System.out.println( lm.calcAmplitude(3f, 3f) );
		
		System.out.println(lm.calcMl(99.9f, 0.7f));
		System.out.println( lm.calcAmplitude(99.9f, 3f) );
		
		System.out.println(lm.calcMl(100f, 0.7f));
		System.out.println( lm.calcAmplitude(100f, 3f) );
	}
	

	/**
	 * 
	 * calculate the *amplitude* for a given local Ml. This is the inverse of {@link #calcMl(float, float)}.
	 *  
	 * @param maxDist
	 * @param localMl
	 *  
	 * @return the maximal amplitude in mum (ym)
	 */
	public double calcAmplitudePPSI(double maxDist, float localMl){
		return calcAmplitude( (float)(maxDist*0.001), localMl ) * 2 * 0.000000001;
	}
	
	public float calcAmplitude(float distKm, float localMl){
		
		// -1 flags input outside the handled range, and callers must test for it.
		if( localMl < -9.8f || distKm  < 0.00001f ){ // ml below -9.8 or distance near zero
			return -1f;
		}
		
		float ampl;
		// Each exponent is the negated calcMl offset plus 3, so the result is 1000 times calcMl's
		// amplitude. For example, Ml 2.0 at 10 km yields 10^4.55 * 10^-1.5 ≈ 1122, and calcMl(10,
		// 1.122) gives 2.0.
		if( distKm < RANGE_LIMITS_KM[0] ){
			ampl = (float) Math.pow( 10d, localMl + 2.3f) *  (float) Math.pow(distKm, -1d);
		}else if( distKm < RANGE_LIMITS_KM[1] ){
			ampl = (float) Math.pow( 10d, localMl + 2.55f) *  (float) Math.pow(distKm, -1.5d);
		}else{
			ampl = (float) Math.pow( 10d, localMl + 4.67f) *  (float) Math.pow(distKm, -2.56d);
		}
		
		return ampl;	
	}


	/**
	 * determine the peak2peak amplitude...
	 */
	public void peak2peak(float[] y)
	{
		// With fewer than three samples nothing is updated. y[0] is never read, and the direction
		// is seeded from y[1] to y[2].
		if (y.length > 2 )
		{	
			boolean isIncreasing = y[2] >= y[1];
			float valMin2 = y[1];
			float valMax2 = y[1];
			
			int iValMin2=0;
			
			int iValMax2=0;
			
			float peakToPeakMax = -Float.MAX_VALUE;
			
			float[] peakToPeak = new float[y.length];
			
			for (int i=3; i < y.length; i++)
			{
				// On a flat step both tests hold, so one sample becomes both a maximum and a
				// minimum.
				if (isIncreasing && y[i] <= y[i-1]) // ident. Maximum am Punkt i-1
				{				
					valMax2 = y[i-1];
					iValMax2 = i-1;
					isIncreasing = false;				
					peakToPeak[i] = 100f;
				}
					
				if (!isIncreasing && y[i] >= y[i-1]) // ident. Minimum an Pos. Minimum i-1
				{
					valMin2 = y[i-1];
					iValMin2 = i-1;
					isIncreasing = true;
					peakToPeak[i] = -100f;
				}

				// Only the latest maximum and minimum are paired, so this is the largest swing
				// between neighbouring extrema.
				float  peakToPeakAmplitude = Math.abs(valMax2 - valMin2);
				if	( peakToPeakAmplitude > peakToPeakMax )
				{
					peakToPeakMax = peakToPeakAmplitude ;
					maxPPPos = iValMax2;
					minPPPos = iValMin2;
				}			
			} // for	
					
			//mark the max/start peak-to-peak positions
			peakToPeak[maxPPPos] = 200f;

			peakToPeak[minPPPos] = -200f; 

			// This is half the peak-to-peak value over 1000, e.g. a swing of 4000 gives 2.0.
			ampmy = (peakToPeakMax/1000f)/2f; // wood anderson returns in mm...
		}
	}

	
	public float getMl(){
		return ml;
	}
	
	public float getDist(){
		return this.dist;
	}
	
	
	//
	// getters and setters
	//
	
		public void setMl(float ml) {
			this.ml = ml;
		}

		public void setDist(float dist) {
			this.dist = dist;
		}

		public float[] getOrigSamples() {
			return origSamples;
		}

		public void setOrigSamples(float[] origSamples) {
			this.origSamples = origSamples;
		}

		public float[] getWaSamples() {
			return waSamples;
		}

		public void setWaSamples(float[] waSamples) {
			this.waSamples = waSamples;
		}

		/**
		 * get the calculated *absolute* maximum amplitude in mm.
		 * 
		 * 'absolute' means that it does not distinct between up/down motion, so the minimum
		 * of the wave is not important.
		 * 
		 * @return
		 */
		public float getAmpmy() {
			return ampmy;
		}

		public void setAmpmy(float ampmy) {
			this.ampmy = ampmy;
		}

		public int getMaxPPPos() {
			return maxPPPos;
		}

		public void setMaxPPPos(int maxPPPos) {
			this.maxPPPos = maxPPPos;
		}

		public int getMinPPPos() {
			return minPPPos;
		}

		public void setMinPPPos(int minPPPos) {
			this.minPPPos = minPPPos;
		}

		public static float[] getRangeLimitsKm() {
			return RANGE_LIMITS_KM;
		}

}
