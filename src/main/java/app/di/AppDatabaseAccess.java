/*
 * The app's database access: opens the SQLite database once (running its pending patches) and
 * holds one DB adapter per table and one upload adapter per uploaded kind, all over that database.
 */
package app.di;

import android.content.Context;

import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.database.DatabaseHelper;
import com.server.auditor.ssh.client.database.adapters.ChainHostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.CompletionDBAdapter;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.KnownHostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.LocalConfigDBAdapter;
import com.server.auditor.ssh.client.database.adapters.MultiKeyDBAdapter;
import com.server.auditor.ssh.client.database.adapters.PFRulesDBAdapter;
import com.server.auditor.ssh.client.database.adapters.ProxyDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SnippetHostDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SnippetPackageDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshCertificateDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshConfigDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshConfigIdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TagDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TagHostDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TelnetConfigDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TelnetConfigIdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.credentialssharing.SharedSshConfigIdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.credentialssharing.SharedTelnetConfigIdentityDBAdapter;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;
import com.server.auditor.ssh.client.synchronization.api.adapters.HostApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.IdentityApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.MultiKeyApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.SnippetApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.SshConfigIdentityApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.SshKeyApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.TelnetConfigIdentityApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.credentialssharing.SharedSshConfigIdentityApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.credentialssharing.SharedTelnetConfigIdentityApiAdapter;

/**
 * One process-wide instance that wires every table adapter and upload adapter over a single
 * DatabaseHelper; callers get it through init or getInstance, and it is only rebuilt when init
 * sees a different application context.
 */
public class AppDatabaseAccess {

    /**
     * The shared instance; init and getInstance are both static synchronized, so reading, creating
     * and replacing it all happen under the class lock.
     */
    private static AppDatabaseAccess instance;

    /**
     * The application context this instance was built for; init compares it by reference against
     * the caller's application context to decide whether to rebuild.
     */
    private final Context context;
    /**
     * The one helper every table adapter below is built on; init closes it when it replaces this
     * instance with a new one.
     */
    private final DatabaseHelper helper;
    /**
     * Table adapters: each is created once in the constructor from the same helper and, being
     * final, is never reassigned, so a getter always returns the same object for the life of this
     * instance.
     */
    private final GroupDBAdapter groupDBAdapter;
    private final LocalConfigDBAdapter localConfigDBAdapter;
    private final SshConfigDBAdapter sshConfigDBAdapter;
    private final TelnetConfigDBAdapter telnetConfigDBAdapter;
    private final HostsDBAdapter hostDBAdapter;
    private final IdentityDBAdapter identityDBAdapter;
    private final PFRulesDBAdapter pfRulesDBAdapter;
    private final TagDBAdapter tagDBAdapter;
    private final TagHostDBAdapter tagHostDBAdapter;
    private final SnippetHostDBAdapter snippetHostDBAdapter;
    private final ProxyDBAdapter proxyDBAdapter;
    private final SnippetDBAdapter snippetDBAdapter;
    private final KnownHostsDBAdapter knownHostsDBAdapter;
    private final ChainHostsDBAdapter chainHostsDBAdapter;
    private final SshKeyDBAdapter sshKeyDBAdapter;
    private final SshCertificateDBAdapter sshCertificateDBAdapter;
    private final SnippetPackageDBAdapter snippetPackageDBAdapter;
    private final MultiKeyDBAdapter multiKeyDBAdapter;
    private final SshConfigIdentityDBAdapter sshConfigIdentityDBAdapter;
    private final TelnetConfigIdentityDBAdapter telnetConfigIdentityDBAdapter;
    private final SharedSshConfigIdentityDBAdapter sharedSshConfigIdentityDBAdapter;
    private final SharedTelnetConfigIdentityDBAdapter sharedTelnetConfigIdentityDBAdapter;
    /**
     * Upload adapters: each wraps the matching table adapter field rather than the helper, so
     * uploads read and write through the same adapter objects the getters hand out.
     */
    private final HostApiAdapter hostApiAdapter;
    private final SshKeyApiAdapter sshKeyApiAdapter;
    private final IdentityApiAdapter identityApiAdapter;
    private final SshConfigIdentityApiAdapter sshConfigIdentityApiAdapter;
    private final TelnetConfigIdentityApiAdapter telnetConfigIdentityApiAdapter;
    private final MultiKeyApiAdapter multiKeyApiAdapter;
    private final SnippetApiAdapter snippetApiAdapter;
    private final SharedSshConfigIdentityApiAdapter sharedSshConfigIdentityApiAdapter;
    private final SharedTelnetConfigIdentityApiAdapter sharedTelnetConfigIdentityApiAdapter;

    /**
     * Private, so instances come only from init. The table adapters are assigned before the upload
     * adapters because each upload adapter is passed a final table adapter field, and Java refuses
     * to compile a read of a final field before it is definitely assigned.
     */
    private AppDatabaseAccess(Context context, DatabaseHelper helper) {
        this.context = context;
        this.helper = helper;
        groupDBAdapter = new GroupDBAdapter(helper);
        localConfigDBAdapter = new LocalConfigDBAdapter(helper);
        sshConfigDBAdapter = new SshConfigDBAdapter(helper);
        telnetConfigDBAdapter = new TelnetConfigDBAdapter(helper);
        hostDBAdapter = new HostsDBAdapter(helper);
        identityDBAdapter = new IdentityDBAdapter(helper);
        pfRulesDBAdapter = new PFRulesDBAdapter(helper);
        tagDBAdapter = new TagDBAdapter(helper);
        tagHostDBAdapter = new TagHostDBAdapter(helper);
        snippetHostDBAdapter = new SnippetHostDBAdapter(helper);
        proxyDBAdapter = new ProxyDBAdapter(helper);
        snippetDBAdapter = new SnippetDBAdapter(helper);
        knownHostsDBAdapter = new KnownHostsDBAdapter(helper);
        chainHostsDBAdapter = new ChainHostsDBAdapter(helper);
        sshKeyDBAdapter = new SshKeyDBAdapter(helper);
        sshCertificateDBAdapter = new SshCertificateDBAdapter(helper);
        snippetPackageDBAdapter = new SnippetPackageDBAdapter(helper);
        multiKeyDBAdapter = new MultiKeyDBAdapter(helper);
        sshConfigIdentityDBAdapter = new SshConfigIdentityDBAdapter(helper);
        telnetConfigIdentityDBAdapter = new TelnetConfigIdentityDBAdapter(helper);
        sharedSshConfigIdentityDBAdapter = new SharedSshConfigIdentityDBAdapter(helper);
        sharedTelnetConfigIdentityDBAdapter = new SharedTelnetConfigIdentityDBAdapter(helper);
        // From here on the arguments are the table adapters assigned above, not the helper, which
        // is why these lines must stay below them.
        hostApiAdapter = new HostApiAdapter(hostDBAdapter);
        sshKeyApiAdapter = new SshKeyApiAdapter(sshKeyDBAdapter);
        identityApiAdapter = new IdentityApiAdapter(identityDBAdapter);
        sshConfigIdentityApiAdapter = new SshConfigIdentityApiAdapter(sshConfigIdentityDBAdapter);
        telnetConfigIdentityApiAdapter = new TelnetConfigIdentityApiAdapter(telnetConfigIdentityDBAdapter);
        multiKeyApiAdapter = new MultiKeyApiAdapter(multiKeyDBAdapter);
        snippetApiAdapter = new SnippetApiAdapter(snippetDBAdapter);
        sharedSshConfigIdentityApiAdapter = new SharedSshConfigIdentityApiAdapter(sharedSshConfigIdentityDBAdapter);
        sharedTelnetConfigIdentityApiAdapter = new SharedTelnetConfigIdentityApiAdapter(sharedTelnetConfigIdentityDBAdapter);
    }

    /**
     * Opens the database once per application, brings it to the current version and records that
     * version.
     */
    public static synchronized AppDatabaseAccess init(Context context) {
        // Builds a new instance when none exists or when the caller's application context is a
        // different object (a reference check, not equals); with the usual single application
        // context every later call skips straight to the return.
        if (instance == null || instance.context != context.getApplicationContext()) {
            if (instance != null) {
                // Releases the previous instance's helper before a new helper is opened.
                instance.helper.close();
            }
            DatabaseHelper helper = new DatabaseHelper(context.getApplicationContext());
            // Opening the writable database here runs any pending patches before getVersion is
            // read, so the version recorded next is the one after patching.
            int version = helper.getWritableDatabase().getVersion();
            // The version is stored before the new instance is published; if opening or patching
            // throws, the field keeps its old value.
            TermiusStorage.init(context).setDbVersion(version);
            // Only the application context is kept, so this long-lived object never holds on to an
            // activity.
            instance = new AppDatabaseAccess(context.getApplicationContext(), helper);
        }
        return instance;
    }

    /**
     * Falls back to init with the application's own context when nothing has been built yet; once
     * an instance exists it is returned as is.
     */
    public static synchronized AppDatabaseAccess getInstance() {
        if (instance == null) {
            // Calling the synchronized init while already holding the class lock is fine, since
            // Java monitors are reentrant.
            return init(TermiusApplication.getAppContext());
        }
        return instance;
    }

    /**
     * The raw helper for callers that run SQL directly instead of going through an adapter, such
     * as deleting rows from last_connection.
     */
    public DatabaseHelper getDatabaseHelper() { return helper; }

    public GroupDBAdapter getGroupDBAdapter() { return groupDBAdapter; }
    public LocalConfigDBAdapter getLocalConfigDBAdapter() { return localConfigDBAdapter; }
    public SshConfigDBAdapter getSshConfigDBAdapter() { return sshConfigDBAdapter; }
    public TelnetConfigDBAdapter getTelnetConfigDBAdapter() { return telnetConfigDBAdapter; }
    public HostsDBAdapter getHostDBAdapter() { return hostDBAdapter; }
    public IdentityDBAdapter getIdentityDBAdapter() { return identityDBAdapter; }
    public PFRulesDBAdapter getPfRulesDBAdapter() { return pfRulesDBAdapter; }
    public TagDBAdapter getTagDBAdapter() { return tagDBAdapter; }
    public TagHostDBAdapter getTagHostDBAdapter() { return tagHostDBAdapter; }
    public SnippetHostDBAdapter getSnippetHostDBAdapter() { return snippetHostDBAdapter; }
    public ProxyDBAdapter getProxyDBAdapter() { return proxyDBAdapter; }
    public SnippetDBAdapter getSnippetDBAdapter() { return snippetDBAdapter; }
    public KnownHostsDBAdapter getKnownHostsDBAdapter() { return knownHostsDBAdapter; }
    public ChainHostsDBAdapter getChainHostsDBAdapter() { return chainHostsDBAdapter; }
    public SshKeyDBAdapter getSshKeyDBAdapter() { return sshKeyDBAdapter; }
    public SshCertificateDBAdapter getSshCertificateDBAdapter() { return sshCertificateDBAdapter; }
    public SnippetPackageDBAdapter getSnippetPackageDBAdapter() { return snippetPackageDBAdapter; }
    public MultiKeyDBAdapter getMultiKeyDBAdapter() { return multiKeyDBAdapter; }
    public SshConfigIdentityDBAdapter getSshConfigIdentityDBAdapter() { return sshConfigIdentityDBAdapter; }
    public TelnetConfigIdentityDBAdapter getTelnetConfigIdentityDBAdapter() { return telnetConfigIdentityDBAdapter; }
    public SharedSshConfigIdentityDBAdapter getSharedSshConfigIdentityDBAdapter() { return sharedSshConfigIdentityDBAdapter; }
    public SharedTelnetConfigIdentityDBAdapter getSharedTelnetConfigIdentityDBAdapter() { return sharedTelnetConfigIdentityDBAdapter; }

    public HostApiAdapter getHostApiAdapter() { return hostApiAdapter; }
    public SshKeyApiAdapter getSshKeyApiAdapter() { return sshKeyApiAdapter; }
    public IdentityApiAdapter getIdentityApiAdapter() { return identityApiAdapter; }
    public SshConfigIdentityApiAdapter getSshConfigIdentityApiAdapter() { return sshConfigIdentityApiAdapter; }
    public TelnetConfigIdentityApiAdapter getTelnetConfigIdentityApiAdapter() { return telnetConfigIdentityApiAdapter; }
    public MultiKeyApiAdapter getMultiKeyApiAdapter() { return multiKeyApiAdapter; }
    public SnippetApiAdapter getSnippetApiAdapter() { return snippetApiAdapter; }
    public SharedSshConfigIdentityApiAdapter getSharedSshConfigIdentityApiAdapter() { return sharedSshConfigIdentityApiAdapter; }
    public SharedTelnetConfigIdentityApiAdapter getSharedTelnetConfigIdentityApiAdapter() { return sharedTelnetConfigIdentityApiAdapter; }

    /**
     * These two are created on first use instead of in the constructor; their getters synchronize
     * on this instance, so two threads asking at once still end up with a single object.
     */
    private CompletionDBAdapter completionDBAdapter;
    /**
     * Belongs to this database access: an instance built later by init starts with null here and
     * creates its own helper on first request.
     */
    private SyncServiceHelper syncServiceHelper;

    public synchronized CompletionDBAdapter getCompletionDBAdapter() {
        if (completionDBAdapter == null) completionDBAdapter = new CompletionDBAdapter(helper);
        return completionDBAdapter;
    }

    /** The sync service's helper, over the app's REST client factory; one per database access. */
    public synchronized SyncServiceHelper getSyncServiceHelper() {
        // The sync API factory is taken from ServiceLocator at the first call, so ServiceLocator
        // must be able to supply it by then; later calls reuse the same helper.
        if (syncServiceHelper == null) syncServiceHelper = new SyncServiceHelper(ServiceLocator.INSTANCE.getSyncApiFactory());
        return syncServiceHelper;
    }
}
