package com.ixnebex.mobilewallet.service.exceptions;

/**
* This exceptions describes situation when on remote service request
 * Gcm token is not found
*/
public class GcmNotRegisteredException extends Exception {
}
