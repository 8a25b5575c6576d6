/*
 * AppStorage is the name some screens use for the app's local storage, TermiusStorage.
 */
package com.server.auditor.ssh.client.app

typealias AppStorage = TermiusStorage
