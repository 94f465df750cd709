/*
 * Expresses a number as a value scaled by one of n, μ, m, no prefix or k, chosen once in the
 * constructor from its magnitude.
 */
package edu.pritadex.commons.util;

public class SiPrefixedValue<T extends Number> {

    /**
     * Parallel ascending arrays: one index selects both the label and the divisor.
     */
    private static final String[] PREFIX_LIST = new String[]{
	"n", "μ", "m", "", "k"
    };
    private static final float[] VALUE_LIST = new float[]{
	1e-9f, 1e-6f, 1e-3f, 1f, 1e3f
    };
    
    private final T originalValue;
    private float prefixedValue;
    private String prefix;
    

    public SiPrefixedValue(T pOriginalValue) {
	originalValue = pOriginalValue;
	init();
    }
    
    private void init() {
	float tOriginal = originalValue.floatValue();
	float tAbsOriginal = Math.abs(tOriginal);
	
	
	int tOrdinalSize = 0;

	// Below 1e-9, zero included, n is used, and 1000 and above use k. Otherwise the bracket
	// VALUE_LIST[i-1] <= |x| < VALUE_LIST[i] picks i-1, so -0.0042 becomes -4.2 with m.
	if(tAbsOriginal < VALUE_LIST[0]) { // '0' is smallest prefix
	    tOrdinalSize = 0;
	} else if(tAbsOriginal >= VALUE_LIST[VALUE_LIST.length-1]) { 
	    // last is biggest prefix
	    tOrdinalSize = VALUE_LIST.length-1;
	} else {
	    // iterate from second to end and find matching prefix
	    for(int i=1;i<PREFIX_LIST.length;i++) {
		if((tAbsOriginal >= VALUE_LIST[i-1]) 
			&& (tAbsOriginal < VALUE_LIST[i]) ) {
		    tOrdinalSize = i-1;
		    break;
		}
	    }
	}
	
	prefixedValue = tOriginal / VALUE_LIST[tOrdinalSize];
	prefix = PREFIX_LIST[tOrdinalSize];
	
    }
    
    public T getOriginalValue() {
	return originalValue;
    }

    public float getPrefixedValue() {
	return prefixedValue;
    }

    public String getPrefix() {
	return prefix;
    }

}
