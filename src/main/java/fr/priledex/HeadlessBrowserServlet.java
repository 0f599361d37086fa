/*
 * Renders a page from this server's own host in a headless HtmlUnit browser, optionally clicks a
 * named anchor, waits for scripts to settle and returns the resulting DOM as XML markup.
 */
package fr.priledex;

import com.gargoylesoftware.htmlunit.BrowserVersion;
import com.gargoylesoftware.htmlunit.NicelyResynchronizingAjaxController;
import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.html.HtmlAnchor;
import com.gargoylesoftware.htmlunit.html.HtmlPage;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet("/")
public class HeadlessBrowserServlet extends HttpServlet {
	
	public HeadlessBrowserServlet() {
		super();
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		String page = request.getParameter("page");
		String ajax = request.getParameter("ajax");
			
		response.setContentType("text/html");
		response.setStatus(HttpServletResponse.SC_OK);
		// A fresh browser is made per request and always closed in the finally block, so no state
		// is shared between requests.
		WebClient webClient = new WebClient(BrowserVersion.FIREFOX_3_6);
		try {
			webClient.setAjaxController(new NicelyResynchronizingAjaxController());
			// The host comes from the request's local name with no port, so the fetch uses the
			// default HTTP port.
			HtmlPage htmlPage = webClient.getPage("http://"+request.getLocalName()+"/"+page);
			if (ajax != null) {
				// The anchor is matched by its name attribute; HtmlUnit throws when no anchor has
				// that name.
				HtmlAnchor anchor = htmlPage.getAnchorByName(ajax);
				anchor.click();
			}
			// Waits up to 20000 ms for pending background JavaScript.
			webClient.waitForBackgroundJavaScript(20000);
			// Serializes htmlPage, the originally loaded page, not any page returned by the click.
			response.getWriter().println(htmlPage.asXml());
		} finally {
			webClient.closeAllWindows();
		}
	}
}
