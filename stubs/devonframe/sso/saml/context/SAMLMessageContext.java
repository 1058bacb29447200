// Stand-in for the DevOn SSO framework, which no registry serves.
package devonframe.sso.saml.context;

import org.opensaml.common.SAMLObject;
import org.opensaml.common.binding.BasicSAMLMessageContext;
import org.opensaml.saml2.encryption.Decrypter;

public class SAMLMessageContext<IN extends SAMLObject, OUT extends SAMLObject, NameIDType extends SAMLObject> extends BasicSAMLMessageContext<IN, OUT, NameIDType> {

	private Decrypter decrypter;

	public Decrypter getDecrypter() {
		return decrypter;
	}

	public void setDecrypter(Decrypter decrypter) {
		this.decrypter = decrypter;
	}
}
