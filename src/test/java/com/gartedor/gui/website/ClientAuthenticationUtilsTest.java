/*
 * Unit tests for ClientAuthenticationUtils against a mocked request and mocked certificates whose
 * only real part is the subject principal. The fixtures, shared with the servlet test, are the
 * login XML, the certificate attribute name and a utils instance built with prefix CN= and a comma
 * as suffix.
 */
package com.gartedor.gui.website;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import com.sydalia.shared.util.logger.Logger;

import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.logging.Level;

import javax.security.auth.x500.X500Principal;
import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

public class ClientAuthenticationUtilsTest
{
	/**
	 * The login request used by both test classes; eve is the name that must disappear once the
	 * certificate user is put in.
	 */
	static final String LOGIN = "<root name=\"GUI\"><request id=\"100\" desc=\"user login\"><user command=\"login\"><username>eve</username><password>x</password></user></request></root>";
	/**
	 * The standard servlet request attribute under which the container exposes the client
	 * certificate chain.
	 */
	static final String CERTIFICATE = "javax.servlet.request.X509Certificate";

	private final Logger logger = new Logger("test");
	private final ClientAuthenticationUtils utils = new ClientAuthenticationUtils(logger, "CN=", ",");
	private final HttpServletRequest request = mock(HttpServletRequest.class);

	/**
	 * Builds a one-element chain whose mock answers getSubjectDN with the given subject.
	 */
	static X509Certificate[] certificates(String subject)
	{
		X509Certificate certificate = mock(X509Certificate.class);
		when(certificate.getSubjectDN()).thenReturn(new X500Principal(subject));
		return new X509Certificate[] { certificate };
	}

	{
		// FINE on, so that the logging branches run too
		java.util.logging.Logger.getLogger("test").setLevel(Level.FINE);
	}

	@Test
	public void isLoginRequestMatchesOnlyTheLoginRequest()
	{
		assertTrue(ClientAuthenticationUtils.isLoginRequest(LOGIN, logger));
		assertFalse(ClientAuthenticationUtils.isLoginRequest("<root name=\"GUI\"><request id=\"200\" desc=\"list\"/></root>", logger));
	}

	@Test
	public void isClientAuthenticationModeNeedsTheCertificateAttribute()
	{
		// With only an unrelated attribute name and no certificate stubbed, the mode is off.
		when(request.getAttributeNames()).thenReturn(Collections.enumeration(Collections.singletonList("other")));
		assertFalse(utils.isClientAuthenticationMode(request));
		X509Certificate[] certificates = certificates("CN=Bob, O=Example");
		when(request.getAttribute(CERTIFICATE)).thenReturn(certificates);
		assertTrue(utils.isClientAuthenticationMode(request));
	}

	@Test
	public void replaceUserWithClientAuthPutsTheEscapedCertificateUserInTheFixedRequest()
	{
		// The ampersand checks escaping: CN=Bob&Sons comes out as bob&amp;sons, lower-cased and
		// XML-escaped.
		X509Certificate[] certificates = certificates("CN=Bob&Sons, O=Example");
		when(request.getAttribute(CERTIFICATE)).thenReturn(certificates);
		String replaced = utils.replaceUserWithClientAuth(request, LOGIN);
		assertTrue(replaced.startsWith("<root name=\"GUI\"><request id=\"100\" desc=\"user login\"><user command=\"login\"><username>bob&amp;sons</username><password>"));
		assertTrue(replaced.endsWith("</password><client-authenticated>true</client-authenticated></user></request></root>"));
		assertFalse(replaced.contains("eve"));
	}

	@Test
	public void getUserFromX509CertificateWithoutPrefixOrPostfix()
	{
		// A subject without CN= gives an empty user; when CN is the last part there is no comma
		// after it, yet Bob is still found.
		assertEquals("", utils.getUserFromX509Certificate(certificates("O=Example"), "CN=", ","));
		assertEquals("bob", utils.getUserFromX509Certificate(certificates("O=Example, CN=Bob"), "CN=", ","));
	}
}
