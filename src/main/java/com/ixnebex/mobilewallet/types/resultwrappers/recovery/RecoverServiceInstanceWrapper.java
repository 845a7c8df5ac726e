/*
 * Extends the service-issue result handling so that a successful recovery also records the
 * service's meta version on its product info. The parent's updateData runs first. Its result then
 * gets the serviceMetaVersion parameter when that parameter is present and numeric.
 */
package com.ixnebex.mobilewallet.types.resultwrappers.recovery;

import com.ixnebex.mobilewallet.service.processes.AbstractProcess;
import com.ixnebex.mobilewallet.types.DataType;
import com.ixnebex.mobilewallet.types.data.ProductInfoType;
import com.ixnebex.mobilewallet.types.resultwrappers.ServiceIssueResultWrapper;

import java.util.Map;

public class RecoverServiceInstanceWrapper extends ServiceIssueResultWrapper {
    public RecoverServiceInstanceWrapper(AbstractProcess process) {
        super(process);
    }

    @Override
    public DataType updateData(DataType data) {
        DataType dataType = super.updateData(data);
        if (dataType instanceof ProductInfoType) {
            ProductInfoType productInfoType = (ProductInfoType) dataType;
            if (isSuccess()) {
                Map<String, String> processParams = getProcessParams();
                // "12" sets version 12; a value that is not a decimal long is ignored, leaving the
                // version as the parent left it.
                if (processParams.containsKey("serviceMetaVersion")) {
                    final String versionStr = processParams.get("serviceMetaVersion");
                    try {
                        long version = Long.valueOf(versionStr);
                        productInfoType.setLocalMetaVersion(version);
                    } catch (NumberFormatException ignored) {
                    }

                }
            }
        }
        // Returns the parent's result rather than the argument.
        return dataType;
    }
}
