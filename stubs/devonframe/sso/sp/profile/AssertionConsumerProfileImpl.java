// Stand-in for the DevOn SSO framework, which no registry serves.
package devonframe.sso.sp.profile;

import devonframe.sso.saml.context.SAMLMessageContext;
import devonframe.sso.saml.profile.ProfileBase;
import devonframe.sso.saml.storage.SAMLMessageStorage;

import org.opensaml.common.SAMLException;
import org.opensaml.common.SAMLObject;
import org.opensaml.saml2.core.Assertion;
import org.opensaml.saml2.core.NameID;
import org.opensaml.saml2.core.Response;
import org.opensaml.saml2.core.StatusCode;
import org.opensaml.saml2.metadata.AssertionConsumerService;
import org.opensaml.saml2.metadata.Endpoint;

public class AssertionConsumerProfileImpl extends ProfileBase {

	public Assertion processAuthenticationResponse(SAMLMessageContext<Response, SAMLObject, NameID> context, SAMLMessageStorage messageStorage) throws Exception {
		bindingAdaptor.retrieveMessage(context);
		Response response = context.getInboundSAMLMessage();
		if (!StatusCode.SUCCESS_URI.equals(response.getStatus().getStatusCode().getValue())) {
			throw new SAMLException("no success status");
		}
		if (messageStorage.retrieveMessage(response.getInResponseTo()) == null) {
			throw new SAMLException("unknown request " + response.getInResponseTo());
		}
		verifyEndpoint(context, response.getDestination());
		Assertion assertion = response.getEncryptedAssertions().isEmpty() ? response.getAssertions().get(0) : context.getDecrypter().decrypt(response.getEncryptedAssertions().get(0));
		context.setSubjectNameIdentifier(assertion.getSubject().getNameID());
		return assertion;
	}

	protected void verifyEndpoint(SAMLMessageContext<Response, SAMLObject, NameID> context, String endpoint) throws SAMLException {
		for (Endpoint service : context.getLocalEntityRoleMetadata().getEndpoints(AssertionConsumerService.DEFAULT_ELEMENT_NAME)) {
			if (service.getLocation().equals(endpoint)) {
				return;
			}
		}
		throw new SAMLException("no assertion consumer service: " + endpoint);
	}
}
