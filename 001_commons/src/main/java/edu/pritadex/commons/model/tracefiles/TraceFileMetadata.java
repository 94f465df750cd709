package edu.pritadex.commons.model.tracefiles;

import edu.pritadex.commons.model.DefaultTraceMetadata;
import edu.pritadex.commons.model.TraceMetadata;

import java.io.File;
import java.io.Serializable;
import java.util.zip.DataFormatException;

/**
 * Metadata for one trace whose samples sit in a binary file at a byte offset. Each String setter
 * parses header text: a null argument throws IllegalArgumentException, and unparsable text throws
 * DataFormatException.
 */
public class TraceFileMetadata extends DefaultTraceMetadata implements Serializable{
	
	public static enum DynamicEntryType{
		STATIC,
		DAY,
		HOUR;
	}
	
	
	private static final long serialVersionUID = -3488969842223673797L;
	private static final String ERROR_PARSE_NULL_VALUE = "null values cannot be parsed";

	private NativeDataType _nativeDataType;
	private long _byteOffset;
	private File _traceDataFile;
	
	/**
	 * Defaults to STATIC. setDynamic does no null check, so null can be stored here.
	 */
	private DynamicEntryType dynamic = DynamicEntryType.STATIC;
	
	/**
	 * should perform a shallow copy from pSource
	 * Use carefully, only copies References
	 * @param pSource
	 * @throws IllegalArgumentException
	 */
	protected final void shallowCopyFrom(TraceFileMetadata pSource) throws IllegalArgumentException{
		if(pSource==null){
			throw new IllegalArgumentException("not possible to copy from null");
		}
		// The parent fields are copied first. The setters below reject null, so a source without a
		// data type or trace file makes this throw after the parent fields were already
		// overwritten.
		super.shallowCopyFrom(pSource);
		
		this.setDataType(pSource.getDataType());		
		this.setTraceDataFile(pSource.getTraceDataFile());;
		this.setByteOffset(pSource.getByteOffset());
		this.setDynamic(pSource.getDynamic());
	}
	
	public TraceFileMetadata() {
	}	
	public TraceFileMetadata(TraceMetadata pSource) {
		super(pSource);
	}	
	public TraceFileMetadata(TraceFileMetadata pSource) {
		// The implicit no-argument super() runs before the copy, so every parent field is
		// overwritten by the source.
		this.shallowCopyFrom(pSource);
	}	
	
	/**
	 * @return the dataType according to dataType enum, may be null
	 */
	public final NativeDataType getDataType() {
		return _nativeDataType;
	}

	/**
	 * @return the byteOffset into the traceDataFile starting the traceData
	 */
	public final long getByteOffset() {
		return _byteOffset;
	}

	/**
	 * @return the traceDataFile, the File with the binary Trace Data
	 */
	public final File getTraceDataFile() {
		return _traceDataFile;
	}

	/**
	 * @param dataType the dataType to set, must not be null
	 * @throws IllegalArgumentException
	 */
	public final void setDataType(NativeDataType dataType) throws IllegalArgumentException {
		if(dataType==null){
			throw new IllegalArgumentException("dataType cannot be null");
		}
		this._nativeDataType = dataType;
	}

	/**
	 * @param dataType the dataType as String representation (has to match an element from NativeDataType)
	 * @throws IllegalArgumentException
	 */
	public final void setDataType(String dataType) throws DataFormatException, IllegalArgumentException {
		if(dataType==null){
			throw new IllegalArgumentException(ERROR_PARSE_NULL_VALUE);
		}
		try{
			// The input is lowercased before valueOf, so it matches only enum constants whose
			// names are all lowercase. The RuntimeException catch turns valueOf's
			// IllegalArgumentException into DataFormatException.
			setDataType(NativeDataType.valueOf(dataType.toLowerCase()));
		} catch(RuntimeException e) {
			throw new DataFormatException("could not parse a valid dataType from String argument");
		}
	}

	/**
	 * @param byteOffset the byteOffset to set
	 */
	public final void setByteOffset(long byteOffset) {
		this._byteOffset = byteOffset;
	}

	/**
	 * @param byteOffset the byteOffset to set as String representation
	 * @throws IllegalArgumentException
	 */
	public final void setByteOffset(String byteOffset) throws DataFormatException, IllegalArgumentException {
		if(byteOffset==null){
			throw new IllegalArgumentException(ERROR_PARSE_NULL_VALUE);
		}
		try{
			// Parsed as long, matching the field.
			setByteOffset(Long.parseLong(byteOffset));
		} catch(NumberFormatException e) {
			throw new DataFormatException("could not parse a valid byteOffset from String argument"); 
		}
	}
	
	/**
	 * @param traceDataFile the traceDataFile to set
	 * @throws IllegalArgumentException
	 */
	public final void setTraceDataFile(File traceDataFile) throws IllegalArgumentException {
		if(traceDataFile==null){
			throw new IllegalArgumentException("traceDataFile cannot be null");
		}
		this._traceDataFile = traceDataFile;
	}
	
	/**
	 * @param fullPath the full path of the traceDataFile to set
	 * @throws IllegalArgumentException
	 */
	public final void setTraceDataFile(String fullPath) throws IllegalArgumentException {
		if(fullPath==null){
			throw new IllegalArgumentException(ERROR_PARSE_NULL_VALUE);
		}
		setTraceDataFile(new File(fullPath));
	}
	
	/**
	 * @param parentDirectoryPath the directory the relative directoryPath is resolved against
	 * @param directoryPath the directory of the traceDataFile, only relative paths starting with ".\" are supported
	 * @param fileName the file name of the traceDataFile
	 * @throws IllegalArgumentException
	 * @throws DataFormatException 
	 */
	public final void setTraceDataFile(String parentDirectoryPath, String directoryPath, String fileName) throws IllegalArgumentException, DataFormatException {
		if(parentDirectoryPath==null){
			throw new IllegalArgumentException("null values cannot be parsed(parentDirectoryPath)");
		}
		if(directoryPath==null){
			throw new IllegalArgumentException("null values cannot be parsed(directoryPath)");
		}
		if(fileName==null){
			throw new IllegalArgumentException("null values cannot be parsed(filePath)");
		}
		// Only ".\" paths are resolved, with backslashes turned into the platform separator. On
		// Unix, "/data" with ".\sub\x" and "a.dat" gives "/data/sub/x/a.dat". Every other form
		// throws DataFormatException.
		if(directoryPath.startsWith(".\\")){
			setTraceDataFile(parentDirectoryPath+File.separator+directoryPath.substring(2).replace("\\", File.separator)+File.separator+fileName);
		}else if(directoryPath.startsWith("\\")){
			throw new DataFormatException("absolute paths not yet implementet, maybe never be implemented");
		}else{
			throw new DataFormatException("relative to wfpath paths not yet implementet, maybe never be implemented");
		}		
	}
	
	/**
	 * @param pStartEpochTime the startEpochTime to set as String representation
	 * @throws IllegalArgumentException
	 */
	public final void setStartEpochTime(String pStartEpochTime) throws DataFormatException, IllegalArgumentException {
		if(pStartEpochTime==null){
			throw new IllegalArgumentException(ERROR_PARSE_NULL_VALUE);
		}
		try{
			// Double.parseDouble also accepts exponent notation, such as "1.5e9".
			setStartEpochTime(Double.parseDouble(pStartEpochTime));
		} catch(NumberFormatException e) {
			throw new DataFormatException("could not parse a valid startEpochTime from String argument"); 
		}
	}

	/**
	 * @param pSamplerate the samplerate to set as String representation
	 * @throws IllegalArgumentException
	 */
	public final void setSamplerate(String pSamplerate) throws DataFormatException, IllegalArgumentException {
		if(pSamplerate==null){
			throw new IllegalArgumentException(ERROR_PARSE_NULL_VALUE);
		}
		try{
			setSamplerate(Float.parseFloat(pSamplerate));
		} catch(NumberFormatException e) {
			throw new DataFormatException("could not parse a valid length from String argument"); 
		}
	}
	
	/**
	 * @param length the length to set as String representation
	 * @throws IllegalArgumentException
	 */
	public final void setLength(String length) throws DataFormatException, IllegalArgumentException {
		if(length==null){
			throw new IllegalArgumentException(ERROR_PARSE_NULL_VALUE);
		}
		try{
			// Values outside the int range throw DataFormatException.
			setLength(Integer.parseInt(length));
		} catch(NumberFormatException e) {
			throw new DataFormatException("could not parse a valid length from String argument"); 
		}
	}
	
	/**
	 * @param calibm the calibm to set
	 * @param calper the calper to set
	 */
	public final void setCalibration(double calibm, double calper) {
		// An lsbFactor of 1 leaves the calibration unscaled.
		this.setCalibration(calibm, calper, 1);
	}
	
	/**
	 * @param calibm the calibm to set
	 * @param calper the calper to set
	 * @param lsbFactor the lsbFactor to set
	 */
	public final void setCalibration(double calibm, double calper, int lsbFactor) {
		// The calibration is calibm*2π/calper, cast to float and then scaled. calibm=1, calper=1,
		// lsbFactor=2 gives 6.2831855*2 = 12.566371. A calper of 0 yields infinity rather than an
		// exception.
		this.setCalibration((float) (calibm * 2 * Math.PI / calper)*lsbFactor);
		this.setLsbFactor(lsbFactor);
	}
	
	
	/**
	 * @param calibm the calibm to set as String representation
	 * @param calper the calper to set as String representation
	 * @throws IllegalArgumentException
	 */
	public final void setCalibration(String calibm,String calper, String lsbFactor) throws DataFormatException, IllegalArgumentException {
		if(calibm==null){
			throw new IllegalArgumentException("null values cannot be parsed (calibm)");
		}
		if(calper==null){
			throw new IllegalArgumentException("null values cannot be parsed (calper)");
		}
		
		
		float fCalibm;
		try{
			fCalibm = Float.parseFloat(calibm);
		}catch (NumberFormatException e) {
			throw new DataFormatException("could not parse a valid calibm from String argument"); 
		}
		
		float fCalper;
		try{
			fCalper = Float.parseFloat(calper);
		}catch (NumberFormatException e) {
			throw new DataFormatException("could not parse a valid calper from String argument"); 
		}
		
		int iLsbFactor;
		// If lsbFactor is null or "0", the factor falls back to 1. Negative factors are passed
		// through unchanged.
		if(lsbFactor!=null){			
			try{
				iLsbFactor = Integer.parseInt(lsbFactor);
			} catch(NumberFormatException e) {
				throw new DataFormatException("could not parse a valid lsbFactor from String argument"); 
			}
			if(iLsbFactor!=0){
				setCalibration(fCalibm, fCalper, iLsbFactor);
			}else{
				setCalibration(fCalibm, fCalper);
			}
			
		}else{
			setCalibration(fCalibm, fCalper);
		}
	}
	
	/**
	 * @return AbstractTraceFile instance derived from this class
	 */
	public final AbstractTraceFile createNativeFileInstance(){
		return AbstractTraceFile.createNativeTypeInstance(this);
	}

	@Override
	public String toString() {
		String result =	"traceDataFile="+this._traceDataFile+
						", dataType="+this._nativeDataType+
						", byteOffset="+this._byteOffset+
						", super="+super.toString();
		// Uses the runtime class name, so subclasses print as themselves.
		return this.getClass().getName()+"["+result+"]";
	}

	public DynamicEntryType getDynamic() {
		return dynamic;
	}

	public void setDynamic(DynamicEntryType dynamic) {
		this.dynamic = dynamic;
	}	
}
