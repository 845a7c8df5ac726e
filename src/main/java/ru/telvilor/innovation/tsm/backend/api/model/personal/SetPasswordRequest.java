package ru.telvilor.innovation.tsm.backend.api.model.personal;

/**
 * Sets the wallet password; ChangePasswordRequest extends it.
 */
public class SetPasswordRequest {
}
