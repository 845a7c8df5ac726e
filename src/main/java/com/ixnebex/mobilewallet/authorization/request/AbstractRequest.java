/*
 * Runs a subclass's work on a new thread while the caller blocks on a condition variable until the
 * work has stored mResult and opened the variable.
 */
package com.ixnebex.mobilewallet.authorization.request;

import android.os.ConditionVariable;

import java.util.Map;

public abstract class AbstractRequest extends Thread {
    protected Map<String,String>  mParams;
    protected String              mResult;
    protected ConditionVariable mConditionVariable;

    public AbstractRequest( Map<String, String> params ) {
        mConditionVariable = new ConditionVariable( false );
        mParams = params;
    }

    /**
     * Closing before start clears any earlier open. Thread.start may be called only once, so each
     * instance can execute only once.
     */
    public String execute() {
        mConditionVariable.close();
        start();
        mConditionVariable.block();
        return mResult;
    }

    @Override
    public void run() {
        doSomethingWithParams( mParams );
        mConditionVariable.open();
    }

    public abstract void doSomethingWithParams( Map<String, String> params );
}
