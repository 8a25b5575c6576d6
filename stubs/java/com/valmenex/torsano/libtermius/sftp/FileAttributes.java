/*
 * Stand-in for the native SSH library's SFTP file attributes: name, type (TYPE_*), size in bytes,
 * modification time in seconds and the permission bits, read from Apache MINA SSHD's attributes.
 */
package com.valmenex.torsano.libtermius.sftp;

import org.apache.sshd.sftp.client.SftpClient;

public class FileAttributes {

    public static final int TYPE_FILE = 0;
    public static final int TYPE_DIRECTORY = 1;
    public static final int TYPE_LINK = 2;

    private final String name;
    private final int type;
    private final long size;
    private final int modifiedTime;
    private final int permissions;

    FileAttributes(String name, SftpClient.Attributes attrs) {
        this.name = name;
        this.type = attrs.isDirectory() ? TYPE_DIRECTORY : attrs.isSymbolicLink() ? TYPE_LINK : TYPE_FILE;
        this.size = attrs.getSize();
        this.modifiedTime = attrs.getModifyTime() == null ? 0 : (int) (attrs.getModifyTime().toMillis() / 1000);
        this.permissions = attrs.getPermissions();
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public long getSize() {
        return size;
    }

    public int getModifiedTime() {
        return modifiedTime;
    }

    public int getPermissions() {
        return permissions;
    }
}
