/*
 * Mutable bean holding one account row as eight strings, with a getter and setter per field and no
 * validation, so any field may be null. CvpnDaoImpl fills it column by column from its query.
 */
package ve.com.digitel.ccinvpn.model;

public class CuentaCvpn {
	/**
	 * Filled from the HIERARCHY_ID column.
	 */
	private String numeroDeCuenta;
	/**
	 * Filled from the COMPANYNAME column.
	 */
	private String nombreDeLaEmpresa;
	private String imsi;
	private String gsm;
	/**
	 * Filled from the IN_STATUS column, kept as raw text.
	 */
	private String status;
	private String numberName;
	private String plan;
	/**
	 * Filled from the COMPONENT_ID column.
	 */
	private String numeroDeComponente;

	public String getNumeroDeCuenta() {
		return numeroDeCuenta;
	}

	public void setNumeroDeCuenta(String numeroDeCuenta) {
		this.numeroDeCuenta = numeroDeCuenta;
	}

	public String getNombreDeLaEmpresa() {
		return nombreDeLaEmpresa;
	}

	public void setNombreDeLaEmpresa(String nombreDeLaEmpresa) {
		this.nombreDeLaEmpresa = nombreDeLaEmpresa;
	}

	public String getImsi() {
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public String getGsm() {
		return gsm;
	}

	public void setGsm(String gsm) {
		this.gsm = gsm;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getNumberName() {
		return numberName;
	}

	public void setNumberName(String numberName) {
		this.numberName = numberName;
	}

	public String getPlan() {
		return plan;
	}

	public void setPlan(String plan) {
		this.plan = plan;
	}

	public String getNumeroDeComponente() {
		return numeroDeComponente;
	}

	public void setNumeroDeComponente(String numeroDeComponente) {
		this.numeroDeComponente = numeroDeComponente;
	}
	
}
