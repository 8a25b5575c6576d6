/*
 * Base of the builders of one session for a connection id: create() builds it once per call from
 * the id and the transport factory given at construction.
 */
package app.session.core;

public abstract class BaseSessionCreator {

    private final long id;
    private final TransportFactory transportFactory;

    protected BaseSessionCreator(long id, TransportFactory transportFactory) {
        this.id = id;
        this.transportFactory = transportFactory;
    }

    public Object create() {
        return createImpl(id, transportFactory);
    }

    protected abstract Object createImpl(long id, TransportFactory transportFactory);
}
