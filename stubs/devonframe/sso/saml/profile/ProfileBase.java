// Stand-in for the DevOn SSO framework, which no registry serves.
package devonframe.sso.saml.profile;

import devonframe.sso.saml.processor.SAMLProcessorImpl;

import java.util.UUID;

import javax.xml.namespace.QName;

import org.joda.time.DateTime;
import org.opensaml.common.SAMLObject;
import org.opensaml.common.binding.SAMLMessageContext;
import org.opensaml.saml2.core.Issuer;
import org.opensaml.saml2.core.RequestAbstractType;
import org.opensaml.saml2.metadata.Endpoint;
import org.opensaml.xml.Configuration;

public abstract class ProfileBase {

	protected SAMLProcessorImpl<SAMLObject, SAMLObject> bindingAdaptor;

	protected <T extends SAMLObject> T build(QName name) {
		return (T) Configuration.getBuilderFactory().getBuilder(name).buildObject(name);
	}

	protected Issuer buildIssuer(SAMLMessageContext context) {
		Issuer issuer = build(Issuer.DEFAULT_ELEMENT_NAME);
		issuer.setValue(context.getLocalEntityId());
		return issuer;
	}

	protected <T extends RequestAbstractType> T buildRequest(QName name, SAMLMessageContext context, Endpoint endpoint) {
		T request = build(name);
		request.setID("_" + UUID.randomUUID());
		request.setIssueInstant(new DateTime());
		request.setIssuer(buildIssuer(context));
		request.setDestination(endpoint.getLocation());
		return request;
	}

	protected void send(SAMLMessageContext context, Endpoint endpoint, SAMLObject message) throws Exception {
		context.setPeerEntityEndpoint(endpoint);
		context.setOutboundSAMLMessage(message);
		bindingAdaptor.sendMessage(context, endpoint.getBinding());
	}
}
