package mw.sso.sp.profile;

import devonframe.sso.saml.context.SAMLMessageContext;
import devonframe.sso.saml.processor.SAMLProcessorImpl;
import devonframe.sso.sp.profile.AssertionConsumerProfileImpl;

import org.opensaml.common.SAMLException;
import org.opensaml.common.SAMLObject;
import org.opensaml.saml2.core.NameID;
import org.opensaml.saml2.core.Response;

public class MWAssertionConsumerProfileImpl extends AssertionConsumerProfileImpl {

	public void setBindingAdaptor(
			SAMLProcessorImpl<SAMLObject, SAMLObject> bindingAdaptor) {
		this.bindingAdaptor = bindingAdaptor;
	}

	
	/** 
	 * Endpoint URL 에 {} 파라미터 사용을 허용하기 위해 
	 * verifyEndpoint 검증 부분을 우회함.
	 */
	@Override
	protected void verifyEndpoint(SAMLMessageContext<Response, SAMLObject, NameID> messageContext, String endpoint) throws SAMLException {
		System.out.printf("Endpoints defined in metadata is not actual endpoints. so does not check %s\n", endpoint);
	}
}
