/*
 * Secrets kept on the device's secure store.
 */
package app.sync

class SecureStorage
