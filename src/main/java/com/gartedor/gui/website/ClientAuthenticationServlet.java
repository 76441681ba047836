/*
 * Reads a GUI request body as UTF-8 text and writes it back as the XML response, first letting
 * ClientAuthenticationUtils rewrite it when it is a login request and the client is in certificate
 * authentication mode.
 */
package com.gartedor.gui.website;

import com.sydalia.shared.util.logger.Logger;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Puts each GUI request through ClientAuthenticationUtils and answers with the request as it goes on
 * toward the GUI server.
 */
public final class ClientAuthenticationServlet extends HttpServlet
{
	private Logger logger;
	private ClientAuthenticationUtils clientAuthenticationUtils;

	public void init() throws ServletException
	{
		logger = new Logger(ClientAuthenticationServlet.class.getName());
		// The prefix and suffix init parameters mark where the user name sits in the certificate
		// subject; the tests use CN= and a comma.
		clientAuthenticationUtils = new ClientAuthenticationUtils(logger,getInitParameter("userFieldPreFix"),getInitParameter("userFieldPostFix"));
	}

	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException
	{
		String request = new String(req.getInputStream().readAllBytes(),StandardCharsets.UTF_8);
		// The login check runs first, so the certificate attributes are only consulted for login
		// requests.
		if(ClientAuthenticationUtils.isLoginRequest(request,logger) && clientAuthenticationUtils.isClientAuthenticationMode(req))
		{
			request = clientAuthenticationUtils.replaceUserWithClientAuth(req,request);
		}
		resp.setContentType("text/xml; charset=UTF-8");
		resp.getWriter().write(request);
	}
}
