// Stand-in for the DevOn SSO framework, which no registry serves.
package devonframe.sso.saml.processor;

import java.util.HashMap;
import java.util.Map;

import org.opensaml.common.binding.SAMLMessageContext;
import org.opensaml.common.xml.SAMLConstants;
import org.opensaml.ws.transport.http.HTTPInTransport;

public class SAMLProcessorImpl<IN, OUT> {

	private Map<String, SAMLBinding> bindings = new HashMap<String, SAMLBinding>();

	public void addBinding(SAMLBinding binding) {
		bindings.put(binding.encoder.getBindingURI(), binding);
	}

	public boolean isSupported(String bindingURI) {
		return bindings.containsKey(bindingURI);
	}

	public void sendMessage(SAMLMessageContext<?, ?, ?> context, String bindingURI) throws Exception {
		bindings.get(bindingURI).encoder.encode(context);
	}

	public void retrieveMessage(SAMLMessageContext<?, ?, ?> context) throws Exception {
		String method = ((HTTPInTransport) context.getInboundMessageTransport()).getHTTPMethod();
		bindings.get("GET".equals(method) ? SAMLConstants.SAML2_REDIRECT_BINDING_URI : SAMLConstants.SAML2_POST_BINDING_URI).decoder.decode(context);
	}
}
