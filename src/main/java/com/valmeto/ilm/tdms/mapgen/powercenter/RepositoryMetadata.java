/*
 * Collects the settings needed to reach a PowerCenter repository and converts them into the SDK's
 * Repository object. Several setters trim whitespace from their input, and the security domain
 * also has its case corrected. toRepository reads the stored values when it is called, so every
 * setter should run before it.
 */
package com.valmeto.ilm.tdms.mapgen.powercenter;

import com.valmeto.powercenter.sdk.mapfwk.repository.RepoConnectionInfo;
import com.valmeto.powercenter.sdk.mapfwk.repository.Repository;

public class RepositoryMetadata {
	
	private String name;
	private String clientLocation;
	/**
	 * Starts at the enum default of 9.5, so toRepository has a version even if none is set;
	 * setting it to null makes toRepository throw NullPointerException.
	 */
	private PowerCenterVersion powerCenterVersion = PowerCenterVersion.getDefaultVersion();
	private String domainName;
	private String repositoryName;
	private String securityDomain;
	private String userName;
	private String password;
	private String targetFolder;
	private String integrationService;
	private String serverLocation;
	private String databaseType;
	private String portNumber;
	private String pmrepCacheFolder;
	private String hostname;
    private String codePage;
    private String xmlEncodingScheme;

	/**
	 * Returns the name for preparing the Repository Metadata object.
	 * 
	 * @return
	 */
	public String getName() {
		return name;
	}
	public void setName(String name) {
		// Trims without a null check, so a null name throws NullPointerException;
		// setRepositoryName behaves the same way.
		this.name = name.trim();
	}
	public String getClientLocation() {
		return clientLocation;
	}
	public void setClientLocation(String clientLocation) {
		this.clientLocation = clientLocation;
	}
	public PowerCenterVersion getPowerCenterVersion() {
		return powerCenterVersion;
	}
	public void setPowerCenterVersion(PowerCenterVersion powerCenterVersion) {
		this.powerCenterVersion = powerCenterVersion;
	}
	public String getDomainName() {
		return domainName;
	}
	public void setDomainName(String infaDomain) {
		// Null is stored as it is and any other value is trimmed, the same as in the target folder
		// and integration service setters.
		if (null != infaDomain) {
			infaDomain = infaDomain.trim();
		}
		this.domainName = infaDomain;
	}
	
	public String getRepositoryName() {
		return repositoryName;
	}
	public void setRepositoryName(String repositoryName) {
		this.repositoryName = repositoryName.trim();
	}
	public String getSecurityDomain() {
		return securityDomain;
	}
	public void setSecurityDomain(String securityDomain) {
		if (null != securityDomain) {
			securityDomain = securityDomain.trim();
			// "native" in any case is stored as "Native"; for example, " NATIVE " becomes "Native"
			// after trimming, while other domains keep their case.
			if ("native".equalsIgnoreCase(securityDomain)) {
				securityDomain = "Native";
			}
		}
		this.securityDomain = securityDomain;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		// User name and password are stored unchanged and become the admin credentials in
		// toRepository.
		this.userName = userName;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
	    this.password = password;
	}
	public String getTargetFolder() {
		return targetFolder;
	}
	public void setTargetFolder(String targetFolder) {
		if (null != targetFolder) {
			targetFolder = targetFolder.trim();
		}
		this.targetFolder = targetFolder;
	}
	public String getIntegrationService() {
		return integrationService;
	}
	public void setIntegrationService(String infaService) {
		if (null != infaService) {
			infaService = infaService.trim();
		}
		this.integrationService = infaService;
	}

	public String getServerLocation() {
		return serverLocation;
	}
	
	public String getDatabaseType() {
		return databaseType;
	}
	
	public String getPortNumber() {
		return portNumber;
	}
	
	public void setServerLocation(String serverLocation) {
		this.serverLocation = serverLocation;
	}
	
	public void setDatabaseType(String databaseType) {
		this.databaseType = databaseType;
	}

	public void setPortNumber(String portNumber) {
		this.portNumber = portNumber;
	}

	public String getPmrepCacheFolder() {
		return pmrepCacheFolder;
	}

	public void setPmrepCacheFolder(String pmrepCacheFolder) {
		this.pmrepCacheFolder = pmrepCacheFolder;
	}
	
	public String getHostname() {
		return hostname;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}
	
	public String getXmlEncodingScheme() {
		return xmlEncodingScheme;
	}
	public void setXmlEncodingScheme(String xmlEncodingScheme) {
		this.xmlEncodingScheme = xmlEncodingScheme;
	}
	
	public String getCodePage() {
		return codePage;
	}
	
	public void setCodePage(String codePage) {
		this.codePage = codePage;
	}
	
	public Repository toRepository() {

		Repository repo = new Repository();
		// The name is used both as the repository's name and, further down, as the target
		// repository name in the connection info.
		repo.setName(getName());
		final RepoConnectionInfo repConnectionInfo = new RepoConnectionInfo();
		repConnectionInfo.setAdminPassword(getPassword());
		repConnectionInfo.setAdminUsername(getUserName());
		repConnectionInfo.setPcClientInstallPath(getClientLocation());
		repConnectionInfo.setRepoServerDomainName(getDomainName());
		repConnectionInfo.setSecurityDomain(getSecurityDomain());
		repConnectionInfo.setTargetFolderName(getTargetFolder());
		// The connection info receives the version's text, for example "9.1", rather than the enum
		// constant.
		repConnectionInfo.setVersion(getPowerCenterVersion().getVersionString());
		repConnectionInfo.setDatabaseType(getDatabaseType());
		repConnectionInfo.setPcServerInstallPath(getServerLocation());
		// The one port number fills both the repository server port and the server port.
		repConnectionInfo.setRepoServerPort(getPortNumber());
		repConnectionInfo.setServerPort(getPortNumber());
		repConnectionInfo.setPmrepCacheFolder(getPmrepCacheFolder());
		repConnectionInfo.setRepoServerHost(getHostname());
		repConnectionInfo.setTargetRepoName(getName());
		// Encoding and code page are passed on only when they are set, so a null here never
		// overwrites what RepoConnectionInfo already holds.
		if (null != getXmlEncodingScheme()) {
		    repConnectionInfo.setXmlEncodingScheme(getXmlEncodingScheme());
		}
		if (null != getCodePage()) {
		    repConnectionInfo.setCodepage(getCodePage());
		}
		repo.setRepoConnectionInfo(repConnectionInfo);
		
		return repo;
	}
 
}
