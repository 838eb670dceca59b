/*
 * Holds one named metadata extension of a data source as strings plus a reusable flag. An instance
 * is built empty, by the static factory from an XmlSourceMetadataExtension, or by copying another
 * instance. The factory pushes each XML attribute through the matching setter, fills precision
 * from MAXLENGTH and parses the reusable text with Boolean.valueOf. The copy constructor carries
 * only name, value, dataType, prec and reusable. The name and data type getters assert non-null,
 * while getValue turns null into "".
 */
package com.valmeto.ilm.tdms.mapgen.compiler.algebra;

import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlSourceMetadataExtension;

public class DataSourceMetaExtension {

	/**
	 * name, value and dataType start as "" so a fresh instance passes the asserts in getName and
	 * getDataType; the setters can still store null.
	 */
	private String name = "";
	private String value = "";
	private String dataType = "";
	/**
	 * prec is read and written both by getPrec/setPrec and by getPrecision/setPrecision; both
	 * pairs use this one field.
	 */
	private String prec;
	private boolean reusable;
	private String vendorname;
	private String domainname;
	private String maxlength;
	private String description;
	private String isshareread;
	private String issharewrite;
	private String isclientvisible;
	private String isclienteditable;
	private String componentversion;

	public DataSourceMetaExtension() {

	}

	public static DataSourceMetaExtension fromXMLMetaExt(
			XmlSourceMetadataExtension metaext) {

		DataSourceMetaExtension dsMetaExt = new DataSourceMetaExtension();

		dsMetaExt.setComponentversion(metaext.getCOMPONENTVERSION());
		dsMetaExt.setDataType(metaext.getDATATYPE());
		dsMetaExt.setDescription(metaext.getDESCRIPTION());
		dsMetaExt.setDomainname(metaext.getDOMAINNAME());
		dsMetaExt.setIsclienteditable(metaext.getISCLIENTEDITABLE());
		dsMetaExt.setIsclientvisible(metaext.getISCLIENTVISIBLE());
		dsMetaExt.setIsshareread(metaext.getISSHAREREAD());
		dsMetaExt.setIssharewrite(metaext.getISSHAREWRITE());
		dsMetaExt.setMaxlength(metaext.getMAXLENGTH());
		dsMetaExt.setName(metaext.getNAME());
		// Precision comes from MAXLENGTH, the same attribute that fills maxlength, so after the
		// factory both fields hold the same text.
		dsMetaExt.setPrec(metaext.getMAXLENGTH());
		// Boolean.valueOf yields true only for "true" in any letter case; null or any other text
		// gives false.
		dsMetaExt.setReusable(Boolean.valueOf(metaext.getISREUSABLE()));
		dsMetaExt.setValue(metaext.getVALUE());
		dsMetaExt.setVendorname(metaext.getVENDORNAME());

		return dsMetaExt;

	}

	/**
	 * Only five fields are copied; vendorname, domainname, maxlength, description, the share and
	 * client flags and componentversion stay null in the copy.
	 */
	public DataSourceMetaExtension(DataSourceMetaExtension other) {
		this.name = other.name;
		this.value = other.value;
		this.dataType = other.dataType;
		this.prec = other.prec;
		this.reusable = other.reusable;
	}

	public String getName() {
		// The assert runs only when assertions are enabled; otherwise a null name is returned as
		// is.
		assert name != null;
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDataType() {
		assert dataType != null;
		return dataType;
	}

	public String getPrec() {
		return prec;
	}

	public String getVendorname() {
		return vendorname;
	}

	public String getDomainname() {
		return domainname;
	}

	public String getMaxlength() {
		return maxlength;
	}

	public String getDescription() {
		return description;
	}

	public String getIsshareread() {
		return isshareread;
	}

	public String getIssharewrite() {
		return issharewrite;
	}

	public String getIsclientvisible() {
		return isclientvisible;
	}

	public String getIsclienteditable() {
		return isclienteditable;
	}

	public String getComponentversion() {
		return componentversion;
	}

	public void setPrec(String prec) {
		this.prec = prec;
	}

	public void setVendorname(String vendorname) {
		this.vendorname = vendorname;
	}

	public void setDomainname(String domainname) {
		this.domainname = domainname;
	}

	public void setMaxlength(String maxlength) {
		this.maxlength = maxlength;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setIsshareread(String isshareread) {
		this.isshareread = isshareread;
	}

	public void setIssharewrite(String issharewrite) {
		this.issharewrite = issharewrite;
	}

	public void setIsclientvisible(String isclientvisible) {
		this.isclientvisible = isclientvisible;
	}

	public void setIsclienteditable(String isclienteditable) {
		this.isclienteditable = isclienteditable;
	}

	public void setComponentversion(String componentversion) {
		this.componentversion = componentversion;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getPrecision() {
		return prec;
	}

	public void setPrecision(String prec) {
		this.prec = prec;
	}

	/**
	 * A null value is reported as "", so toString and callers of this getter never receive null.
	 */
	public String getValue() {
		if (value == null)
			return "";
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean isReusable() {
		return this.reusable;
	}

	public void setReusable(boolean reusable) {
		this.reusable = reusable;
	}

	@Override
	public String toString() {
		// No separator comes before "prec=" or after " reusable"; for example name k, value v,
		// type string, prec 10 and reusable true give "k v stringprec=10 reusabletrue".
		return getName() + " " + getValue() + " " + getDataType() + "prec="
				+ getPrecision() + " reusable" + isReusable();
	}

}
