/*
 * The app's local storage: the plain (insensitive) key-value repository over the default
 * preferences, the encrypted key-value storage for secrets, the account and sync flags kept in
 * them, and the observable sync states. init opens it once at start and runs the secure-storage
 * migrations that have not run yet, in order.
 */
package com.server.auditor.ssh.client.app;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.biometric.BiometricPrompt;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.List;

import app.di.KeyValueRepository;
import app.security.migration.KeyValueRepositoryFactory;
import app.security.migration.MigrationStep;
import app.security.migration.PinAndLockMigration;
import app.security.migration.TeamInfoMigration;
import app.security.migration.TeamsCacheMigration;
import app.security.storage.DeviceKeys;
import app.security.storage.EncryptedKeyValueStorage;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;

/**
 * The one instance lives in a static field and is built only by init; the static entry points are
 * synchronized on the class, so two threads cannot both build it.
 */
public class TermiusStorage {

    /**
     * Holds how many entries of MIGRATIONS have finished, a count rather than an index: 0 means
     * none have run, 3 means all three have.
     */
    private static final String KEY_MIGRATION_VERSION = "secure_storage_migration_version";
    /**
     * The database and sync versions are stored as ints; their getters read -1 when nothing is
     * stored and turn any negative value into null.
     */
    private static final String KEY_DB_VERSION = "database_version";
    private static final String KEY_SYNC_VERSION = "sync_version";
    /**
     * A stored user id of 0, or no stored id at all, counts as signed out in isLoggedIn.
     */
    private static final String KEY_USER_ID = "user_profile_user_id";
    private static final String KEY_PRO_MODE = "pro_mode_active";
    private static final String KEY_PLAN_TYPE = "plan_type";
    private static final String KEY_EMAIL_CONFIRMED = "email_confirmed";
    private static final String KEY_HAS_SSO = "has_sso";
    private static final String KEY_ENCRYPTION_KEY_MISSING = "encryption_key_missing";
    private static final String KEY_SHARING_PERMISSION = "has_edit_shared_entities_permission";
    private static final String KEY_RESTRICTED = "is_restricted";

    /** The secure-storage migrations in the order they run; each runs once. */
    static final List<MigrationStep> MIGRATIONS = Arrays.asList(
            new PinAndLockMigration(), new TeamInfoMigration(), new TeamsCacheMigration());

    /**
     * Replaced, not reused, when init is given a different application context.
     */
    private static TermiusStorage instance;

    private final Context context;
    private final KeyValueRepository insensitiveKeyValueRepository;
    private final EncryptedKeyValueStorage keyValueStorage;
    private final KeyStore keyStore;
    private final MutableLiveData<String> syncResultState = new MutableLiveData<>();
    /**
     * Starts at false, so observers see "not syncing" before anything is posted; the other two
     * LiveData start with no value.
     */
    private final MutableLiveData<Boolean> syncInProgressState = new MutableLiveData<>(false);
    private final MutableLiveData<String> bulkAccountResult = new MutableLiveData<>();
    /**
     * Held only in memory and written to neither store, so it is gone when the process ends or the
     * instance is replaced.
     */
    private BiometricPrompt.CryptoObject biometricCryptoObject;

    private TermiusStorage(Context context) {
        this.context = context;
        insensitiveKeyValueRepository = new KeyValueRepositoryFactory().createRepository(context);
        // The key store is opened before the encrypted storage because the storage key is derived
        // from it; the secrets live in their own preferences file, apart from the insensitive
        // store.
        keyStore = DeviceKeys.openKeyStore();
        SharedPreferences encrypted = context.getSharedPreferences("encrypted_storage", Context.MODE_PRIVATE);
        keyValueStorage = new EncryptedKeyValueStorage(encrypted, DeviceKeys.storageKey(context, keyStore));
    }

    /** Opens the storage once per application and runs the migrations still pending. */
    public static synchronized TermiusStorage init(Context context) {
        // Compared by identity with the application context: a second call from the same app
        // returns the existing instance without rerunning migrations, while a new context builds a
        // fresh instance whose migrations resume from the stored count, so finished ones are
        // skipped.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new TermiusStorage(context.getApplicationContext());
            instance.runMigrations();
        }
        return instance;
    }

    public static synchronized TermiusStorage getInstance() {
        if (instance == null) {
            // Opens lazily from the application's context, which the application class sets in
            // onCreate; a call before that fails on its unset lateinit instance.
            return init(TermiusApplication.getAppContext());
        }
        return instance;
    }

    private void runMigrations() {
        // Resumes from the stored count: with 1 stored and three migrations, the loop runs indices
        // 1 and 2 and stores 2 then 3; a fresh install has nothing stored, reads 0 and runs all
        // three.
        int done = insensitiveKeyValueRepository.getInt(KEY_MIGRATION_VERSION, 0);
        for (int i = done; i < MIGRATIONS.size(); i++) {
            MIGRATIONS.get(i).migrate(keyStore, keyValueStorage, insensitiveKeyValueRepository);
            // The count is written after each step rather than once at the end, so if a migration
            // throws, the earlier ones stay recorded and only the failing one and those after it
            // run at the next init.
            insensitiveKeyValueRepository.edit().putInt(KEY_MIGRATION_VERSION, i + 1).apply();
        }
    }

    public KeyValueRepository getInsensitiveKeyValueRepository() {
        return insensitiveKeyValueRepository;
    }

    /**
     * Returns the same object as getInsensitiveKeyValueRepository; both names reach one store.
     */
    public KeyValueRepository getKeyValueRepository() {
        return insensitiveKeyValueRepository;
    }

    public EncryptedKeyValueStorage getKeyValueStorage() {
        return keyValueStorage;
    }

    public KeyStore getKeyStore() {
        return keyStore;
    }

    public Integer getDbVersion() {
        // Example: nothing stored reads -1 and gives null; a stored 5 gives 5.
        int version = insensitiveKeyValueRepository.getInt(KEY_DB_VERSION, -1);
        return version < 0 ? null : version;
    }

    public void setDbVersion(int version) {
        insensitiveKeyValueRepository.edit().putInt(KEY_DB_VERSION, version).apply();
    }

    public Integer getSyncVersion() {
        int version = insensitiveKeyValueRepository.getInt(KEY_SYNC_VERSION, -1);
        return version < 0 ? null : version;
    }

    public void setSyncVersion(int version) {
        insensitiveKeyValueRepository.edit().putInt(KEY_SYNC_VERSION, version).apply();
    }

    public void setUserId(int userId) {
        insensitiveKeyValueRepository.edit().putInt(KEY_USER_ID, userId).apply();
    }

    /** Signed in once the account's user id is stored. */
    public boolean isLoggedIn() {
        // Any nonzero id counts, negative ones included; hasActiveSession gives the same answer.
        return insensitiveKeyValueRepository.getInt(KEY_USER_ID, 0) != 0;
    }

    public boolean hasActiveSession() {
        return isLoggedIn();
    }

    public boolean isSyncEnabled() {
        // Sync needs both a signed-in account and pro mode, while session-logs sync below checks
        // pro mode only.
        return isLoggedIn() && isProModeActive();
    }

    public boolean isSessionLogsSyncAvailable() {
        return isProModeActive();
    }

    public boolean isProModeActive() {
        return insensitiveKeyValueRepository.getBoolean(KEY_PRO_MODE, false);
    }

    public void setProMode(boolean active) {
        insensitiveKeyValueRepository.edit().putBoolean(KEY_PRO_MODE, active).apply();
    }

    public boolean hasSharingAccess() {
        return insensitiveKeyValueRepository.getBoolean(KEY_SHARING_PERMISSION, false);
    }

    /** Shared hosts may be saved only with the permission to edit shared entities. */
    public boolean canUpdateSharedHosts() {
        return hasSharingAccess();
    }

    public boolean isRestricted() {
        return insensitiveKeyValueRepository.getBoolean(KEY_RESTRICTED, false);
    }

    public void setPlanType(String planType) {
        putString(KEY_PLAN_TYPE, planType);
    }

    public void setEmailConfirmed(boolean confirmed) {
        insensitiveKeyValueRepository.edit().putBoolean(KEY_EMAIL_CONFIRMED, confirmed).apply();
    }

    public void setHasSso(boolean hasSso) {
        insensitiveKeyValueRepository.edit().putBoolean(KEY_HAS_SSO, hasSso).apply();
    }

    public void setEncryptionKeyMissing(boolean missing) {
        insensitiveKeyValueRepository.edit().putBoolean(KEY_ENCRYPTION_KEY_MISSING, missing).apply();
    }

    public void setPersonalSubscriptionCreatedAt(String value) { putString("personal_subscription_created_at", value); }
    public void setPersonalSubscriptionValidUntil(String value) { putString("personal_subscription_valid_until", value); }
    public void setPersonalSubscriptionPlatform(String value) { putString("personal_subscription_platform", value); }
    public void setPersonalSubscriptionStatus(String value) { putString("personal_subscription_status", value); }
    public void setTeamSubscriptionCreatedAt(String value) { putString("team_subscription_created_at", value); }
    public void setTeamSubscriptionValidUntil(String value) { putString("team_subscription_valid_until", value); }
    public void setTeamSubscriptionPlatform(String value) { putString("team_subscription_platform", value); }
    public void setTeamSubscriptionStatus(String value) { putString("team_subscription_status", value); }

    /**
     * A null value removes the key instead of storing null, so later reads get the reader's
     * default; setPlanType and every subscription setter above clear their entry this way.
     */
    private void putString(String key, String value) {
        if (value == null) {
            insensitiveKeyValueRepository.edit().remove(key).apply();
        } else {
            insensitiveKeyValueRepository.edit().putString(key, value).apply();
        }
    }

    /**
     * These read secrets from the encrypted storage by plain key name; the insensitive store does
     * not hold them.
     */
    public byte[] getVaultKey() { return keyValueStorage.getBytesForPlainKey("vault_key"); }
    public byte[] getTeamKey() { return keyValueStorage.getBytesForPlainKey("team_key"); }

    public TermiusStorage setTeamName(byte[] value) { return putSecret("team_info_name", value); }
    public TermiusStorage setTeamOwner(byte[] value) { return putSecret("team_info_owner", value); }
    public TermiusStorage setTeamOwnerFullName(byte[] value) { return putSecret("team_info_owner_full_name", value); }
    public TermiusStorage setTeamOwnerLatestActivity(byte[] value) { return putSecret("team_info_owner_latest_activity", value); }
    public TermiusStorage setTeamDetails(byte[] value) { return putSecret("team_info_details", value); }

    /**
     * Null removes the entry; returning this lets the team setters chain, as in
     * setTeamName(a).setTeamOwner(b).
     */
    private TermiusStorage putSecret(String plainKey, byte[] value) {
        if (value == null) {
            keyValueStorage.removeForPlainKey(plainKey);
        } else {
            keyValueStorage.putBytesForPlainKey(plainKey, value);
        }
        return this;
    }

    /**
     * The sync states are handed out mutable so other classes can post to them; the bulk-account
     * result is handed out only as LiveData, so callers can observe it but not set it.
     */
    public MutableLiveData<String> getSyncResultState() { return syncResultState; }
    public MutableLiveData<Boolean> getSyncInProgressState() { return syncInProgressState; }
    public LiveData<String> getBulkAccountResult() { return bulkAccountResult; }

    public BiometricPrompt.CryptoObject getBiometricCryptoObject() { return biometricCryptoObject; }

    public void setBiometricSession(BiometricPrompt.CryptoObject cryptoObject) {
        biometricCryptoObject = cryptoObject;
    }

    /** The stored API key of the signed-in account, or null when none is stored. */
    public ApiKey getApiKey() {
        // Both halves are stored as UTF-8 bytes under separate keys; if either is absent the
        // method returns null, even when the other half is there.
        byte[] username = keyValueStorage.getBytesForPlainKey("api_key_username");
        byte[] key = keyValueStorage.getBytesForPlainKey("api_key_key");
        if (username == null || key == null) return null;
        return new ApiKey(new String(username, StandardCharsets.UTF_8), new String(key, StandardCharsets.UTF_8));
    }

    public void setApiKey(ApiKey apiKey) {
        // Null clears both halves; the two writes are separate calls, so each half is stored or
        // removed on its own.
        putSecret("api_key_username", apiKey == null ? null : apiKey.getUsername().getBytes(StandardCharsets.UTF_8));
        putSecret("api_key_key", apiKey == null ? null : apiKey.getKey().getBytes(StandardCharsets.UTF_8));
    }
}
