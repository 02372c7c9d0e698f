/*
 * Runs each data-source login module through a real LoginContext, whose Configuration stacks the
 * module ahead of NextModule so that login and commit run as a server would run them. The shared
 * helper passes a user name and an encrypted password as options. It then expects one
 * PasswordCredential in the Subject, holding the user name and the decrypted password, and expects
 * NextModule to find the user name in the shared state. A second login without the password option
 * must throw LoginException.
 */
package com.talbevel.jboss.datasource;

import com.talbevel.rtl.jce.JSafeTools;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.resource.spi.security.PasswordCredential;
import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import junit.framework.TestCase;

/**
 * The data-source login modules, loaded by the JDK's JAAS as a server loads them.
 */
public class LoginModulesTestCase extends TestCase {

	/** The next module of the stack: it reads the user name that the module before it shared. */
	public static class NextModule implements LoginModule {
		/**
		 * Static because LoginContext creates the NextModule instance itself. It is reset before
		 * each login so a value left from the other test cannot pass.
		 */
		static Object sharedUserName;
		private Map<String, ?> sharedState;

		public void initialize(Subject subject, CallbackHandler handler, Map<String, ?> sharedState, Map<String, ?> options) {
			this.sharedState = sharedState;
		}

		public boolean login() {
			return true;
		}

		public boolean commit() {
			// Read in commit, after every module's login has run, under the JAAS shared-state key
			// for the user name.
			sharedUserName = sharedState.get("javax.security.auth.login.name");
			return true;
		}

		public boolean abort() {
			return true;
		}

		public boolean logout() {
			return true;
		}
	}

	private static Subject login(Class<?> module, Map<String, String> options) throws LoginException {
		// Both entries are REQUIRED, so a failure in either fails the login. The module under test
		// comes first so that it fills the shared state before NextModule reads it.
		final AppConfigurationEntry[] entries = {
			new AppConfigurationEntry(module.getName(), AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options),
			new AppConfigurationEntry(NextModule.class.getName(), AppConfigurationEntry.LoginModuleControlFlag.REQUIRED,
				new HashMap<String, String>()) };
		Subject subject = new Subject();
		new LoginContext("datasource", subject, null, new Configuration() {
			// The same stack is returned for any application name.
			public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
				return entries;
			}
		}).login();
		return subject;
	}

	private static void assertLoginGivesTheDecryptedPassword(Class<?> module) throws LoginException {
		Map<String, String> options = new HashMap<String, String>();
		options.put("userName", "AppUser");
		options.put("password", JSafeTools.encryptText("0", "DbPass1"));
		NextModule.sharedUserName = null;

		Set<PasswordCredential> credentials = login(module, options).getPrivateCredentials(PasswordCredential.class);
		assertEquals(1, credentials.size());
		PasswordCredential credential = credentials.iterator().next();
		assertEquals("AppUser", credential.getUserName());
		assertEquals("DbPass1", new String(credential.getPassword()));
		assertEquals("AppUser", NextModule.sharedUserName);

		// The same options map is reused, with only the password removed.
		options.remove("password");
		try {
			login(module, options);
			fail("login without the password option");
		} catch (LoginException expected) {
		}
	}

	public void testPicketBoxModule() throws LoginException {
		assertLoginGivesTheDecryptedPassword(PicketBoxPasswordEncryptedLogin.class);
	}

	public void testJcaModule() throws LoginException {
		assertLoginGivesTheDecryptedPassword(PasswordEncryptedLogin.class);
	}
}
