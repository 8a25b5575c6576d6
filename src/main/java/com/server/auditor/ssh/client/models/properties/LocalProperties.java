/*
 * What a local shell on this device needs: the path of the shell to run.
 */
package com.server.auditor.ssh.client.models.properties;

public class LocalProperties {

    private final String shellPath;

    public LocalProperties(String shellPath) {
        this.shellPath = shellPath;
    }

    public String getShellPath() { return shellPath; }
}
