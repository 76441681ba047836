/*
 * Detects login messages in a GUI request string and, when the servlet request carries an X.509
 * client certificate chain, rebuilds the login using a user name taken from the certificate
 * subject. isLoginRequest looks for the fixed login prefix, and isClientAuthenticationMode checks
 * for the certificate attribute. replaceUserWithClientAuth then extracts the user between the
 * configured prefix and postfix markers, escapes it and wraps it in the fixed prefix and postfix.
 * The logger and markers are set once in the constructor and shared by the instance methods, and
 * requests are logged only at FINE with passwords masked.
 */
package com.gartedor.gui.website;

import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.Logger;

import java.security.cert.X509Certificate;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

public class ClientAuthenticationUtils
{	
	/**
	 * isLoginRequest also searches for this prefix, so a rebuilt request is still recognized as a
	 * login request.
	 */
	private static final String LOGIN_REQUEST_PREFIX = "<root name=\"GUI\"><request id=\"100\" desc=\"user login\"><user command=\"login\"><username>";
	private static final String LOGIN_REQUEST_POSTFIX = "</username><password>I@OABLOMILEE</password><client-authenticated>true</client-authenticated></user></request></root>";

	private Logger logger;
	
	private String userFieldPreFix = null;
	private String userFieldPostFix = null;
	
	
	public ClientAuthenticationUtils(Logger logger,String userFieldPreFix,String userFieldPostFix)
	{
		this.logger = logger;
		this.userFieldPreFix = userFieldPreFix;
		this.userFieldPostFix = userFieldPostFix;
	}
	
	/**
	 * Only an exact substring match counts, so any change in attribute order or whitespace in the
	 * incoming XML gives false. A null request throws NullPointerException.
	 */
	public static boolean isLoginRequest(String request, Logger logger)
	{
		if(request.contains(LOGIN_REQUEST_PREFIX))
		{
			if(logger.isLoggerLevelEnabled(Level.FINE))
			{
				logger.fine("Login request detected");
			}
			return true;
		}
		return false;
	}
	
	
	/**
	 * Only the presence of the attribute is checked here; its content is read later by
	 * getUserFromX509Certificate.
	 */
	public boolean isClientAuthenticationMode(HttpServletRequest req)
	{
		Object attribute = req.getAttribute("javax.servlet.request.X509Certificate");

		if(attribute == null)
		{
			if(logger.isLoggerLevelEnabled(Level.FINE))
			{
				printAttributes(req);
			}			
			return false;
		}
		
		if(logger.isLoggerLevelEnabled(Level.FINE))
		{
			logger.fine("Working in client authentication mode");
		}
		
		return true;
	}
	

	
	/**
	 * Apart from being logged, the incoming request is discarded. Without the certificate
	 * attribute, getUserFromX509Certificate throws when it indexes the array, so
	 * isClientAuthenticationMode should be true before this is called.
	 */
	public String replaceUserWithClientAuth(HttpServletRequest req, String request)
	{
		if(logger.isLoggerLevelEnabled(Level.FINE))
		{
			logger.fine("Client authentication mode - original login request: "+maskPassword(request));
		}
		
		Object attribute = req.getAttribute("javax.servlet.request.X509Certificate");
		String clientAuthUser = getUserFromX509Certificate(attribute,userFieldPreFix,userFieldPostFix);
		// Escaping keeps markup characters in the subject from changing the XML structure; for
		// example "a&b" becomes "a&amp;b".
		String newRequestString = LOGIN_REQUEST_PREFIX+escapeXml(clientAuthUser)+LOGIN_REQUEST_POSTFIX;
		if(logger.isLoggerLevelEnabled(Level.FINE))
		{
			logger.fine("Client authentication mode - new login request: "+maskPassword(newRequestString));
		}
		
		return newRequestString;
	}
	
	// encodes text for use as XML element content
	private static String escapeXml(String text)
	{
		if(text == null)
		{
			return "";
		}
		StringBuilder sb = new StringBuilder(text.length());
		for(int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			switch(c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	// hides the password element of a login request before it is logged
	private static String maskPassword(String request)
	{
		if(request == null)
		{
			return null;
		}
		// The reluctant, dot-all match masks each password element separately, even when its
		// content spans line breaks.
		return request.replaceAll("(?s)<password>.*?</password>", "<password>***</password>");
	}
	
	/**
	 * Example: subject "CN=Operator1, OU=Users" with prefix "CN=" and postfix "," gives userStart
	 * 0 and userEnd 12, so substring(3, 12) is "Operator1", returned as "operator1".
	 */
	public String getUserFromX509Certificate(Object certificateObject,String preFix,String postFix)
	{
		String preciseUser = null;

		X509Certificate[] certs = (X509Certificate[]) certificateObject;
		// Only the first certificate in the chain is read, so the attribute must be a non-empty
		// X509Certificate array.
		X509Certificate cert = certs[0];
		String certificateString = cert.getSubjectDN().toString();
		if(logger.isLoggerLevelEnabled(Level.FINE))
		{
			logger.fine("Client authentication mode - certificate string: "+certificateString);
		}
		
		int userStart = certificateString.indexOf(preFix);
		if(userStart == -1)
		{
			if(logger.isLoggerLevelEnabled(Level.FINE))
			{
				logger.fine("Client authentication mode - User was not found inside cetificate, using null user");
			}
			// An empty user is returned rather than null, and the login is still built with it.
			return "";
		}
		int userEnd = certificateString.indexOf(postFix,userStart);
		
		if(userEnd != -1)
		{
			preciseUser = certificateString.substring(userStart + preFix.length(), userEnd);
		}
		else
		{
			// Without the postfix, everything from the end of the prefix to the end of the subject
			// is taken.
			preciseUser = certificateString.substring(userStart + preFix.length());
		}
		
		// the user name is used in lower case
		preciseUser = preciseUser.toLowerCase();
		
		if(logger.isLoggerLevelEnabled(Level.FINE))
		{
			logger.fine("Client authentication mode - Precise user is: "+preciseUser);
		}
		
		return preciseUser;
	}
	
	/**
	 * The caller checks the FINE level; this method logs without checking it.
	 */
	public void printAttributes(HttpServletRequest request)
	{
		logger.fine("Client authentication mode - X509Certificate attribute not found. Listing request attributes:");
		Enumeration<String> e = request.getAttributeNames();
		while (e.hasMoreElements()) {
			String name = e.nextElement();
			logger.fine("Client authentication mode - Request attribute: "+name);
		}		
	}
}
