/*
 * Stand-in for the ARE server, which queues requests for the network and can't be had here.
 * It listens at RequestAgentServiceLocator's default address (a port may be given as argument),
 * prints each request and answers with a line naming its service and TraceId. It queues nothing.
 */
package ve.com.digitel.are.server;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import ve.com.digitel.are.client.RequestAgentServiceLocator;

public class AreStandInServer {

    public static void main(String[] args) throws Exception {
        URL address = new URL(RequestAgentServiceLocator.DEFAULT_ADDRESS);
        int port = args.length > 0 ? Integer.parseInt(args[0]) : address.getPort();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext(address.getPath(), new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = exchange.getRequestBody().readAllBytes();
                System.out.println(new String(body, "UTF-8"));
                int code = 200;
                String reply;
                try {
                    Element request = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                            .parse(new ByteArrayInputStream(body)).getDocumentElement();
                    String traceId = "";
                    NodeList params = request.getElementsByTagName("param");
                    for (int i = 0; i < params.getLength(); i++) {
                        Element param = (Element) params.item(i);
                        if ("TraceId".equals(param.getAttribute("name"))) {
                            traceId = param.getTextContent();
                        }
                    }
                    reply = "Encolado: " + request.getAttribute("service") + " TraceId=" + traceId;
                } catch (Exception e) {
                    code = 400;
                    reply = "XML no valido: " + e.getMessage();
                }
                System.out.println(reply);
                byte[] bytes = reply.getBytes("UTF-8");
                exchange.sendResponseHeaders(code, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        System.out.println("ARE stand-in escuchando en http://localhost:" + port + address.getPath());
    }
}
