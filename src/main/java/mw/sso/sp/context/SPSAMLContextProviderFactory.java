/*
 * Builds the SP context provider and the SAML processor from a Properties object and keeps both in
 * static fields, which the two getters return. init bootstraps OpenSAML, loads a JKS keystore into
 * a key manager, and loads one filesystem metadata file into a metadata manager. It then registers
 * the HTTP-POST and HTTP-Redirect bindings and completes the provider setup. Both getters return
 * null until init has run, and a later init call replaces both objects.
 */
package mw.sso.sp.context;

import devonframe.sso.saml.context.SAMLContextProvider;
import devonframe.sso.saml.key.JKSKeyManager;
import devonframe.sso.saml.metadata.MetadataManager;
import devonframe.sso.saml.metadata.MetadataManagerImpl;
import devonframe.sso.saml.processor.HTTPPostBinding;
import devonframe.sso.saml.processor.HTTPRedirectDeflateBinding;
import devonframe.sso.saml.processor.SAMLProcessorImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.velocity.app.VelocityEngine;
import org.opensaml.DefaultBootstrap;
import org.opensaml.common.SAMLObject;
import org.opensaml.saml2.metadata.provider.FilesystemMetadataProvider;
import org.opensaml.saml2.metadata.provider.MetadataProvider;
import org.opensaml.xml.Configuration;

/**
 * <pre>
 * SPSAMLContextProvider 생성과 SAML의 세부 Processing 절차를 담당하는 SAMLProcessorImpl 을 생성한다.
 * </pre>
 */
public class SPSAMLContextProviderFactory {

	/** SAML Context **/
	private static SPSAMLContextProvider spsamlContextProvider; 
	
	/** SAML Processor **/
	private static SAMLProcessorImpl<SAMLObject, SAMLObject> processor;
	
	/**
	 * @param properties	mw.sp.properties 설정값
	 * @throws Exception	SAMLProcessor 생성 혹은 설정중 발생한 예외
	 */
	public static void init(Properties properties) throws Exception {
		// Bootstrapping must come first so that Configuration.getParserPool and the OpenSAML
		// builders are ready for the metadata provider and the bindings created below.
		DefaultBootstrap.bootstrap();

		String localEntityId = properties.getProperty("localEntityId");
		// encryptionKey names the keystore alias used for decryption, while defaultKeyName names
		// the credential used for outbound signing.
		String encryptionKey = properties.getProperty("encryptionKey");

		// init keystore
		String keyStorePath = properties.getProperty("keyStorePath");
		String keyStorePass = properties.getProperty("keyStorePass");
		String defaultKeyName = properties.getProperty("defaultKeyName");
		String keyPass = properties.getProperty("keyPass");
		
		// init metadata
		String metadataFile = properties.getProperty("metadataFile");
		
		spsamlContextProvider = new SPSAMLContextProvider(localEntityId);
		spsamlContextProvider.setEncryptionKey(encryptionKey);
		
		// initialize keystore
		Map<String, String> passwords = new HashMap<String, String>();
		// The password map gets a single entry that pairs defaultKeyName with keyPass.
		passwords.put(defaultKeyName, keyPass);
		KeyStore keyStore = load(keyStorePath, keyStorePass);
		spsamlContextProvider.setKeyManager(new JKSKeyManager(keyStore, passwords, defaultKeyName)); 
		
		// initialize metadata
		FilesystemMetadataProvider provider = null;
		int index = -1;
		// A "classpath:" marker anywhere in the value is cut off together with everything before
		// it, which is 10 characters for the marker. The rest is then resolved through the class
		// loader to a File path; for example, "classpath:saml/sp.xml" becomes "saml/sp.xml" and
		// then an absolute path. new File(URI) accepts only file: URIs, so the resource must exist
		// as a plain file and not inside a jar.
		if((index = metadataFile.indexOf("classpath:"))  > -1) {
			metadataFile = metadataFile.substring(index + 10);
			metadataFile = new File(SPSAMLContextProviderFactory.class.getClassLoader().getResource(metadataFile).toURI()).getPath();
		}
		provider = new FilesystemMetadataProvider(new File(metadataFile));
		provider.setParserPool(Configuration.getParserPool());
		// initialize parses the file immediately, so a missing or malformed metadata file makes
		// init fail.
		provider.initialize();
		List<MetadataProvider> providerList = new ArrayList<MetadataProvider>();
		providerList.add(provider);
		// The metadata manager is backed by this single provider.
		MetadataManager metadataManager = new MetadataManagerImpl(providerList);
		spsamlContextProvider.setMetadataManager(metadataManager);
		
		processor = new SAMLProcessorImpl();
		// This engine, with UTF-8 input and output and classpath template loading, is handed to
		// the HTTP-POST binding.
		VelocityEngine velocityEngine = new VelocityEngine(); 
		velocityEngine.setProperty("input.encoding", "UTF-8"); 
		velocityEngine.setProperty("output.encoding", "UTF-8"); 
		velocityEngine.setProperty("resource.loader", "classpath"); 
		velocityEngine.setProperty("classpath.resource.loader.class", "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader"); 
		velocityEngine.init();
		processor.addBinding(new HTTPPostBinding(velocityEngine, Configuration.getParserPool()));
		processor.addBinding(new HTTPRedirectDeflateBinding(Configuration.getParserPool()));
		// This runs last and builds the resolver chain that populateDecrypter requires.
		spsamlContextProvider.afterPropertiesSet();
	}

	/**
	 * @return SAMLContextProvider
	 */
	public static SAMLContextProvider getSAMLContextProvider() {
		return spsamlContextProvider;
	}
	/**
	 * @return SAMLProcessorImpl
	 */
	public static SAMLProcessorImpl<SAMLObject, SAMLObject> getSAMLProcessor() {
		return processor;
	}
	
	/**
	 * <pre>
	 * SAML instance가 암호화를 위해 필요한 key store를 설정한다.
	 * </pre>
	 * 
	 * @param storeFile		Keystore 파일 경로
	 * @param storePass		Keystore Password
	 * @return KeyStore		return 생성된 KeyStore
	 */
	private static KeyStore load(String storeFile, String storePass) {
		
		InputStream inputStream = null;
		try {
			int index = -1;
			// The "classpath:" rule is the same as for the metadata file, but here the resource
			// stream is opened directly, so a keystore packed inside a jar also loads.
			if ((index = storeFile.indexOf("classpath:")) > -1) {
				storeFile = storeFile.substring(index + 10);
				inputStream = SPSAMLContextProviderFactory.class.getClassLoader().getResource(storeFile).openStream();
			} else {
				inputStream = new FileInputStream(storeFile);
			}
			// The keystore type is fixed to JKS. Any failure in opening or loading it is rethrown
			// as a RuntimeException, and the stream is closed in finally while close errors are
			// ignored.
			KeyStore ks = KeyStore.getInstance("JKS");
			ks.load(inputStream, storePass.toCharArray());
			return ks;
		} catch (Exception e) {
			throw new RuntimeException("Error initializing keystore", e);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
