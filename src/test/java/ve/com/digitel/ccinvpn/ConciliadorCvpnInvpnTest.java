/*
 * Tests the CVPN-to-INVPN reconciler end to end, using an in-memory H2 database and a local HTTP
 * server in place of the ARE endpoint. Class setup starts that server on a free port. It records
 * every request body in the shared list cuerpos and answers with the status held in estadoAre.
 * Before each test the list is cleared, the status is reset to 200 and the InvpnAdapter singleton
 * is pointed at the server, so each test inspects only the requests it caused. Helpers pull the
 * service name and named parameters out of the captured XML with regular expressions.
 */
package ve.com.digitel.ccinvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import ve.com.digitel.ccinvpn.dao.CvpnDaoImpl;
import ve.com.digitel.ccinvpn.model.CuentaCvpn;

public class ConciliadorCvpnInvpnTest {

    /**
     * DB_CLOSE_DELAY=-1 keeps the in-memory database alive after connections close, so the tables
     * this test creates are still there when main opens its own connection from the properties
     * file.
     */
    private static final String URL_BD = "jdbc:h2:mem:cvpn;DB_CLOSE_DELAY=-1";
    private static HttpServer are;
    private static String direccionAre;
    /**
     * Holds request bodies in arrival order. It is static because the handler is built in a static
     * setup method and is shared by all tests.
     */
    private static List cuerpos = new ArrayList();
    /**
     * Read on every request, so a test can change the reply status before it triggers a send.
     */
    private static int estadoAre;

    @Rule
    public TemporaryFolder carpeta = new TemporaryFolder();

    @BeforeClass
    public static void iniciarAre() throws IOException {
        // Port 0 lets the system pick a free port, and backlog 0 uses the system default.
        are = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        are.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                InputStream in = exchange.getRequestBody();
                cuerpos.add(new String(in.readAllBytes(), "UTF-8"));
                // A length of -1 sends no body, so the client sees only the status.
                exchange.sendResponseHeaders(estadoAre, -1);
                exchange.close();
            }
        });
        are.start();
        // The "/" context matches every path, so "/are" reaches the handler.
        direccionAre = "http://localhost:" + are.getAddress().getPort() + "/are";
    }

    @AfterClass
    public static void detenerAre() {
        are.stop(0);
    }

    @Before
    public void apuntarAlAre() {
        cuerpos.clear();
        // Both resets are needed because areConErrorOInalcanzableNoEnviadoALaCola sets 500 and
        // points the singleton at a closed port, and later tests would otherwise inherit that
        // state.
        estadoAre = 200;
        InvpnAdapter.getInstance().setAgentEndpointAddress(direccionAre);
    }

    @Test
    public void mainEnviaLosServiciosSegunElEstadoDeCadaCuenta() throws Exception {
        Connection connection = DriverManager.getConnection(URL_BD, "sa", "");
        // The script is resolved against the working directory and creates CUENTAS_CVPN, whose
        // column order the insert below follows.
        connection.createStatement().execute("RUNSCRIPT FROM 'bd/cvpn.sql'");
        PreparedStatement insert = connection.prepareStatement("INSERT INTO CUENTAS_CVPN VALUES (?, ?, ?, ?, ?, ?, ?)");
        // Each row is GSM, component and status letter. The expected list below maps them this
        // way: row 0 (801, I) gives a VPN and a subscriber create in G1, row 1 (999, U) gives a
        // partial subscriber create in G2, row 2 (800, D) deletes the subscriber and then the VPN
        // in G3, and row 3 (800, R) sends nothing.
        String[][] filas = { { "04121234567", "801", "I" }, { "04127654321", "999", "U" },
                { "04160000003", "800", "D" }, { "04160000004", "800", "R" } };
        for (int i = 0; i < filas.length; i++) {
            insert.setString(1, filas[i][0]);
            insert.setString(2, "73402000000000" + i);
            insert.setString(3, "Empresa");
            insert.setString(4, "Nombre");
            // The account number is i+1, which appears as GroupId G1 to G4.
            insert.setString(5, "" + (i + 1));
            insert.setString(6, filas[i][1]);
            insert.setString(7, filas[i][2]);
            insert.executeUpdate();
        }

        // Takes three arguments in this order: the properties file, the select query file and the
        // log4j XML.
        ConciliadorCvpnInvpn.main(new String[] { propiedades(), "bd/selectCuentasVpn.sql", "resource/log4j.xml" });

        List enviados = new ArrayList();
        for (int i = 0; i < cuerpos.size(); i++) {
            String xml = (String) cuerpos.get(i);
            // Each request is reduced to "service GroupId", so order and grouping are checked in
            // one comparison. A missing GroupId shows as "null".
            enviados.add(leer(xml, "service=\"([^\"]*)\"") + " " + parametro(xml, "GroupId"));
        }
        assertEquals(Arrays.asList(new String[] { "invpn.crear.vpn G1", "invpn.crear.suscriptor G1",
                "invpn.crear.parcial.suscriptor G2", "invpn.eliminar.suscriptor G3", "invpn.eliminar.vpn G3" }), enviados);
        // The leading 0 of GSM 04121234567 is dropped in UserId.
        assertEquals("4121234567", parametro((String) cuerpos.get(1), "UserId"));
        assertEquals("MEDIO", parametro((String) cuerpos.get(1), "Plan"));
        // Body 2 comes from row 1, so component 999 is expected to map to BASICO, while 801 above
        // maps to MEDIO.
        assertEquals("BASICO", parametro((String) cuerpos.get(2), "Plan"));
        // Appenders on the root logger show that main loaded the log4j XML.
        assertTrue("log4j configurado desde el XML", Logger.getRootLogger().getAllAppenders().hasMoreElements());
    }

    @Test
    public void consultaConColumnaFaltanteFallaYCierraLaSentencia() throws Exception {
        final Connection connection = DriverManager.getConnection(URL_BD, "sa", "");
        final List sentencias = new ArrayList();
        CvpnDaoImpl dao = new CvpnDaoImpl();
        // The proxy forwards each Connection call to the real H2 connection and records its return
        // value. The test takes the first recorded result as the statement the DAO created.
        dao.setConnection((Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Connection.class },
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        Object resultado = method.invoke(connection, args);
                        sentencias.add(resultado);
                        return resultado;
                    }
                }));
        // This query returns only a GSM column, so building an account from the row must fail
        // rather than yield a half-filled one.
        dao.setQuerySelectCuentasVpn("SELECT '04121234567' AS GSM");
        try {
            dao.getCuentasCvpn();
            fail("una lista incompleta no debe pasar por completa");
        } catch (RuntimeException e) {
            assertTrue(((Statement) sentencias.get(0)).isClosed());
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void mainConArgumentosDeMasOMenos() {
        // One argument instead of three must be rejected.
        ConciliadorCvpnInvpn.main(new String[] { "resource/ccinvpn.properties" });
    }

    @Test
    public void mainSinArchivoDePropiedadesSeDetiene() {
        try {
            ConciliadorCvpnInvpn.main(new String[] { "no/existe.properties", "bd/selectCuentasVpn.sql", "resource/log4j.xml" });
            fail();
        } catch (RuntimeException e) {
            // main is expected to wrap the missing-file error in an unchecked exception.
            assertTrue(e.getCause() instanceof FileNotFoundException);
        }
    }

    @Test
    public void eliminarParcialSuscriptorEnviaSoloIdentificadoresYPlan() {
        InvpnAdapter.getInstance().eliminarParcialSuscriptorInvpn(cuenta());

        // Index 0 is this test's request, because @Before cleared the list.
        String xml = (String) cuerpos.get(0);
        assertEquals("invpn.eliminar.parcial.suscriptor", leer(xml, "service=\"([^\"]*)\""));
        List nombres = new ArrayList();
        Matcher matcher = Pattern.compile("name=\"([^\"]*)\"").matcher(xml);
        while (matcher.find()) {
            nombres.add(matcher.group(1));
        }
        // Sorting makes the check independent of the order in which the parameter map is iterated.
        Collections.sort(nombres);
        // Exactly these five names, so IMSI, number name and company name must not be sent.
        assertEquals(Arrays.asList(new String[] { "CompanyId", "GroupId", "Plan", "TraceId", "UserId" }), nombres);
    }

    @Test
    public void areConErrorOInalcanzableNoEnviadoALaCola() throws IOException {
        estadoAre = 500;
        // A 500 reply must be reported on stdout rather than thrown.
        assertTrue(salidaDeCrearCuenta().indexOf("No enviado a la cola") >= 0);

        // Binding to port 0 and closing again yields a port that is very likely free, so the
        // connection is refused.
        ServerSocket libre = new ServerSocket(0);
        libre.close();
        InvpnAdapter.getInstance().setAgentEndpointAddress("http://localhost:" + libre.getLocalPort() + "/are");
        assertTrue(salidaDeCrearCuenta().indexOf("No enviado a la cola") >= 0);
    }

    private String salidaDeCrearCuenta() {
        PrintStream original = System.out;
        ByteArrayOutputStream salida = new ByteArrayOutputStream();
        // Autoflush makes sure everything printed reaches the buffer before it is read.
        System.setOut(new PrintStream(salida, true));
        try {
            InvpnAdapter.getInstance().crearCuentaInvpn(cuenta());
        } finally {
            // Restoring in finally keeps later tests from printing into this buffer if the call
            // throws.
            System.setOut(original);
        }
        return salida.toString();
    }

    private CuentaCvpn cuenta() {
        CuentaCvpn cuenta = new CuentaCvpn();
        cuenta.setGsm("04121234567");
        cuenta.setImsi("734020000000001");
        cuenta.setNumeroDeCuenta("1");
        cuenta.setNumeroDeComponente("800");
        cuenta.setNumberName("Nombre");
        cuenta.setNombreDeLaEmpresa("Empresa");
        return cuenta;
    }

    private String propiedades() throws IOException {
        // TemporaryFolder deletes the file after each test.
        File archivo = carpeta.newFile("ccinvpn.properties");
        FileWriter writer = new FileWriter(archivo);
        // Nothing follows "passwordDeBDCvpn=", which gives an empty password matching the "sa"
        // login used above.
        writer.write("urlDeBDCvpn=" + URL_BD + "\nusuarioDeBDCvpn=sa\npasswordDeBDCvpn=\ndriverDeBD=org.h2.Driver\n");
        writer.close();
        return archivo.getPath();
    }

    private static String parametro(String xml, String nombre) {
        // Returns the element text as written, so escaped characters such as &amp; stay escaped.
        return leer(xml, "<param name=\"" + nombre + "\">([^<]*)</param>");
    }

    private static String leer(String xml, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(xml);
        // Only the first match counts, and null means no match.
        return matcher.find() ? matcher.group(1) : null;
    }
}
