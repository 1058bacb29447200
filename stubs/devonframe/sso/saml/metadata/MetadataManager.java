// Stand-in for the DevOn SSO framework, which no registry serves.
package devonframe.sso.saml.metadata;

import org.opensaml.saml2.metadata.provider.MetadataProvider;

public interface MetadataManager extends MetadataProvider {

	String getDefaultIDP();
}
