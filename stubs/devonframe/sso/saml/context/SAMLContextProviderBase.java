// Stand-in for the DevOn SSO framework, which no registry serves.
package devonframe.sso.saml.context;

import devonframe.sso.saml.key.KeyManager;
import devonframe.sso.saml.metadata.MetadataManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.opensaml.common.SAMLObject;
import org.opensaml.common.xml.SAMLConstants;
import org.opensaml.saml2.core.NameID;
import org.opensaml.saml2.metadata.provider.MetadataProviderException;
import org.opensaml.ws.transport.http.HttpServletRequestAdapter;
import org.opensaml.ws.transport.http.HttpServletResponseAdapter;

public abstract class SAMLContextProviderBase implements SAMLContextProvider {

	protected String localEntityId;

	protected KeyManager keyManager;

	protected MetadataManager metadataManager;

	public SAMLContextProviderBase(String localEntityId) {
		this.localEntityId = localEntityId;
	}

	public <IN extends SAMLObject, OUT extends SAMLObject> SAMLMessageContext<IN, OUT, NameID> getLocalEntity(HttpServletRequest request, HttpServletResponse response) throws MetadataProviderException {
		SAMLMessageContext<IN, OUT, NameID> context = new SAMLMessageContext<IN, OUT, NameID>();
		context.setInboundMessageTransport(new HttpServletRequestAdapter(request));
		context.setOutboundMessageTransport(new HttpServletResponseAdapter(response, request.isSecure()));
		context.setMetadataProvider(metadataManager);
		populateLocalEntity(context);
		context.setPeerEntityId(getDefaultPeerEntityId(context));
		context.setPeerEntityMetadata(metadataManager.getEntityDescriptor(context.getPeerEntityId()));
		context.setPeerEntityRoleMetadata(context.getPeerEntityMetadata().getIDPSSODescriptor(SAMLConstants.SAML20P_NS));
		populateDecrypter(context);
		return context;
	}

	protected abstract String getDefaultPeerEntityId(SAMLMessageContext context);

	protected abstract <IN extends SAMLObject, OUT extends SAMLObject> void populateLocalEntity(SAMLMessageContext<IN, OUT, NameID> context) throws MetadataProviderException;

	protected abstract void populateDecrypter(SAMLMessageContext context);
}
