/*
 * Abstract base for requests that carry an initial session string, which subclasses inherit along
 * with its getter and setter.
 */
package ru.telvilor.innovation.tsm.backend.api.model.core;

public abstract class SessionClientRequest {
    private String initialSession;

    public SessionClientRequest() {
    }

    public SessionClientRequest(String initialSession) {
        this.initialSession = initialSession;
    }

    public String getInitialSession() {
        return initialSession;
    }

    public void setInitialSession(String initialSession) {
        this.initialSession = initialSession;
    }
}
