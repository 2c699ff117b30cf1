/*
 * Hands out one shared SimpleContext for each provider URL and creates it on the first request
 * with that request's environment, so every caller that passes the same URL gets the same context
 * and bindings.
 */
package com.day.j2ee.jndi;

import java.util.HashMap;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

/**
 * Minimal InitialContextFactory.
 */
public class SimpleInitialContextFactory
        implements InitialContextFactory {

    /**
     * Keyed by provider URL; it lives as long as the class and is guarded by synchronizing on
     * itself.
     */
    private static final HashMap initialContexts = new HashMap();

    /**
     * @see InitialContextFactory#getInitialContext(Hashtable)
     */
    public Context getInitialContext(Hashtable environment)
            throws NamingException {
        String providerURL = (String) environment.get(Context.PROVIDER_URL);

        if (providerURL == null) {
            throw new NamingException("Missing environment property " +
                Context.PROVIDER_URL);
        }

        synchronized (initialContexts) {
            Context context = (Context) initialContexts.get(providerURL);
            // Once a context exists, the environment of later calls is ignored.
            if (context == null) {
                context = new SimpleContext(environment);
                initialContexts.put(providerURL, context);
            }
            return context;
        }
    }

}
