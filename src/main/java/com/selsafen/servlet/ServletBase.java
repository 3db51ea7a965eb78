/*
 * Base servlet that gives subclasses forward and redirect helpers. It stamps every response with
 * no-cache headers before the usual HttpServlet dispatch. doGet and doPost do nothing, so
 * subclasses must override the one they handle.
 */
package com.selsafen.servlet;

import java.io.IOException;
import java.util.Calendar;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServletBase extends HttpServlet {
	
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
	}

	public void forward(String page, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException{
		// The dispatcher's path is relative to the context, so no context path goes before it.
		ServletContext ctx = getServletConfig().getServletContext( );
		ctx.getRequestDispatcher( page ).forward(request, response); 
	}

	
	/**
	 * Paths without ".jsp" get the context path put in front. For example, context "/shop" and
	 * page "/app/home" redirect to "/shop/app/home". A path containing ".jsp" is sent as given.
	 */
	public void redirect(String page, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException{
		String pg = page;

		if (pg.indexOf(".jsp") == -1) {
			pg = request.getContextPath() + pg;
		}

	    //Garante o caminho completo da home quando o contexto é /helpnet
	    if(request.getContextPath().equals("/helpnet") && pg.equals("/app/home"))
	    {
	    	pg = "/helpnet/app/home";
	    }
	    
		response.sendRedirect(pg);
	}
	
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException{
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException{
	}

	/**
	 * Expires and Last-Modified are both set one year in the past, so the page is always already
	 * stale. super.service then sends the request on to doGet or doPost.
	 */
	public void service(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		response.addHeader("Cache-Control", "no-store, no-cache, max-age=0");
		response.addHeader("Pragma", "no-cache");
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.YEAR, -1);
		response.addDateHeader("Expires", cal.getTime().getTime());
		response.addDateHeader("Last-Modified", cal.getTime().getTime()); 
		super.service(request, response);
	}

	public String getServletInfo() {
		return "ServletBase Information";
	}

}
