/*
 * Enumerates the error codes a service issue can end with, with OTHER as the catch-all.
 */
package ru.telvilor.innovation.tsm.backend.api.model.service.issue;

/**
 * Service issue error codes.
 *
 */
public enum IssueErrorCode {
    SERVICE_OFFER_IS_OVER,
    SERVICE_OFFER_EXPIRED,
    AUTH_ERROR,
    ALREADY_REGISTERED,
    DATA_INVALID,
    NOT_VALID_CLIENT,
    OTHER
}
