/*
 * AuthnRequest profile that replaces the {name} placeholders in the identity provider's SSO
 * endpoint location with values from a caller-supplied map. The map-taking
 * sendAuthenticationRequest stores the map in an instance field before calling the inherited
 * sender, and selectService reads that field. The field therefore holds the last map given and is
 * shared by all calls on this instance.
 */
package mw.sso.sp.profile;

import devonframe.sso.saml.context.SAMLMessageContext;
import devonframe.sso.saml.processor.SAMLProcessorImpl;
import devonframe.sso.saml.storage.SAMLMessageStorage;
import devonframe.sso.sp.profile.AuthnRequestProfileImpl;

import java.util.Map;

import javax.xml.namespace.QName;

import mw.framework.util.StringUtils;

import org.opensaml.common.SAMLException;
import org.opensaml.common.SAMLObject;
import org.opensaml.saml2.core.AuthnRequest;
import org.opensaml.saml2.core.NameID;
import org.opensaml.saml2.metadata.Endpoint;
import org.opensaml.saml2.metadata.RoleDescriptor;
import org.opensaml.xml.util.XMLObjectHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MWAuthnRequestProfileImpl extends AuthnRequestProfileImpl {

	Logger LOGG = LoggerFactory.getLogger(MWAuthnRequestProfileImpl.class);
	
	/** param **/
	private Map<String, String> param = null;
	
	/**
	 * 사용자 Authentication 인증을 위해 생성하는 SAML Message인 AuthnRequest 생성한다.
	 * 
	 * @param messageContext
	 * @param messageStorage
	 * @return
	 * @throws SAMLException
	 */
	public AuthnRequest sendAuthenticationRequest(
			SAMLMessageContext<SAMLObject, AuthnRequest, NameID> messageContext,
			SAMLMessageStorage messageStorage, Map<String, String> param) throws SAMLException {
		// The map must be stored before the super call so that selectService sees it during that
		// call.
		this.param = param;
		return super.sendAuthenticationRequest(messageContext, messageStorage);
	}
	
	/** 
	 * Destination URL 에 {} 파라미터 사용을 허용하기 위해 
	 * selectService 부분을 확장
	 */
	protected Endpoint selectService(RoleDescriptor roleDescriptor, QName binding) throws SAMLException {
		
		Endpoint endpoint = super.selectService(roleDescriptor, binding);
		try {
			// The location is edited on a clone, which leaves the endpoint object held in the
			// metadata unchanged. A cloning failure is wrapped in SAMLException.
			endpoint = XMLObjectHelper.cloneXMLObject(endpoint);
		} catch (Exception e) {
			throw new SAMLException(e);
		}
		
		String endpointUrl = endpoint.getLocation();
		String rEndpointUrl = StringUtils.replaceEndpoint(endpoint.getLocation(), param);
		endpoint.setLocation(rEndpointUrl);
		
		// Both URLs are written to standard output, not to LOGG.
		System.out.printf("metadata %s replace to %s\n", endpointUrl, rEndpointUrl);
		
		return endpoint;
	}

	public void setBindingAdaptor(SAMLProcessorImpl<SAMLObject, SAMLObject> bindingAdaptor) {
		this.bindingAdaptor = bindingAdaptor;
	}
	
	
}
