package ru.evritro.tools.transfer;

/** Digitized Card Card Product Limited Data Envelope */
public class TransferDcCpLdeHex {
}
