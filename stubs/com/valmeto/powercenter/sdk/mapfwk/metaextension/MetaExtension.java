/*
 * Stand-in for the outside mapping SDK's MetaExtension: a small working replacement,
 * written from the project's callers. A named metadata extension value of a repository object.
 */
package com.valmeto.powercenter.sdk.mapfwk.metaextension;

public class MetaExtension {
	private String extensionName;
	private String dataType;
	private String prec;
	private String value;
	private boolean reusable;
	private String maxLength;
	private String domainName;
	private String vendorName;
	private boolean clientEditable = true;
	private boolean clientVisible = true;
	private boolean shareRead = true;
	private boolean shareWrite = true;

	public MetaExtension() {
	}

	public MetaExtension(String extensionName, String dataType, String prec, String value, boolean reusable) {
		this.extensionName = extensionName;
		this.dataType = dataType;
		this.prec = prec;
		this.value = value;
		this.reusable = reusable;
	}

	public String getExtensionName() {
		return extensionName;
	}

	public void setExtensionName(String extensionName) {
		this.extensionName = extensionName;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getPrec() {
		return prec;
	}

	public void setPrec(String prec) {
		this.prec = prec;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean isReusable() {
		return reusable;
	}

	public void setReusable(boolean reusable) {
		this.reusable = reusable;
	}

	public String getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(String maxLength) {
		this.maxLength = maxLength;
	}

	public String getDomainName() {
		return domainName;
	}

	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	public String getVendorName() {
		return vendorName;
	}

	public void setVendorName(String vendorName) {
		this.vendorName = vendorName;
	}

	public boolean isClientEditable() {
		return clientEditable;
	}

	public void setClientEditable(boolean clientEditable) {
		this.clientEditable = clientEditable;
	}

	public boolean isClientVisible() {
		return clientVisible;
	}

	public void setClientVisible(boolean clientVisible) {
		this.clientVisible = clientVisible;
	}

	public boolean isShareRead() {
		return shareRead;
	}

	public void setShareRead(boolean shareRead) {
		this.shareRead = shareRead;
	}

	public boolean isShareWrite() {
		return shareWrite;
	}

	public void setShareWrite(boolean shareWrite) {
		this.shareWrite = shareWrite;
	}
}
