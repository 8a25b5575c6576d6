/*
 * Stand-in for the native SSH library's SFTP handle that SshClient hands to
 * SshClient.ISftpOptions.onReady: an SFTP subsystem channel on the connected session, served by
 * Apache MINA SSHD's SFTP client. Failures carry the SFTP status code (SSH_FX_*) of the server.
 */
package com.valmenex.torsano.libtermius.sftp;

import org.apache.sshd.sftp.client.SftpClient;

import java.io.IOException;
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
}
