package mw.sso.sp.context;

import devonframe.sso.saml.context.SAMLContextProviderBase;
import devonframe.sso.saml.context.SAMLMessageContext;
import devonframe.sso.saml.key.KeyManager;
import devonframe.sso.saml.metadata.MetadataManager;

import org.opensaml.common.SAMLObject;
import org.opensaml.saml2.core.NameID;
import org.opensaml.saml2.metadata.provider.MetadataProviderException;
import org.opensaml.xml.encryption.ChainingEncryptedKeyResolver;

public class SPSAMLContextProvider extends SAMLContextProviderBase {

	private String encryptionKey;

	private ChainingEncryptedKeyResolver encryptedKeyResolver;

	public SPSAMLContextProvider(String entityId) { throw new Error("Unresolved compilation problems: \n\tThe type javax.servlet.http.HttpServletResponse cannot be resolved. It is indirectly referenced from required .class files\n\tThe type javax.servlet.http.HttpServletRequest cannot be resolved. It is indirectly referenced from required .class files\n"); }

	public SPSAMLContextProvider(String entityId, String encryptionKey) { throw new Error("Unresolved compilation problems: \n\tThe type javax.servlet.http.HttpServletResponse cannot be resolved. It is indirectly referenced from required .class files\n\tThe type javax.servlet.http.HttpServletRequest cannot be resolved. It is indirectly referenced from required .class files\n"); }

	public String getEncryptionKey() { throw new Error("Unresolved compilation problem: \n"); }

	public void setEncryptionKey(String encryptionKey) { throw new Error("Unresolved compilation problem: \n"); }

	public void setKeyManager(KeyManager keyManager) { throw new Error("Unresolved compilation problem: \n"); }

	public void setMetadataManager(MetadataManager metadataManager) { throw new Error("Unresolved compilation problem: \n"); }

	@Override
	protected String getDefaultPeerEntityId(SAMLMessageContext context) { throw new Error("Unresolved compilation problem: \n"); }

	@Override
	protected <IN extends SAMLObject, OUT extends SAMLObject> void populateLocalEntity(SAMLMessageContext<IN, OUT, NameID> context) throws MetadataProviderException { throw new Error("Unresolved compilation problem: \n"); }

	@Override
	protected void populateDecrypter(SAMLMessageContext context) { throw new Error("Unresolved compilation problem: \n"); }

	public void afterPropertiesSet() throws Exception { throw new Error("Unresolved compilation problem: \n"); }
}
