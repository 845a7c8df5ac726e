package ru.telvilor.innovation.tsm.crypto.model;

/**
 * A value that may travel encrypted (keysets, card data, PAN).
 */
public class SecurableValue {
}
