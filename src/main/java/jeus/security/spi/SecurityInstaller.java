package jeus.security.spi;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The security domains of the server. There is the default domain, whose accounts (lines of
 * user=password) are read from the file that the setting jeus.security.accounts names.
 */
public class SecurityInstaller {

    private static Properties accounts;

    public static String getDefaultDomainName() {
        return "default";
    }

    /** The password of the user in the domain, or null when the domain has no such user. */
    public static synchronized String getPassword(String domainName, String user) throws IOException {
        if (!getDefaultDomainName().equals(domainName)) {
            return null;
        }
        if (accounts == null) {
            Properties loaded = new Properties();
            try (InputStream in = new FileInputStream(System.getProperty("jeus.security.accounts",
                    "config/accounts.properties"))) {
                loaded.load(in);
            }
            accounts = loaded;
        }
        return accounts.getProperty(user);
    }
}
