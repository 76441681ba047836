/*
 * Tests LoginFilter with a mocked request, response, chain, dispatcher and session. A request
 * passes down the chain when its existing session holds a UserID; otherwise filterIndex.htm is
 * included in the response. An IOException thrown by that include comes out of doFilter.
 */
package com.gartedor.gui.website;

import static org.mockito.Mockito.*;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.Test;

public class LoginFilterTest
{
	private final HttpServletRequest request = mock(HttpServletRequest.class);
	private final HttpServletResponse response = mock(HttpServletResponse.class);
	private final FilterChain chain = mock(FilterChain.class);
	private final RequestDispatcher dispatcher = mock(RequestDispatcher.class);
	private final HttpSession session = mock(HttpSession.class);

	@Test
	public void requestWithoutUserIdGetsFilterIndexAndNeverReachesChain() throws Exception
	{
		when(request.getRequestDispatcher("/filterIndex.htm")).thenReturn(dispatcher);
		// First with no session at all, since the unstubbed getSession(false) returns null.
		new LoginFilter().doFilter(request, response, chain);
		when(request.getSession(false)).thenReturn(session);
		// Then with a session that has no UserID attribute; both times the page is included and
		// the chain is never touched.
		new LoginFilter().doFilter(request, response, chain);
		verify(dispatcher, times(2)).include(request, response);
		verifyNoInteractions(chain);
	}

	@Test
	public void sessionWithUserIdGoesDownTheChain() throws Exception
	{
		when(request.getSession(false)).thenReturn(session);
		when(session.getAttribute("UserID")).thenReturn("bob");
		new LoginFilter().doFilter(request, response, chain);
		verify(chain).doFilter(request, response);
		// An authenticated request must not look up the login page at all.
		verify(request, never()).getRequestDispatcher(anyString());
	}

	@Test(expected = IOException.class)
	public void errorFromIncludedPageReachesContainer() throws Exception
	{
		when(request.getRequestDispatcher("/filterIndex.htm")).thenReturn(dispatcher);
		doThrow(new IOException()).when(dispatcher).include(request, response);
		new LoginFilter().doFilter(request, response, chain);
	}
}
