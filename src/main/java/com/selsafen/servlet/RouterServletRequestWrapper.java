/*
 * Wraps a request so that getParameterMap answers from a mutable copy of the original parameters,
 * taken once at construction and printed to standard output.
 */
package com.selsafen.servlet;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class RouterServletRequestWrapper extends HttpServletRequestWrapper
	{
	Map oldParams = new HashMap();
	
	public RouterServletRequestWrapper(HttpServletRequest request)
		{
		super(request);
		this.oldParams.putAll(request.getParameterMap());
		System.out.println(oldParams);
		}

	public Map getParameterMap()
		{
		return this.oldParams;
		}
	
	}
