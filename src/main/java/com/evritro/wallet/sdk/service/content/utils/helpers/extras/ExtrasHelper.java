/*
 * Contract for looking up a Bundle of extra values for each requested id.
 */
package com.evritro.wallet.sdk.service.content.utils.helpers.extras;

import android.os.Bundle;
import android.util.SparseArray;

public interface ExtrasHelper {
    public SparseArray<Bundle> getExtras(int[] ids);
}
