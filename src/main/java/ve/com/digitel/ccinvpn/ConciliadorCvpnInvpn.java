/*
 * Reconciles VPN accounts read from a database against a remote service. main takes three file
 * paths, starts a watchdog on the log configuration, builds the reconciler and runs one pass. The
 * constructor reads connection settings from a properties file and opens a JDBC connection. It
 * also loads the account query text from a file and hands both to the DAO. conciliar then asks the
 * DAO for the accounts and dispatches each one, by the first letter of its status, to the shared
 * InvpnAdapter instance.
 */
package ve.com.digitel.ccinvpn;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

import ve.com.digitel.bssint.log.LocalFileWatchdog;
import ve.com.digitel.ccinvpn.dao.CvpnDaoImpl;
import ve.com.digitel.ccinvpn.model.CuentaCvpn;

/**
 * Faltan las excepciones propias de la apl..
 *
 */
public class ConciliadorCvpnInvpn {

    private static String RESOURCE_LOG4J_XML="resource/log4j.xml";

    /**
     * Default relative paths. main replaces all three from its arguments before any instance
     * exists, and init reads them only at construction time.
     */
    private static String BD_SELECT_CUENTAS_VPN_SQL = "bd/selectCuentasVpn.sql";
    private static String RESOURCE_CCINVPN_PROPERTIES="resource/ccinvpn.properties";
    private static Logger logger = Logger.getLogger(ConciliadorCvpnInvpn.class);

    private CvpnDaoImpl cvpnDao;

    private InvpnAdapter invpnAdapter;
    private ResourceBundle ccinvpnProperties;

    public ConciliadorCvpnInvpn() {
        super();
        logger.info("... ");
        init();
    }

    private void init() {
        logger.info("Iniciando... ");
        cvpnDao = new CvpnDaoImpl();
        invpnAdapter = InvpnAdapter.getInstance();

        try {
            // The properties file is opened as a filesystem path relative to the working
            // directory. If any of the four keys read below is absent, getString throws
            // MissingResourceException, which none of the catch blocks intercepts.
            FileInputStream propertiesStream = new FileInputStream(new File(RESOURCE_CCINVPN_PROPERTIES));
            ccinvpnProperties =new PropertyResourceBundle(propertiesStream);
            propertiesStream.close();

            String url = ccinvpnProperties.getString("urlDeBDCvpn");
            String user = ccinvpnProperties.getString("usuarioDeBDCvpn");
            String password = ccinvpnProperties.getString("passwordDeBDCvpn");
            String driver = ccinvpnProperties.getString("driverDeBD");

            if(logger.isDebugEnabled()) {
                // The password is deliberately left out of this debug line.
                logger.debug(new StringBuffer().append(url).append(" - ").append(user).append(" - ").append(driver).toString());
            }
            Class.forName(driver);
            Connection connection = DriverManager.getConnection(url,user,password);
            // The DAO receives the connection here and the query text further down, both before
            // conciliar can run.
            cvpnDao.setConnection(connection);

            File file = new File(BD_SELECT_CUENTAS_VPN_SQL);
            URL resource= file.toURL();
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(resource.openStream()));
            String inputLine;
            StringBuffer buf= new StringBuffer();
            while ((inputLine = in.readLine()) != null) buf.append(new StringBuffer().append(" ").append(inputLine).toString())	;
            in.close();

            String querySelectCuentasVpn = buf.toString();

            if(logger.isDebugEnabled()) {
                logger.debug(querySelectCuentasVpn);
            }
            cvpnDao.setQuerySelectCuentasVpn(querySelectCuentasVpn);

        } catch (FileNotFoundException e) {
            // A missing or unreadable file, a missing driver class or a failed connection stops
            // construction with a RuntimeException.
            logger.fatal(e);
            throw new RuntimeException(e);
        } catch (IOException e) {
            logger.fatal(e);
            throw new RuntimeException(e);
        } catch (SQLException e) {
            logger.fatal(e);
            throw new RuntimeException(e);
        } catch (ClassNotFoundException e) {
            logger.fatal(e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Runs one pass. Status 'U' sends a partial subscriber creation. 'I' creates the account
     * first, then the subscriber. 'D' deletes the subscriber first, then the account. Any other
     * first letter, such as '0' or 'R', is skipped.
     */
    public void conciliar(){
        logger.info("conciliando...");
        final Collection cuentasCvpn = cvpnDao.getCuentasCvpn();
        //Conciliacion
        Iterator iterator = cuentasCvpn.iterator();
        CuentaCvpn cuentaCvpn;
        while(iterator.hasNext()) {
            cuentaCvpn = (CuentaCvpn)iterator.next();

            // Only the first character decides the action. An empty status makes charAt throw
            // StringIndexOutOfBoundsException, which ends the pass at that account.
            String key = cuentaCvpn.getStatus();

            /**
             * 	0.-Init
             * 	I.-Insert
             * 	D.-Delete
             * 	U.- update
             * 	 R.-Remove:cancelado: ya no se usa
             */
            switch (key.charAt(0)){
                case 'U':
                    //crear parcial suscriptor
                    invpnAdapter.crearParcialSuscriptorInvpn(cuentaCvpn);
                    break;
                case 'I':
                    invpnAdapter.crearCuentaInvpn(cuentaCvpn);
                    invpnAdapter.crearSuscriptorInvpn(cuentaCvpn);
                    break;
                case 'D':
                    invpnAdapter.eliminarSuscriptorInvpn(cuentaCvpn);
                    invpnAdapter.eliminarCuentaInvpn(cuentaCvpn);
                    break;
                default:
                    break;
            }
        }
    }
     public static void main(String args[]) {
        // Exactly three arguments are required, in this order: properties file, query file, log4j
        // configuration file.
        if(args ==null || args.length != 3) {
            throw new IllegalArgumentException("args de Ejemplo={resource/ccinvpn.properties, bd/selectCuentasVpn.sql, resource/log4j.xml}");
        }else {
            RESOURCE_CCINVPN_PROPERTIES = args[0];
            BD_SELECT_CUENTAS_VPN_SQL = args[1];
            RESOURCE_LOG4J_XML = args[2];

            LocalFileWatchdog localFileWatchdog=new LocalFileWatchdog(RESOURCE_LOG4J_XML);
            localFileWatchdog.start();
            logger.info(new StringBuffer().append(RESOURCE_CCINVPN_PROPERTIES).append(" - ").append(BD_SELECT_CUENTAS_VPN_SQL).append(" - ").append(RESOURCE_LOG4J_XML).toString());
            logger.info("main...hola");
            // The static paths must already be assigned here, because the constructor's init reads
            // them.
            ConciliadorCvpnInvpn conciliadorCvpnInvpn = new ConciliadorCvpnInvpn();
            conciliadorCvpnInvpn.conciliar();
        }
    }

}
