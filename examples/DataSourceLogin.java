import java.util.HashMap;
import java.util.Map;

import javax.resource.spi.security.PasswordCredential;
import javax.security.auth.Subject;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;

/**
 * Runs one of the data-source login modules the way a server's JAAS does:
 *   java DataSourceLogin.java PicketBoxPasswordEncryptedLogin|PasswordEncryptedLogin USER ENCRYPTED_PASSWORD
 * and prints the user name and the password of the PasswordCredential that the login gives.
 */
public class DataSourceLogin {

    public static void main(String[] args) throws Exception {
        Map<String, String> options = new HashMap<>();
        options.put("userName", args[1]);
        options.put("password", args[2]);
        AppConfigurationEntry entry = new AppConfigurationEntry("com.talbevel.jboss.datasource." + args[0],
                AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options);
        Configuration configuration = new Configuration() {
            @Override
            public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
                return new AppConfigurationEntry[] { entry };
            }
        };
        Subject subject = new Subject();
        new LoginContext("datasource", subject, null, configuration).login();
        for (PasswordCredential credential : subject.getPrivateCredentials(PasswordCredential.class)) {
            System.out.println("User name: " + credential.getUserName());
            System.out.println("Password: " + new String(credential.getPassword()));
        }
    }
}
