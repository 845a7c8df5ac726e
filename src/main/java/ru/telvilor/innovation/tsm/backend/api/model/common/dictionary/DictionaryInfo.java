/*
 * Holds a named dictionary together with its list of terms. The no-argument constructor and
 * setters allow field-by-field filling, and the list is stored and returned as the same reference.
 */
package ru.telvilor.innovation.tsm.backend.api.model.common.dictionary;

import java.util.List;

public class DictionaryInfo {
    private String name;
    private List<TermInfo> terms;

    public DictionaryInfo() {
    }

    public DictionaryInfo(String name, List<TermInfo> terms) {
        this.name = name;
        this.terms = terms;
    }

    public String getName() {
        return name;
    }

    public List<TermInfo> getTerms() {
        return terms;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTerms(List<TermInfo> terms) {
        this.terms = terms;
    }
}
