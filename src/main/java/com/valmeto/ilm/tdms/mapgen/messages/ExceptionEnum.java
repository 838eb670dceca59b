/*
 * Catalogues the exceptions raised by mapgen, each constant pairing a numeric index with an
 * English message template. messageIndex turns the index into a code under the WF_EXCEPTION_
 * prefix, which MapgenLogger prints in brackets ahead of the text. getLocalizedMessage hands the
 * constant and its arguments to MessageUtilities.
 */
package com.valmeto.ilm.tdms.mapgen.messages;

import com.valmeto.ilm.tdms.mapgen.messages.engine.MessageInterface;
import com.valmeto.ilm.tdms.mapgen.messages.engine.MessageUtilities;

/**
 * Exception keys for MapGeneration Framework This is to be
 * identified by exception code index.
 */
public enum ExceptionEnum implements MessageInterface{
 
	/**
	 * The index, not the constant's place in the list, decides the code. Reordering constants
	 * leaves their codes as they are, while changing an index changes the printed code.
	 */
	defaultMessage(0, "An Exception has occured."),
	InvalidArgumentException(1, "Internal Error - Invalid Number of Argument"),
	FileNotFoundException(2, "File not found at the specified location"),
	UDTFileNotFound(3, "Unable to Locate the UDT File"),
	ColumnMismatch(4, "Number of parameters does not match with number of columns"),
	/**
	 * Templates with numbered placeholders such as {0}, or {0} and {1}, expect their values as the
	 * varargs of getLocalizedMessage or of the MapgenLogger methods.
	 */
	XmlValidationException(5, "Exception(s) occured while parsing XMLs : {0}"),
	ExcelGenerateValidationOutput(6, "Exception occured in Test Case : {0}, Verified can not be true with Generate Validation Output"),
	ExcelNotNullValidationOutput(7, "Exception occured in Test Case : {0}, Verified can not be true with Validation Output as NULL."),
	ExceptionCacheLimitExceeded(8, "The number of errors per xml file can not exceed {0}."),
	XSDValidationException(9, "XML validation exception occured at Line: {0},  Reason: {1}"),
	GraphOpreationNotSupportedException(10, "Graph Operation : {0} is not supported for the graph {1}"),
	InvalidBooleanOperandException(11, "Operands not supported for Boolean Expression"),
	InvalidBooleanException(12, "Invalid boolean expression : {0}"),
	PCFolderWriteLockException(13, "PC Folder Write Intent Lock"),
	MultiplePortMaskException(14, "Some Port is masked twice or more. Port: {0}  Column:{1}"),
	InvalidMapgenStagingConnectionDatabaseType(15, "Configured staging type is invalid or not supported."),
	MissingMapgenStagingConnectionDriver(16, "Driver not specified in the mapgen staging connection parameters."),
	MissingMapgenStagingConnectionUsername(17, "Username not specified in the mapgen staging connection parameters."),
	MissingMapgenStagingConnectionPassword(18, "Password not specified in the mapgen staging connection parameters."),
	MissingMapgenStagingConnectionUrl(19, "Url not specified in the mapgen staging connection parameters."),
	MapgenStagingConnectionError(20,"Error connecting to mapgen staging database."),
	MapgenStagingUnexpectedError(21,"Unexpected error in mapgen."),
	NoPKFoundForInplace(22,"No Primary Key found on some table for Inplace Masking"),
	MapgenMissingPrimaryKeyBatchUpdateError(23,"Missing primary key for Batch update."),
	MapgenMissingSourceNameError(24,"Missing source name in scope and control."),
	MissingMapgenStagingConnection(25, "Staging connection not specified in the mapgen staging connection parameters."),
	MissingMapgenStagingDatabaseType(26, "Staging Database Type not specified in the mapgen staging connection parameters."), 
	InplaceNotSupportedForMultiGroupSources(27, "Inplace Masking is not supported for IMS Multi-Hierarichal and MultiWrite VSAM/SEQ Sources."), 
	/**
	 * The template contains a newline before {0}, so the detail text starts on its own line.
	 */
	CascadeProviderNotFoundException(28,
		"Cascade provider not found. Cascade parent is having no masking technique defined on it. Details -- \n {0}"),
	/**
	 * Indices resume at 31 after 28, so no constant in this enum produces WF_EXCEPTION_00029 or
	 * WF_EXCEPTION_00030.
	 */
	InvalidPCExpression(31, "Invalid PC expression during map generation."), 
	InvalidSQLExpression(32, "Invalid PC expression during map generation."),
	InvalidExpression(33, "Invalid Expression. Neither PC expression nor SQL expression."),
	UploadReaderException(34,"Error reading the generated mapping file."), 
	UploadMappingFrameworkException(35,"Error uploading the generated mapping file to server."),
	InputPortNotFoundException(36,"Could not find input port recursively."),
	OperatorMappingResourceNotFound(37,"Operator mapping resource not found. Check if SqlOperatorsMap.properties and PcOperatorsMap.properties in in the path.");
	;
	
	/**
	 * Prefix of every code; each constant holds its own copy, set when the constant is created.
	 */
	private String codePrefix = new String("WF_EXCEPTION_");
	private int index;
	private String message;
	
	private ExceptionEnum(int index, String message) {
		this.index = index;
		this.message = message;
	}
	
	/**
	 * Example: %5d turns index 5 into four spaces followed by 5, and the spaces then become zeros,
	 * giving WF_EXCEPTION_00005. An index longer than five digits would print unpadded.
	 */
	public String messageIndex() {
		return new StringBuilder().append(codePrefix)
				.append(String.format("%5d", index).replaceAll(" ", "0"))
				.toString();
	}
	
	/**
	 * This will provide default English Messages
	 */
	public String messageCode() {
		return message;
	}

	/**
	 * No locale is passed here, so the language is chosen inside MessageUtilities; MapgenLogger
	 * instead supplies the default locale from MapgenGlobalConstants.
	 */
	public String getLocalizedMessage(Object... args) {
		return MessageUtilities.getLocalisedMessage(this, args);
	}
}
