/*
 * An open SFTP file-system session of a connection, as the SFTP holders keep it.
 */
package com.valmenex.torsano.libtermius.wrappers.sftp

interface FileSystemSession
