/*
 * Keeps terminal, SFTP and port-forwarding sessions alive behind an Android service, and ties
 * their lifetime to the service's own. onCreate registers a network callback and starts a
 * one-minute analytics loop, both on a Handler shared with the delayed-stop logic. When a network
 * is lost, the sessions matched to that network name are closed. When the last client unbinds and
 * no sessions remain, a delayed stopSelf is queued, and onBind or onCreate cancels it.
 * updateNotification uses the static isForegroundServiceStarted flag to choose between updating
 * the notification, entering the foreground or leaving it, and onDestroy fails transfers and
 * disconnects every session.
 */
package com.valmenex.torsano.libtermius.wrappers;

import android.annotation.SuppressLint;
import android.app.ForegroundServiceStartNotAllowedException;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import sessions.SessionType;

import app.di.ServiceLocator;
import app.notification.NotificationHelper;
import app.terminal.sessions.SessionRegistry;

import com.valmenex.torsano.libtermius.wrappers.sftp.modern.SftpFileTransferServiceRunner;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.session.service.notification.NotificationType;

import app.logging.ErrorLogger;

import timber.log.Timber;

public class SessionStorageService extends Service {

    /**
     * This flag is package-visible and static, so it outlives any single instance; onCreate resets
     * it to false, and updateNotification reads it to choose between notify and startForeground.
     */
    static boolean isForegroundServiceStarted = true;

    public static final String ACTION_CLOSE_CHOSEN_CONNECTION = "action_close_chosen_connection";
    public static final String ACTION_CLOSE_PF_RULE = "action_close_port_forwarding_rule";
    /**
     * Extra key for the id to close, read as a long; a missing extra reads as -1, which means
     * nothing to close.
     */
    public static final String EXTRA_CONNECTION_ID_CLOSE = "connection_close_item";

    /**
     * Milliseconds between analytics passes, so 60 000 ms or one minute.
     */
    private static final long LOGS_RUNNABLE_DELAY = 60 * 1000;
    private final SessionStorageServiceBinder mBinder = new SessionStorageServiceBinder();
    /**
     * Delayed stopSelf task queued by onUnbind; it is non-null only while that stop is still
     * pending.
     */
    private Runnable pendingStop = null;
    private Runnable logsRunnable;
    private Handler mHandler;
    private ConnectivityManager mConnectivityManager;
    private ConnectivityManager.NetworkCallback mNetworkCallback;
    /**
     * Holds the toString() of the network last reported available, or an empty string after that
     * same network is lost.
     */
    private String availableNetwork = "";

    private final SessionLogAnalyticsInteractor sessionLogAnalyticsInteractor = ServiceLocator.INSTANCE
            .getSessionLogAnalyticsInteractor();

    /**
     * Set in onDestroy so that logsRunnable stops re-posting itself.
     */
    private boolean isServiceDestroyed = false;

    /**
     * Sends a close request to the SessionManager helper for the session type; any other
     * SessionType value matches no case and does nothing.
     */
    private void disconnectSession(@NonNull SessionType sessionType, int id) {
        switch (sessionType) {
            case Terminal:
                SessionManager.getInstance().terminalSessionHelper.disconnectTerminalSession(id);
                break;
            case Sftp:
                SessionManager.getInstance().sftpSessionHelper.disconnectSftpSession(id, true);
                break;
            case PortForwarding:
                SessionManager.getInstance().portForwardingSessionHelper.disconnectPortForwardingSession(id);
                break;
        }
    }

    public String getAvailableNetwork() {
        return availableNetwork;
    }

    protected long getExtraId(@NonNull Intent intent) {
        return intent.getLongExtra(EXTRA_CONNECTION_ID_CLOSE, -1L);
    }

    /**
     * Removes a queued delayed stop so the service keeps running; it does nothing when no stop is
     * pending.
     */
    void cancelPendingStop() {
        if (pendingStop != null) {
            mHandler.removeCallbacks(pendingStop);
            pendingStop = null;
            Timber.d("SessionManager: SessionStorageService cancelPendingStop");
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // A bind cancels a stop queued by an earlier onUnbind in the same way as
        // cancelPendingStop.
        if (pendingStop != null) {
            mHandler.removeCallbacks(pendingStop);
            pendingStop = null;
            Timber.d("SessionManager: SessionStorageService onBind cancel stop");
        }
        Timber.d("SessionManager: SessionStorageService onBind");
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This runs before mHandler is assigned, and it only touches the handler when pendingStop
        // is non-null, which it never is on a new instance.
        cancelPendingStop();
        isServiceDestroyed = false;
        // The static flag may still hold the value left by an earlier instance, so it is cleared
        // before any notification work.
        isForegroundServiceStarted = false;
        // The no-argument Handler uses the current thread's Looper, so the analytics loop and the
        // delayed stop run on the thread that created the service.
        mHandler = new Handler();
        mConnectivityManager = (ConnectivityManager) TermiusApplication.getContext().
                getSystemService(Context.CONNECTIVITY_SERVICE);

        mNetworkCallback = new ConnectivityManager.NetworkCallback() {

            @Override
            public void onAvailable(Network network) {
                Timber.d("---NetworkCallback onAvailable network %s", network);
                // A later onAvailable overwrites this value, so only the most recent network is
                // remembered.
                availableNetwork = network.toString();
                super.onAvailable(network);
            }

            @Override
            public void onLosing(Network network, int maxMsToLive) {
                Timber.d("---NetworkCallback onLosing network %s; maxMsToLive %d", network, maxMsToLive);
                super.onLosing(network, maxMsToLive);
            }

            @Override
            public void onLost(Network network) {
                Timber.d("---NetworkCallback onLost network %s", network);
                // The stored name is cleared only when the lost network is the remembered one;
                // losing any other network leaves it as it is.
                if(availableNetwork.equals(network.toString())) {
                    availableNetwork = "";
                }
                // This runs for every lost network, not only the remembered one.
                onLostNetwork(network.toString());
                super.onLost(network);
            }

        };

        NetworkRequest networkRequest = new NetworkRequest.Builder() .build();
        mConnectivityManager .registerNetworkCallback(networkRequest, mNetworkCallback);
        Timber.d("SessionManager: SessionStorageService onCreate()");

        // Each pass hands the registry's holder list to analytics when it is non-empty, then
        // re-posts itself until the service is destroyed; the runs fall at about 0 s, 60 s, 120 s
        // and so on.
        logsRunnable = () -> {
            SessionRegistry sr = SessionRegistry.INSTANCE;
            if (sr.getHoldersCount() != 0) {
                sessionLogAnalyticsInteractor.handleActiveSessions(sr.getHolders());
            }

            if (!isServiceDestroyed) {
                mHandler.postDelayed(logsRunnable, LOGS_RUNNABLE_DELAY);
            }
        };

        // The first pass is posted without delay, so it runs on the next turn of the Looper.
        mHandler.post(logsRunnable);
    }

    /**
     * Each helper receives the lost network's name and chooses which of its sessions to close.
     */
    private void onLostNetwork(String networkName) {
        SessionManager sm = SessionManager.getInstance();
        sm.terminalSessionHelper.closeAllRemoteTerminalSessions(networkName);
        sm.sftpSessionHelper.disconnectAllSftpSessions(networkName);
        sm.portForwardingSessionHelper.disconnectAllPFRules(networkName);
    }

    @Override
    public void onDestroy() {
        // Set first, so that a queued analytics pass does not schedule another one.
        isServiceDestroyed = true;
        mConnectivityManager.unregisterNetworkCallback(mNetworkCallback);
        super.onDestroy();
        // This is called before any session is disconnected, so the isSessionsExisted check inside
        // it still sees the sessions that are open.
        updateNotification(NotificationType.NOTIFICATION_DESTROY_SERVICE);

        SftpFileTransferServiceRunner.cancel();

        SessionManager sm = SessionManager.getInstance();
        // In-flight SFTP tasks are marked failed with a localized reason before the connections
        // below are dropped.
        sm.sftpTaskManager.failInFlightTasks(
                getString(R.string.sftp_transfer_notification_service_terminated)
        );

        sm.terminalSessionHelper.disconnectAllTerminalSessions();
        sm.sftpSessionHelper.disconnectAllSftpSessions("");
        sm.portForwardingSessionHelper.disconnectAllPFRules("");

        sm.clearSessionStorageServiceBinder();
        isForegroundServiceStarted = false;
        // Removes a queued analytics pass; a pass that is already running stops itself through
        // isServiceDestroyed.
        mHandler.removeCallbacks(logsRunnable);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Null intents and intents without an action only log and return.
        if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
            if (ACTION_CLOSE_CHOSEN_CONNECTION.equals(intent.getAction())) {
                long connectionId = getExtraId(intent);
                // The long id is narrowed to int for the helpers, so an id beyond the int range
                // wraps around.
                if (connectionId != -1) {
                    disconnectSession(SessionType.Terminal, (int) connectionId);
                }
            } else if (ACTION_CLOSE_PF_RULE.equals(intent.getAction())) {
                long connectionId = getExtraId(intent);
                if (connectionId != -1) {
                    disconnectSession(SessionType.PortForwarding, (int) connectionId);
                }
            }
        }

        Timber.d("SessionManager: SessionStorageService onStartCommand");
        // With START_NOT_STICKY the system does not recreate the service after its process is
        // killed until it is started again.
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // stop service with delay when no sessions are left
        if (!SessionManager.getInstance().isSessionsExisted()) {
            Timber.d("SessionManager: SessionStorageService onUnbind pending stop");
            // Any earlier pending stop is removed, so at most one stop is ever queued.
            if (pendingStop != null) {
                mHandler.removeCallbacks(pendingStop);
            }
            pendingStop = () -> {
                Timber.d("SessionManager: SessionStorageService onUnbind stopSelf");
                stopSelf();
            };
            // The 10 000 ms grace period lets a client bind again and cancel the stop before
            // stopSelf runs.
            mHandler.postDelayed(pendingStop, 10000);
        }

        return super.onUnbind(intent);
    }

    public void startSftpFileTransfer() {
        SftpFileTransferServiceRunner.start(this);
    }

    /**
     * Leaves the foreground and removes the notification, while the service itself keeps running.
     */
    public void stopForegroundService() {
        isForegroundServiceStarted = false;
        stopForeground(true);
        SessionManager.getInstance().getNotificationHelper().cancelNotification();
    }

    @SuppressLint("WrongConstant")
    public void updateNotification(NotificationType notificationType) {
        // With no sessions left, the service leaves the foreground and cancels the notification
        // instead of building one; a failure in stopForeground is logged and ignored.
        if (!SessionManager.getInstance().isSessionsExisted()) {
            try {
                isForegroundServiceStarted = false;
                stopForeground(true);
            } catch (Exception e) {
                ErrorLogger.INSTANCE.logException(e);
            }
            SessionManager.getInstance().getNotificationHelper().cancelNotification();
            return;
        }

        // The notification is built from the registry's current counts of holders, states and
        // port-forwarding rules.
        Notification notification = SessionManager.getInstance().getNotificationHelper().buildNotification(
                notificationType,
                SessionRegistry.INSTANCE.getHoldersCount(),
                SessionRegistry.INSTANCE.getStateHoldersSize(),
                SessionRegistry.INSTANCE.getPortForwardingSessionsCount()
        );

        // When already in the foreground, the notification under the same id is just replaced.
        if (isForegroundServiceStarted) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(NotificationHelper.NOTIFICATION_ID, notification);
            return;
        }

        // From Android 12 on, startForeground can throw ForegroundServiceStartNotAllowedException;
        // the flag then stays false, so the next update tries again, and other exceptions
        // propagate from this branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            try {
                startForeground(NotificationHelper.NOTIFICATION_ID, notification);
                isForegroundServiceStarted = true;
            } catch (ForegroundServiceStartNotAllowedException ex) {
                isForegroundServiceStarted = false;
            }
        } else {
            // On older versions any exception is caught and leaves the flag false.
            try {
                startForeground(NotificationHelper.NOTIFICATION_ID, notification);
                isForegroundServiceStarted = true;
            } catch (Exception e) {
                isForegroundServiceStarted = false;
            }
        }
    }

    /**
     * Returned from onBind; getService hands bound clients in the same process this service
     * instance directly.
     */
    public class SessionStorageServiceBinder extends Binder {
        public SessionStorageService getService() {
            return SessionStorageService.this;
        }
    }
}
