/*
 * A response category, identified by the integer code it exposes.
 */
package ru.telvilor.innovation.tsm.backend.api.content;

public interface ContentResponseType {

    int getCode();
}
