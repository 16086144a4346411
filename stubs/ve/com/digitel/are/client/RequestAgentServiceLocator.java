/*
 * Stand-in for the ARE client library's service locator, which can't be had here.
 * Its agent POSTs the request XML over HTTP to the endpoint address and returns the reply's body.
 */
package ve.com.digitel.are.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.rpc.ServiceException;

public class RequestAgentServiceLocator {

    /** The stand-in ARE server's address (ve.com.digitel.are.server.AreStandInServer). */
    public static final String DEFAULT_ADDRESS = "http://localhost:8089/are/RequestAgent";

    private String requestAgentEndpointAddress = DEFAULT_ADDRESS;

    public void setRequestAgentEndpointAddress(String address) {
        this.requestAgentEndpointAddress = address;
    }

    public RequestAgent getRequestAgent() throws ServiceException {
        final URL url;
        try {
            url = new URL(requestAgentEndpointAddress);
        } catch (MalformedURLException e) {
            throw new ServiceException(e);
        }
        return new RequestAgent() {
            public String proccessRequest(String xml) throws RemoteException {
                try {
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
                    OutputStream out = connection.getOutputStream();
                    out.write(xml.getBytes("UTF-8"));
                    out.close();
                    int code = connection.getResponseCode();
                    if (code < 200 || code > 299) {
                        throw new RemoteException("ARE respondio HTTP " + code);
                    }
                    InputStream in = connection.getInputStream();
                    String body = new String(in.readAllBytes(), "UTF-8");
                    in.close();
                    return body;
                } catch (IOException e) {
                    throw new RemoteException("ARE no disponible en " + url, e);
                }
            }
        };
    }
}
