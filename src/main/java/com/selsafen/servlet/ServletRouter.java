/*
 * Turns the request URI into a servlet class path and forwards the request to it.
 */
package com.selsafen.servlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServletRouter extends ServletBase
	{
	public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
		{
		// With context "/ctx", URI "/ctx/app/Login" becomes ".app.Login", then "Login", then
		// "/servlet/com.selsafen.servlet.Login".
		String url = request.getRequestURI().substring(request.getContextPath().length());
		url = url.replace('/', '.');
		url = "/servlet/com.selsafen.servlet." + url.substring(5);
		forward(url, request, response);
		}
	}
