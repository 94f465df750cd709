package edu.pritadex.hypoline.protocol;

import edu.pritadex.commons.model.protfiles.ProtFile;
import edu.pritadex.commons.model.protfiles.ProtFileEntry;
import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.commons.util.DateTimeUtil;
import edu.pritadex.commons.util.LogUtil;
import edu.pritadex.hypoline.HypoLineManager;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.ToolTipManager;

/**
 * Parses the text hypo protocol into ProtEntry objects. The parse state lives in fields
 * (simpleTime, calDay), so an instance must parse one entry at a time. SimpleDateFormat must not
 * be shared across threads.
 */
public class ProtConvert {

	        SimpleDateFormat simpleTime = new SimpleDateFormat("HH:mm:ss");  // used to parse times on date (calDay)
                /**
                 * Midnight of the current entry's date. parseDayTime adds a time of day to it so
                 * that circle, pick and ampl times come out absolute.
                 */
                Calendar calDay;
                
		/**
		 * helper method to split a string (may contain sequences delimiters or spaces)
		 * into tokens
		 */
		private String[] splitAndRemoveEmpty(String input, String delim) {
			// String.split on a regex yields empty strings between consecutive delimiters.
			// Dropping them lets later indexes count only real tokens, so "a  b" gives {"a", "b"},
			// not {"a", "", "b"}.
			List<String> output = new ArrayList<String>();
			for (String str : input.split(delim))
				if (!str.isEmpty())
					output.add(str);
			return output.toArray(new String[output.size()]);
		}
		
		
		/**
		 * helper method to remove trailing white spaces
		 */
		private String trimEnd(String text) {
			return text.replaceAll("\\s+$", "");
		}
		
		
		/**
		 * helper method - removes heading white spaces
		 */
		private String trimStart(String text) {
			return text.replaceAll("^+\\s", "");
		}
		
		
		/**
		 * 
		 * parse the time part, which has the format HH:mm:ss.SSSS
		 * The output double is in seconds
		 */
		private double parseDayTime(String dayTime) throws ParseException {
			double time = 0;
			// Expects exactly four fraction digits at the end: "11:46:40.7949" gives "7949", which
			// becomes 0.7949 s. simpleTime.parse reads only the leading "HH:mm:ss" and ignores the
			// rest.
			String seconds = dayTime.substring(dayTime.length() - 4, dayTime.length());
			double bruchteil = Double.parseDouble(seconds) / 10000.;
			Date day =  simpleTime.parse(dayTime); 
			
			// The sum is the absolute time only when the default time zone is UTC, as main sets
			// it. For example, 2015-06-24 00:00 is 1435104000000 ms and 11:46:40 is 42400000 ms,
			// which gives 1435146400 s, plus 0.7949.
			time = (day.getTime()+calDay.getTimeInMillis())/1000.;
			time += bruchteil;
			return time;
		}

		
		
		/**
		 * parse one ENTRY in the hypoprot.txt and return as a prot entry..
		 * 
		 * ProtEntryList can than display the prot entry list 
		 */
	private ProtEntry readProtFile(ProtFileEntry protEntry) {
		// Reset per entry. It is set from the date record below, which must therefore be parsed
		// before any circles, picks or ampls.
		calDay = new GregorianCalendar();

		// Brackets, quotes, commas and backslash also split. The model line uses splitTabRegex
		// instead, so a "(" survives as a token or a prefix for the branch that tests it.
		final String splitRegex = " |>|<|,|\\[|\\]|\\(|\\)|\\\\|'";
		final String splitTabRegex = " |,";
		ProtEntry entry = new ProtEntry();
		
		// Any failure here skips the remaining header records. The entry is still returned, and
		// the arrays, circles, picks, views and ampls below are parsed regardless.
		try { 
			entry.setComment(protEntry.m_COMMENT);
			
			String[] entryRecord = splitAndRemoveEmpty(protEntry.m_ENTRY, splitRegex); // split yields: entry   368   lat:nn
			entry.setEntry(Integer.parseInt(entryRecord[1]));   // index 1 delivers the entry number
			
			String[] dateRecord = splitAndRemoveEmpty(protEntry.m_DATE, splitRegex); // split yields:  date 2015.06.24 14:35:18.1601  >ID:   1375
			// Index 1 holds the date and index 2 the time, e.g. "2015.06.24" and "14:35:18.1601".
			Calendar cal = DateTimeUtil.parseDateTimeHypoProt(dateRecord[1] + " " + dateRecord[2]); 
			entry.setDate(cal.getTimeInMillis()); 

			// Clearing to the epoch zeroes hour, minute, second and millisecond, leaving midnight
			// of the entry's day in the calendar's zone.
			calDay.setTimeInMillis(0L); // sets the calendar to the epoch, then keeps only the day of the entry
			calDay.set(Calendar.YEAR, cal.get(Calendar.YEAR));
			calDay.set(Calendar.MONTH, cal.get(Calendar.MONTH));
			calDay.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH));
					   
			
			String[] setupRecord = splitAndRemoveEmpty(protEntry.m_SETUP, splitRegex);
			ProtEntry.Setup setup = new ProtEntry.Setup();   
			setup.setSubnet(Integer.parseInt(setupRecord[1]));
			setup.setResamp(Integer.parseInt(setupRecord[2]));
			// Any nonzero value counts as true.
			setup.setSono(Integer.parseInt(setupRecord[3]) != 0);  // convert from string to boolean
			entry.setSetup(setup);
			
			String[] timeRecord = splitAndRemoveEmpty(protEntry.m_TIME, splitRegex);                   // 10270000.000z length(z) left(z) right(z)       1.10s
			ProtEntry.Time time = new ProtEntry.Time();
			time.setStart(Long.parseLong(timeRecord[1].substring(0, timeRecord[1].length() - 1)));     // remove character z, which is on end of string -> String.substring is used
			time.setLength(Double.parseDouble(timeRecord[2].substring(0, timeRecord[2].length() - 1)));// remove character z, which is on end of string, see before
			time.setZoomLeft(Double.parseDouble(timeRecord[3].substring(0, timeRecord[3].length() - 1)));  // remove character z, which is on end of string, see before
			time.setZoomRight(Double.parseDouble(timeRecord[4].substring(0, timeRecord[4].length() - 1))); // remove character z, which is on end of string, see before
			entry.setTime(time);
			
			String[] mapRecord = splitAndRemoveEmpty(protEntry.m_MAP, splitRegex); // show-> map   45.0  12.0  0.50deg  0  0  0.50s  250.0
			ProtEntry.Map map = new ProtEntry.Map();
			map.setX0(Float.parseFloat(mapRecord[1]));
			map.setY0(Float.parseFloat(mapRecord[2]));
			map.setSize(Float.parseFloat(mapRecord[3]));
			map.setZoomX0(Float.parseFloat(mapRecord[4]));
			map.setZoomY0(Float.parseFloat(mapRecord[5]));
			map.setZoomSite(Float.parseFloat(mapRecord[6]));
			map.setzMax(Float.parseFloat(mapRecord[7]));
			// The ninth map value is optional.
			if(mapRecord.length > 8)
				map.setMapXY(Float.parseFloat(mapRecord[8])); 
			entry.setMap(map);
			
                        String[] modelRecord = splitAndRemoveEmpty(protEntry.m_MODEL, splitTabRegex); // model-> iasp91 v1=2.700 z1=210.e3v2=5.630 dl=8.0km
			ProtEntry.Model model = new ProtEntry.Model();
			model.setLayerModel(modelRecord[1]);
			model.setMagModel(ProtEntry.Model.MagModelType.def);
			model.setDepth(Float.parseFloat(modelRecord[3].substring(0, modelRecord[3].length() - 1))); 

		        // The bracketed velocity group is optional. "(" either stands alone, putting the
		        // values at 5..7, or is glued to the first value, putting them at 4..6 with the
		        // "(" cut off. The closing ")" may be attached to the last value.
		        if(modelRecord.length > 4) {
			    if(modelRecord[4].length() == 1 && modelRecord[4].equals("(")) {
                                model.setVp1(Float.parseFloat(modelRecord[5]));
				model.setZ1(Float.parseFloat(modelRecord[6]));
                                if(modelRecord[7].endsWith(")"))
				     model.setVp2(Float.parseFloat(modelRecord[7].substring(0, modelRecord[7].length() - 1))); 
		                else
                                     model.setVp2(Float.parseFloat(modelRecord[7])); 
			    }
			   else {
			     model.setVp1(Float.parseFloat(modelRecord[4].substring(1)));
		             model.setZ1(Float.parseFloat(modelRecord[5]));
                             if(modelRecord[6].endsWith(")"))
			       model.setVp2(Float.parseFloat(modelRecord[6].substring(0, modelRecord[6].length() - 1)));
                             else 
                               model.setVp2(Float.parseFloat(modelRecord[6]));
                           }

		        }
		       
			
			entry.setModel(model);
			
			// The hypoX record is optional. "nd" marks a missing value and leaves that field
			// unset. The cursor i advances past date and time together only when both are given.
			if(protEntry.m_HYPO_X != null)
			{   // hypoX->   2.0 nd nd     52.0     61.0      1.79  time(nd)      55.208    -48.031     -0.000      0.000      1.000      0.000
				String[] hypoRecord = splitAndRemoveEmpty(protEntry.m_HYPO_X, splitRegex); 
				ProtEntry.HypoX hypo = new ProtEntry.HypoX();
				int i = 1;
		                if(!hypoRecord[i].equals("nd") && !hypoRecord[i+1].equals("nd"))
				{
		                   Calendar date =     DateTimeUtil.parseDateTimeHypoProt(hypoRecord[i] + " " + hypoRecord[i+1]);
				   hypo.settSource(date.getTimeInMillis()/1000. + 
				      Double.parseDouble(hypoRecord[i+1].substring(hypoRecord[i+1].length() - 4, hypoRecord[i+1].length())) / 10000.); // t_source: four fraction digits, as in parseDayTime
		                   i = i + 1;
                                }
				i = i + 1;
				if(!hypoRecord[i].equals("nd"))
				    hypo.setLat(Double.parseDouble(hypoRecord[i]));
				i = i + 1;
				
				if(!hypoRecord[i].equals("nd"))
				    hypo.setLon(Double.parseDouble(hypoRecord[i]));
				i = i + 1;
	
				if(!hypoRecord[i].equals("nd"))
				    hypo.setDepth(Float.parseFloat(hypoRecord[i]));
				i = i + 1;
	
				if(!hypoRecord[i].equals("nd"))
				    hypo.setMagnitude(Float.parseFloat(hypoRecord[i]));
				// Skips one token after the magnitude.
				i = i + 2;
	
				if(!hypoRecord[i].equals("nd"))
				    hypo.setX(Double.parseDouble(hypoRecord[i]));
				i = i + 1;
	
				if(!hypoRecord[i].equals("nd"))
				    hypo.setY(Double.parseDouble(hypoRecord[i]));
				i = i + 1;
	
				if(!hypoRecord[i].equals("nd"))
				    hypo.setLatc(Double.parseDouble(hypoRecord[i]));
				i = i + 1;
	
				if(!hypoRecord[i].equals("nd"))
				    hypo.setLonc(Double.parseDouble(hypoRecord[i]));
				entry.setHypoX(hypo);
			}		
		}
		catch(Exception exception) {
			LogUtil.error(getClass(), "PARSE Exception in Read ENTRY header records: " + exception.getMessage());
			exception.printStackTrace();
		}
		
		
		
		//                 arrays=>    zdf010-082 =--+--<S>-37.5sz 34.2s 0.4/4.0 1.695/16.0infty(30.0)k 0/ 0nd/  0nd
		if(protEntry.m_ARRAYS.size() > 0)
			for(int i = 0; i < protEntry.m_ARRAYS.size(); i++) {
				ProtEntry.Array arr = new ProtEntry.Array();
				try { 
					// The text before the first "-" loses its last character and gets "C"
					// appended, so "zdf010" becomes "zdf01C".
					String[] ids = trimEnd(protEntry.m_ARRAYS.get(i)).substring(8, 25).split("-"); // eband   =>    eband 101-106 =--+--<S>-17.3sz 16.2s 1.2/2.0 1.180/18.40.914/18.3    only up to nnn-nnn then continues text
					arr.setId(ids[0].substring(0, ids[0].length()-1) + "C");
					// The beam values are used only when the split gives exactly three tokens:
					// velocity at index 0 and degree at index 2. Simulated and plain values get
					// the same numbers.
					String[] pBeam = splitAndRemoveEmpty(protEntry.m_ARRAYS.get(i).substring(67, 81), splitRegex); // view spaces as delimiter-> split yields: 1.180  /18.4
					if(pBeam.length == 3) {
						arr.setpBeamSimulAppVelocity(Double.parseDouble(pBeam[0]));
						arr.setpBeamSimulDegree(Double.parseDouble(pBeam[2]));
						arr.setpBeamAppVelocity(Double.parseDouble(pBeam[0]));
						arr.setpBeamDegree(Double.parseDouble(pBeam[2]));
					}
					String[] sBeam = splitAndRemoveEmpty(protEntry.m_ARRAYS.get(i).substring(84, 98), splitRegex); // view spaces as delimiter-> split yields: 1.180  /18.4
						if(sBeam.length == 3) {
                                                	arr.setsBeamSimulAppVelocity(Double.parseDouble(sBeam[0]));
                                                	arr.setsBeamSimulDegree(Double.parseDouble(sBeam[2]));
                                                	arr.setsBeamAppVelocity(Double.parseDouble(sBeam[0]));
                                                	arr.setsBeamDegree(Double.parseDouble(sBeam[2]));
                                        	}
					// Columns 100-110 hold the hypo71 value and column 110 to the end holds the
					// hypoX value. Anything but a single non-"nd" token leaves them unset.
					String[] hypo = splitAndRemoveEmpty(protEntry.m_ARRAYS.get(i).substring(100, 110), splitRegex); // view spaces as delimiter
                                        if(hypo.length == 1 && !hypo[0].equals("nd"))
						  arr.setHypo71(Integer.parseInt(hypo[0]));
                                        	
					String[] hypoX = splitAndRemoveEmpty(protEntry.m_ARRAYS.get(i).substring(110), splitRegex); // view spaces as delimiter
                                        if(hypoX.length == 1 && !hypoX[0].equals("nd"))
						  arr.setHypoX(Integer.parseInt(hypoX[0]));
                                       	
				} catch(Exception exception) {
					LogUtil.error(getClass(), "PARSE Exception in Read m_ARRAYS: " + exception.getMessage());
					exception.printStackTrace();
				}
				
				entry.getArrays().add(arr);
			}
		
		//                circles =>  zdf010(W110682002519.0  0-010- 35.3270  1002 75.5nd/114.3nd/100.0nd/  360nd   25)
		if(protEntry.m_CIRCLES.size() > 0)
			for(int i = 0; i < protEntry.m_CIRCLES.size(); i++) {
				ProtEntry.Circle cir = new ProtEntry.Circle();
				try {
					// Site and source time come from fixed columns. Depth, tStoP and dist1 come by
					// token index from this split.
					String[] circles = splitAndRemoveEmpty(protEntry.m_CIRCLES.get(i), splitRegex); // split spaces as delimiter-> split yields: zdf010 W110682002519.0 0-010- 35.3270 1002 75.5nd/114.3nd/100.0nd/ 360nd 25)
					cir.setSite(protEntry.m_CIRCLES.get(i).substring(7, 18).trim());  // start at 8.Position (substring(7))
					// Seconds times 1000, truncated by the long cast: 1435146400.7949 s becomes
					// 1435146400794 ms.
					cir.settSource((long) (1000 * parseDayTime(protEntry.m_CIRCLES.get(i).substring(18, 32))));       // substring(18, 32): 110683633100.0
					cir.setDepth(Float.parseFloat(circles[3].substring(0, circles[3].length()-1))); // cut off the last character and take as float the rest of the string
					cir.settStoP(Float.parseFloat(circles[4]));
					cir.setDist1(Float.parseFloat(circles[5]));
				} catch(Exception exception) {
					LogUtil.error(getClass(), "PARSE Exception in Read m_CIRCLES: " + exception.getMessage());
					exception.printStackTrace();
				}
				
				entry.getCirlces().add(cir);
			}
		
		
		//	below PICKS      fields are read at fixed positions
		//
		//     picks => i: irst   p 101943048025.5d ep 8.0    s 101943220925.1d es 8.0    pn       5.7    s/p 2.49  quality 2    apparent velocity: dist 89.8km   => 5.737  0.914/18.3pcorr -1.15 087 irst
		//     picks => i: irst   P 0- 11:40:17.1501 EP 1.0    S 0- 11:40:20.2500 ES 1.0    Pn       4.3    S/P 2.90  quality 3    apparent velocity: dist 49.7deg  => 4.339/  4.3pcorr -0.65 218nf casb    S 0- 20:56:59.2279 ES 1.0    Lg       3.6    S/P 4.28  quality 3    azi 160 dist 27.3 km, but velog  -8.30km/s mag 2.7sal16.
		if(protEntry.m_PICKS.size() > 0)
			for(int i = 0; i < protEntry.m_PICKS.size(); i++) {
				ProtEntry.Pick pick = new ProtEntry.Pick();
				try {
					// Fixed columns again. Each time column loses its trailing flag character
					// before parsing, and a blank column leaves its field unset. A failure in one
					// column leaves the later ones unset, but the pick is still added.
					pick.setSiteid(protEntry.m_PICKS.get(i).substring(5, 16).trim()); // isnb   101631200025.1z then continues
					String pSter = protEntry.m_PICKS.get(i).substring(16, 31).trim(); // z 11:46:40.7949d
					if(pSter != null && pSter.length() > 0)
						pick.setP(parseDayTime(pSter.substring(0, pSter.length()-1))); // cut the character z d or Z (both possible)
					String pgSter =  protEntry.m_PICKS.get(i).substring(34, 48).trim();  // yields "Pg  0- 10:06:18.9629"
					if(pgSter != null  && pgSter.length() > 0)
						pick.setPg(parseDayTime(pgSter.substring(0, pgSter.length()-1)));   // cut the character z d or Z (both possible)
					String sSter = protEntry.m_PICKS.get(i).substring(51, 65).trim();
					if(sSter != null && sSter.length() > 0)
						pick.setS(parseDayTime(sSter.substring(0, sSter.length() - 1)));   // cut the character z d or Z (both possible)
					String lgSter = protEntry.m_PICKS.get(i).substring(68, 82).trim();
					if(lgSter != null && lgSter.length() > 0)
						pick.setLg(parseDayTime(lgSter.substring(0, lgSter.length()-1)));   // cut the character z d or Z (both possible)
					// Set to loc for every pick, whatever the line contains.
					pick.setDist(ProtEntry.Pick.distType.loc);
					String pCorr = protEntry.m_PICKS.get(i).substring(89, 103).trim();
					if(pCorr != null && pCorr.length() > 0)
						pick.setpCorr(parseDayTime(pCorr.substring(0, pCorr.length() - 1)));   // cut the character z d or Z (both possible)
					String sCorr = protEntry.m_PICKS.get(i).substring(105, 119).trim();
					if(sCorr != null && sCorr.length() > 0)
						pick.setsCorr(parseDayTime(sCorr.substring(0, sCorr.length() - 1)));   // cut the character z d or Z (both possible)
				}   catch(Exception exception) {
					LogUtil.info(getClass(), "PARSE Exception in Read m_PICKS: " + exception.getMessage());
					exception.printStackTrace();
				}
				entry.getPicks().add(pick);
			}
		
		
		//    VIEWS       no  :  wcr2 flp= .84 fup=1.10 amp1/mag= 1.08 T=  .00s maxampl= .00mu 
		if(protEntry.m_VIEWS.size() > 0) {
			for(int i = 0; i < protEntry.m_VIEWS.size(); i++) {
				ProtEntry.View view = new ProtEntry.View();
				try {
					// The token indexes assume this exact layout of the view line.
					String[] viewRecord = splitAndRemoveEmpty(protEntry.m_VIEWS.get(i), splitRegex); // no  :  wcr2 flp= .84 fup=1.10 amp1/mag= 1.08 T=  .00s maxampl= .00mu   split yields {"no", "wcr2", "flp= ...etc}
					view.setTrace(viewRecord[1]);            // trace_id
					view.setFl(Float.parseFloat(viewRecord[2]));         // fl
					view.setFu(Float.parseFloat(viewRecord[3]));         // fu
					view.setCalib_bar(Float.parseFloat(viewRecord[4]));  // calib_bar
					view.setMaxAmp(Float.parseFloat(viewRecord[6]));     // maxAmp
				} catch(Exception exception) {
					LogUtil.error(getClass(), "PARSE Exception in Read VIEWS: " + exception.getMessage());
					exception.printStackTrace();
				}
				entry.getViews().add(view);
			}
		}
		
		
		//    ampl=>   k05.bhz-z  60.00s     .87s    .0048mm 1.821yw    .74Hz   1.1Hz    40.   .0. 1.083/ 9.2yg 1.153/ 8.7fk
		if(protEntry.m_AMPLS.size() > 0)
			for(int i = 0; i < protEntry.m_AMPLS.size(); i++) {
				ProtEntry.Ampl ampl = new ProtEntry.Ampl();
				try {
					String[] amplRecord = splitAndRemoveEmpty(protEntry.m_AMPLS.get(i), splitRegex); // ampl=>   k05.bhz-z  60.00s     .87s    .0048mm 1.821yw    .74Hz   1.1Hz    40.   .0. 1.083/ 9.2yg 1.153/ 8.7fk   split yields {"ampl", "k05.bhz-z", "60.00s" ...etc}
					// Keeps the part before the first "-", so "k05.bhz-z" becomes "k05.bhz".
					ampl.setTrace(amplRecord[1].split("-")[0]);          // trace_id
					ampl.setStart(parseDayTime(amplRecord[2]));                 // start
					ampl.setPeriod(Double.parseDouble(amplRecord[3]));   // period
					// End is derived from the start and the period, not read from the line.
					ampl.setEnd(ampl.getStart() + ampl.getPeriod());
					// The parsed value is divided by 1000, so 4.8 becomes 0.0048.
					ampl.setDiplacement(Float.parseFloat(amplRecord[4]) / 1000f); // diplacement
					ampl.setFl(Float.parseFloat(amplRecord[6]));         // fl
					ampl.setFu(Float.parseFloat(amplRecord[7]));         // fu
					ampl.setExtrem1(Float.parseFloat(amplRecord[8].substring(0, amplRecord[8].length() - 2))); // cut yw  , w=white, y=yellow on end of string
					ampl.setExtrem2(Float.parseFloat(amplRecord[9].substring(0, amplRecord[9].length() - 2))); // cut fk  , w=white, k=black on end of string
				} catch(Exception exception) {
					LogUtil.error(getClass(), "PARSE Exception in Read AMPLS: " + exception.getMessage());
					exception.printStackTrace();
				}
				entry.getAmpls().add(ampl);
			}
		
		
		
    	return entry;
	}
	
	
	/**
	 * converts hypoprot.txt of the tmp folder into hypoprot.xml
	 * 
	 */
	public void convertAll() {
		String outputTmpPath = SuiteManager.INSTANCE.getKnowledgebase().getTmpFolder().getAbsolutePath();
		ProtFile protFile = new ProtFile();
		protFile.readFromFile(new File(outputTmpPath+File.separator+"hypoprot.txt"));

		ProtFileManager protFileManager = HypoLineManager.INSTANCE.getProtFileManager();
		protFileManager.getProtEntries().clear();
		// The cast through raw ArrayList skips the generic check. An element that is not a
		// ProtFileEntry throws ClassCastException inside the loop.
		for(ProtFileEntry entry : (ArrayList<ProtFileEntry>) (ArrayList) protFile.m_entries)
		{
			ProtEntry protEntry = readProtFile(entry);
			protFileManager.getProtEntries().add(protEntry);
		}
		protFileManager.store();
		LogUtil.info(getClass(), "Conversion from hypoprot.txt to hypoprot.xml done.", true);
	}
	
	
	
	/**
	 * Locale and time zone are set before any parsing, because parseDayTime and the date values
	 * depend on the default zone.
	 */
	public static void main(String[] argv) {
		Locale.setDefault(Locale.UK);
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		ToolTipManager ttm = ToolTipManager.sharedInstance();   // ttm has default intial-, dismiss-, reshow-delay 750, 4000, 500
		// Tooltips stay visible for 20 s instead of 4 s.
		ttm.setDismissDelay(20000);

		ProtFile protFile = new ProtFile();
		protFile.readFromFile(new File("/home/user/pritadex/knowbases/2006-Basel/tmp/hypoprot.txt"));

		ProtFileManager pfm = new ProtFileManager("/home/user/pritadex/knowbases/2006-Basel/tmp/hypoprot.xml");
		ProtConvert prot = new ProtConvert();
		for(ProtFileEntry protEntry : (ArrayList<ProtFileEntry>) (ArrayList) protFile.m_entries)
		{
			ProtEntry entry = prot.readProtFile(protEntry);
  		    pfm.getProtEntries().add(entry);
		}

		pfm.store();
	}
	
	
}
