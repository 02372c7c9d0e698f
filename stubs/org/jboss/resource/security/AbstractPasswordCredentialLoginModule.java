/*
 * Plain stand-in for JBoss AS's JCA base class org.jboss.resource.security.
 * AbstractPasswordCredentialLoginModule, a class of the application server that no registry serves
 * (see README, stubs). The server hands the module the ManagedConnectionFactory of its data
 * source; outside it there is none, so getMcf() gives null.
 */
package org.jboss.resource.security;

import javax.resource.spi.ManagedConnectionFactory;

import org.jboss.security.auth.spi.AbstractServerLoginModule;

public abstract class AbstractPasswordCredentialLoginModule extends AbstractServerLoginModule {
    protected ManagedConnectionFactory getMcf() {
        return null;
    }
}
