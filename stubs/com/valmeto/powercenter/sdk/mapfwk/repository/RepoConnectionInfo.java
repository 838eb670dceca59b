/*
 * Stand-in for the outside mapping SDK's repository connection details (not the maker's code):
 * a plain bean of the values the project hands to the repository stand-in
 * (PmrepRepositoryConnectionManager), which checks them on connect.
 */
package com.valmeto.powercenter.sdk.mapfwk.repository;

public class RepoConnectionInfo {

	private String adminUsername;
	private String adminPassword;
	private String pcClientInstallPath;
	private String pcServerInstallPath;
	private String pmrepCacheFolder;
	private String repoServerDomainName;
	private String repoServerHost;
	private String repoServerPort;
	private String serverPort;
	private String securityDomain;
	private String targetFolderName;
	private String targetRepoName;
	private String version;
	private String databaseType;
	// Kept unless the caller sets them (RepositoryMetadata.toRepository sets them only when given).
	private String xmlEncodingScheme = "UTF-8";
	private String codepage = "UTF-8";

	public RepoConnectionInfo() {
	}

	public String getAdminUsername() {
		return adminUsername;
	}

	public void setAdminUsername(String adminUsername) {
		this.adminUsername = adminUsername;
	}

	public String getAdminPassword() {
		return adminPassword;
	}

	public void setAdminPassword(String adminPassword) {
		this.adminPassword = adminPassword;
	}

	public void setPcClientInstallPath(String pcClientInstallPath) {
		this.pcClientInstallPath = pcClientInstallPath;
	}

	public void setPcServerInstallPath(String pcServerInstallPath) {
		this.pcServerInstallPath = pcServerInstallPath;
	}

	public String getPmrepCacheFolder() {
		return pmrepCacheFolder;
	}

	public void setPmrepCacheFolder(String pmrepCacheFolder) {
		this.pmrepCacheFolder = pmrepCacheFolder;
	}

	public String getRepoServerDomainName() {
		return repoServerDomainName;
	}

	public void setRepoServerDomainName(String repoServerDomainName) {
		this.repoServerDomainName = repoServerDomainName;
	}

	public String getRepoServerHost() {
		return repoServerHost;
	}

	public void setRepoServerHost(String repoServerHost) {
		this.repoServerHost = repoServerHost;
	}

	public String getRepoServerPort() {
		return repoServerPort;
	}

	public void setRepoServerPort(String repoServerPort) {
		this.repoServerPort = repoServerPort;
	}

	public void setServerPort(String serverPort) {
		this.serverPort = serverPort;
	}

	public void setSecurityDomain(String securityDomain) {
		this.securityDomain = securityDomain;
	}

	public void setTargetFolderName(String targetFolderName) {
		this.targetFolderName = targetFolderName;
	}

	public String getTargetRepoName() {
		return targetRepoName;
	}

	public void setTargetRepoName(String targetRepoName) {
		this.targetRepoName = targetRepoName;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setDatabaseType(String databaseType) {
		this.databaseType = databaseType;
	}

	public String getXmlEncodingScheme() {
		return xmlEncodingScheme;
	}

	public void setXmlEncodingScheme(String xmlEncodingScheme) {
		this.xmlEncodingScheme = xmlEncodingScheme;
	}

	public void setCodepage(String codepage) {
		this.codepage = codepage;
	}
}
