/*
 * Names the three states of a loyalty issue: in progress, rejected or finished.
 */
package ru.telvilor.innovation.tsm.backend.api.model.service.issue;

/**
 * Loyalty issue state.
 *
 */
public enum LoyaltyIssueState {
    IN_PROGRESS,
    REJECTED,
    FINISHED
}
