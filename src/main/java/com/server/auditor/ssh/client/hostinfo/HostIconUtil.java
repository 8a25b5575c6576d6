/*
 * The kinds of icon a host or group shows: its operating system, a group, or none when the OS is
 * not known.
 */
package com.server.auditor.ssh.client.hostinfo;

public final class HostIconUtil {

    private HostIconUtil() {
    }

    public enum OsModelType {
        none, group, linux, ubuntu, debian, centos, fedora, redhat, raspbian, freebsd, macos, windows, android;

        /** The type stored under a name, or null for no name or an unknown one. */
        public static OsModelType fromName(String name) {
            if (name == null) return null;
            for (OsModelType type : values()) {
                if (type.name().equals(name)) return type;
            }
            return null;
        }
    }
}
