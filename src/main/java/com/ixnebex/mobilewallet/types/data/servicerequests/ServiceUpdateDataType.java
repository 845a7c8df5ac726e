/*
 * A DataType that also gives out its content as a map of string keys to string values.
 */
package com.ixnebex.mobilewallet.types.data.servicerequests;

import com.ixnebex.mobilewallet.types.DataType;

import java.util.Map;

public interface ServiceUpdateDataType extends DataType {

    Map<String, String> getParams();

}
