/*
 * Reads every row returned by an externally supplied SQL query over an injected JDBC connection
 * and maps each row into a CuentaCvpn bean, returning them in result order. Both setters must be
 * called before getCuentasCvpn, and the connection is used but not closed here.
 */
package ve.com.digitel.ccinvpn.dao;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.log4j.Logger;

import ve.com.digitel.ccinvpn.model.CuentaCvpn;

public class CvpnDaoImpl {
    private static Logger logger = Logger.getLogger(CvpnDaoImpl.class);
    /**
     * The query must return the columns GSM, IMSI, COMPANYNAME, NUMBER_NAME, HIERARCHY_ID,
     * COMPONENT_ID and IN_STATUS, or getString throws SQLException.
     */
    private String querySelectCuentasVpn;
    private Connection connection;
	
    /**
	 * @param querySelectCuentasVpn the querySelectCuentasVpn to set
	 */
	public void setQuerySelectCuentasVpn(String querySelectCuentasVpn) {
		this.querySelectCuentasVpn = querySelectCuentasVpn;
	}


	/**
	 * @param connection the connection to set
	 */
	public void setConnection(Connection connection) {
		this.connection = connection;
	}

	/**
	 * @return all cuentas vpn
	 */
	public Collection getCuentasCvpn(){
		// Stays empty when the query yields no rows; the raw type means callers cast elements to
		// CuentaCvpn.
		Collection cuentas = new ArrayList ();
		Statement statement = null;
		
		try {
			
			// A null connection throws NullPointerException here, which the SQLException handler
			// does not catch.
			statement = connection.createStatement();
			
			ResultSet resultSet = statement.executeQuery(querySelectCuentasVpn);
			
			while(resultSet.next()){
				CuentaCvpn cuentaCvpn= new CuentaCvpn();
				
				cuentaCvpn.setGsm(resultSet.getString("GSM"));
				cuentaCvpn.setImsi(resultSet.getString("IMSI"));
				cuentaCvpn.setNombreDeLaEmpresa(resultSet.getString("COMPANYNAME"));
				cuentaCvpn.setNumberName(resultSet.getString("NUMBER_NAME"));
				cuentaCvpn.setNumeroDeCuenta(resultSet.getString("HIERARCHY_ID"));
				cuentaCvpn.setNumeroDeComponente(resultSet.getString("COMPONENT_ID"));
				cuentaCvpn.setStatus(resultSet.getString("IN_STATUS"));
				cuentaCvpn.setPlan(resultSet.getString("COMPONENT_ID"));
				
				cuentas.add(cuentaCvpn);
				
			}
			
			
		} catch (SQLException e) {
			// Failures are logged and rethrown unchecked, so a caller never receives a partial
			// list.
			logger.fatal(e);
			throw new RuntimeException(e);
		} finally {
			// Closing the statement also closes its result set.
			if (statement != null) {
				try {
					statement.close();
				} catch (SQLException e) {
					// Close failures are only printed, so rows already read are still returned.
					e.printStackTrace();
				}
			}
		}
		
		
		return cuentas;
		
	}
    
	
}
