/*
 * The process-wide keeper of the app's connections. So far it answers the shell transport's
 * question for the snippet result registered under a session id (SessionRegistry holds them).
 */
package com.valmenex.torsano.libtermius.wrappers;

import app.terminal.sessions.SessionRegistry;
import app.terminal.sessions.SnippetExecutionResult;

import java.util.UUID;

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

    /** How queued SFTP transfers run: through the bound service, as a WorkManager job, or the service with the job as fallback. */
    public enum SftpTransferExecutionMode {
        ServiceWithWorkerFallback, Service, Worker
    }

    public final SftpSessionHelper sftpSessionHelper = new SftpSessionHelper();
    public final SftpTaskManager sftpTaskManager = new SftpTaskManager();
    private volatile UUID sftpWorkerId;
    private volatile SftpTransferExecutionMode sftpTransferExecutionMode =
            SftpTransferExecutionMode.ServiceWithWorkerFallback;
    /** Starts the transfers in the bound session service; set while the service is bound. */
    private volatile Runnable sftpTransferServiceStarter;

    public UUID getSftpWorkerId() {
        return sftpWorkerId;
    }

    public void setSftpWorkerId(UUID sftpWorkerId) {
        this.sftpWorkerId = sftpWorkerId;
    }

    public SftpTransferExecutionMode getSftpTransferExecutionMode() {
        return sftpTransferExecutionMode;
    }

    public void setSftpTransferServiceStarter(Runnable starter) {
        sftpTransferServiceStarter = starter;
    }

    /** Asks the bound service to run the transfers; false when no service is bound. */
    public boolean requestSftpTransferStart() {
        Runnable starter = sftpTransferServiceStarter;
        if (starter == null) {
            return false;
        }
        starter.run();
        return true;
    }

    public void useSftpWorkerFallbackMode() {
        sftpTransferExecutionMode = SftpTransferExecutionMode.Worker;
    }

    public void disconnectSftpSession(int sessionId, boolean removeHolder) {
        sftpSessionHelper.disconnectSftpSession(sessionId, removeHolder);
    }
}
