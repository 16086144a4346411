/*
 * Turns a CuentaCvpn into requests for a remote request agent. Each public operation fills a
 * HashMap with named fields and maps the account's component number to a plan name. It then passes
 * the map and a service name to sendRequestXmlToInvpn, which renders XML through RequestAgentUtil
 * and sends it through the locator's RequestAgent. One eagerly created instance is shared through
 * getInstance, and every request draws its TraceId from a static counter. Responses are only
 * logged or printed and are never returned to callers.
 */
package ve.com.digitel.ccinvpn;

import java.rmi.RemoteException;
import java.util.HashMap;

import javax.xml.rpc.ServiceException;

import org.apache.log4j.Logger;

import ve.com.digitel.are.client.RequestAgent;
import ve.com.digitel.are.client.RequestAgentServiceLocator;
import ve.com.digitel.are.client.RequestAgentUtil;
import ve.com.digitel.ccinvpn.model.CuentaCvpn;

public class InvpnAdapter {
    Logger logger=Logger.getLogger(InvpnAdapter.class);

    //<CvpnSchema,InvpnSchema>
    HashMap planMap = new HashMap();
    private RequestAgentServiceLocator agentServiceLocator = new RequestAgentServiceLocator();
    /**
     * Shared by all requests. generateTraceId cycles it through 0 to 9999.
     */
    private static int traceColaHLR = 0;

    //Singleton
    private static InvpnAdapter invpnAdapter = new InvpnAdapter();

    public static InvpnAdapter getInstance(){
        return invpnAdapter;
    }

    /**
     * Affects only the agents that the locator hands out after this call.
     */
    public void setAgentEndpointAddress(String dirInvpnWs) {
        this.agentServiceLocator.setRequestAgentEndpointAddress(dirInvpnWs);
    }

    private InvpnAdapter(){
        super();
        init();
    }

    //Metodo init. Prepara el mapa de los planes equivalentes
    private void init() {
        llenarPlanesEquivalencias();
    }

    //Metodo que llena las equivalencias
    private void llenarPlanesEquivalencias() {
        planMap.put("800", "BASICO");
        planMap.put("801", "MEDIO");
        planMap.put("802", "AVANZADO");
    }

    //Metodo que retorna la equivalencia buscada de cada cuentaCvpn
    private Object getEquivalencia(CuentaCvpn cuentaCvpn) {
        Object planInvpn = planMap.get(cuentaCvpn.getNumeroDeComponente());
        if (planInvpn == null) {
        	 logger.warn(new StringBuffer().append("No existe el plan:").append(cuentaCvpn.getNumeroDeComponente()).toString());
            planInvpn = planMap.get("800");
        }
        return planInvpn;
    }

    /**
     * Returns the agent's response text. If obtaining the agent or the remote call fails with
     * ServiceException or RemoteException, the stack trace is printed, the exception is not
     * rethrown, and the initial "No enviado a la cola" is returned instead.
     */
    private String sendRequestXmlToInvpn(String service, HashMap hashMap) {
        logger.info(new StringBuffer().append(service).append(" - ").append(hashMap).toString());
        String proccessRequest = "No enviado a la cola";
        RequestAgentUtil requestAgentUtil = new RequestAgentUtil();

        // The XML is built before any network step, so it is logged and printed even when the
        // agent lookup later fails.
        final String xmlRequest = requestAgentUtil.getRequestXML(service, hashMap);

        logger.info(xmlRequest);
        System.out.println(xmlRequest);
        try {
            RequestAgent requestAgent = this.agentServiceLocator.getRequestAgent();
            proccessRequest = requestAgent.proccessRequest(xmlRequest);
        } catch (ServiceException e) {
            e.printStackTrace();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return proccessRequest;
    }

    /**
     * UserId drops the first character of the GSM value, so "01234" becomes "1234", and an empty
     * value makes substring throw. GroupId is "G" plus the account number, so account 123 gives
     * "G123".
     */
    public void crearSuscriptorInvpn(CuentaCvpn cuentaCvpn){
        logger.info(new StringBuffer().append(" ").append(cuentaCvpn).toString());
        String service = "invpn.crear.suscriptor";

        HashMap hashMap = new HashMap();
        hashMap.put("TraceId", new StringBuffer().append("").append(generateTraceId()).toString());
        hashMap.put("CompanyId", new StringBuffer().append("").append(cuentaCvpn.getNumeroDeCuenta()).toString());
        hashMap.put("GroupId", new StringBuffer().append("G").append(cuentaCvpn.getNumeroDeCuenta()).toString());
        hashMap.put("Plan", getEquivalencia(cuentaCvpn));// <-- aplicar equivalencia
        hashMap.put("Imsi", cuentaCvpn.getImsi());
        hashMap.put("UserId", cuentaCvpn.getGsm().substring(1));
        hashMap.put("NumberName", cuentaCvpn.getNumberName());

        final String proccessRequest =sendRequestXmlToInvpn(service, hashMap);
        System.out.println(proccessRequest);
    }

    /**
     * Uses the same fields and derivations as crearSuscriptorInvpn but a different service name.
     * conciliar sends this for status 'U'.
     */
    public void crearParcialSuscriptorInvpn(CuentaCvpn cuentaCvpn) {
        logger.info(new StringBuffer().append(" ").append(cuentaCvpn).toString());
        String service = "invpn.crear.parcial.suscriptor";

        HashMap hashMap = new HashMap();
        hashMap.put("TraceId", new StringBuffer().append("").append(generateTraceId()).toString());
        hashMap.put("CompanyId", new StringBuffer().append("").append(cuentaCvpn.getNumeroDeCuenta()).toString());
        hashMap.put("GroupId", new StringBuffer().append("G").append(cuentaCvpn.getNumeroDeCuenta()).toString());
        hashMap.put("Plan", getEquivalencia(cuentaCvpn));// <-- aplicar equivalencia
        hashMap.put("Imsi", cuentaCvpn.getImsi());
        hashMap.put("UserId", cuentaCvpn.getGsm().substring(1));
        hashMap.put("NumberName", cuentaCvpn.getNumberName());
        final String proccessRequest =sendRequestXmlToInvpn(service, hashMap);
        System.out.println(proccessRequest);
    }

    /**
     * Returns the current counter as text, then advances it and wraps from 10000 back to 0. The
     * first call returns "0" and the 10000th returns "9999". The 10001st returns "0" again.
     */
    private String generateTraceId() {
        String cadena = new StringBuffer().append("").append(traceColaHLR).toString();
        traceColaHLR++;
        if(traceColaHLR>=10000){
            traceColaHLR=0;
        }
        return cadena;
    }

    /**
     * Carries the same seven fields as subscriber creation. conciliar calls it before
     * eliminarCuentaInvpn for status 'D'.
     */
    public void eliminarSuscriptorInvpn(CuentaCvpn cuentaCvpn){

        logger.info(new StringBuffer().append(" ").append(cuentaCvpn).toString());
        String service = "invpn.eliminar.suscriptor";

        HashMap hashMap = new HashMap();

        hashMap.put("TraceId", new StringBuffer().append("").append(generateTraceId()).toString());
        hashMap.put("CompanyId", new StringBuffer().append("").append(cuentaCvpn.getNumeroDeCuenta()).toString());
        hashMap.put("GroupId", new StringBuffer().append("G").append(cuentaCvpn.getNumeroDeCuenta()).toString());
        hashMap.put("UserId", cuentaCvpn.getGsm().substring(1));
        hashMap.put("Plan", getEquivalencia(cuentaCvpn));// <-- aplicar equivalencia
        hashMap.put("Imsi", cuentaCvpn.getImsi());
        hashMap.put("NumberName", cuentaCvpn.getNumberName());

        final String proccessRequest = sendRequestXmlToInvpn(service, hashMap);

        System.out.println(proccessRequest);
    }

    /**
     * Sends only TraceId, CompanyId, GroupId, UserId and Plan, with no Imsi or NumberName.
     */
    public void eliminarParcialSuscriptorInvpn(CuentaCvpn cuentaCvpn){
        logger.info(new StringBuffer().append(" ").append(cuentaCvpn).toString());
        String service = "invpn.eliminar.parcial.suscriptor";

        HashMap hashMap = new HashMap();
        hashMap.put("TraceId", new StringBuffer().append("").append(generateTraceId()).toString());
        hashMap.put("CompanyId", new StringBuffer().append("").append(cuentaCvpn.getNumeroDeCuenta()).toString());
        hashMap.put("GroupId", new StringBuffer().append("G").append(cuentaCvpn.getNumeroDeCuenta()).toString());
        hashMap.put("UserId", cuentaCvpn.getGsm().substring(1));
        hashMap.put("Plan", getEquivalencia(cuentaCvpn));// <-- aplicar equivalencia

        final String proccessRequest = sendRequestXmlToInvpn(service, hashMap);

        System.out.println(proccessRequest);
    }
    /**
     * The company name fills both CompanyName and GroupName. GroupId uses the same "G" prefix rule
     * as the subscriber requests, so the subscriber calls that follow for status 'I' build the
     * same group identifier.
     */
    public void crearCuentaInvpn(CuentaCvpn cuentaCvpn){
        logger.info(new StringBuffer().append(" ").append(cuentaCvpn).toString());
        String service = "invpn.crear.vpn";

        HashMap hashMap = new HashMap();
        hashMap.put("TraceId", new StringBuffer().append("").append(generateTraceId()).toString());
        hashMap.put("CompanyId", new StringBuffer().append("").append(cuentaCvpn.getNumeroDeCuenta()).toString());
        hashMap.put("CompanyName", cuentaCvpn.getNombreDeLaEmpresa());
        hashMap.put("GroupId", new StringBuffer().append("G").append(cuentaCvpn.getNumeroDeCuenta()).toString());
        hashMap.put("GroupName", cuentaCvpn.getNombreDeLaEmpresa());
        hashMap.put("Plan", getEquivalencia(cuentaCvpn));// <-- aplicar equivalencia

        final String proccessRequest =sendRequestXmlToInvpn(service, hashMap);
        System.out.println(proccessRequest);
    }

    /**
     * Sends only TraceId, CompanyId, GroupId and Plan. For status 'D' it runs after the subscriber
     * deletion.
     */
    public void eliminarCuentaInvpn(CuentaCvpn cuentaCvpn) {
        logger.info(new StringBuffer().append(" ").append(cuentaCvpn).toString());
        String service = "invpn.eliminar.vpn";

        HashMap hashMap = new HashMap();
        hashMap.put("TraceId", new StringBuffer().append("").append(generateTraceId()).toString());
        hashMap.put("CompanyId", new StringBuffer().append("").append(cuentaCvpn.getNumeroDeCuenta()).toString());
        hashMap.put("GroupId", new StringBuffer().append("G").append(cuentaCvpn.getNumeroDeCuenta()).toString());
        hashMap.put("Plan", getEquivalencia(cuentaCvpn));// <-- aplicar equivalencia

        final String proccessRequest =sendRequestXmlToInvpn(service, hashMap);

        System.out.println(proccessRequest);
    }
}
