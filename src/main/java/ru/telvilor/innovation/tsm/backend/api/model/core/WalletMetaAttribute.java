/*
 * Names wallet meta attributes; valueOf must match the constants' exact lower-camel spelling.
 */
package ru.telvilor.innovation.tsm.backend.api.model.core;

public enum WalletMetaAttribute {
    defaultCard,
    tcsExtendedIdentification
}
