/*
 * Stand-in for the ARE client library's RequestAgent web service interface, which can't be had here.
 */
package ve.com.digitel.are.client;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface RequestAgent extends Remote {

    String proccessRequest(String xml) throws RemoteException;
}
