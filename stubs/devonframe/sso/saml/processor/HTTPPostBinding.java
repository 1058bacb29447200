// Stand-in for the DevOn SSO framework, which no registry serves.
package devonframe.sso.saml.processor;

import org.apache.velocity.app.VelocityEngine;
import org.opensaml.saml2.binding.decoding.HTTPPostDecoder;
import org.opensaml.saml2.binding.encoding.HTTPPostEncoder;
import org.opensaml.xml.parse.ParserPool;

public class HTTPPostBinding extends SAMLBinding {

	public HTTPPostBinding(VelocityEngine velocityEngine, ParserPool parserPool) {
		encoder = new HTTPPostEncoder(velocityEngine, "/templates/saml2-post-binding.vm");
		decoder = new HTTPPostDecoder(parserPool);
	}
}
