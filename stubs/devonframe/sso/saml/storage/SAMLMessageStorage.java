// Stand-in for the DevOn SSO framework, which no registry serves.
package devonframe.sso.saml.storage;

import java.util.HashMap;

import org.opensaml.xml.XMLObject;

public class SAMLMessageStorage extends HashMap<String, XMLObject> {

	public void storeMessage(String id, XMLObject message) {
		put(id, message);
	}

	public XMLObject retrieveMessage(String id) {
		return get(id);
	}
}
