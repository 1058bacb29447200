// Stand-in for the DevOn SSO framework, which no registry serves.
package devonframe.sso.saml.key;

import org.opensaml.xml.security.credential.Credential;

public interface KeyManager {

	Credential getCredential(String keyName);

	Credential getDefaultCredential();
}
