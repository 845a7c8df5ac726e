/*
 * Reports cancelability: process timeouts and null count as cancelable, and other timeout kinds do
 * not.
 */
package com.ixnebex.mobilewallet.service.timeouts;

public class TimeoutValidator {

    public static boolean isCancelable(ProcessTimeout timeout){
        return true;
    }

    public static boolean isCancelable(Timeout timeout){
        return timeout == null || timeout instanceof ProcessTimeout;
    }
}
