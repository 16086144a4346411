/*
 * Stand-in for the ARE client library's RequestAgentUtil, which can't be had here.
 * It writes a request as an XML document that names the service and holds each parameter.
 */
package ve.com.digitel.are.client;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RequestAgentUtil {

    public String getRequestXML(String service, HashMap params) {
        StringBuffer xml = new StringBuffer();
        xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        xml.append("<request service=\"").append(escape(service)).append("\">\n");
        Iterator iterator = params.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            xml.append("  <param name=\"").append(escape(entry.getKey())).append("\">")
                    .append(escape(entry.getValue())).append("</param>\n");
        }
        xml.append("</request>");
        return xml.toString();
    }

    private String escape(Object value) {
        if (value == null) {
            return "";
        }
        String text = value.toString();
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': buf.append("&amp;"); break;
                case '<': buf.append("&lt;"); break;
                case '>': buf.append("&gt;"); break;
                case '"': buf.append("&quot;"); break;
                case '\'': buf.append("&apos;"); break;
                default: buf.append(c);
            }
        }
        return buf.toString();
    }
}
