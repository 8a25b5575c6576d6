/*
 * A connection the app has open or can open (the common type of hosts and local shells). So far
 * only held by the session holders; its fields come with the screens that read them.
 */
package com.server.auditor.ssh.client.models.connections;

public class Connection {
}
