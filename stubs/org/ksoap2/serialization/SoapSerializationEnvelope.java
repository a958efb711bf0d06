// Stand-in for ksoap2 (no registry serves it): only what this app calls.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import android.util.Xml;

/**
 * A SOAP 1.1 envelope: writes the request from bodyOut and reads the answer's body, whose first
 * element's first child holds the result text.
 */
public class SoapSerializationEnvelope {

	public static final int VER11 = 110;

	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public Object bodyOut;
	/** Arguments in the method's namespace (as .NET services want) rather than unqualified. */
	public boolean dotNet;

	private Object response;

	/**
	 * This stub ignores the version and always writes a SOAP 1.1 envelope, whereas ksoap2 picks
	 * the envelope namespace from it.
	 */
	public SoapSerializationEnvelope(int version) {
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/**
	 * Gives the result as a plain String, or null, whereas ksoap2 returns a SoapPrimitive or
	 * SoapObject and throws SoapFault here for a fault.
	 */
	public Object getResponse() {
		return response;
	}

	/** The request document, UTF-8. */
	public byte[] write() throws IOException {
		SoapObject call = (SoapObject) bodyOut;
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<v:Envelope xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\"")
				.append(" xmlns:d=\"http://www.w3.org/2001/XMLSchema\"")
				.append(" xmlns:v=\"").append(ENV).append("\">");
		sb.append("<v:Header/><v:Body>");
		String tag = dotNet ? call.name : "n0:" + call.name;
		sb.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
				.append(escape(call.namespace)).append("\">");
		for (String[] p : call.properties) {
			sb.append('<').append(p[0]);
			if (p[1] == null) {
				sb.append(" i:nil=\"true\"/>");
				continue;
			}
			if (!dotNet) {
				sb.append(" i:type=\"d:string\"");
			}
			sb.append('>').append(escape(p[1])).append("</").append(p[0]).append('>');
		}
		sb.append("</").append(tag).append('>');
		sb.append("</v:Body></v:Envelope>");
		return sb.toString().getBytes("UTF-8");
	}

	/** Reads the answer; a SOAP fault becomes an IOException carrying its faultstring. */
	public void parse(InputStream in) throws IOException, XmlPullParserException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(in, null);
		while (!(parser.next() == XmlPullParser.START_TAG && "Body".equals(parser.getName())
				&& ENV.equals(parser.getNamespace()))) {
			if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("no SOAP Body in the answer");
			}
		}
		response = null;
		if (parser.nextTag() != XmlPullParser.START_TAG) {
			return;
		}
		if ("Fault".equals(parser.getName())) {
			String code = "";
			String message = "";
			while (parser.nextTag() == XmlPullParser.START_TAG) {
				String field = parser.getName();
				String text = parser.nextText();
				if ("faultcode".equals(field)) {
					code = text;
				} else if ("faultstring".equals(field)) {
					message = text;
				}
			}
			throw new IOException("SOAP fault " + code + ": " + message);
		}
		if (parser.nextTag() == XmlPullParser.START_TAG) {
			response = parser.nextText();
		}
	}

	private static String escape(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
