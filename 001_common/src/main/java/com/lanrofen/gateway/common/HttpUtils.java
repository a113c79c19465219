package com.lanrofen.gateway.common;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HttpUtils {

	private HttpServletRequest request;
	private HttpServletResponse response;

	public HttpUtils(HttpServletRequest request, HttpServletResponse response) {
		this.request = request;
		this.response = response;
	}

	/**
	 * Expects the request and response under the keys "request" and "response". A missing key
	 * leaves that field null, and a value of another type fails the cast with ClassCastException.
	 */
	public HttpUtils(ConcurrentHashMap<String, Object> context) {
		this.request = (HttpServletRequest) context.get("request");
		this.response = (HttpServletResponse) context.get("response");
	}

	public HttpServletRequest getRequest() {
		return this.request;
	}

	public HttpServletResponse getResponse() {
		return this.response;
	}

	/**
	 * If this application is behind a load balancer/proxy the first place to
	 * check for the hostname is the X-Forwarded-Host HTTP header and if not
	 * there is, we parse out the hostname of the inbound requests URL
	 *
	 * @return the hostname
	 * @throws MalformedURLException
	 */
	public String getHostname() throws MalformedURLException {
		// A non-empty forwarded header takes precedence over the request URL and is returned as
		// sent.
		String hostname = request.getHeader(XHeadersEnum.X_FORWARDED_HOST.getName());

		if (hostname == null || "".equals(hostname)) {
			URL url = getURLFromRequest(request);
			hostname = url.getHost();
		}
		return hostname;
	}

	/**
	 * If this application is behind a load balancer/proxy the first place to
	 * check for the protocol is the X-Forwarded-Proto HTTP header and if not
	 * there is, we parse out the protocol of the inbound requests URL
	 *
	 * @return the protocol
	 * @throws MalformedURLException
	 */
	public String getProtocol() throws MalformedURLException {
		String proto = request.getHeader(XHeadersEnum.X_FORWARDED_PROTO.getName());

		if (proto == null || "".equals(proto)) {
			URL url = getURLFromRequest(request);
			proto = url.getProtocol();
		}
		return proto;
	}

	/**
	 * Port from the X-Forwarded-Port header, or else from the request URL.
	 *
	 * @return the port
	 * @throws MalformedURLException
	 */
	public int getPort() throws MalformedURLException {
		// Returns -1 when neither the header nor the request URL carries an explicit port, because
		// URL.getPort reports a missing port that way. A non-numeric header throws
		// NumberFormatException.
		String port = request.getHeader(XHeadersEnum.X_FORWARDED_PORT.getName());

		if (port == null || "".equals(port)) {
			URL url = getURLFromRequest(request);
			return url.getPort();
		}
		return Integer.parseInt(port);
	}

	public String getAccepts() {
		return request.getHeader(XHeadersEnum.ACCEPT.getName());
	}

	public boolean accepts(String mime) {
		return accepts(mime, false);
	}

	/**
	 * Compares the whole Accept header as one string. With exact it must equal mime; otherwise any
	 * substring counts, so "json" matches "application/json". An absent or empty header gives
	 * false.
	 */
	public boolean accepts(String mime, boolean exact) {
		boolean out = false;
		String accepts = getAccepts();
		if (accepts != null && !accepts.isEmpty()) {
			if (accepts != null && exact) {
				out = accepts.equals(mime);
			} else {
				out = accepts.contains(mime);
			}
		}
		return out;
	}

	/**
	 * True only when X-Requested-With is exactly "XMLHttpRequest", and the comparison is
	 * case-sensitive.
	 */
	public boolean isXHRRequest() {
		return "XMLHttpRequest".equals(request.getHeader("X-Requested-With"));
	}

	/**
	 * getRequestURL rebuilds the URL without the query string.
	 */
	private URL getURLFromRequest(HttpServletRequest request) throws MalformedURLException {
		return new URL(request.getRequestURL().toString());
	}

}
