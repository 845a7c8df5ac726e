/*
 * Copies the "cplc" and "keyset" process params into a MockDataType and always reports success.
 */
package com.ixnebex.mobilewallet.types.resultwrappers;

import com.ixnebex.mobilewallet.service.processes.AbstractProcess;
import com.ixnebex.mobilewallet.types.DataType;
import com.ixnebex.mobilewallet.types.ResultWrapper;
import com.ixnebex.mobilewallet.types.data.MockDataType;

public class MockResultWrapper implements ResultWrapper {

    private String mCplc;
    private String mKeySet;

    public MockResultWrapper(AbstractProcess process) {
        // Values are captured at construction; a missing key yields null, which then overwrites
        // the mock's field in updateData.
        mCplc = (String) process.getParams().get("cplc");
        mKeySet = (String) process.getParams().get("keyset");
    }

    @Override
    public boolean isSuccess() {
        return true;
    }

    @Override
    public DataType updateData(DataType dataType) {
        if (dataType instanceof MockDataType) {
            MockDataType mock = (MockDataType) dataType;
            mock.setCplc(mCplc);
            mock.setKeySet(mKeySet);
        }

        return dataType;
    }
}
