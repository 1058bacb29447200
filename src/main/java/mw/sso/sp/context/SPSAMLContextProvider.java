/*
 * Fills a SAML message context with this service provider's own entity data, its signing
 * credential and a decrypter, using a key manager and a metadata manager supplied through setters.
 * The key manager, the metadata manager and the encryption key name must be set, and
 * afterPropertiesSet called, before any context is populated, because populateLocalEntity and
 * populateDecrypter read these fields directly. When no peer is named, the metadata manager's
 * default identity provider is used as the peer.
 */
package mw.sso.sp.context;

import devonframe.sso.saml.context.SAMLContextProviderBase;
import devonframe.sso.saml.context.SAMLMessageContext;
import devonframe.sso.saml.key.KeyManager;
import devonframe.sso.saml.metadata.MetadataManager;

import org.opensaml.common.SAMLObject;
import org.opensaml.common.xml.SAMLConstants;
import org.opensaml.saml2.core.NameID;
import org.opensaml.saml2.encryption.Decrypter;
import org.opensaml.saml2.encryption.EncryptedElementTypeEncryptedKeyResolver;
import org.opensaml.saml2.metadata.EntityDescriptor;
import org.opensaml.saml2.metadata.SPSSODescriptor;
import org.opensaml.saml2.metadata.provider.MetadataProviderException;
import org.opensaml.xml.encryption.ChainingEncryptedKeyResolver;
import org.opensaml.xml.encryption.InlineEncryptedKeyResolver;
import org.opensaml.xml.encryption.SimpleRetrievalMethodEncryptedKeyResolver;
import org.opensaml.xml.security.keyinfo.StaticKeyInfoCredentialResolver;

public class SPSAMLContextProvider extends SAMLContextProviderBase {

	/**
	 * Alias of the key-manager credential that decrypts incoming encrypted elements;
	 * populateDecrypter passes it to keyManager.getCredential.
	 */
	private String encryptionKey;

	/**
	 * Chain of encrypted-key resolvers built in afterPropertiesSet and shared by every decrypter
	 * created in populateDecrypter.
	 */
	private ChainingEncryptedKeyResolver encryptedKeyResolver;

	public SPSAMLContextProvider(String entityId) {
		super(entityId);
	}

	public SPSAMLContextProvider(String entityId, String encryptionKey) {
		super(entityId);
		this.encryptionKey = encryptionKey;
	}

	public String getEncryptionKey() {
		return encryptionKey;
	}

	public void setEncryptionKey(String encryptionKey) {
		this.encryptionKey = encryptionKey;
	}

	public void setKeyManager(KeyManager keyManager) {
		this.keyManager = keyManager;
	}

	public void setMetadataManager(MetadataManager metadataManager) {
		this.metadataManager = metadataManager;
	}

	@Override
	protected String getDefaultPeerEntityId(SAMLMessageContext context) {
		return metadataManager.getDefaultIDP();
	}

	@Override
	protected <IN extends SAMLObject, OUT extends SAMLObject> void populateLocalEntity(SAMLMessageContext<IN, OUT, NameID> context) throws MetadataProviderException {
		// A missing metadata entry for the local entity aborts population with
		// MetadataProviderException, so the context is never given a null local entity.
		EntityDescriptor localMetadata = metadataManager.getEntityDescriptor(localEntityId);
		if (localMetadata == null) {
			throw new MetadataProviderException("metadata for " + localEntityId + " does not exist");
		}
		context.setLocalEntityId(localEntityId);
		context.setLocalEntityMetadata(localMetadata);
		context.setLocalEntityRole(SPSSODescriptor.DEFAULT_ELEMENT_NAME);
		// The role metadata is the SAML 2.0 SP SSO descriptor, which profiles such as the
		// assertion consumer read for their endpoints.
		context.setLocalEntityRoleMetadata(localMetadata.getSPSSODescriptor(SAMLConstants.SAML20P_NS));
		context.setOutboundSAMLMessageSigningCredential(keyManager.getDefaultCredential());
	}

	@Override
	protected void populateDecrypter(SAMLMessageContext context) {
		// The first argument is null, so the data key must come from an EncryptedKey found by
		// encryptedKeyResolver and then decrypted with the credential named by encryptionKey.
		context.setDecrypter(new Decrypter(null, new StaticKeyInfoCredentialResolver(keyManager.getCredential(encryptionKey)), encryptedKeyResolver));
	}

	public void afterPropertiesSet() throws Exception {
		// The resolvers are tried in the order they are added: inline EncryptedKey first, then the
		// element type's EncryptedKey, then RetrievalMethod references.
		encryptedKeyResolver = new ChainingEncryptedKeyResolver();
		encryptedKeyResolver.getResolverChain().add(new InlineEncryptedKeyResolver());
		encryptedKeyResolver.getResolverChain().add(new EncryptedElementTypeEncryptedKeyResolver());
		encryptedKeyResolver.getResolverChain().add(new SimpleRetrievalMethodEncryptedKeyResolver());
	}
}
