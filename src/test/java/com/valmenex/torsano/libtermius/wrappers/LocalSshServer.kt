/*
 * The SSH server the tests connect to: Apache MINA SSHD in this process, on loopback only, with
 * password and public-key login for one user, an interactive bash in a real PTY (through script(1))
 * as the shell, /bin/sh for exec channels with SHELL=/bin/bash, SFTP over a temporary folder and
 * port forwarding. It names itself OpenSSH, as the hosts the app installs shell integration on do.
 * Its port is the system property ssh.test.port (0, the default, picks a free one). The host key is
 * generated in memory on start.
 */
package com.valmenex.torsano.libtermius.wrappers

import org.apache.sshd.common.config.keys.KeyUtils
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory
import org.apache.sshd.core.CoreModuleProperties
import org.apache.sshd.server.SshServer
import org.apache.sshd.server.channel.ChannelSession
import org.apache.sshd.server.command.CommandFactory
import org.apache.sshd.server.forward.AcceptAllForwardingFilter
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider
import org.apache.sshd.server.shell.ProcessShellFactory
import org.apache.sshd.sftp.server.SftpSubsystemFactory
import java.nio.file.Files
import java.nio.file.Path
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.PublicKey
import java.util.concurrent.CopyOnWriteArrayList

object LocalSshServer {
    const val HOST = "127.0.0.1"
    const val USER = "tester"
    const val PASSWORD = "secret"

    private val authorizedKeys = CopyOnWriteArrayList<PublicKey>()

    /** The folder SFTP serves as "/". */
    val sftpRoot: Path = Files.createTempDirectory("ssh-test-sftp")

    private val server: SshServer by lazy {
        SshServer.setUpDefaultServer().apply {
            host = HOST
            port = System.getProperty("ssh.test.port", "0").toInt()
            keyPairProvider = SimpleGeneratorHostKeyProvider()
            setPasswordAuthenticator { user, password, _ -> user == USER && password == PASSWORD }
            setPublickeyAuthenticator { user, key, _ ->
                user == USER && authorizedKeys.any { KeyUtils.compareKeys(it, key) }
            }
            CoreModuleProperties.SERVER_IDENTIFICATION.set(this, "OpenSSH_9.2p1")
            shellFactory = process("script", "-qfc", "bash --norc --noprofile -i", "/dev/null")
            commandFactory = CommandFactory { channel, command ->
                process("env", "SHELL=/bin/bash", "/bin/sh", "-c", command).createShell(channel)
            }
            subsystemFactories = listOf(SftpSubsystemFactory())
            forwardingFilter = AcceptAllForwardingFilter.INSTANCE
            fileSystemFactory = VirtualFileSystemFactory(sftpRoot)
            start()
        }
    }

    /** Runs the arguments as given; MINA's own factory would hand the first one to /bin/sh -c alone. */
    private fun process(vararg command: String) = object : ProcessShellFactory(command[0], *command) {
        override fun resolveEffectiveCommand(channel: ChannelSession, command: String, elements: List<String>) = elements
    }

    val port: Int
        get() = server.port

    /** A new RSA key the server accepts for USER. */
    fun authorizedKeyPair(): KeyPair =
        KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
            .also { authorizedKeys.add(it.public) }
}
