/*
 * Stand-in for the native SSH library's SFTP stat callback: the attributes of a path, or the SFTP
 * status code (SSH_FX_*) of the failure.
 */
package com.valmenex.torsano.libtermius.sftp;

public interface IStatCallback {
    void onError(int errorCode);

    void onSuccess(FileAttributes attrs);
}
