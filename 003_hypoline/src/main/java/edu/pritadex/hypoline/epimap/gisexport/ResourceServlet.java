package edu.pritadex.hypoline.epimap.gisexport;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The Resource servlet provides a web server like functionality.
 * It will deliver files (found on the classpath) under a prefixed mapping.
 */
public class ResourceServlet extends HttpServlet {

	/**
	 * Resource path. This folder will act as the root for the
	 * delivered files.
	 */
	public static final String RESOURCE_PATH = "resources";

	/*
	 * (non-Javadoc)
	 * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {

		// A name without a leading slash resolves against this class's package, so files are
		// looked up under resources beside ResourceServlet. The path info starts with '/', which
		// supplies the separator.
		URL url = ResourceServlet.class.getResource(RESOURCE_PATH + req.getPathInfo());

		// deliver url, never leaving the resource folder
		if (url != null && !req.getPathInfo().equals("/") && !req.getPathInfo().contains("..")) {
			// Only reached for a found resource that is not the bare root path and has no '..' in
			// it. Bytes are copied unchanged, buffered on both sides.
			BufferedOutputStream out = new BufferedOutputStream(resp.getOutputStream());

			BufferedInputStream in = new BufferedInputStream(url.openStream());
			try {
				int data;
				while ((data = in.read()) != -1) {
					out.write(data);
				}
			} finally {
				in.close();
			}
			out.close();
		}
		// resource not found
		else {
			// The root path and paths containing '..' also get this 404, the same as a missing
			// file.
			resp.setStatus(HttpServletResponse.SC_NOT_FOUND);
			resp.setContentType("text/plain;charset=UTF-8");
			resp.setHeader("X-Content-Type-Options", "nosniff");
			PrintWriter out = new PrintWriter(new BufferedWriter(resp.getWriter()));
			// substring(1) drops the leading '/' of the path info.
			out.printf("Error 404: File \"%s\" not found.%n", req.getPathInfo() == null ? "" : req.getPathInfo().substring(1));
			out.close();
		}
	}
}
