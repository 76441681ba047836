/*
 * Servlet filter that passes a request on only when an existing HTTP session holds a UserID
 * attribute. In every other case it includes /filterIndex.htm in the response instead of
 * continuing the chain. The content type is set to UTF-8 HTML before either path is taken.
 */
package com.gartedor.gui.website;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public final class LoginFilter implements Filter
{
    private static final String USER_ID = "UserID"; 
    private FilterConfig m_filterConfig;

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException
    {
		try
		{
		    response.setContentType("text/html; charset=UTF-8");
		    RequestDispatcher rd = null;
		    
			HttpServletRequest req = (HttpServletRequest) request;
			// Passing false means requests without a session do not create one.
			HttpSession session = req.getSession(false);
		    
			if( session!=null )
			{
		        if( session.getAttribute(USER_ID)!=null )
		        {
		        	// filter condition true
		            chain.doFilter(request,response);
		        }
		        else
		        {
		        	// filter condition false
		    		rd = request.getRequestDispatcher("/filterIndex.htm");
		    		// Including the page renders it in place under the same URL. The rest of the
		    		// chain and the target resource are skipped.
		    		rd.include(request, response);
		        }
			}
			else
			{
	    		// filter condition false
	    		rd = request.getRequestDispatcher("/filterIndex.htm");
	    		rd.include(request, response);
			}
		}
		catch(IOException io)
		{
		    // Errors are printed and rethrown, so the container sends the client an error status.
		    System.out.println("IOException raised in LoginFilter");
		    throw io;
		}
		catch(ServletException se)
		{
		    System.out.println("ServletException raised in LoginFilter");
		    throw se;
		}
    }
    
    public FilterConfig getFilterConfig()
    {
    	return (m_filterConfig);
    }
    public void setFilterConfig(FilterConfig filterConfig)
    {
    	m_filterConfig = filterConfig;
    }

    public void destroy()
    {
    }
    
    /**
     * The container calls this before any doFilter call, and the stored config can then be read
     * through getFilterConfig.
     */
    public void init(FilterConfig filterConfig) throws ServletException
    {
    	m_filterConfig = filterConfig;
    }
}
