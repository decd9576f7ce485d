/*
 * Rewrites links in an HTML page so that their query strings travel encrypted in a single _h
 * parameter, and inserts an encrypted anti-CSRF hidden field into forms. The page is held twice.
 * jsoup's Document is only read, to find anchors, onclick handlers, form actions, script
 * window.location targets and meta URL= values. The edits are text replacements on the raw buffer,
 * which getContent returns. cryptHref and addTokenAntiCSRF both edit that same buffer, and
 * setCryptForm takes effect only if it is called before cryptHref.
 */
package it.belvafen.sa4.htmlparser;

import it.belvafen.sa4.Sanitizer;
import it.belvafen.sa4.crypto.SanCrypter;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Iterator;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HtmlCrypt {
	/**
	 * Name of the hidden input added to forms; TestReflection reads this field by reflection.
	 */
	public static final String TOKEN_ANTI_CSRF = "sa4tk";
	private Document document;
	private StringBuffer buffer;
	private SanCrypter crypt = new SanCrypter();
	/**
	 * A link is left unencrypted if it starts with one of these entries or contains one of those
	 * in the next array.
	 */
	private static final String[] excludeUrlsRel  = {"/UploadDownload", "/jasperserver", "/printservlet"};
	private static final String[] excludeUrlsAss  = {"/si4_cgi", "ssoServlet", "/sso/"};
	private boolean cryptForm = true;
	

	/**
	 * document and buffer start from the same content, and the replacements search this raw text
	 * rather than jsoup's reserialised form.
	 */
	public HtmlCrypt(String content) throws Exception {
		this.buffer = new StringBuffer();
		document = Jsoup.parse(content, "UTF-8");
		buffer.append(content);
	}

	public HtmlCrypt(File input) throws Exception {
		document = Jsoup.parse(input, "UTF-8", "");
		buffer = new StringBuffer();
		InputStreamReader reader = new InputStreamReader(new FileInputStream(input), "UTF-8");
		try {
			int c;
			while ((c = reader.read()) != -1) {
				buffer.append((char) c);
			}
		} finally {
			reader.close();
		}
	}

	/**
	 * The second argument only selects this overload: the page is fetched from url, and its
	 * response body fills the buffer.
	 */
	public HtmlCrypt(String url, String altro) throws Exception { 
		this.buffer = new StringBuffer();	
		Connection.Response response = Jsoup.connect(url).execute();
		buffer.append(response.body());
		document = response.parse();
	}

	private String convertRelativeHref(String href) throws Exception {
		// Keeps the path and encrypts everything after the first ?, escaping = as %3D. For
		// "list.do?a=1&b=2" the result is "list.do?_h=" plus the encrypted "a=1&b=2". Callers pass
		// only hrefs that contain ?.
		return href.split("\\?")[0] + "?_h=" + crypt.encryptB64(href.split("\\?", 2)[1]).replaceAll("=", "%3D");
	}

	/**
	 * Keeps the ccsForm parameter in clear and encrypts the rest, each part prefixed with &. For
	 * "p?ccsForm=F&a=1" the result is "p?ccsForm=F&_h=" plus the encrypted "&a=1".
	 */
	private String convertActionCcsForm(String href) throws Exception {
		String ccsForm = "";
		String url = href.split("\\?", 2)[1];
		String[] params = url.split("&");
		StringBuffer newUrl = new StringBuffer();
		for (int i = 0; i < params.length; i++) {
			if (params[i].startsWith("ccsForm"))
				ccsForm = params[i];
			else
				newUrl.append("&" + params[i]);
		}
		return href.split("\\?")[0] + "?" + ccsForm + "&_h="
				+ crypt.encryptB64(newUrl.toString()).replaceAll("=", "%3D");
	}

	private String convertLocalHref(String href) throws Exception {
		// The whole href, leading ? included, is encrypted: "?a=1" becomes "?_h=" plus the
		// encrypted "?a=1".
		return "?_h=" + crypt.encryptB64(href).replaceAll("=", "%3D");
	}

	private String convertJavascriptHref(String href) throws Exception {
		if( href.indexOf("window.open(") >= 0 ) {
			String link = getWindowOpenLink(href);
			// Only the URL argument of window.open is replaced in place; other javascript: hrefs
			// come back unchanged.
			return href.replace(link, crypt.encryptB64(link).replaceAll("=", "%3D"));
		}
		return href;
	}
	
	private String getWindowOpenLink(String javascript) throws Exception {
		if( javascript.equals("") ) return "";
		if( javascript.indexOf("window.open(") >= 0 ) {
			// Starting at the first window.open(, quotes are stripped and the text up to the first
			// comma is kept: "window.open('x.do?a=1','w')" gives "x.do?a=1". With no comma, the
			// rest is kept, closing parenthesis included.
			String wo=javascript.substring( javascript.indexOf("window.open(") );
			wo=wo.replace("window.open(", "" );
			wo=wo.replace("'", "");
			return wo.split(",")[0];
		}
		return "";
	}

	private String getWindowLocationLink(String javascript) throws Exception {
		if( javascript.equals("") ) return "";
		if( javascript.indexOf("window.location = ") >= 0 ) {
			// Uses whichever quote character comes first after window.location and ends at the
			// next quote of the same kind: "window.location = 'a.do?x=1';" gives "a.do?x=1". No
			// closing quote gives "".
			int beginIndex = javascript.indexOf("\"",javascript.indexOf("window.location"));
			int single = javascript.indexOf("'",javascript.indexOf("window.location"));
			if( single >= 0 && (beginIndex < 0 || single < beginIndex) ) beginIndex = single;
			int endIndex   = beginIndex < 0 ? -1 : javascript.indexOf(javascript.charAt(beginIndex),beginIndex+1);
			if( endIndex < 0 ) return "";
			return javascript.substring( beginIndex+1, endIndex );
		}
		return "";
	}

	private String getMetaLink(String content) throws Exception {
		if( content.equals("") ) return "";
		if( content.indexOf("URL") >= 0 ) {
			// Returns everything after "URL=", so "0; URL=p.do?a=1" gives "p.do?a=1".
			int beginIndex = content.indexOf("URL=") + "URL=".length();
			return content.substring( beginIndex );
		}
		return "";
	}
	
	
	private boolean isLinkExcluded(String link) {
		// relative
		for( int i=0; i< excludeUrlsRel.length; i++ ) {
			if( link.startsWith(excludeUrlsRel[i]) ) 
				return true;
		}
		// absolute
		for( int i=0; i< excludeUrlsAss.length; i++ ) {
			if( link.contains(excludeUrlsAss[i]) ) 
				return true;
		}
		return false;
	}

	private void replaceHtml(String oldHtml, String newHtml) throws Exception {
		try {
			// attribute values come decoded: find them as the page writes them, with &amp;
			if (buffer.indexOf(oldHtml) < 0) {
				oldHtml = oldHtml.replace("&", "&amp;");
				newHtml = newHtml.replace("&", "&amp;");
			}
			// Only the first match is replaced. An identical later link is reached by the next
			// element's call, because the first match is no longer in the buffer.
			if (buffer.indexOf(oldHtml) >= 0)
				buffer.replace(buffer.indexOf(oldHtml), buffer.indexOf(oldHtml)
						+ oldHtml.length(), newHtml);
		} catch (Exception e) {
			// Failures are logged and swallowed, so cryptHref moves on to the next element.
			System.out.println("Replace errata>>>" +  oldHtml + "\t" + newHtml);
			e.printStackTrace();
		}
	}
	
	private void replaceForm(String oldHtml, String newHtml) throws Exception {
		try {
			int startIndex=0;
			int replaceIndex = buffer.indexOf(oldHtml);
			// Resumes after the inserted text because newHtml itself ends in </form>, which would
			// otherwise match again without end.
			while (replaceIndex >= 0) {
				buffer.replace(replaceIndex, replaceIndex + oldHtml.length(),newHtml);
				startIndex = replaceIndex + newHtml.length();
				replaceIndex = buffer.indexOf(oldHtml, startIndex);
			}	
		} catch (Exception e) {
			System.out.println("Replace Form errata>>>" +  oldHtml + "\t" + newHtml);
			e.printStackTrace();
		}
	}
	
	private String removeUrlParam( String url, String paramExcl ) throws Exception {
		// Keeps the text up to ? and each parameter whose name differs from paramExcl. Without a
		// ?, the whole url is treated as the query.
		StringBuffer newUrl = new StringBuffer(url.substring( 0, url.indexOf("?") + 1 ) );
		String[] params = url.substring( url.indexOf("?") + 1 ).split( "&" );
		for( int i=0; i < params.length; i++ ) {
			if( !params[i].split("=")[0].equals(paramExcl)) {
				if( i>0 )
					newUrl.append("&");
				newUrl.append( params[i] );
			}
		}
		return newUrl.toString(); 
	}

	public String cryptHref() throws Exception {
		// link
		Elements links = document.select("a[href]");
		Iterator i = links.iterator();
		// replace is shared by every loop below and reset after each use, so an element that
		// matches no branch is not rewritten.
		boolean replace = false;
		while (i.hasNext()) {
			Element link = (Element) i.next();
			String href = link.attr("href");
			String newHref = "";
			// Order matters: javascript: first, then a leading ?, then a ? after position 0. Plain
			// paths without a query stay as they are.
			if( !isLinkExcluded(href) ) {
				if( href.startsWith("javascript:") ) {
					newHref = convertJavascriptHref(href);
					replace = true;
				} else if ( href.startsWith("?") ) {
					newHref = convertLocalHref(href);
					replace = true;
				} else if (href.indexOf("?") > 0) {
					newHref = convertRelativeHref(href);
					replace = true;
				}
			}
			if( replace ) {
				replaceHtml(href, newHref);
				replace = false;
			}
		
			// onclick is checked on its own, so one anchor can have both its href and its
			// window.open URL rewritten.
			String wo = link.attr("onclick");
			if( !wo.equals("") ) {
				href = getWindowOpenLink(wo);
				if( !isLinkExcluded(href) ) {
					if( href.startsWith("?") ) {
						newHref = convertLocalHref(href);
						replace = true;
					} else if (href.indexOf("?") > 0) {
						newHref = convertRelativeHref(href);
						replace = true;
					}
				}
			}
			if( replace ) {
				replaceHtml(href, newHref);
				replace = false;
			}
		}
		// Form
		if( cryptForm ) {
			Elements forms = document.select("form");
			Iterator iForm = forms.iterator();
			while (iForm.hasNext()) {
				Element form = (Element) iForm.next();
				String action = form.attr("action");
				String newAction = "";
				if (action.startsWith("?")) {
					newAction = convertLocalHref(action);
					replace = true;
				} else if (action.indexOf("?") > 0) {
					newAction = convertRelativeHref(action);
					replace = true;
				}
				if( replace ) {
					replaceHtml(action, newAction);
					replace = false;
				}
			}
		}
		// Script location
		Elements scripts = document.select("script");
		Iterator iScripts = scripts.iterator();
		while (iScripts.hasNext() ) {
			Element script = (Element) iScripts.next();		
			// Only the first quoted window.location target in each script body is rewritten.
			String hrLoc = getWindowLocationLink( script.html() );
			String newHrLoc = "";
			if( !isLinkExcluded(hrLoc) ) {
				if( hrLoc.startsWith("?") ) {
					newHrLoc = convertLocalHref(hrLoc);
					replace = true;
				} else if (hrLoc.indexOf("?") > 0) {
					newHrLoc = convertRelativeHref(hrLoc);
					replace = true;			
				}
			}
			if( replace ) {
				replaceHtml(hrLoc, newHrLoc);
				replace = false;			
			}		
		}
		// Meta
		Elements metas = document.select("meta");
		Iterator iMeta = metas.iterator();
		while (iMeta.hasNext() ) {
			Element meta = (Element) iMeta.next();		
			// A meta content value such as a refresh with URL= is rewritten like a link.
			String hrLoc = getMetaLink( meta.attr("content") );
			String newHrLoc = "";
			if( !isLinkExcluded(hrLoc) ) {
				if( hrLoc.startsWith("?") ) {
					newHrLoc = convertLocalHref(hrLoc);
					replace = true;
				} else if (hrLoc.indexOf("?") > 0) {
					newHrLoc = convertRelativeHref(hrLoc);
					replace = true;					
				}
			}	
			if( replace ) {
				replaceHtml(hrLoc, newHrLoc);
				replace = false;			
			}	
		
		}
		return buffer.toString();
	}

	public String addTokenAntiCSRF(String token) throws Exception {
		// Inserts the field before every "</form>" in the buffer; the match is case-sensitive, and
		// the token is encrypted and Base64-encoded.
		replaceForm("</form>",
				"<input type=\"hidden\" name=\"" + TOKEN_ANTI_CSRF + "\" value=\""
				+ crypt.encryptB64(token) + "\"></form>");
		return buffer.toString();
	}

	public String getContent() {
		return buffer.toString();
	}

	public void setCryptForm(boolean cryptForm) {
		this.cryptForm = cryptForm;
	}
			
	/**
	 * Manual run: prints testSi4Portal.html after cryptAndCSRF, then a javascript: href without
	 * window.open, which comes back unchanged.
	 */
	public static void main(String[] args) {
		try {
			String html="    <tr><td class=\"AFCDataTD\">2159</td>       <td class=\"AFCDataTD\"><a class=\"AFCDataLink\" title=\"Modifica contesto\" href=\"?MVPG=SanUtentiImposta&UTENTE=2159\">CARLO BIANCHI</a>&nbsp;</td>       <td class=\"AFCDataTD\" nowrap>BIANCHI&nbsp;</td>       <td class=\"AFCDataTD\">CARLO &nbsp;</td>     </tr>";
			HtmlCrypt parse = new HtmlCrypt(new File("testSi4Portal.html"));
			System.out.println( Sanitizer.cryptAndCSRF(parse.getContent(),"token",true));
			System.out.println( parse.convertJavascriptHref("javascript:showMultiLOV('PrrSostituitoLov.do?PRECEDENTI=S','','RicettaPrescrizione','SOSTITUITO_MEDICO_ID#SOSTITUITO_CODICE#SOSTITUITO_NOMINATIVO');"));
		} catch( Exception e ) {
			e.printStackTrace();
		}
	}
}
