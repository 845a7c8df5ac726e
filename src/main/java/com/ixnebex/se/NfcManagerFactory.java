/*
 * Picks the NfcManager implementation for the running platform by probing, through reflection, the
 * methods each candidate needs. It tries the Lollipop extension first, then the NXP extension,
 * then the plain adapter. The chosen object is kept in a static field, so getInstance, used by the
 * broadcast receiver, returns that same object.
 */
package com.ixnebex.se;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Create and return NFC NXP configuration helper. 
 * 
 *
 */
public class NfcManagerFactory {

    public static String LOG_TAG = "lib-nfc";
	
	private static String CLASS_TAG = "NfcManagerFactory";

	private static void debug ( String msg ) {
		Log.d(LOG_TAG, CLASS_TAG + " : " + msg);
	}

	private static void error ( String msg ) {
		Log.e(LOG_TAG, CLASS_TAG + " : " + msg);
	}

	/**
	 * Set only by getImplementation; null until that succeeds, and replaced by a new object on
	 * each successful call.
	 */
	private static NfcManager mInstance;

    private static final int LOLLIPOP = 21;

    /**
     * Return instance.
     */
    public static NfcManager getImplementation( Context ctx ) {
    	debug("getImplementation()");
		// lollipop extension
        try {
        	if ( checkForCondition(NfcManagerNxpLolliPopExtension.getCondition()) ) {
				mInstance = new NfcManagerNxpLolliPopExtension(ctx);
				return mInstance;
        	}
        }
        catch( Throwable t ) {
        	error("lollipop condition check failed: " + t.toString());
        }
        // NXP extension
		if ( checkForCondition(NfcManagerNxpExtension.getCondition())  ) {
			mInstance = new NfcManagerNxpExtension(ctx);
			return mInstance;
		}
		// fall back to the common API
		if ( checkForCondition(NfcManagerCommon.getCondition()) ) {
			mInstance = new NfcManagerCommon(ctx);
			return mInstance;
		}
		
		throw new IllegalStateException("API not supported.");
    }
    
    /**
     * Is lollipop device
     */
    public static boolean isLolliPop () {
    	return Build.VERSION.SDK_INT >= LOLLIPOP;
    }
    
    /**
     * Return the instance.
     */
    public static NfcManager getInstance () {
		return mInstance;
    }

    /**
     * Check for condition.
     */
    private static boolean checkForCondition ( ConditionHolder [] cond ) {
    	// Returns false at the first entry whose class is missing, whose public method with those
    	// exact parameter types is absent, or whose return type differs. An empty array passes.
    	for ( int i = 0; i < cond.length; i++ ) {
    		debug("check for " + cond[i].getMethodName());
    		Class<?> classInfo;
    		try {
    			classInfo = Class.forName(cond[i].getClassName());
    		} catch (Exception e) {
    			debug("\t fail : class " + cond[i].getClassName() + " not found");
    			return false;
    		}
    		try {
    			Method classMethod = classInfo.getMethod(cond[i].getMethodName(), cond[i].getMethodParams());
    			if ( !classMethod.getReturnType().equals(cond[i].getReturnType()) ) {
        			debug("\t fail : return type mismatch");
        			return false;
    			}
    		} catch (Exception e) {
    			debug("\t fail : " + e.toString() );
    			return false;
    		}
			debug("\t ok" ); 
    	}
    	return true;
    }
    
}
