/*
 * Common view of a response code: category, name, number and error flag.
 */
package ru.telvilor.innovation.tsm.backend.api.content;

public interface ContentResponseCode {

    ContentResponseType getType();

    String getName();

    int getCode();

    boolean isError();
}
