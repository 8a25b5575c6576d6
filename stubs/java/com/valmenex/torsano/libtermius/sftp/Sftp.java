/*
 * Stand-in for the native SSH library's SFTP handle that SshClient hands to
 * SshClient.ISftpOptions.onReady: an SFTP subsystem channel on the connected session, served by
 * Apache MINA SSHD's SFTP client. Failures carry the SFTP status code (SSH_FX_*) of the server.
 */
package com.valmenex.torsano.libtermius.sftp;

import org.apache.sshd.sftp.client.SftpClient;

import org.apache.sshd.sftp.common.SftpException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

public class Sftp {

    private final SftpClient client;

    public Sftp(SftpClient client) {
        this.client = client;
    }

    /** Names in a remote directory, without "." and "..". */
    public List<String> listDirectory(String path) throws IOException {
        List<String> names = new ArrayList<>();
        for (SftpClient.DirEntry entry : client.readDir(path)) {
            if (!".".equals(entry.getFilename()) && !"..".equals(entry.getFilename())) {
                names.add(entry.getFilename());
            }
        }
        return names;
    }

    public void makeDirectory(String path) throws IOException {
        client.mkdir(path);
    }

    public boolean isOpen() {
        return client.isOpen();
    }

    public void close() throws IOException {
        client.close();
    }

    /** Entries of a remote directory with their attributes (links not followed), without "." and "..". */
    public List<FileAttributes> readDirectory(String path) throws IOException {
        List<FileAttributes> entries = new ArrayList<>();
        for (SftpClient.DirEntry entry : client.readDir(path)) {
            if (!".".equals(entry.getFilename()) && !"..".equals(entry.getFilename())) {
                entries.add(new FileAttributes(entry.getFilename(), entry.getAttributes()));
            }
        }
        return entries;
    }

    /** Attributes of a path, links followed. */
    public FileAttributes stat(String path) throws IOException {
        return new FileAttributes(path.substring(path.lastIndexOf('/') + 1), client.stat(path));
    }

    /** The absolute form of a path; "." gives the home folder. */
    public String canonicalPath(String path) throws IOException {
        return client.canonicalPath(path);
    }

    public InputStream read(String path) throws IOException {
        return client.read(path);
    }

    /** Creates or truncates the file and writes it from the start. */
    public OutputStream write(String path) throws IOException {
        return client.write(path);
    }

    /**
     * The SFTP status code of a failure: the server's for an SFTP error (which MINA's directory
     * iterator wraps in an UncheckedIOException), else connection lost (7).
     */
    public static int errorCode(Exception e) {
        Throwable error = e instanceof UncheckedIOException ? e.getCause() : e;
        return error instanceof SftpException ? ((SftpException) error).getStatus() : 7;
    }
}
