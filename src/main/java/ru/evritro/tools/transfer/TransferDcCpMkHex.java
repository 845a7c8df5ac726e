package ru.evritro.tools.transfer;

/** Digitized Card Card Product Master Key */
public class TransferDcCpMkHex {
}
