/*
 * Copies the process's own success flag once it has finished (state 2), and passes data through
 * unchanged.
 */
package com.ixnebex.mobilewallet.types.resultwrappers;

import com.ixnebex.mobilewallet.service.processes.AbstractProcess;
import com.ixnebex.mobilewallet.types.DataType;
import com.ixnebex.mobilewallet.types.ResultWrapper;

public class DefaultSyncResultWrapper implements ResultWrapper {

    private boolean mSuccess;

    public DefaultSyncResultWrapper(AbstractProcess process) {
        // state 2: process finished
        if (process.getState() == 2) {
            // The flag is fixed at construction, so a process that is not yet finished stays
            // reported as failed even if it succeeds later.
            mSuccess = process.isSuccess();
        }
    }

    @Override
    public boolean isSuccess() {
        return mSuccess;
    }

    @Override
    public DataType updateData(DataType dataType) {
        return dataType;
    }
}
