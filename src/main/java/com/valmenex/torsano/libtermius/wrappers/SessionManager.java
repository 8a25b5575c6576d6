/*
 * The process-wide keeper of the app's connections: the active connections by session id, the
 * helpers that open and close terminal and port-forwarding sessions, the ongoing notification, and
 * the SessionStorageService that keeps the sessions alive while any is open (started and bound on
 * the first connection). It also answers the shell transport's question for the snippet result
 * registered under a session id (SessionRegistry holds them).
 */
package com.valmenex.torsano.libtermius.wrappers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.notification.NotificationHelper;
import app.notification.TerminalNotifier;
import app.terminal.sessions.SessionRegistry;
import app.terminal.sessions.SnippetExecutionResult;
import app.terminal.sessions.TerminalConnectionHolder;

import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.session.service.notification.NotificationType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import timber.log.Timber;

import java.util.UUID;

public class SessionManager {

    private static final SessionManager INSTANCE = new SessionManager();

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    private SessionManager() {
    }

    private static final java.util.concurrent.atomic.AtomicInteger lastSessionId = new java.util.concurrent.atomic.AtomicInteger();

    /** A session id not given out before in this process and not held by an open session. */
    public static int nextSessionId() {
        int id = lastSessionId.incrementAndGet();
        while (SessionRegistry.INSTANCE.getHolder(id, null) != null || SessionRegistry.INSTANCE.getStateHolder(id) != null
                || SessionRegistry.INSTANCE.getPortForwardingSession(id) != null) {
            id = lastSessionId.incrementAndGet();
        }
        return id;
    }

    private final Map<Integer, ActiveConnection> activeConnections = new ConcurrentHashMap<>();
    private final Timber.Tree raceLogger = Timber.tag("SessionRace");
    private NotificationHelper notificationHelper;
    private boolean isServiceBound;

    public final TerminalSessionHelper terminalSessionHelper = new TerminalSessionHelper(this);
    public final PortForwardingSessionHelper portForwardingSessionHelper = new PortForwardingSessionHelper();

    /** The bound keep-alive service, or null while it is not bound. */
    public volatile SessionStorageService mSessionStorageService;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service instanceof SessionStorageService.SessionStorageServiceBinder) {
                SessionStorageService bound = ((SessionStorageService.SessionStorageServiceBinder) service).getService();
                mSessionStorageService = bound;
                setSftpTransferServiceStarter(bound::startSftpFileTransfer);
                // Sessions opened before the binding came through get the ongoing notification now.
                if (isSessionsExisted()) {
                    mSessionStorageService.updateNotification(NotificationType.NOTIFICATION_START_CONNECTION);
                }
            }
            Timber.d("SessionManager: service connected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mSessionStorageService = null;
            sftpTransferServiceStarter = null;
        }
    };

    /**
     * Starts the keep-alive service and binds to it, once; a later connection finds it bound.
     */
    public synchronized void bindSessionStorageService(Context context) {
        if (isServiceBound) {
            return;
        }
        Context app = context.getApplicationContext();
        Intent intent = new Intent(app, SessionStorageService.class);
        app.startService(intent);
        isServiceBound = app.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /** Called by the service when it is destroyed: the binding is gone with it. */
    public synchronized void clearSessionStorageServiceBinder() {
        mSessionStorageService = null;
        sftpTransferServiceStarter = null;
        isServiceBound = false;
    }

    public String getSessionStorageServiceString() {
        return String.valueOf(mSessionStorageService);
    }

    public Timber.Tree getRaceLogger() {
        return raceLogger;
    }

    public synchronized NotificationHelper getNotificationHelper() {
        if (notificationHelper == null) {
            notificationHelper = new NotificationHelper(com.server.auditor.ssh.client.app.TermiusApplication.getAppContext());
        }
        return notificationHelper;
    }

    public ActiveConnection getActiveConnection(int sessionId) {
        return activeConnections.get(sessionId);
    }

    void putActiveConnection(int sessionId, ActiveConnection connection) {
        activeConnections.put(sessionId, connection);
    }

    void removeActiveConnection(int sessionId) {
        activeConnections.remove(sessionId);
    }

    public Collection<ActiveConnection> getActiveTerminalConnection() {
        return new ArrayList<>(activeConnections.values());
    }

    public TerminalConnectionHolder getTerminalConnectionHolder(int sessionId) {
        return SessionRegistry.INSTANCE.getHolder(sessionId, null);
    }

    /** Closes the shared jump-host session that chained connections went through. */
    public void closeHostChainSession(int hostChainSessionId) {
        HostChainSession session = SessionRegistry.INSTANCE.getHostChainSession(hostChainSessionId, null);
        SessionRegistry.INSTANCE.removeHostChainSession(hostChainSessionId);
        if (session != null) {
            session.close();
        }
    }

    /** True while any terminal, SFTP or port-forwarding session is open. */
    public boolean isSessionsExisted() {
        SessionRegistry registry = SessionRegistry.INSTANCE;
        return registry.getHoldersCount() != 0 || registry.getStateHoldersSize() != 0
                || registry.getPortForwardingSessionsCount() != 0;
    }

    public void updateNotification(int sessionId) {
        TerminalNotifier.INSTANCE.updateNotification(sessionId, false);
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
