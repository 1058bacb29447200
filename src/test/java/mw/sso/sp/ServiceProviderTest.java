/*
 * Exercises the service provider's SAML profiles (authentication request, assertion consumer and
 * single logout) against mock servlet requests and responses. Each test first calls init, which
 * loads /mw.sp.properties, overlays chosen settings, initialises the static
 * SPSAMLContextProviderFactory and gives its processor to the three profiles; only after that can
 * context build a message context. Inbound messages are built with OpenSAML builders, marshalled
 * and posted Base64-encoded. Outbound messages are checked through the mock response, either as a
 * redirect URL or as an HTML form.
 */
package mw.sso.sp;

import static mw.sso.sp.context.SPSAMLContextProviderFactory.getSAMLProcessor;
import static org.junit.Assert.*;

import devonframe.sso.saml.context.SAMLMessageContext;
import devonframe.sso.saml.storage.SAMLMessageStorage;

import java.util.*;

import javax.xml.namespace.QName;

import mw.sso.sp.context.SPSAMLContextProviderFactory;
import mw.sso.sp.profile.MWAssertionConsumerProfileImpl;
import mw.sso.sp.profile.MWAuthnRequestProfileImpl;
import mw.sso.sp.profile.MWSingleLogoutProfileImpl;

import org.junit.Test;
import org.opensaml.common.SAMLObject;
import org.opensaml.saml2.core.*;
import org.opensaml.saml2.encryption.Encrypter;
import org.opensaml.saml2.metadata.provider.MetadataProviderException;
import org.opensaml.xml.Configuration;
import org.opensaml.xml.encryption.*;
import org.opensaml.xml.util.*;
import org.opensaml.xml.util.Base64;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.util.HtmlUtils;

public class ServiceProviderTest {

	/**
	 * Replaced by every call to context, so form and the redirect checks always read the response
	 * of the most recent context; inspect it before building another one.
	 */
	private MockHttpServletResponse response;

	/**
	 * JUnit 4 makes a new instance for each test method, so messages stored here do not carry over
	 * between tests.
	 */
	private SAMLMessageStorage storage = new SAMLMessageStorage();

	private MWAuthnRequestProfileImpl authn = new MWAuthnRequestProfileImpl();

	private MWAssertionConsumerProfileImpl consumer = new MWAssertionConsumerProfileImpl();

	private MWSingleLogoutProfileImpl logout = new MWSingleLogoutProfileImpl();

	private void init(String... settings) throws Exception {
		Properties properties = new Properties();
		// The file is read from the classpath root; if it is missing, the stream is null and
		// Properties.load throws NullPointerException.
		properties.load(ServiceProviderTest.class.getResourceAsStream("/mw.sp.properties"));
		for (int i = 0; i < settings.length; i += 2) {
			properties.setProperty(settings[i], settings[i + 1]);
		}
		SPSAMLContextProviderFactory.init(properties);
		authn.setBindingAdaptor(getSAMLProcessor());
		consumer.setBindingAdaptor(getSAMLProcessor());
		logout.setBindingAdaptor(getSAMLProcessor());
	}

	/**
	 * IN and OUT are chosen by the caller, often with explicit type witnesses such as
	 * this.<Response, SAMLObject>context(...), to match the profile method being called.
	 */
	private <IN extends SAMLObject, OUT extends SAMLObject> SAMLMessageContext<IN, OUT, NameID> context(MockHttpServletRequest request) throws Exception {
		response = new MockHttpServletResponse();
		return SPSAMLContextProviderFactory.getSAMLContextProvider().getLocalEntity(request, response);
	}

	private static MockHttpServletRequest post(String uri, String name, SAMLObject message) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", uri);
		// The message is marshalled to DOM, serialised to a string, converted to bytes in the
		// platform default charset and Base64-encoded, which is how the HTTP-POST binding carries
		// a SAML message in a form parameter.
		request.addParameter(name, Base64.encodeBytes(XMLHelper.nodeToString(XMLObjectHelper.marshall(message)).getBytes()));
		return request;
	}

	private static Map<String, String> param(String appId) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("app_id", appId);
		param.put("seq_id", "7");
		return param;
	}

	/**
	 * The cast is unchecked: the QName picks the builder, and a mismatch with T shows up only as a
	 * ClassCastException at the caller's assignment.
	 */
	private static <T extends SAMLObject> T build(QName name) {
		return (T) Configuration.getBuilderFactory().getBuilder(name).buildObject(name);
	}

	private static NameID user() {
		NameID nameID = build(NameID.DEFAULT_ELEMENT_NAME);
		nameID.setValue("user1");
		return nameID;
	}

	/**
	 * The POST binding writes an HTML form with escaped attribute values; unescaping lets the
	 * tests match the action URL literally.
	 */
	private String form() throws Exception {
		return HtmlUtils.htmlUnescape(response.getContentAsString());
	}

	@Test
	public void contextOfARequestHoldsSpIdpAndKeysReadFromFilePaths() throws Exception {
		// Both paths are relative to the working directory, so this test must run from the project
		// root.
		init("keyStorePath", "src/main/resources/sp.jks", "metadataFile", "src/main/resources/metadata.xml");
		SAMLMessageContext<SAMLObject, SAMLObject, NameID> context = context(new MockHttpServletRequest());
		assertEquals("http://localhost:8080/sp", context.getLocalEntityId());
		assertEquals("http://localhost:28080/idp", context.getPeerEntityId());
		assertNotNull(context.getOuboundSAMLMessageSigningCredential().getPrivateKey());
		assertNotNull(context.getDecrypter());
	}

	@Test
	public void localEntityMissingFromMetadataIsRefused() throws Exception {
		init("localEntityId", "http://localhost:8080/unknown");
		try {
			context(new MockHttpServletRequest());
			// Reached only if building the context does not throw.
			fail();
		} catch (MetadataProviderException e) {
			assertEquals("metadata for http://localhost:8080/unknown does not exist", e.getMessage());
		}
	}

	@Test
	public void authnRequestRedirectsToTheFilledSingleSignOnService() throws Exception {
		init();
		// Two app ids in turn show that the destination follows the parameters of each call.
		for (String appId : new String[] {"aa", "bb"}) {
			AuthnRequest request = authn.sendAuthenticationRequest(this.<SAMLObject, AuthnRequest>context(new MockHttpServletRequest()), storage, param(appId));
			String url = "http://localhost:28080/sso/" + appId + "/7/sso.seq";
			assertEquals(url, request.getDestination());
			assertTrue(response.getRedirectedUrl().startsWith(url + "?SAMLRequest="));
			// With the redirect binding, the signature travels as a query parameter, so its
			// presence shows the request was signed.
			assertTrue(response.getRedirectedUrl().contains("&Signature="));
		}
	}

	@Test
	public void assertionConsumerDecryptsTheResponsePostedToTheFilledEndpoint() throws Exception {
		init();
		// Pre-stores a request under the id the response refers to in InResponseTo, so the
		// consumer accepts the response as an answer to a known request.
		storage.storeMessage("_request", build(AuthnRequest.DEFAULT_ELEMENT_NAME));
		Assertion assertion = build(Assertion.DEFAULT_ELEMENT_NAME);
		assertion.setSubject(build(Subject.DEFAULT_ELEMENT_NAME));
		assertion.getSubject().setNameID(user());
		KeyEncryptionParameters keyEncryption = new KeyEncryptionParameters();
		// The key is wrapped with the SP's own signing credential; decryption succeeds only if the
		// context's decrypter holds the matching private key.
		keyEncryption.setEncryptionCredential(context(new MockHttpServletRequest()).getOuboundSAMLMessageSigningCredential());
		keyEncryption.setAlgorithm(EncryptionConstants.ALGO_ID_KEYTRANSPORT_RSAOAEP);
		Encrypter encrypter = new Encrypter(new EncryptionParameters(), keyEncryption);
		Response samlResponse = build(Response.DEFAULT_ELEMENT_NAME);
		samlResponse.setInResponseTo("_request");
		// This must match an assertion consumer service location in the local metadata; the second
		// half of the test changes it to check rejection.
		samlResponse.setDestination("http://localhost/sp/aa/acs");
		samlResponse.setStatus(build(Status.DEFAULT_ELEMENT_NAME));
		samlResponse.getStatus().setStatusCode(build(StatusCode.DEFAULT_ELEMENT_NAME));
		samlResponse.getStatus().getStatusCode().setValue(StatusCode.SUCCESS_URI);
		samlResponse.getEncryptedAssertions().add(encrypter.encrypt(assertion));
		Assertion result = consumer.processAuthenticationResponse(this.<Response, SAMLObject>context(post("/sp/aa/acs", "SAMLResponse", samlResponse)), storage);
		assertEquals("user1", result.getSubject().getNameID().getValue());
		// Status and InResponseTo stay valid, so the expected failure can only come from the
		// endpoint check.
		samlResponse.setDestination("http://localhost/other/acs");
		try {
			consumer.processAuthenticationResponse(this.<Response, SAMLObject>context(post("/other/acs", "SAMLResponse", samlResponse)), storage);
			fail();
		} catch (Exception e) {
			assertEquals("no assertion consumer service: http://localhost/other/acs", e.getMessage());
		}
	}

	@Test
	public void logoutRequestPostsToTheFilledSingleLogoutService() throws Exception {
		init();
		for (String appId : new String[] {"aa", "bb"}) {
			SAMLMessageContext<SAMLObject, LogoutRequest, NameID> context = context(new MockHttpServletRequest());
			// Needed because the logout request copies the subject's NameID from the context.
			context.setSubjectNameIdentifier(user());
			logout.sendLogoutRequest(context, "state1", param(appId));
			// The logout request is sent with the POST binding, so the per-app SLO URL appears as
			// the form action.
			assertTrue(form().contains("action=\"http://localhost:28080/sso/" + appId + "/slo\""));
		}
	}

	@Test
	public void logoutResponseAnswersTheLogoutRequestOfTheIdP() throws Exception {
		init();
		LogoutRequest idpRequest = build(LogoutRequest.DEFAULT_ELEMENT_NAME);
		idpRequest.setID("_idp");
		SAMLMessageContext<LogoutRequest, LogoutResponse, NameID> context = context(post("/sp/slo", "SAMLRequest", idpRequest));
		// Decoding the posted request fills the context's inbound message and id, which
		// sendLogoutResponse uses for InResponseTo.
		getSAMLProcessor().retrieveMessage(context);
		// The status is passed as a QName whose local part is Success, not as a SAML 2.0 status
		// URI.
		logout.sendLogoutResponse(context, org.opensaml.saml1.core.StatusCode.SUCCESS, param("aa"));
		assertEquals("_idp", context.getOutboundSAMLMessage().getInResponseTo());
		assertTrue(form().contains("action=\"http://localhost:28080/sso/aa/slo\""));
	}
}
