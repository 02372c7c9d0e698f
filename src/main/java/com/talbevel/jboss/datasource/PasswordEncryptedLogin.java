package com.talbevel.jboss.datasource;

import com.talbevel.rtl.jce.JSafeTools;

import java.security.Principal;
import java.security.acl.Group;
import java.util.Map;

import javax.resource.spi.security.PasswordCredential;
import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginException;

import org.jboss.resource.security.AbstractPasswordCredentialLoginModule;
import org.jboss.security.SimplePrincipal;

/**
 * An extension to the AbstractPasswordCredentialLoginModule
 * to allow the use of encrypted (PBE) <code>PasswordCredentials</code>
 * for data-source connections.
 * The <code>PasswordCredential</code>'s password is an encrypted <code>String</code>.
 * The login module needs to be configured as follows in the xxx-ds.xml
 *
 * <pre>
   <application-policy name="mysql-policy">
	   <authentication>
      <login-module code="com.talbevel.jboss.datasource.PasswordEncryptedLogin"
           flag="required">
      <module-option name="userName">AppUser</module-option>
      <module-option name="password">PBE-encryptedpassword</module-option>
      </login-module>
      </authentication>
   </application-policy>
   </pre>
 */
public class PasswordEncryptedLogin extends AbstractPasswordCredentialLoginModule {

    /**
     * Both fields come from the module options in initialize and are cleared again by abort.
     */
    private String userName;
    private String encryptedPassword;

    /**
     * Resets the internal state
     */
    public boolean abort() throws LoginException {
        userName = null;
        encryptedPassword = null;
        return super.abort();
    }


    /**
     * Adds a credential with the decrypted password to the subject
     */
    public boolean commit() throws LoginException {
		// If the base commit declines, no credential is added and the shared state is left
		// untouched.
		if (super.commit() == false)
			return false;

		// Save the username for the next module
		sharedState.put("javax.security.auth.login.name", userName);

		// Any failure while decrypting or building the credential is reported as a LoginException,
		// and the original exception is not attached to it.
		try {
			// Create the password credential
			PasswordCredential pc = new PasswordCredential(userName, JSafeTools.decryptText(encryptedPassword).toCharArray());
            // Ties the credential to the managed connection factory that the base class supplies
            // through getMcf().
            pc.setManagedConnectionFactory(getMcf());

			// The decrypted password is held only in this private credential.
			subject.getPrivateCredentials().add(pc);

            return true;

		} catch (Exception e) {
			throw new LoginException("Failed to commit stored password");
		}
    }


    /**
     * Initialise the login module. This stores the subject
     * and the callback handler
     */
    public void initialize(Subject subject, CallbackHandler callbackHandler, Map sharedState, Map options) {
		// Initialize the base class
		super.initialize(subject, callbackHandler, sharedState, options);

		// Get the user name
		userName = (String) options.get("userName");

		// Get the password
		encryptedPassword = (String) options.get("password");

        // Both options are required, so a missing option fails at initialize rather than later at
        // commit.
        if ((userName == null) || (encryptedPassword == null)) {
            throw new IllegalArgumentException("Missing required parameter");
		}
	}


	/**
     * Method to perform the authentication
     */
    public boolean login() throws LoginException {
		// Use the super class
		super.login();

		// Update the login context
		super.loginOk = true;
		// Login always succeeds here because the result of super.login() is not consulted and
		// loginOk is forced true. The real work happens in commit.
		return true;
	}


	/**
	 * Get the identity
	 */
	protected Principal getIdentity() {
		// The identity is always the configured userName.
		return new SimplePrincipal(userName);
	}


	/**
	 * Get the role sets
	 */
	protected Group[] getRoleSets() throws LoginException {
		// This module grants no roles.
		return new Group[0];
	}

}
