/*
 * Reads a line-oriented text protocol, groups its lines into records by leading keyword, converts
 * each record into a structured ProtEntry and stores all entries through a ProtFileManager. main
 * builds the records: an ENTRY line opens a new BinderRecord and every later keyword line is
 * attached to the newest record. toEntry parses each line either by tokenizing or by fixed column
 * slicing. It sets the calendar field from the DATE line before any timestamp is parsed, so
 * parseTimestamp depends on that earlier step within the same toEntry call.
 */
package edu.pritadex.hypoline.protocol;

import edu.pritadex.commons.model.binder.Binder;
import edu.pritadex.commons.model.binder.BinderRecord;
import edu.pritadex.commons.util.DateUtil;
import edu.pritadex.commons.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.ToolTipManager;

/**
 * Test: convert protocol text output to new Java-XML input
 */
public class ProtConvert {

    /**
     * Only the clock part is matched; SimpleDateFormat.parse(String) ignores trailing text, so the
     * fraction digits after the seconds are read separately in parseTimestamp.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat( "HH:mm:ss" );
    /**
     * Midnight of the record currently being converted; replaced at the start of each toEntry call
     * and added to every parsed clock time.
     */
    private Calendar calendar;
    
    /**
     * tokenize string at give delimiter regex
     * 
     * @param s
     * @param delimiter
     * @return token array
     */
    private static String[] tokenize(final String s, final String delimiter){
	// Splitting yields empty strings where delimiters are adjacent, and these are dropped. For
	// example, "A [1]" splits into "A", "" and "1", and the result is "A", "1".
	List<String> tokens = new ArrayList<String>();
	for ( String token : s.split( delimiter ) ) {
	    if ( !token.isEmpty() ){
		tokens.add( token );
	    }
	}
	return tokens.toArray( new String[tokens.size()] );
    }
    
    /**
     *  parse a formatted time to seconds as double
     *  
     * @param dateTime formatted string 'HH:mm:ss' ending with a 4-digit fraction
     * @return seconds including the date of the present record
     * @throws ParseException
     * @precondition calendar set for present record
     */
    private double parseTimestamp(final String dateTime) throws ParseException{
	// The last four characters are taken as the fractional digits: "00:00:05.1234" gives 1234 /
	// 10000 = 0.1234 s. The input must therefore end in exactly four digits.
	double ms = Double.parseDouble
            (dateTime.substring( dateTime.length() - 4, dateTime.length() )) / 10000;
	// The clock time parses to milliseconds since the epoch day, which equals the offset from
	// midnight because main sets UTC before this instance and its formatter exist. Example: 5000
	// ms plus a midnight of 86400000 ms gives 86405.0 s, plus 0.1234, which is 86405.1234.
	return ((timeFormat.parse(dateTime).getTime() + calendar.getTimeInMillis() )/1000.0d) + ms;
    }
    
    /**
     * convert an input {@link BinderRecord} to an XML out {@link ProtEntry}
     * 
     * @param record orig line Binder object
     * @return the converted entry
     */
    private ProtEntry toEntry(final BinderRecord record){

	// A fresh calendar per record keeps one record's date from leaking into the next record's
	// timestamps.
	calendar = new GregorianCalendar();
	
	// Splits on spaces, angle brackets, commas, square brackets, parentheses, backslashes and
	// single quotes. Token 0 is always the line's keyword, so data fields start at index 1.
	final String regex = " |>|<|,|\\[|\\]|\\(|\\)|\\\\|'";
	// The MODEL line is split only on spaces and commas, so parentheses stay attached to the
	// velocity tokens, which the branch below relies on.
	final String regex2 = " |,";
	
	ProtEntry entry = new ProtEntry();


	// One try covers all header lines: the first bad field skips the remaining header fields, but
	// the partly filled entry is still returned and the list sections below still run.
	try {
	    // set comment

	    entry.setComment( record.comment );


	    // set entry
	    String[] hypo_data = tokenize(record.entryLine, regex);
	    entry.setEntry( Integer.parseInt( hypo_data[1] ) );

	    // set date
	    hypo_data = tokenize(record.dateLine, regex);
	    // The date and time tokens are joined with a space; the result is used both for the entry
	    // date and as the source of the record's calendar day.
	    final Calendar c = DateUtil.toCalendar(hypo_data[1]
		    +" "+ hypo_data[2]);
	    entry.setDate( c.getTimeInMillis() );
	    // set calendar for time parsing (already set to date)
	    calendar.setTimeInMillis( 0 );
	    // After zeroing, only year, month and day are copied, so calendar holds midnight of that
	    // day and the time from the DATE line is discarded.
	    calendar.set( Calendar.YEAR, c.get( Calendar.YEAR ) );
	    calendar.set( Calendar.MONTH, c.get( Calendar.MONTH ) );
	    calendar.set( Calendar.DAY_OF_MONTH, c.get( Calendar.DAY_OF_MONTH ) );

	    // set setup
	    hypo_data = tokenize(record.setupLine, regex);
	    ProtEntry.Setup setup = new ProtEntry.Setup();
	    setup.setSubnet( Integer.parseInt(hypo_data[1]) );
	    setup.setResamp( Integer.parseInt(hypo_data[2]) );
	    // Any nonzero integer counts as true.
	    setup.setSono( Integer.parseInt(hypo_data[3]) != 0 );
	    entry.setSetup( setup );

	    // se time
	    hypo_data = tokenize(record.timeLine, regex);
	    ProtEntry.Time time = new ProtEntry.Time();
	    // The last character of each TIME token is dropped before parsing; a four-character token
	    // yields the number in its first three.
	    time.setStart( Long.parseLong( hypo_data[1].substring( 0, hypo_data[1].length()-1 )) );
	    time.setLength( Double.parseDouble(hypo_data[2].substring( 0, hypo_data[2].length()-1 )) );
	    time.setZoomLeft( Double.parseDouble(hypo_data[3].substring( 0, hypo_data[3].length()-1 )) );
	    time.setZoomRight( Double.parseDouble(hypo_data[4].substring( 0, hypo_data[4].length()-1 )) );
	    entry.setTime( time );

	    // se map
	    hypo_data = tokenize(record.mapLine, regex);
	    ProtEntry.Map map = new ProtEntry.Map();
	    map.setX0( Float.parseFloat( hypo_data[1] ) );
	    map.setY0( Float.parseFloat( hypo_data[2] ) );
	    map.setSize( Float.parseFloat( hypo_data[3] ) );
	    map.setZoomX0( Float.parseFloat( hypo_data[4] ) );
	    map.setZoomY0( Float.parseFloat( hypo_data[5] ) );
	    map.setZoomSite( Float.parseFloat( hypo_data[6] ) );
	    map.setzMax( Float.parseFloat( hypo_data[7] ) );
	    // The ninth map value is optional and is only set when the line has it.
	    if ( hypo_data.length > 8 ) {
		map.setMapXY( Float.parseFloat( hypo_data[8] ) );
	    }
	    entry.setMap( map );


	    // set Model
	    hypo_data = tokenize(record.modelLine, regex2);
	    ProtEntry.Model model = new ProtEntry.Model();
	    // Token 1 is the layer model and token 2 is skipped. The magnitude model is always the
	    // default, and the depth in token 3 loses its last character.
	    model.setLayerModel( hypo_data[1] );
	    model.setMagModel( ProtEntry.Model.MagModelType.def );
	    model.setDepth( Float.parseFloat( hypo_data[3].substring( 0, hypo_data[3].length()-1 ) ) );

	    // The velocity part is optional and comes in two layouts. Either "(" is a token of its
	    // own, which shifts the values to indices 5–7, or it is glued to the first value and
	    // removed with substring(1), leaving the values at 4–6. In both layouts a closing ")" is
	    // trimmed from the last value when present. Too few tokens throws, and the outer catch
	    // handles it.
	    if( hypo_data.length > 4 ) {
		if( (hypo_data[4].length() == 1) && hypo_data[4].equals("(") )
		{
		    model.setVp1( Float.parseFloat( hypo_data[5] ) );
		    model.setZ1( Float.parseFloat( hypo_data[6] ) );
		    if ( hypo_data[7].endsWith(")") )
			model.setVp2( Float.parseFloat( hypo_data[7].substring( 0, hypo_data[7].length()-1 ) ) );
		    else
			model.setVp2( Float.parseFloat( hypo_data[7] ) );
		}
		else
		{
		    model.setVp1( Float.parseFloat( hypo_data[4].substring( 1 ) ) );
		    model.setZ1( Float.parseFloat( hypo_data[5] ) );
		    if ( hypo_data[6].endsWith(")") )
			model.setVp2( Float.parseFloat( hypo_data[6].substring( 0, hypo_data[6].length()-1 ) ) );
		    else model.setVp2( Float.parseFloat( hypo_data[6] ) );
		}
	    }
	    entry.setModel( model );

	    // set hyproX if available
	    if( record.hypoXLine != null ) {
		// Throughout this line, "nd" marks a missing value; the matching field is then left unset.
		hypo_data = tokenize(record.hypoXLine, regex);
		ProtEntry.HypoX hypoX = new ProtEntry.HypoX();
		int tok = 1;
		// set date
		if ( ! hypo_data[tok].equals("nd") &&
			! hypo_data[tok+1].equals("nd") ){
		    // The source time is the date and time tokens converted to seconds, plus the four
		    // trailing digits of the time token divided by 10000, as in parseTimestamp. Both
		    // tokens are consumed only when both are present. Otherwise tok advances by one, so
		    // latitude is read from token 2.
		    hypoX.settSource( DateUtil.toCalendar(hypo_data[tok]
			+" "+hypo_data[tok+1]).getTimeInMillis()/1000.0
			+ Double.parseDouble(hypo_data[tok+1].substring( hypo_data[tok+1].length()-4,
                                                            hypo_data[tok+1].length() )) / 10000 );
		    tok++;
		}
		tok++;
		// lat
		if ( ! hypo_data[tok].equals("nd") ){
		    hypoX.setLat( Double.parseDouble( hypo_data[tok] ) );
		}
		// lon
		if ( ! hypo_data[++tok].equals("nd") ){
		    hypoX.setLon( Double.parseDouble( hypo_data[tok] ) );
		}
		// depth
		if ( ! hypo_data[++tok].equals("nd") ){
		    hypoX.setDepth( Float.parseFloat( hypo_data[tok] ) );
		}
		// magnitude
		if ( ! hypo_data[++tok].equals("nd") ){
		    hypoX.setMagnitude( Float.parseFloat( hypo_data[tok] ) );
		}
		// One token between magnitude and X is skipped.
		tok += 2;
		if ( ! hypo_data[tok].equals("nd") ){
		    hypoX.setX( Double.parseDouble( hypo_data[tok] ) );
		}
		// Pre-increment moves to the next token before it is read, so each check and parse use the
		// same index.
		if ( ! hypo_data[++tok].equals("nd") ){
		    hypoX.setY( Double.parseDouble( hypo_data[tok] ) );
		}
		if ( ! hypo_data[++tok].equals("nd") ){
		    hypoX.setLatc( Double.parseDouble( hypo_data[tok] ) );
		}
		if ( ! hypo_data[++tok].equals("nd") ){
		    hypoX.setLonc( Double.parseDouble( hypo_data[tok] ) );
		}
		entry.setHypoX( hypoX );
	    }
	}
	catch (Exception e) {
	    // The header parse stops here, and the entry keeps every field set before the failure.
	    Log.error( getClass(), "PARSE Exception in Read ENTRY header records: "+ e.getMessage() );
	    e.printStackTrace();
	}




	// m_ARRAYS
	if( record.arrayLines.size() > 0 ) {
	    // Array lines are read by fixed columns, so a line shorter than 110 characters throws and
	    // that array keeps only the fields set so far.
	    for( int i = 0; i < record.arrayLines.size(); i++ ) {
		ProtEntry.Array array = new ProtEntry.Array();
		try {
		    // set id
		    String[] hypo_data = ((String) record.arrayLines.get( i )).replaceAll( "\\s+$", "" ).substring( 8, 25 )
			.split( "-" );
		    // Columns 8–24 are split on "-", and the first part's last character is replaced by
		    // "C": "ABCDZ-…" becomes "ABCDC".
		    array.setId( hypo_data[0].substring( 0, hypo_data[0].length()-1 ) +"C" );

		    // pBeam
		    hypo_data = tokenize(((String) record.arrayLines.get( i )).substring( 67, 81 ), regex);
		    // Columns 67–80 are used only when they hold exactly three tokens. The first is the
		    // velocity and the third the degree, while the middle one is ignored. The same values
		    // fill both the simulated and the actual beam fields.
		    if (hypo_data.length == 3) {
			array.setpBeamSimulAppVelocity( Double.parseDouble( hypo_data[0] ) );
			array.setpBeamSimulDegree( Double.parseDouble( hypo_data[2] ) );
			array.setpBeamAppVelocity( Double.parseDouble( hypo_data[0] ) );
			array.setpBeamDegree( Double.parseDouble( hypo_data[2] ) );
		    }
		    // sBeam
		    hypo_data = tokenize(((String) record.arrayLines.get( i )).substring( 84, 98 ), regex);
		    if (hypo_data.length == 3) {
			array.setsBeamSimulAppVelocity( Double.parseDouble( hypo_data[0] ) );
			array.setsBeamSimulDegree( Double.parseDouble( hypo_data[2] ) );
			array.setsBeamAppVelocity( Double.parseDouble( hypo_data[0] ) );
			array.setsBeamDegree( Double.parseDouble( hypo_data[2] ) );
		    }


		    // Columns 100–109 and the remainder of the line are each used only when they hold a
		    // single non-"nd" token.
		    hypo_data = tokenize(((String) record.arrayLines.get( i )).substring( 100, 110 ), regex);
		    if (hypo_data.length == 1) {
			if ( ! hypo_data[0].equals("nd") )
			    array.setHypo71( Integer.parseInt(hypo_data[0]) );
		    }

		    hypo_data = tokenize(((String) record.arrayLines.get( i )).substring( 110 ), regex);
		    if (hypo_data.length == 1) {
			if ( ! hypo_data[0].equals("nd") )
			    array.setHypoX( Integer.parseInt(hypo_data[0]) );
		    }

		}
		catch (Exception e) {
		    Log.error( getClass(), "PARSE Exception in Read m_ARRAYS: "+ e.getMessage() );
		    e.printStackTrace();
		}
		// The array is added even after a parse failure, so the list keeps one element per ARRAY
		// line.
		entry.getArrays().add( array );
	    }
	}



	// m_CIRCLES
	if( record.circleLines.size() > 0 ) {
	    for( int i = 0; i < record.circleLines.size(); i++ ) {
		ProtEntry.Circle circle = new ProtEntry.Circle();
		try {
		    String[] hypo_data = tokenize((String) record.circleLines.get( i ), regex);
		    // The site comes from columns 7–17 and the time from columns 18–31. The time is
		    // converted by parseTimestamp and scaled to milliseconds, then truncated: 86405.1234 s
		    // becomes 86405123.
		    circle.setSite(((String) record.circleLines.get( i )).substring( 7, 18 ).trim());
		    circle.settSource((long)(1000 *
			parseTimestamp(((String) record.circleLines.get( i )).substring( 18, 32 ))));
		    // The depth token loses its last character; the other values come from the whole-line
		    // tokens at indices 4 and 5.
		    circle.setDepth( Float.parseFloat( hypo_data[3].substring( 0, hypo_data[3].length()-1 ) ) );
		    circle.settStoP( Float.parseFloat(hypo_data[4]) );
		    circle.setDist1( Float.parseFloat(hypo_data[5]) );
		}
		catch (Exception e) {
		    Log.error( getClass(), "PARSE Exception in Read m_CIRCLES: "+ e.getMessage() );
		    e.printStackTrace();
		}
		entry.getCirlces().add( circle );
	    }
	}


	// m_PICKS
	if( record.pickLines.size() > 0 ) {
	    for( int i = 0; i < record.pickLines.size(); i++ ) {
		ProtEntry.Pick pick = new ProtEntry.Pick();
		try {
		    // Every field of a pick line is read by fixed columns. Blank phase columns trim to ""
		    // and are skipped.
		    pick.setSiteid( ((String) record.pickLines.get( i )).substring( 5, 16 ).trim() );

		    // P phase
		    String date = ((String) record.pickLines.get( i )).substring( 16, 31 ).trim();
		    if( date != null && date.length() > 0 ) {
			// One trailing character is dropped, so the remaining text must end in the four
			// fraction digits that parseTimestamp expects.
			pick.setP( parseTimestamp(date.substring( 0, date.length() - 1 ) ));
		    }

		    // Pg phase
		    date = ((String) record.pickLines.get( i )).substring( 34, 48 ).trim();
		    if( date != null && date.length() > 0 ) {
			pick.setPg( parseTimestamp(date.substring( 0, date.length() - 1 ) ) );
		    }
		    // S phase
		    date = ((String) record.pickLines.get( i )).substring( 51, 65 ).trim();
		    if( date != null && date.length() > 0 ) {
			pick.setS( parseTimestamp(date.substring( 0, date.length() - 1 ) ) );
		    }
		    // Lg phase
		    date = ((String) record.pickLines.get( i )).substring( 68, 82 ).trim();
		    if( date != null && date.length() > 0 ) {
			pick.setLg( parseTimestamp(date.substring( 0, date.length() - 1 ) ) );
		    }
		    // Loc
		    pick.setDist( ProtEntry.Pick.distType.loc );
		    // CP
		    date = ((String) record.pickLines.get( i )).substring( 89, 103 ).trim();
		    if( date != null && date.length() > 0 ) {
			pick.setpCorr( parseTimestamp(date.substring( 0, date.length() - 1 ) ));
		    }
		    // CS
		    date = ((String) record.pickLines.get( i )).substring( 105, 119 ).trim();
		    if( date != null && date.length() > 0 ){
			pick.setsCorr( parseTimestamp(date.substring( 0, date.length() - 1 ) ));
		    }

		}
		catch (Exception e) {
		    // Pick failures are logged as warnings, unlike the other sections, and the partly
		    // filled pick is still added.
		    Log.warn( getClass(), "PARSE Exception in Read m_PICKS: "+ e.getMessage() );
		    e.printStackTrace();
		}
		entry.getPicks().add( pick );
	    }
	}



	// m_VIEWS
	if( record.viewLines.size() > 0 ) {
	    for( int i = 0; i < record.viewLines.size(); i++ ) {
		ProtEntry.View view = new ProtEntry.View();
		try {
		    // The view values come from tokens 1–4 and 6; token 5 is skipped.
		    String[] hypo_data = tokenize((String) record.viewLines.get( i ), regex);
		    view.setTrace( hypo_data[1] );
		    view.setFl( Float.parseFloat( hypo_data[2] ) );
		    view.setFu( Float.parseFloat( hypo_data[3] ) );
		    view.setCalib_bar( Float.parseFloat( hypo_data[4] ) );
		    view.setMaxAmp( Float.parseFloat( hypo_data[6] ) );
		}
		catch (Exception e) {
		    Log.error( getClass(), "PARSE Exception in Read VIEWS: "+ e.getMessage() );
		    e.printStackTrace();
		}
		entry.getViews().add( view );
	    }
	}

	// Ampl
	if( record.amplLines.size() > 0 ) {
	    for( int i = 0; i < record.amplLines.size(); i++ ) {
		ProtEntry.Ampl Ampls = new ProtEntry.Ampl();
		try {
		    String[] hypo_dat = tokenize(record.amplLines.get( i ).toString(), regex);

		    // id is id + comp, select id only
		    Ampls.setTrace( hypo_dat[1].split( "-" )[0] );
		    // Start is an absolute time in seconds, and end is start plus the period from token 3.
		    Ampls.setStart( parseTimestamp( hypo_dat[2] ));
		    Ampls.setPeriod( Double.parseDouble( hypo_dat[3] ) );
		    Ampls.setEnd(Ampls.getStart() + Ampls.getPeriod());

		    // The displacement token is divided by 1000 before storing; token 5 is skipped.
		    Ampls.setDiplacement( Float.parseFloat( hypo_dat[4] )/1000 );
		    Ampls.setFl( Float.parseFloat( hypo_dat[6] ) );
		    Ampls.setFu( Float.parseFloat( hypo_dat[7] ) );
		    // Two trailing characters are dropped from each extreme value before parsing.
		    Ampls.setExtrem1( Float.parseFloat( hypo_dat[8].substring( 0,
					 hypo_dat[8].length() - 2 )) );
		    Ampls.setExtrem2( Float.parseFloat( hypo_dat[9].substring( 0,
					 hypo_dat[9].length() - 2 )) );
		}
		catch (Exception e) {
		    Log.error( getClass(), "PARSE Exception in Read AMPLS: "+ e.getMessage() );
		    e.printStackTrace();
		}
		entry.getAmpls().add( Ampls );
	    }
	}
	return entry;
    }

    public static void main(final String[] args) {

	// The locale and UTC time zone are set before the converter and its formatter are created;
	// parseTimestamp needs UTC for its midnight arithmetic.
	Locale.setDefault(Locale.UK);
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));

	ToolTipManager.sharedInstance().setDismissDelay(20000);
	/// load binder data from ORIG text file ///

	Binder bot = new Binder();
	// curr_bot is the same Binder as bot, and records are appended to it in file order.
	Binder curr_bot = bot;
	File fhypo = new File("/home/user/pritadex/knowbases/2006-Basel/tmp/hypoprot.txt");

	String line;
	// read data file
	try {
	    BufferedReader sfhypo = new BufferedReader(new FileReader(fhypo));

	    // loop file and interpret
	    while( (line = sfhypo.readLine()) != null ) {
		// A keyword line before the first ENTRY line finds no record, and get(-1) throws an
		// IndexOutOfBoundsException that neither catch handles. Lines matching no keyword are
		// ignored.
		if( line.startsWith( "ENTRY" ) ) {
		    BinderRecord record = new BinderRecord();
		    record.entryLine = line;
		    curr_bot.records.add( record );
		    ((BinderRecord) curr_bot.records.get( curr_bot.records.size() - 1 )).status = 0;
		    ((BinderRecord) curr_bot.records.get( curr_bot.records.size() - 1 )).comment = "";
		    // The static counter is incremented once per ENTRY line read.
		    Binder.count++;
		} else if( line.startsWith( "DATE" ) ) {
		    ((BinderRecord) curr_bot.records.get( curr_bot.records.size() - 1 )).dateLine = line;
		} else if( line.startsWith( "PICK" ) ) {
		    ((BinderRecord) curr_bot.records.get( curr_bot.records.size() - 1 )).pickLines.add( line );
		} else if( line.startsWith( "AMPL" ) ) {
		    ((BinderRecord) curr_bot.records.get( curr_bot.records.size() - 1 )).amplLines.add( line );
		} else if( line.startsWith( "SETUP" ) ) {
		    ((BinderRecord) curr_bot.records.get( curr_bot.records.size() - 1 )).setupLine = line;
		} else if( line.startsWith( "TIME" ) ) {
		    ((BinderRecord) curr_bot.records.get( curr_bot.records.size() - 1 )).timeLine = line;
		} else if( line.startsWith( "VIEW" ) ) {
		    ((BinderRecord) curr_bot.records.get( curr_bot.records.size() - 1 )).viewLines.add( line );
		} else if( line.startsWith( "MAP" ) ) {
		    ((BinderRecord) curr_bot.records.get( curr_bot.records.size() - 1 )).mapLine = line;
		} else if( line.startsWith( "MODEL" ) ) {
		    ((BinderRecord) curr_bot.records.get( curr_bot.records.size() - 1 )).modelLine = line;
		} else if( line.startsWith( "ARRAY" ) ) {
		    ((BinderRecord) curr_bot.records.get( curr_bot.records.size() - 1 )).arrayLines.add( line );
		} else if( line.startsWith( "CIRCLE" ) ) {
		    ((BinderRecord) curr_bot.records.get( curr_bot.records.size() - 1 )).circleLines.add( line );
		} else if( line.startsWith( "HYPO_X" ) ) {
		    ((BinderRecord) curr_bot.records.get( curr_bot.records.size() - 1 )).hypoXLine = line;
		} else if( line.startsWith( "#RES" ) ) {
		    ((BinderRecord) curr_bot.records.get( curr_bot.records.size() - 1 )).resLines.add( line );
		}
	    }

	    sfhypo.close();
	} catch( FileNotFoundException e ) {
	    Log.error( curr_bot.getClass(), e.getMessage());
	    e.printStackTrace();
	    // A read failure returns before any output file is built.
	    return;
	} catch( IOException e ) {
	    Log.error( curr_bot.getClass(), e.getMessage());
	    e.printStackTrace();
	    return;
	}
	
	final ProtFileManager fmgr = new ProtFileManager("/home/user/pritadex/knowbases/" +
	    "2006-Basel/tmp/hypoprot.xml");
	final ProtConvert convert = new ProtConvert();
	// The raw cast lets the record list be iterated as BinderRecord objects. Entries are converted
	// and added in file order.
	for ( final BinderRecord orig : (ArrayList<BinderRecord>) (ArrayList) bot.records ){
	    ProtEntry entry = convert.toEntry( orig );
	    fmgr.getProtEntries().add( entry );
	}
	// Everything is stored in one call after all records are converted.
	fmgr.store();
    }

}
