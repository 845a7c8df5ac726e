package ru.telvilor.innovation.tsm.backend.api.model.common.dictionary;

/**
 * One term of a DictionaryInfo.
 */
public class TermInfo {
}
