package edu.pritadex.commons.util;

import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.commons.ui.AbstractBean;

import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlTransient;

import java.io.File;

/**
 * Model Class for STALTA configuration
 *
 */
@XmlRootElement(name = "StaLtaConfig")
public class StaLtaConfig extends AbstractBean implements JAXBSerializable
{
    private static final long serialVersionUID = 1L;
    @XmlTransient
    public final String DEFAULT_CONFIGFILE = SuiteManager.INSTANCE.getKnowledgebase().getKnowledgeFolder().getAbsolutePath() + File.separator + "stalta.xml";
    private int packageLen = 120;
    private int overlap = 50;
    private float fl = 4f;
    private float fu = 40;
    private int order = 2;
    private double nsta = 0.8;
    private double nlta = 10.0;
    private int coincidence = 1;
    private double maxDiff = 2;
    private double minDiff = 20;
    private float uplevel = 25f;
    private float downlevel = 1f;
    /**
     * Starts as an empty array rather than null, so callers can iterate it before load or
     * setSnsNr.
     */
    private int[] snsNr = new int[0]; // list of sensor numbers (e.g. 1 2 3)
    private boolean overwrite = true;
    private double globalstart = 0.0;
    private double globalend = 0.0;
    private float jmean = 3;
    private float jvari = 0;
    private float jrise = 2.5f;
    private float jfall = 0.7f;
    private float thr = 1f;
    /**
     * Default used when stalta.xml is missing or unreadable. JAXB writes enum constants by name,
     * so renaming one breaks existing files.
     */
    private StaLtaTriggerMethod triggerMethod = StaLtaTriggerMethod.RECURSIVE;

    /** Enum to represent the different STA/LTA trigger methods */
    public enum StaLtaTriggerMethod
    {
	/**
	 * Constants are persisted by name in stalta.xml; rename only together with the stored files.
	 */
	SONODET,
	SEISCOMP3,
	SEISMIC_HANDLER,
	RECURSIVE, // recursive sta lta
	CARL,
	DELAYED,
	CLASSIC, // classic sta lta
	COINCIDENCE,
	KURTOSIS // kurtosis trigger

    }

    /**
     * Copies all values from another StaLtaConfig instance (does not copy the listeners)
     * 
     * @param config
     */
    private final void shallowCopyFrom(StaLtaConfig config)
    {
	// Writes fields directly rather than through the setters, so no property change events fire
	// and listeners keep showing the values from before load.
	this.fl = config.fl;
	this.fu = config.fu;
	this.order = config.order;
	this.nsta = config.nsta;
	this.nlta = config.nlta;
	this.coincidence = config.coincidence;
	this.maxDiff = config.maxDiff;
	this.minDiff = config.minDiff;
	this.uplevel = config.uplevel;
	this.downlevel = config.downlevel;
	this.packageLen = config.packageLen;
	this.overlap = config.overlap;
	// The array reference is shared with the source config, not cloned.
	this.snsNr = config.snsNr;
	this.overwrite = config.overwrite;
	this.globalstart = config.globalstart;
	this.globalend = config.globalend;

	this.jmean = config.jmean;
	this.jvari = config.jvari;
	this.jrise = config.jrise;
	this.jfall = config.jfall;
	this.thr = config.thr;
	this.triggerMethod = config.triggerMethod;
    }

    /**
     * Method to load the stalta.xml file, if unsuccessful the default values set as attributes in class
     * StaLtaConfig are used.
     */
    public void load()
    {
	try
	{
	    // readXML builds a separate instance, and fields are copied only once it returns. A failed
	    // read therefore leaves every current value in place, never a partial mix.
	    shallowCopyFrom(JAXBUtil.readXML(new File(DEFAULT_CONFIGFILE), this.getClass()));
	}
	catch (Exception e)
	{
	    // Any failure, including a missing file on first start, lands here. The exception is not
	    // passed on and the default values stay in effect.
	    LogUtil.info(getClass(), "Failed to load STALTA config file, using default values", false);
	}
    }

    /** Method to store all parameter values in stalta.xml file */
    public void store()
    {
	try
	{
	    // Writes the whole bean, including fields that toString leaves out.
	    JAXBUtil.writeXML(this, new File(DEFAULT_CONFIGFILE));
	}
	catch (Exception e)
	{
	    // Logged but not rethrown, so the caller cannot tell that the file on disk is stale.
	    LogUtil.fatal(getClass(), "Failed to store STALTA config file", e);
	}
    }

    /**
     * Getter for packageLen
     * 
     * @return packageLen
     */
    public int getPackageLen()
    {
	return packageLen;
    }

    /**
     * Setter for packageLen
     * 
     * @param packageLen
     */
    public void setPackageLen(int packageLen)
    {
	int oldPackageLen = this.packageLen;
	this.packageLen = packageLen;
	firePropertyChange("packageLen", oldPackageLen, this.packageLen);
    }

    /**
     * Getter for overlap
     * 
     * @return overlap
     */
    public int getOverlap()
    {
	return overlap;
    }

    /**
     * Setter for overlap
     * 
     * @param overlap
     */
    public void setOverlap(int overlap)
    {
	int oldOverlap = this.overlap;
	this.overlap = overlap;
	firePropertyChange("overlap", oldOverlap, this.overlap);
    }

    /**
     * Getter for FL
     * 
     * @return fl
     */
    public float getFl()
    {
	return fl;
    }

    /**
     * Setter for FL
     * 
     * @param fl
     */
    public void setFl(float fl)
    {
	float oldFl = this.fl;
	this.fl = fl;
	firePropertyChange("fl", oldFl, this.fl);
    }

    /**
     * Getter for FU
     * 
     * @return fu
     */
    public float getFu()
    {
	return fu;
    }

    /**
     * Setter for FU
     * 
     * @param fu
     */
    public void setFu(float fu)
    {
	float oldFu = this.fu;
	this.fu = fu;
	firePropertyChange("fu", oldFu, this.fu);
    }

    /**
     * Getter for order
     * 
     * @return order
     */
    public int getOrder()
    {
	return order;
    }

    /**
     * Setter for order
     * 
     * @param order
     */
    public void setOrder(int order)
    {
	int oldOrder = this.order;
	this.order = order;
	firePropertyChange("order", oldOrder, this.order);
    }

    /**
     * Getter for nsta
     * 
     * @return nsta
     */
    public double getNsta()
    {
	return nsta;
    }

    /**
     * Setter for nsta
     * 
     * @param nsta
     */
    public void setNsta(double nsta)
    {
	double oldNsta = this.nsta;
	this.nsta = nsta;
	firePropertyChange("nsta", oldNsta, this.nsta);
    }

    /**
     * Getter for nlta
     * 
     * @return nlta
     */
    public double getNlta()
    {
	return nlta;
    }

    /**
     * Setter for nlta
     * 
     * @param nlta
     */
    public void setNlta(double nlta)
    {
	double oldNlta = this.nlta;
	this.nlta = nlta;
	firePropertyChange("nlta", oldNlta, this.nlta);
    }

    /**
     * Getter for coincidence
     * 
     * @return coincidence
     */
    public int getCoincidence()
    {
	return coincidence;
    }

    /**
     * Setter for coincidence
     * 
     * @param coincidence
     */
    public void setCoincidence(int coincidence)
    {
	int oldCoincidence = this.coincidence;
	this.coincidence = coincidence;
	firePropertyChange("coincidence", oldCoincidence, this.coincidence);
    }

    /**
     * Getter for maxDiff
     * 
     * @return maxDiff
     */
    public double getMaxDiff()
    {
	return maxDiff;
    }

    /**
     * Setter for maxDiff
     * 
     * @param maxDiff
     */
    public void setMaxDiff(double maxDiff)
    {
	double oldMaxDiff = this.maxDiff;
	this.maxDiff = maxDiff;
	firePropertyChange("maxDiff", oldMaxDiff, this.maxDiff);
    }

    /**
     * Getter for minDiff
     * 
     * @return minDiff
     */
    public double getMinDiff()
    {
	return minDiff;
    }

    /**
     * Setter for minDiff
     * 
     * @param minDiff
     */
    public void setMinDiff(double minDiff)
    {
	double oldMinDiff = this.minDiff;
	this.minDiff = minDiff;
	firePropertyChange("minDiff", oldMinDiff, this.minDiff);
    }

    /**
     * Getter for uplevel
     * 
     * @return uplevel
     */
    public float getUplevel()
    {
	return uplevel;
    }

    /**
     * Setter for uplevel
     * 
     * @param uplevel
     */
    public void setUplevel(float uplevel)
    {
	float oldUplevel = this.uplevel;
	this.uplevel = uplevel;
	firePropertyChange("uplevel", oldUplevel, this.uplevel);
    }

    /**
     * Getter for downlevel
     * 
     * @return downlevel
     */
    public float getDownlevel()
    {
	return downlevel;
    }

    /**
     * Setter for downlevel
     * 
     * @param downlevel
     */
    public void setDownlevel(float downlevel)
    {
	float oldDownlevel = this.downlevel;
	this.downlevel = downlevel;
	firePropertyChange("downlevel", oldDownlevel, this.downlevel);
    }

    /**
     * Getter for snsNr
     * 
     * @return snsNr
     */
    public int[] getSnsNr()
    {
	return snsNr;
    }

    /**
     * Setter for snsNr
     * 
     * @param snsNr
     */
    public void setSnsNr(int[] snsNr)
    {
	// Unlike most setters, this one and those for overwrite, globalstart and globalend fire no
	// property change.
	this.snsNr = snsNr;
    }

    /**
     * Getter for overwrite
     * 
     * @return overwrite
     */
    public boolean isOverwrite()
    {
	return overwrite;
    }

    /**
     * Setter for overwrite
     * 
     * @param overwrite
     */
    public void setOverwrite(boolean overwrite)
    {
	this.overwrite = overwrite;
    }

    /**
     * Getter for globalstart
     * 
     * @return globalstart
     */
    public double getGlobalstart()
    {
	return globalstart;
    }

    /**
     * Setter for globalstart
     * 
     * @param globalstart
     */
    public void setGlobalstart(double globalstart)
    {
	this.globalstart = globalstart;
    }

    /**
     * Getter for globalend
     * 
     * @return globalend
     */
    public double getGlobalend()
    {
	return globalend;
    }

    /**
     * Setter for globalend
     * 
     * @param globalend
     */
    public void setGlobalend(double globalend)
    {
	this.globalend = globalend;
    }

    /** {@inheritDoc} */
    @Override
    public String toString()
    {
	// Lists only the filter, window and level settings. Order, sensors, overwrite, global times,
	// the j* values, thr and triggerMethod are not shown.
	return "Package length: " + getPackageLen() + " Overlap: " + getOverlap() + " Fl: " + getFl() + " Fu: " + getFu() + " Nsta: " + getNsta() + " Nlta: " + getNlta()
		+ " Coincidence: " + getCoincidence() + " MaxDiff: " + getMaxDiff() + " MinDiff: " + getMinDiff() + " Uplevel: " + getUplevel() + " Downlevel: " + getDownlevel();
    }

    /**
     * @return the jmean
     */
    public float getJmean()
    {
	return jmean;
    }

    /**
     * @param jmean the jmean to set
     */
    public void setJmean(float jmean)
    {
	float oldJmean = this.jmean;
	this.jmean = jmean;
	firePropertyChange("jmean", oldJmean, this.jmean);
    }

    /**
     * @return the jvari
     */
    public float getJvari()
    {
	return jvari;
    }

    /**
     * @param jvari the jvari to set
     */
    public void setJvari(float jvari)
    {
	float oldJvari = this.jvari;
	this.jvari = jvari;
	firePropertyChange("jvari", oldJvari, this.jvari);
    }

    /**
     * @return the jrise
     */
    public float getJrise()
    {
	return jrise;
    }

    /**
     * @param jrise the jrise to set
     */
    public void setJrise(float jrise)
    {
	float oldJrise = this.jrise;
	this.jrise = jrise;
	firePropertyChange("jrise", oldJrise, this.jrise);
    }

    /**
     * @return the jfall
     */
    public float getJfall()
    {
	return jfall;
    }

    /**
     * @param jfall the jfall to set
     */
    public void setJfall(float jfall)
    {
	float oldJfall = this.jfall;
	this.jfall = jfall;
	firePropertyChange("jfall", oldJfall, this.jfall);
    }

    /**
     * @return the thr
     */
    public float getThr()
    {
	return thr;
    }

    /**
     * @param thr the thr to set
     */
    public void setThr(float thr)
    {
	float oldThr = this.thr;
	this.thr = thr;
	firePropertyChange("thr", oldThr, this.thr);
    }

    /**
     * @return the triggerMethod
     */
    public StaLtaTriggerMethod getTriggerMethod()
    {
	return triggerMethod;
    }

    /**
     * @param triggerMethod the triggerMethod to set
     */
    public void setTriggerMethod(StaLtaTriggerMethod triggerMethod)
    {
	StaLtaTriggerMethod oldTriggerMethod = this.triggerMethod;
	this.triggerMethod = triggerMethod;
	firePropertyChange("triggerMethod", oldTriggerMethod, this.triggerMethod);
    }
}
