package com.ixnebex.mobilewallet.service.exceptions;

/**
 * This class is an exception that is thrown when registration on gcm service failed on some stage
 */
public class GcmRegistrationFailedException extends Exception {
}
