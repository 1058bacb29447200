/*
 * Single logout profile that resolves the identity provider's logout service with its {name}
 * placeholders replaced from a caller-supplied map. Both map-taking send methods store the map in
 * an instance field and then delegate to the inherited sender. selectLogoutService reads that
 * field: it takes the first SingleLogoutService of the peer's SAML 2.0 IdP SSO descriptor, clones
 * it and rewrites its location.
 */
package mw.sso.sp.profile;

import devonframe.sso.saml.context.SAMLMessageContext;
import devonframe.sso.saml.processor.SAMLProcessorImpl;
import devonframe.sso.saml.profile.SingleLogoutProfileImpl;

import java.util.Map;

import javax.xml.namespace.QName;

import mw.framework.util.StringUtils;

import org.opensaml.common.SAMLObject;
import org.opensaml.common.xml.SAMLConstants;
import org.opensaml.saml2.core.LogoutRequest;
import org.opensaml.saml2.core.LogoutResponse;
import org.opensaml.saml2.core.NameID;
import org.opensaml.saml2.metadata.EntityDescriptor;
import org.opensaml.saml2.metadata.IDPSSODescriptor;
import org.opensaml.saml2.metadata.SingleLogoutService;
import org.opensaml.saml2.metadata.provider.MetadataProvider;
import org.opensaml.saml2.metadata.provider.MetadataProviderException;
import org.opensaml.xml.util.XMLObjectHelper;

public class MWSingleLogoutProfileImpl extends SingleLogoutProfileImpl {

	/** param **/
	private Map<String, String> param;
		
	public void sendLogoutRequest(
			SAMLMessageContext<SAMLObject, LogoutRequest, NameID> messageContext,
			String relayState, Map<String, String> param) throws Exception {
		// The map is stored before delegating so that selectLogoutService can read it; the field
		// keeps the last map passed to either send method.
		this.param = param;
		super.sendLogoutRequest(messageContext, relayState);
	}
	
	public <T extends SAMLObject> void sendLogoutResponse(
			SAMLMessageContext<T, LogoutResponse, NameID> messageContext,
			QName statusCode, Map<String, String> param) throws Exception {
		this.param = param;
		super.sendLogoutResponse(messageContext, statusCode);
	}
	
	protected <IN extends SAMLObject, OUT extends SAMLObject> SingleLogoutService selectLogoutService (
			SAMLMessageContext<IN, OUT, NameID> messageContext) throws MetadataProviderException {
		
		MetadataProvider metadataProvider = messageContext.getMetadataProvider();
		String peerEntityId = messageContext.getPeerEntityId();

		// The peer is looked up in the context's own metadata provider, and a missing entity or a
		// missing IdP role ends in MetadataProviderException.
		EntityDescriptor peerMetadata = metadataProvider.getEntityDescriptor(peerEntityId);
		if (peerMetadata == null) {
			throw new MetadataProviderException("metadata for " + peerEntityId + " does not exist");
		}

		IDPSSODescriptor peerSSODescriptor = peerMetadata.getIDPSSODescriptor(SAMLConstants.SAML20P_NS);
		if (peerSSODescriptor == null) {
			throw new MetadataProviderException("metadata for" + peerEntityId + "of idpsso role does not exist");
		}
		
		// Only the first listed logout service is used, whatever its binding; an empty list makes
		// the method return null.
		if (peerSSODescriptor.getSingleLogoutServices().size()> 0) {
			SingleLogoutService service = peerSSODescriptor.getSingleLogoutServices().get(0);
			try {
				// Cloning keeps the location rewrite from changing the metadata's own service
				// object.
				service = XMLObjectHelper.cloneXMLObject(service);
			} catch (Exception e) {
				throw new MetadataProviderException(e);
			}
			service.setLocation(StringUtils.replaceEndpoint(service.getLocation(), param));
			return service;
		}
		
		return null;
	}

	public void setBindingAdaptor(
			SAMLProcessorImpl<SAMLObject, SAMLObject> bindingAdaptor) {
		this.bindingAdaptor = bindingAdaptor;
	}
	
}
