// Stand-in for the DevOn SSO framework, which no registry serves.
package devonframe.sso.saml.key;

import java.security.KeyStore;
import java.util.Map;

import org.opensaml.xml.security.CriteriaSet;
import org.opensaml.xml.security.SecurityException;
import org.opensaml.xml.security.credential.Credential;
import org.opensaml.xml.security.credential.KeyStoreCredentialResolver;
import org.opensaml.xml.security.criteria.EntityIDCriteria;

public class JKSKeyManager extends KeyStoreCredentialResolver implements KeyManager {

	private String defaultKey;

	public JKSKeyManager(KeyStore keyStore, Map<String, String> passwords, String defaultKey) {
		super(keyStore, passwords);
		this.defaultKey = defaultKey;
	}

	public Credential getCredential(String keyName) {
		try {
			return resolveSingle(new CriteriaSet(new EntityIDCriteria(keyName)));
		} catch (SecurityException e) {
			throw new RuntimeException(e);
		}
	}

	public Credential getDefaultCredential() {
		return getCredential(defaultKey);
	}
}
