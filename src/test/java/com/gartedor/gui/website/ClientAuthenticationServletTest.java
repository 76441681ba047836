/*
 * Drives the servlet end to end with Mockito. Each call builds a fresh servlet from mocked init
 * parameters, feeds the body through a mocked input stream, attaches a certificate with subject
 * CN=Bob, O=Example and returns what the servlet wrote.
 */
package com.gartedor.gui.website;

import static org.junit.Assert.*;
import static org.mockito.AdditionalAnswers.delegatesTo;
import static org.mockito.Mockito.*;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;

import javax.servlet.ServletConfig;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

public class ClientAuthenticationServletTest
{
	private String post(String body) throws Exception
	{
		ServletConfig config = mock(ServletConfig.class);
		when(config.getInitParameter("userFieldPreFix")).thenReturn("CN=");
		when(config.getInitParameter("userFieldPostFix")).thenReturn(",");
		ClientAuthenticationServlet servlet = new ClientAuthenticationServlet();
		servlet.init(config);
		HttpServletRequest request = mock(HttpServletRequest.class);
		// The mocked ServletInputStream hands its reads to a byte array, so readAllBytes in the
		// servlet sees the UTF-8 encoded body.
		when(request.getInputStream()).thenReturn(mock(ServletInputStream.class, delegatesTo(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)))));
		X509Certificate[] certificates = ClientAuthenticationUtilsTest.certificates("CN=Bob, O=Example");
		when(request.getAttribute(ClientAuthenticationUtilsTest.CERTIFICATE)).thenReturn(certificates);
		HttpServletResponse response = mock(HttpServletResponse.class);
		StringWriter written = new StringWriter();
		when(response.getWriter()).thenReturn(new PrintWriter(written));
		servlet.doPost(request, response);
		// Every case also checks that the XML content type with its charset was set.
		verify(response).setContentType("text/xml; charset=UTF-8");
		return written.toString();
	}

	@Test
	public void loginRequestWithCertificateIsRewritten() throws Exception
	{
		// The certificate user Bob replaces eve, in lower case.
		assertTrue(post(ClientAuthenticationUtilsTest.LOGIN).contains("<username>bob</username>"));
	}

	@Test
	public void otherGuiRequestIsAnsweredAsItCame() throws Exception
	{
		// The non-ASCII character checks that a request that is not a login survives the UTF-8
		// read and write unchanged.
		String other = "<root name=\"GUI\"><request id=\"200\" desc=\"list ü\"/></root>";
		assertEquals(other, post(other));
	}
}
