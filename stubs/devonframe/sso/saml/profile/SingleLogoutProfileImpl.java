// Stand-in for the DevOn SSO framework, which no registry serves.
package devonframe.sso.saml.profile;

import devonframe.sso.saml.context.SAMLMessageContext;

import javax.xml.namespace.QName;

import org.joda.time.DateTime;
import org.opensaml.common.SAMLException;
import org.opensaml.common.SAMLObject;
import org.opensaml.saml2.core.LogoutRequest;
import org.opensaml.saml2.core.LogoutResponse;
import org.opensaml.saml2.core.NameID;
import org.opensaml.saml2.core.Status;
import org.opensaml.saml2.core.StatusCode;
import org.opensaml.saml2.metadata.IDPSSODescriptor;
import org.opensaml.saml2.metadata.SingleLogoutService;
import org.opensaml.saml2.metadata.provider.MetadataProviderException;
import org.opensaml.xml.util.XMLObjectHelper;

public class SingleLogoutProfileImpl extends ProfileBase {

	public void sendLogoutRequest(SAMLMessageContext<SAMLObject, LogoutRequest, NameID> context, String relayState) throws Exception {
		SingleLogoutService service = logoutService(context);
		LogoutRequest request = buildRequest(LogoutRequest.DEFAULT_ELEMENT_NAME, context, service);
		request.setNameID(XMLObjectHelper.cloneXMLObject(context.getSubjectNameIdentifier()));
		context.setRelayState(relayState);
		send(context, service, request);
	}

	public <T extends SAMLObject> void sendLogoutResponse(SAMLMessageContext<T, LogoutResponse, NameID> context, QName statusCode) throws Exception {
		SingleLogoutService service = logoutService(context);
		LogoutResponse response = build(LogoutResponse.DEFAULT_ELEMENT_NAME);
		response.setID("_" + java.util.UUID.randomUUID());
		response.setIssueInstant(new DateTime());
		response.setIssuer(buildIssuer(context));
		response.setDestination(service.getLocation());
		response.setInResponseTo(context.getInboundSAMLMessageId());
		response.setStatus(build(Status.DEFAULT_ELEMENT_NAME));
		response.getStatus().setStatusCode(build(StatusCode.DEFAULT_ELEMENT_NAME));
		response.getStatus().getStatusCode().setValue("urn:oasis:names:tc:SAML:2.0:status:" + statusCode.getLocalPart());
		send(context, service, response);
	}

	protected <IN extends SAMLObject, OUT extends SAMLObject> SingleLogoutService selectLogoutService(SAMLMessageContext<IN, OUT, NameID> context) throws MetadataProviderException {
		IDPSSODescriptor descriptor = (IDPSSODescriptor) context.getPeerEntityRoleMetadata();
		return descriptor.getSingleLogoutServices().isEmpty() ? null : descriptor.getSingleLogoutServices().get(0);
	}

	private SingleLogoutService logoutService(SAMLMessageContext context) throws Exception {
		SingleLogoutService service = selectLogoutService(context);
		if (service == null) {
			throw new SAMLException("no single logout service");
		}
		return service;
	}
}
