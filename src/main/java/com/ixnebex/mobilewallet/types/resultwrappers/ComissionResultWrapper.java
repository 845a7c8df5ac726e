/*
 * Reports success once the process has reached state 2, otherwise failure, and never alters data.
 */
package com.ixnebex.mobilewallet.types.resultwrappers;

import com.ixnebex.mobilewallet.service.processes.AbstractProcess;
import com.ixnebex.mobilewallet.types.DataType;
import com.ixnebex.mobilewallet.types.ResultWrapper;

/** Does not update any data. */
@Deprecated
public class ComissionResultWrapper implements ResultWrapper {

    private boolean mSuccess;

    public ComissionResultWrapper(AbstractProcess process) {
        // state 2: process finished
        if (process.getState() == 2) {
            // Only the finished state is checked; the process's own result is not consulted.
            mSuccess = true;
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
