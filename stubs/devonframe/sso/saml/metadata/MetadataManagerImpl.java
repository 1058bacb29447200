// Stand-in for the DevOn SSO framework, which no registry serves.
package devonframe.sso.saml.metadata;

import java.util.List;

import org.opensaml.common.xml.SAMLConstants;
import org.opensaml.saml2.metadata.EntitiesDescriptor;
import org.opensaml.saml2.metadata.EntityDescriptor;
import org.opensaml.saml2.metadata.provider.ChainingMetadataProvider;
import org.opensaml.saml2.metadata.provider.MetadataProvider;
import org.opensaml.saml2.metadata.provider.MetadataProviderException;

public class MetadataManagerImpl extends ChainingMetadataProvider implements MetadataManager {

	private String defaultIDP;

	public MetadataManagerImpl(List<MetadataProvider> providers) throws MetadataProviderException {
		setProviders(providers);
		for (EntitiesDescriptor entities : ((EntitiesDescriptor) getMetadata()).getEntitiesDescriptors()) {
			for (EntityDescriptor entity : entities.getEntityDescriptors()) {
				if (entity.getIDPSSODescriptor(SAMLConstants.SAML20P_NS) != null) {
					defaultIDP = entity.getEntityID();
				}
			}
		}
	}

	public String getDefaultIDP() {
		return defaultIDP;
	}
}
