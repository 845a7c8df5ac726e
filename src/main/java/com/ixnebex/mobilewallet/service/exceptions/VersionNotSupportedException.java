/*
 * Checked exception carrying a message when a requested version is unsupported.
 */
package com.ixnebex.mobilewallet.service.exceptions;

public class VersionNotSupportedException  extends Exception {
    public VersionNotSupportedException(String detailMessage) {
        super(detailMessage);
    }
}
