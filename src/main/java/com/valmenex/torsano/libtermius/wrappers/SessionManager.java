/*
 * The process-wide keeper of the app's connections. So far it answers the shell transport's
 * question for the snippet result registered under a session id (SessionRegistry holds them).
 */
package com.valmenex.torsano.libtermius.wrappers;

import app.terminal.sessions.SessionRegistry;
import app.terminal.sessions.SnippetExecutionResult;

public class SessionManager {

    private static final SessionManager INSTANCE = new SessionManager();

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    private SessionManager() {
    }

    /** The result of the snippet run in the session, or null when none was registered. */
    public SnippetExecutionResult getSnippetExecutionResult(int sessionId) {
        return SessionRegistry.INSTANCE.getResultFlow(sessionId);
    }
}
