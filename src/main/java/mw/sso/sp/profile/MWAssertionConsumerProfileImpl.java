/*
 * Assertion consumer profile whose endpoint check accepts any URL that fills in the {name}
 * placeholders of the SP's AssertionConsumerService locations. It also exposes a setter for the
 * binding processor.
 */
package mw.sso.sp.profile;

import devonframe.sso.saml.context.SAMLMessageContext;
import devonframe.sso.saml.processor.SAMLProcessorImpl;
import devonframe.sso.sp.profile.AssertionConsumerProfileImpl;

import java.util.regex.Pattern;

import org.opensaml.common.SAMLException;
import org.opensaml.common.SAMLObject;
import org.opensaml.saml2.core.NameID;
import org.opensaml.saml2.core.Response;
import org.opensaml.saml2.metadata.AssertionConsumerService;
import org.opensaml.saml2.metadata.Endpoint;

public class MWAssertionConsumerProfileImpl extends AssertionConsumerProfileImpl {

	public void setBindingAdaptor(
			SAMLProcessorImpl<SAMLObject, SAMLObject> bindingAdaptor) {
		this.bindingAdaptor = bindingAdaptor;
	}

	
	/** 
	 * Endpoint URL 에 {} 파라미터 사용을 허용하기 위해 
	 * {} 자리에는 어떤 값이든 맞는 것으로 보고 검증함.
	 */
	@Override
	protected void verifyEndpoint(SAMLMessageContext<Response, SAMLObject, NameID> messageContext, String endpoint) throws SAMLException {
		for (Endpoint service : messageContext.getLocalEntityRoleMetadata().getEndpoints(AssertionConsumerService.DEFAULT_ELEMENT_NAME)) {
			if (String.valueOf(endpoint).matches(Pattern.quote(service.getLocation()).replaceAll("\\{[._\\w]+?\\}", "\\\\E[^/]*\\\\Q"))) {
				return;
			}
		}
		// This is reached only when no AssertionConsumerService location matches.
		throw new SAMLException("no assertion consumer service: " + endpoint);
	}
}
