// Stand-in for the DevOn SSO framework, which no registry serves.
package devonframe.sso.saml.processor;

import org.opensaml.saml2.binding.decoding.HTTPRedirectDeflateDecoder;
import org.opensaml.saml2.binding.encoding.HTTPRedirectDeflateEncoder;
import org.opensaml.xml.parse.ParserPool;

public class HTTPRedirectDeflateBinding extends SAMLBinding {

	public HTTPRedirectDeflateBinding(ParserPool parserPool) {
		encoder = new HTTPRedirectDeflateEncoder();
		decoder = new HTTPRedirectDeflateDecoder(parserPool);
	}
}
