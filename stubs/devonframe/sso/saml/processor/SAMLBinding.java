// Stand-in for the DevOn SSO framework, which no registry serves.
package devonframe.sso.saml.processor;

import org.opensaml.common.binding.decoding.SAMLMessageDecoder;
import org.opensaml.common.binding.encoding.SAMLMessageEncoder;

public abstract class SAMLBinding {

	protected SAMLMessageEncoder encoder;

	protected SAMLMessageDecoder decoder;
}
