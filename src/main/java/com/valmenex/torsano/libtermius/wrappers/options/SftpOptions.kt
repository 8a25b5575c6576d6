/*
 * Receives SFTP callbacks from SshClient and forwards each one unchanged to the wrapping
 * LibTorsanoSshClient: readiness with the Sftp handle, errors, and disconnection. A shared
 * companion table also turns numeric SFTP status codes into localized messages, which are read
 * through the application context.
 */
package com.valmenex.torsano.libtermius.wrappers.options

import android.util.SparseIntArray
import com.valmenex.torsano.libtermius.SshClient
import com.valmenex.torsano.libtermius.sftp.Sftp
import com.valmenex.torsano.libtermius.wrappers.LibTorsanoSshClient
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication

class SftpOptions(private var libTorsanoSshClient: LibTorsanoSshClient) : SshClient.ISftpOptions {
    companion object {
        /**
         * Keys are SFTP status codes 0 to 21 and values are string resource ids; the table is
         * filled once when the companion is initialized and is only read afterwards.
         */
        private val errorsArray = SparseIntArray()

        // SFTP status codes mapped to their error message resources
        init {
            errorsArray.put(0, R.string.sftp_error_ok)
            errorsArray.put(1, R.string.sftp_error_end_of_file)
            errorsArray.put(2, R.string.sftp_error_no_such_file)
            errorsArray.put(3, R.string.sftp_error_permission_denied)
            errorsArray.put(4, R.string.sftp_error_failure)
            errorsArray.put(5, R.string.sftp_error_bad_message)
            errorsArray.put(6, R.string.sftp_error_no_connection)
            errorsArray.put(7, R.string.sftp_error_connection_lost)
            errorsArray.put(8, R.string.sftp_error_operation_unsupported)
            errorsArray.put(9, R.string.sftp_error_invalid_handle)
            errorsArray.put(10, R.string.sftp_error_no_such_path)
            errorsArray.put(11, R.string.sftp_error_file_already_exist)
            errorsArray.put(12, R.string.sftp_error_write_protect)
            errorsArray.put(13, R.string.sftp_error_no_media)
            errorsArray.put(14, R.string.sftp_error_no_space_on_file_system)
            errorsArray.put(15, R.string.sftp_error_quota_exceeded)
            errorsArray.put(16, R.string.sftp_error_unknown_principal)
            errorsArray.put(17, R.string.sftp_error_lock_conflict)
            errorsArray.put(18, R.string.sftp_error_directory_is_not_empty)
            errorsArray.put(19, R.string.sftp_error_not_a_directory)
            errorsArray.put(20, R.string.sftp_error_invalid_filename)
            errorsArray.put(21, R.string.sftp_error_link_loop)

        }

        fun getErrorByCode(code: Int): String {
            // The range test relies on the keys being contiguous from zero. The size is 22, so
            // code 3 returns the permission denied text, while -1 or 22 return the unknown error
            // text.
            return if (code < 0 || code >= errorsArray.size()) {
                TermiusApplication.getAppContext().getString(R.string.sftp_error_unknown_error)
            } else TermiusApplication.getAppContext().getString(errorsArray.get(code))
        }
    }

    /**
     * Passes the Sftp handle on without keeping a reference in this object.
     */
    override fun onReady(fs: Sftp) {
        libTorsanoSshClient.onSftpReady(fs)
    }

    override fun onError(optype: Int, errcode: Int, message: String) {
        libTorsanoSshClient.onError(optype, errcode, message)
    }

    override fun onDisconnect() {
        libTorsanoSshClient.onDisconnected()
    }
}
