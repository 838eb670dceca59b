/*
 * Stand-in for the outside mapping SDK's ABAPProgram: a small working replacement,
 * written from the project's callers. The settings for installing the ABAP program of an SAP
 * mapping.
 */
package com.valmeto.powercenter.sdk.mapfwk.core;

public class ABAPProgram {
	private String username;
	private String password;
	private String client;
	private String language;
	private String connectString;
	private String outputFileLocation;
	private String developmentClass;
	private String mappingName;
	private String folderName;

	public ABAPProgram() {
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getClient() {
		return client;
	}

	public void setClient(String client) {
		this.client = client;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getConnectString() {
		return connectString;
	}

	public void setConnectString(String connectString) {
		this.connectString = connectString;
	}

	public String getOutputFileLocation() {
		return outputFileLocation;
	}

	public void setOutputFileLocation(String outputFileLocation) {
		this.outputFileLocation = outputFileLocation;
	}

	public String getDevelopmentClass() {
		return developmentClass;
	}

	public void setDevelopmentClass(String developmentClass) {
		this.developmentClass = developmentClass;
	}

	public String getMappingName() {
		return mappingName;
	}

	public void setMappingName(String mappingName) {
		this.mappingName = mappingName;
	}

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}
}
