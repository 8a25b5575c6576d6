/*
 * Stand-in for the native SSH library's SFTP callback of an operation without a result: success,
 * or the SFTP status code (SSH_FX_*) of the failure.
 */
package com.valmenex.torsano.libtermius.sftp;

public interface IGeneralCallback {
    void onError(int errorCode);

    void onSuccess();
}
