package com.ixnebex.mobilewallet.types;

/**
 * Reports whether a result succeeded and applies it to a DataType.
 */
public interface ResultWrapper {
	boolean isSuccess();

	DataType updateData(DataType dt);
}
