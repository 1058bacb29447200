// Stand-in for the DevOn SSO framework, which no registry serves.
package devonframe.sso.saml.context;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.opensaml.common.SAMLObject;
import org.opensaml.saml2.core.NameID;
import org.opensaml.saml2.metadata.provider.MetadataProviderException;

public interface SAMLContextProvider {

	<IN extends SAMLObject, OUT extends SAMLObject> SAMLMessageContext<IN, OUT, NameID> getLocalEntity(HttpServletRequest request, HttpServletResponse response) throws MetadataProviderException;
}
