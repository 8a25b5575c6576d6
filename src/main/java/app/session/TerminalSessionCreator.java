/*
 * Builds a TerminalSession for one connection id and wires its callbacks into shared stores and
 * notifiers keyed by that id. Size, scrollback, color mode and scheme come from the constructor.
 * Working directory, session type and the start-notification flag come from setters and are read
 * only when createImpl runs, so they must be set before then. createImpl then files the session
 * under the id's TerminalConnectionHolder and tells the SessionManager that connections changed.
 */
package app.session;

import app.logging.RaceLogs;
import app.notification.DesktopNotifier;
import app.notification.NotificationPromptManager;
import app.notification.TerminalNotifier;
import app.session.core.BaseSessionCreator;
import app.session.core.TransportFactory;
import terminal.TerminalSession;
import app.terminal.sessions.ProgramStatusFormatter;
import app.terminal.sessions.ProgramStatusStore;
import app.terminal.sessions.ProgramTitleStore;
import app.terminal.sessions.SessionRegistry;
import app.terminal.sessions.TerminalConnectionHolder;
import app.terminal.sessions.WorkingDirectoryStore;
import app.terminal.theme.TerminalColorScheme;
import transport.TerminalSessionType;

import com.valmenex.terminal.transport.common.base.TerminalTransport;
import com.valmenex.torsano.libtermius.wrappers.SessionManager;
import com.server.auditor.ssh.client.session.service.notification.NotificationType;

import timber.log.Timber;

public final class TerminalSessionCreator extends BaseSessionCreator {
    private final int columns;
    private int colorMode;
    private boolean notifyOnStart;
    private final TerminalColorScheme colorScheme;
    /**
     * Stays null unless setSessionType is called, and is passed to the transport as it stands.
     */
    private TerminalSessionType sessionType;
    private final int rows;
    private int maxLines = 0;
    /**
     * Stays null unless setWorkingDirectory is called. The TerminalSession constructor takes an
     * encoding, not a directory, so it is not passed there.
     */
    private String workingDirectory = null;

    public TerminalSessionCreator(long id, int columns, int rows, int maxLines, int colorMode, TerminalColorScheme colorScheme, TransportFactory transportFactory) {
        super(id, transportFactory);
        this.columns = columns;
        this.rows = rows;
        this.colorMode = colorMode;
        this.maxLines = maxLines;
        this.colorScheme = colorScheme;
    }

    @Override
    protected TerminalSession createImpl(final long id, TransportFactory transportFactory) {
        // The factory result is cast to TerminalTransport, so any other type throws
        // ClassCastException here.
        TerminalTransport transport = (TerminalTransport) transportFactory.create();
        transport.setTerminalSessionType(this.sessionType);
        // The session takes rows before columns, and its last argument is the character
        // encoding, so null keeps UTF-8.
        final TerminalSession session = new TerminalSession(this.rows, this.columns, 0, 0, transport, null);
        session.getTerminalEmulator().setScrollbackLimit(this.maxLines);
        session.getTerminalEmulator().setColorScheme(this.colorScheme);
        // Every callback converts the long id with (int), so ids outside int range wrap; stores,
        // notifiers and the registry all use that same converted key. A status report is recorded,
        // a notification is scheduled from the emulator's active state, and permission is
        // requested.
        session.setProgramStatusListener(status -> {
            ProgramStatusStore.INSTANCE.applyReport((int) id, status);
            TerminalNotifier.INSTANCE.scheduleNotification((int) id, session.getTerminalEmulator().isRendererActive());
            NotificationPromptManager.INSTANCE.requestPermission((int) id);
        });
        // The exit path always updates the notification with true, while the other callbacks pass
        // the emulator's current active state.
        session.getTerminalEmulator().setFocusListener(() -> {
            ProgramStatusStore.INSTANCE.removeExited((int) id);
            TerminalNotifier.INSTANCE.updateNotification((int) id, true);
        });
        session.setScrollListener(() -> {
            ProgramStatusStore.INSTANCE.removeClosing((int) id);
            TerminalNotifier.INSTANCE.updateNotification((int) id, session.getTerminalEmulator().isRendererActive());
        });
        session.setResetListener(() -> {
            ProgramStatusStore.INSTANCE.removeSession((int) id);
            TerminalNotifier.INSTANCE.updateNotification((int) id, session.getTerminalEmulator().isRendererActive());
        });
        // A working directory reported by the session is stored per id before the notification
        // refresh.
        session.setPwdListener(directory -> {
            WorkingDirectoryStore.INSTANCE.setWorkingDirectory((int) id, directory);
            TerminalNotifier.INSTANCE.updateNotification((int) id, session.getTerminalEmulator().isRendererActive());
        });
        session.setEventListener((title, body) -> DesktopNotifier.INSTANCE.showNotification((int) id, title, body));
        // Titles are stored after stripFormatChars removes formatting characters, and then a
        // refresh is requested.
        session.setTitleListener(title -> {
            ProgramTitleStore.INSTANCE.setTitle((int) id, ProgramStatusFormatter.INSTANCE.stripFormatChars(title));
            TerminalNotifier.INSTANCE.requestUpdate((int) id);
        });
        // Reuses the holder for this id or creates and registers one, so several sessions with the
        // same id share one holder.
        SessionRegistry registry = SessionRegistry.INSTANCE;
        TerminalConnectionHolder holder = registry.getHolder((int) id, null);
        if (holder == null) {
            holder = new TerminalConnectionHolder();
            registry.setHolder((int) id, holder);
        }
        // Falls back to "" when mSessionStorageService is null.
        String available = SessionManager.getInstance().mSessionStorageService != null ? SessionManager.getInstance().mSessionStorageService.getAvailableNetwork() : "";
        Timber.d("---NetworkCallback saveTerminalSession availableNetwork %s", available);
        session.network = available;
        holder.addSession(session);
        RaceLogs.log(SessionManager.getInstance().getRaceLogger(), "SessionStorageService", String.format("put session id %d in %s", id, SessionManager.getInstance().getSessionStorageServiceString()));
        // The start-connection notification needs both the flag from setNotifyOnStart and a live
        // storage service; otherwise it is skipped silently.
        if (this.notifyOnStart && SessionManager.getInstance().mSessionStorageService != null) {
            SessionManager.getInstance().mSessionStorageService.updateNotification(NotificationType.NOTIFICATION_START_CONNECTION);
        }
        // Called after the session has been added to its holder.
        SessionManager.getInstance().terminalSessionHelper.notifyConnectionsChanged();
        return session;
    }

    public void setWorkingDirectory(String workingDirectory) {
        this.workingDirectory = workingDirectory;
    }

    public void setNotifyOnStart(boolean notifyOnStart) {
        this.notifyOnStart = notifyOnStart;
    }

    public void setSessionType(TerminalSessionType sessionType) {
        this.sessionType = sessionType;
    }
}
