/*
 * Makes the transport a new session runs over (for an SSH shell, ShellTransportCreator::create).
 */
package app.session.core;

public interface TransportFactory {
    Object create();
}
