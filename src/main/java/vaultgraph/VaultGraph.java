/*
 * An entity and everything it reaches in the database, collected for a copy or a move into a
 * target vault: a group's subgroups and hosts, a host's configs, rules, chains and snippet links,
 * a config's proxy, startup snippet and identity links, an identity's key, a key's certificates,
 * a proxy's identity, a package's snippets. Each row is collected once. modelsByType gives the
 * rows kind by kind, the referenced kinds before those that refer to them.
 */
package vaultgraph;

import com.server.auditor.ssh.client.database.models.ChainHostsDBModel;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.ProxyDBModel;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.database.models.SharedTelnetConfigIdentityDBModel;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.database.models.SnippetHostDBModel;
import com.server.auditor.ssh.client.database.models.SnippetPackageDBModel;
import com.server.auditor.ssh.client.database.models.SshCertificateDBModel;
import com.server.auditor.ssh.client.database.models.SshConfigIdentityDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.database.models.TelnetConfigIdentityDBModel;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel;
import com.server.auditor.ssh.client.database.models.credentialssharing.SharedSshConfigIdentityDBModel;
import com.server.auditor.ssh.client.models.vaults.HostWithTagsModel;
import com.server.auditor.ssh.client.ui.vaults.data.VaultKeyId;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Builds the graph by a depth-first walk. Each add call stores a row in the list for its kind,
 * then uses the helper to look up the rows it points to or that point to it, and adds those in
 * turn. The getters hand out the graph's own lists rather than copies, so a change made through
 * one shows in every later read.
 */
public class VaultGraph {

    /** An empty graph that collects new ones. */
    public static final VaultGraph defaultGraph = new VaultGraph(null, "no_credentials_sharing", VaultKeyId.personal());

    /**
     * Used for every database lookup during the walk; the static toHostWithTagsModel has no
     * instance, so it makes its own helper.
     */
    private final EntityGraphHelper helper = new EntityGraphHelper();
    /**
     * Rows already walked, compared by their equals and hashCode. A row is marked before its
     * neighbours are visited, so a row met again deeper in the walk is skipped instead of being
     * walked a second time.
     */
    private final Set<SyncableModel> seen = new HashSet<>();
    /**
     * The entity the graph was built for, or null for defaultGraph and for a collect over an empty
     * list; getRoot and its sibling getters all return it.
     */
    private final SyncableModel rootEntity;
    /**
     * Stored as given and only read back by getDefaultCredentialsMode; the walk never looks at it.
     */
    private final String defaultCredentialsMode;
    /**
     * The vault the rows are meant for, as opposed to getVaultKeyId, which gives the root's own
     * vault.
     */
    private final VaultKeyId targetVaultKeyId;
    /**
     * Stays empty until setTransferMode is called; nothing in this class reads it.
     */
    private String transferMode = "";

    /**
     * One list per kind, each filled in the order the walk meets its rows; modelsByType fixes the
     * order of the kinds.
     */
    private final List<SshKeyDBModel> sshKeys = new ArrayList<>();
    private final List<SshCertificateDBModel> certificates = new ArrayList<>();
    private final List<IdentityDBModel> identities = new ArrayList<>();
    private final List<ProxyDBModel> proxies = new ArrayList<>();
    private final List<SnippetPackageDBModel> snippetPackages = new ArrayList<>();
    private final List<SnippetDBModel> snippets = new ArrayList<>();
    private final List<SshRemoteConfigDBModel> sshRemoteConfigs = new ArrayList<>();
    private final List<TelnetRemoteConfigDBModel> telnetRemoteConfigs = new ArrayList<>();
    private final List<SshConfigIdentityDBModel> sshConfigIdentities = new ArrayList<>();
    private final List<TelnetConfigIdentityDBModel> telnetConfigIdentities = new ArrayList<>();
    private final List<SharedSshConfigIdentityDBModel> sharedSshIdentities = new ArrayList<>();
    private final List<SharedTelnetConfigIdentityDBModel> sharedTelnetIdentities = new ArrayList<>();
    private final List<GroupDBModel> groups = new ArrayList<>();
    /**
     * Hosts are always held as HostWithTagsModel, so each host row carries its tags.
     */
    private final List<HostWithTagsModel> hosts = new ArrayList<>();
    private final List<RuleDBModel> rules = new ArrayList<>();
    private final List<ChainHostsDBModel> chainHosts = new ArrayList<>();
    private final List<SnippetHostDBModel> snippetHosts = new ArrayList<>();

    /**
     * The constructor is private, so graphs come only from create, collect and defaultGraph, and
     * their lists are filled right after construction.
     */
    private VaultGraph(SyncableModel rootEntity, String defaultCredentialsMode, VaultKeyId targetVaultKeyId) {
        this.rootEntity = rootEntity;
        this.defaultCredentialsMode = defaultCredentialsMode;
        this.targetVaultKeyId = targetVaultKeyId;
    }

    /** The graph of one entity. */
    public static VaultGraph create(SyncableModel model, String credentialsSharingMode, VaultKeyId vaultKeyId) {
        // A host root is held as the host with its tags, the form the graph's host list has.
        if (model instanceof HostDBModel) model = toHostWithTagsModel((HostDBModel) model);
        // The root is stored in its converted form, so getRoot returns the very HostWithTagsModel
        // instance that add puts at the head of the host list.
        VaultGraph graph = new VaultGraph(model, credentialsSharingMode, vaultKeyId);
        // A null model adds nothing, which leaves a graph with a null root and empty lists.
        graph.add(model);
        return graph;
    }

    /** One graph of all the given entities; the first is its root. */
    public VaultGraph collect(List<? extends SyncableModel> models, String credentialsSharingMode, VaultKeyId vaultKeyId) {
        // With an empty list the root is null, and getVaultKeyId then falls back to the personal
        // vault.
        VaultGraph graph = new VaultGraph(models.isEmpty() ? null : models.get(0), credentialsSharingMode, vaultKeyId);
        // An entity already reached through an earlier one, or repeated in the list, is skipped by
        // the seen check, so the list order only decides which rows come first within each kind.
        for (SyncableModel model : models) {
            graph.add(model);
        }
        return graph;
    }

    /** The host as a host with its tags. */
    public static HostWithTagsModel toHostWithTagsModel(HostDBModel host) {
        // A model that is already in the target form is returned as is: no copy is made and no tag
        // lookup runs.
        if (host instanceof HostWithTagsModel) return (HostWithTagsModel) host;
        // The new object carries the host's ids and settings, so it stands for the same database
        // row; fields not copied here keep whatever the HostWithTagsModel constructor gives them.
        HostWithTagsModel model = new HostWithTagsModel(host.getTitle(), host.getAddress());
        model.setIdInDatabase(host.getIdInDatabase());
        model.setIdOnServer(host.getIdOnServer());
        model.setStatus(host.getStatus());
        model.setShared(host.isShared());
        model.setUpdatedAtTime(host.getUpdatedAtTime());
        model.setEncryptedWith(host.getEncryptedWith());
        model.setGroupId(host.getGroupId());
        model.setLocalConfigId(host.getLocalConfigId());
        model.setSshConfigId(host.getSshConfigId());
        model.setTelnetConfigId(host.getTelnetConfigId());
        model.setOsName(host.getOsName());
        model.setCredentialsMode(host.getCredentialsMode());
        model.setSharingMode(host.getSharingMode());
        model.setBackspaceType(host.getBackspaceType());
        // With an id of 0 the tag lookup is skipped, and the tags stay as the constructor left
        // them.
        if (host.getIdInDatabase() != 0) {
            model.setTags(new EntityGraphHelper().findTags(host.getIdInDatabase()));
        }
        return model;
    }

    /**
     * Only hosts go through this; every other kind adds to its list directly.
     */
    private <M extends SyncableModel> void addTo(List<M> list, M model) {
        list.add(model);
    }

    /**
     * Recursive, so a deep group tree deepens the call stack by a few frames per level. A row of a
     * kind not handled below is still marked as seen but goes into no list, so it never shows up
     * in modelsByType or linkedEntities.
     */
    private void add(SyncableModel model) {
        // Null covers every lookup that found nothing, so the branches below can pass lookup
        // results straight in. seen.add returns false for a row met before, which ends the walk at
        // that row.
        if (model == null || !seen.add(model)) return;
        // A HostWithTagsModel also takes this branch, since it is passed as a HostDBModel.
        if (model instanceof HostDBModel) {
            HostDBModel host = (HostDBModel) model;
            // The converted host goes into the list, but seen keeps the model in the form it was
            // passed in.
            addTo(hosts, toHostWithTagsModel(host));
            long id = host.getIdInDatabase();
            // A host brings its own SSH and Telnet configs. It then brings the rules and snippet
            // links found by its database id, and the chains found by its SSH config id.
            add(helper.findSshConfig(host.getSshConfigId()));
            add(helper.findTelnetConfig(host.getTelnetConfigId()));
            for (RuleDBModel rule : helper.rulesOfHost(id)) add(rule);
            for (ChainHostsDBModel chain : helper.chainsOfSshConfig(host.getSshConfigId())) add(chain);
            for (SnippetHostDBModel link : helper.snippetHostsOfHost(id)) add(link);
        } else if (model instanceof GroupDBModel) {
            GroupDBModel group = (GroupDBModel) model;
            // Each group is listed before its subgroups and the hosts under it, at any depth.
            groups.add(group);
            add(helper.findSshConfig(group.getSshConfigId()));
            add(helper.findTelnetConfig(group.getTelnetConfigId()));
            // Subgroups are walked before the group's own hosts. With a top group T holding
            // subgroup S and one host each, the host list therefore reads S's host before T's
            // host.
            for (GroupDBModel child : helper.childGroups(group.getIdInDatabase())) add(child);
            for (HostDBModel host : helper.hostsInGroup(group.getIdInDatabase())) add(host);
        } else if (model instanceof SshRemoteConfigDBModel) {
            SshRemoteConfigDBModel config = (SshRemoteConfigDBModel) model;
            sshRemoteConfigs.add(config);
            // The proxy is walked before the config's identity links, so an identity used by both
            // the proxy and a link is listed during the proxy's turn.
            add(helper.findProxy(config.getProxyId()));
            add(helper.findSnippet(config.getStartupSnippetId()));
            // Both the plain and the shared identity links are followed, and each link then pulls
            // in its identity and, through it, the identity's key.
            for (SshConfigIdentityDBModel link : helper.sshConfigIdentitiesOfConfig(config.getIdInDatabase())) add(link);
            for (SharedSshConfigIdentityDBModel link : helper.sharedSshConfigIdentitiesOfConfig(config.getIdInDatabase())) add(link);
        } else if (model instanceof TelnetRemoteConfigDBModel) {
            // For a Telnet config the walk follows no proxy or startup snippet, only its identity
            // links.
            telnetRemoteConfigs.add((TelnetRemoteConfigDBModel) model);
            for (TelnetConfigIdentityDBModel link : helper.telnetConfigIdentitiesOfConfig(model.getIdInDatabase())) add(link);
            for (SharedTelnetConfigIdentityDBModel link : helper.sharedTelnetConfigIdentitiesOfConfig(model.getIdInDatabase())) add(link);
        } else if (model instanceof SshConfigIdentityDBModel) {
            sshConfigIdentities.add((SshConfigIdentityDBModel) model);
            add(helper.findIdentity(((SshConfigIdentityDBModel) model).getIdentityId()));
        } else if (model instanceof TelnetConfigIdentityDBModel) {
            telnetConfigIdentities.add((TelnetConfigIdentityDBModel) model);
            add(helper.findIdentity(((TelnetConfigIdentityDBModel) model).getIdentityId()));
        } else if (model instanceof SharedSshConfigIdentityDBModel) {
            sharedSshIdentities.add((SharedSshConfigIdentityDBModel) model);
            add(helper.findIdentity(((SharedSshConfigIdentityDBModel) model).getIdentityId()));
        } else if (model instanceof SharedTelnetConfigIdentityDBModel) {
            sharedTelnetIdentities.add((SharedTelnetConfigIdentityDBModel) model);
            add(helper.findIdentity(((SharedTelnetConfigIdentityDBModel) model).getIdentityId()));
        } else if (model instanceof IdentityDBModel) {
            identities.add((IdentityDBModel) model);
            // Identity to key here, then key to certificates below, so one config link can pull in
            // a whole credential chain.
            add(helper.findSshKey(((IdentityDBModel) model).getSshKeyId()));
        } else if (model instanceof SshKeyDBModel) {
            sshKeys.add((SshKeyDBModel) model);
            // The certificates are found by the key's database id.
            for (SshCertificateDBModel certificate : helper.getSshCertificatesByKey(model.getIdInDatabase())) add(certificate);
        } else if (model instanceof SshCertificateDBModel) {
            certificates.add((SshCertificateDBModel) model);
        } else if (model instanceof ProxyDBModel) {
            proxies.add((ProxyDBModel) model);
            add(helper.findIdentity(((ProxyDBModel) model).getIdentityId()));
        } else if (model instanceof SnippetPackageDBModel) {
            snippetPackages.add((SnippetPackageDBModel) model);
            // A package brings all of its snippets. A snippet reached on its own, for example as a
            // startup snippet, does not bring its package.
            for (SnippetDBModel snippet : helper.findSnippets(model.getIdInDatabase())) add(snippet);
        } else if (model instanceof SnippetDBModel) {
            // Snippets, rules, chains, snippet links and certificates lead nowhere further in the
            // walk.
            snippets.add((SnippetDBModel) model);
        } else if (model instanceof RuleDBModel) {
            rules.add((RuleDBModel) model);
        } else if (model instanceof ChainHostsDBModel) {
            chainHosts.add((ChainHostsDBModel) model);
        } else if (model instanceof SnippetHostDBModel) {
            snippetHosts.add((SnippetHostDBModel) model);
        }
    }

    /** The rows kind by kind, referenced kinds first. */
    public List<List<? extends SyncableModel>> modelsByType() {
        return Arrays.asList(sshKeys, certificates, identities, proxies, snippetPackages, snippets,
                sshRemoteConfigs, telnetRemoteConfigs, sshConfigIdentities, telnetConfigIdentities,
                sharedSshIdentities, sharedTelnetIdentities, groups, hosts, rules, chainHosts, snippetHosts);
    }

    /**
     * Same order as modelsByType, but each layer is a fresh list of the same rows, so changing a
     * layer leaves the graph's lists untouched.
     */
    public Iterable<ArrayList<?>> getEntityLayers() {
        List<ArrayList<?>> layers = new ArrayList<>();
        for (List<? extends SyncableModel> models : modelsByType()) layers.add(new ArrayList<>(models));
        return layers;
    }

    /** Every row of the graph. */
    public List<SyncableModel> linkedEntities() {
        // Flattened in modelsByType order; in the example there, K comes before I, P, the config,
        // the group and the host.
        List<SyncableModel> all = new ArrayList<>();
        for (List<? extends SyncableModel> models : modelsByType()) all.addAll(models);
        return all;
    }

    public SyncableModel getRoot() { return rootEntity; }
    public SyncableModel getRootEntity() { return rootEntity; }
    public SyncableModel getRootModel() { return rootEntity; }
    public SyncableModel getModelToUpload() { return rootEntity; }
    /** The vault the root lives in. */
    public VaultKeyId getVaultKeyId() { return rootEntity == null ? VaultKeyId.personal() : rootEntity.getVaultKeyId(); }
    /**
     * Gives the root row, not a VaultKeyId; getVaultKeyId gives the root's vault.
     */
    public SyncableModel currentVault() { return rootEntity; }
    public VaultKeyId getTargetVaultKeyId() { return targetVaultKeyId; }
    public VaultKeyId targetVaultKeyId() { return targetVaultKeyId; }
    public String getDefaultCredentialsMode() { return defaultCredentialsMode; }
    public String getTransferMode() { return transferMode; }
    public void setTransferMode(String transferMode) { this.transferMode = transferMode; }

    /**
     * Like modelsByType, these getters return the live lists, so adding to one changes what
     * modelsByType and linkedEntities return.
     */
    public List<SshKeyDBModel> getSshKeys() { return sshKeys; }
    public List<SshCertificateDBModel> getCertificates() { return certificates; }
    public List<IdentityDBModel> getIdentities() { return identities; }
    public List<ProxyDBModel> getProxies() { return proxies; }
    public List<SnippetPackageDBModel> getSnippetPackages() { return snippetPackages; }
    public List<SnippetPackageDBModel> snippetPackages() { return snippetPackages; }
    public List<SnippetDBModel> getSnippets() { return snippets; }
    public List<SshRemoteConfigDBModel> getSshRemoteConfigs() { return sshRemoteConfigs; }
    public List<SshRemoteConfigDBModel> sshRemoteConfigs() { return sshRemoteConfigs; }
    public List<TelnetRemoteConfigDBModel> getTelnetRemoteConfigs() { return telnetRemoteConfigs; }
    public List<SshConfigIdentityDBModel> getSshConfigIdentities() { return sshConfigIdentities; }
    public List<SshConfigIdentityDBModel> sshConfigIdentities() { return sshConfigIdentities; }
    public List<SshConfigIdentityDBModel> getSshIdentities() { return sshConfigIdentities; }
    public List<TelnetConfigIdentityDBModel> getTelnetConfigIdentities() { return telnetConfigIdentities; }
    public List<TelnetConfigIdentityDBModel> telnetConfigIdentities() { return telnetConfigIdentities; }
    public List<TelnetConfigIdentityDBModel> getTelnetIdentities() { return telnetConfigIdentities; }
    public List<SharedSshConfigIdentityDBModel> getSharedSshIdentities() { return sharedSshIdentities; }
    public List<SharedSshConfigIdentityDBModel> sharedSshConfigIdentities() { return sharedSshIdentities; }
    public List<SharedTelnetConfigIdentityDBModel> getSharedTelnetIdentities() { return sharedTelnetIdentities; }
    public List<SharedTelnetConfigIdentityDBModel> sharedTelnetConfigIdentities() { return sharedTelnetIdentities; }
    public List<GroupDBModel> getGroups() { return groups; }
    public List<HostWithTagsModel> getHosts() { return hosts; }
    public List<RuleDBModel> getRules() { return rules; }
    public List<ChainHostsDBModel> getChainHosts() { return chainHosts; }
    public List<SnippetHostDBModel> getSnippetHosts() { return snippetHosts; }
}
