// Stand-in for the DevOn SSO framework, which no registry serves.
package devonframe.sso.sp.profile;

import devonframe.sso.saml.context.SAMLMessageContext;
import devonframe.sso.saml.profile.ProfileBase;
import devonframe.sso.saml.storage.SAMLMessageStorage;

import javax.xml.namespace.QName;

import org.opensaml.common.SAMLException;
import org.opensaml.common.SAMLObject;
import org.opensaml.saml2.core.AuthnRequest;
import org.opensaml.saml2.core.NameID;
import org.opensaml.saml2.metadata.Endpoint;
import org.opensaml.saml2.metadata.RoleDescriptor;
import org.opensaml.saml2.metadata.SingleSignOnService;

public class AuthnRequestProfileImpl extends ProfileBase {

	public AuthnRequest sendAuthenticationRequest(SAMLMessageContext<SAMLObject, AuthnRequest, NameID> context, SAMLMessageStorage messageStorage) throws SAMLException {
		Endpoint endpoint = selectService(context.getPeerEntityRoleMetadata(), SingleSignOnService.DEFAULT_ELEMENT_NAME);
		AuthnRequest request = buildRequest(AuthnRequest.DEFAULT_ELEMENT_NAME, context, endpoint);
		messageStorage.storeMessage(request.getID(), request);
		try {
			send(context, endpoint, request);
		} catch (Exception e) {
			throw new SAMLException(e);
		}
		return request;
	}

	protected Endpoint selectService(RoleDescriptor roleDescriptor, QName service) throws SAMLException {
		for (Endpoint endpoint : roleDescriptor.getEndpoints(service)) {
			if (bindingAdaptor.isSupported(endpoint.getBinding())) {
				return endpoint;
			}
		}
		throw new SAMLException("no " + service.getLocalPart() + " with a supported binding");
	}
}
