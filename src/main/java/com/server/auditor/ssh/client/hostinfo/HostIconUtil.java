/*
 * The kinds of icon a host or group shows: its operating system, a group, or none when the OS is
 * not known.
 */
package com.server.auditor.ssh.client.hostinfo;

import com.server.auditor.ssh.client.R;

import app.resources.DrawableProvider;
import transport.OsType;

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

    /** The icon of a host whose OS has none of its own. */
    public static final DrawableProvider DEFAULT_ICON = new DrawableProvider(R.drawable.ic_host_default);

    /** The icon type for an OS the remote host reported; none while it is not known. */
    public static OsModelType getOsModelType(OsType osType) {
        if (osType == null) return OsModelType.none;
        switch (osType) {
            case Linux: return OsModelType.linux;
            case Darwin: return OsModelType.macos;
            case FreeBSD: return OsModelType.freebsd;
            case Windows: return OsModelType.windows;
            default: return OsModelType.none;
        }
    }

    /** The OS icon for a type, or null for none and group, which show the default icon. */
    public static DrawableProvider getOsIcon(OsModelType type) {
        if (type == null || type == OsModelType.none || type == OsModelType.group) return null;
        return new DrawableProvider(R.drawable.ic_os_host);
    }
}
