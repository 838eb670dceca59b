/*
 * Uploads one workflow XML file into a PowerCenter repository on its own thread. run calls
 * ExecUpload, which builds repository connection metadata from the global properties map, wraps
 * the workflow path in an output context and hands both to importPlanToRepository. That method
 * writes a control file for the target folder and imports the workflow through the repository's
 * connection manager, creating a pmrep-based manager when none is attached. Import failures are
 * logged and rethrown as MapgenUploadException, which run turns into an unchecked exception that
 * ends the thread.
 */
package com.valmeto.ilm.tdms.mapgen.executor;

import com.valmeto.ilm.tdms.mapgen.exceptions.MapgenUploadException;
import com.valmeto.ilm.tdms.mapgen.logger.MapgenLogger;
import com.valmeto.ilm.tdms.mapgen.messages.ExceptionEnum;
import com.valmeto.ilm.tdms.mapgen.powercenter.PowerCenterVersion;
import com.valmeto.ilm.tdms.mapgen.powercenter.RepositoryMetadata;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.WorkflowAttributes;
import com.valmeto.powercenter.sdk.mapfwk.core.Folder;
import com.valmeto.powercenter.sdk.mapfwk.core.MapFwkOutputContext;
import com.valmeto.powercenter.sdk.mapfwk.exception.MapFwkOutputException;
import com.valmeto.powercenter.sdk.mapfwk.exception.RepoOperationException;
import com.valmeto.powercenter.sdk.mapfwk.repository.PmrepRepositoryConnectionManager;
import com.valmeto.powercenter.sdk.mapfwk.repository.Repository;
import com.valmeto.powercenter.sdk.mapfwk.repository.RepositoryConnectionManager;
import com.valmeto.powercenter.sdk.mapfwk.xml.GenerateControlFile;

import java.io.File;
import java.util.Map;

/**
 *  This is class responsible for uploading the
 *  workflow xml into the repository.
 * 
 *
 */
public class UploadWorker extends java.lang.Thread{

	private final Map<WorkflowAttributes, String> globalPropertiesMap;
	/**
	 * Path of the workflow XML to upload; it also names the control file and appears in every log
	 * and console message.
	 */
	private final String workflowPath;
	private final MapgenLogger logger = MapgenLogger.get(UploadWorker.class);
	
	public UploadWorker(String workflowPath, Map<WorkflowAttributes, String> globalPropertiesMap)
	{
		this.workflowPath = workflowPath;
		this.globalPropertiesMap = globalPropertiesMap;
	}
	
	/**
	 * Runs the Uploads
	 */
	public void run() {
		try {
			// Errors are reported three ways here: console, stack trace and logger, in that order.
			ExecUpload();
		} catch (MapgenUploadException failure) {
			System.out.println("Uploading failed : " + this.workflowPath);
			failure.printStackTrace();
			
			logger.debug("Uploading error : " + this.workflowPath);
			// An unchecked exception escaping run ends this thread and goes to its
			// uncaught-exception handler; it is not handed back to whoever started the thread.
			throw new RuntimeException("Error uploading workflow " + this.workflowPath, failure);
		}
	}
	
	/**
	 * This method calls the powercenter apis to upload and log
	 * @throws MapgenUploadException 
	 */
	public void ExecUpload() throws MapgenUploadException {

		logger.debug("Uploading workflow : " + this.workflowPath);
		System.out.println("Uploading workflow : " + this.workflowPath);
		
		Repository repository;
		// These two calls sit outside the try below, so a failure while building the repository
		// propagates unwrapped rather than as MapgenUploadException.
		RepositoryMetadata repositoryMetadata = createTargetRepository(globalPropertiesMap);
		repository = repositoryMetadata.toRepository();
		
		// The context carries the workflow path so importPlanToRepository can read it back with
		// getFileName.
		MapFwkOutputContext outCtx = new MapFwkOutputContext(0, 3,
				this.workflowPath);
		try {
			importPlanToRepository(outCtx, repository);

			logger.debug("Uploading success : " + this.workflowPath);
			System.out.println("Uploading success : " + this.workflowPath);
			
		} catch (MapFwkOutputException e) {
			
			logger.error(ExceptionEnum.UploadMappingFrameworkException,e);
			logger.error(e.getMessage());
			throw new MapgenUploadException(e);
		} catch (RepoOperationException e) {
			
			logger.error(ExceptionEnum.UploadMappingFrameworkException,e);
			logger.error(e.getMessage());
			throw new MapgenUploadException(e);
		}
		catch (Exception e) {
			
			// Catches every other exception, including unchecked ones, so any import failure
			// leaves ExecUpload as MapgenUploadException.
			logger.error(ExceptionEnum.UploadMappingFrameworkException,e);
			logger.error(e.getMessage());
			throw new MapgenUploadException(e);
		}
	}
	
	/**
	 * This method does the uploading of the file into the repository
	 * @param mapOutCnxt
	 * @param repo
	 * @throws MapFwkOutputException
	 * @throws RepoOperationException
	 */
	private void importPlanToRepository(MapFwkOutputContext mapOutCnxt,
			Repository repo) throws MapFwkOutputException,
			RepoOperationException {
		String mapFileName = mapOutCnxt.getFileName();
		// Takes the text between the last separator and the last dot: with separator "/",
		// "out/wf_orders.xml" gives "wf_orders_controlFile.xml". With no separator, lastIndexOf
		// gives -1 and the name starts at index 0; the name must contain a dot after the last
		// separator, or substring throws.
		StringBuilder controlFileName = new StringBuilder(mapFileName.substring(
				mapFileName.lastIndexOf(File.separator) + 1,
				mapFileName.lastIndexOf("."))).append("_controlFile.xml");
		String targetFldrName = globalPropertiesMap.get(WorkflowAttributes.PC_FOLDER);
		GenerateControlFile gen = new GenerateControlFile(repo,
				controlFileName.toString(), targetFldrName);
		Folder fltr = new Folder("targetFolder", "targetFolder", "targetFolder");
		gen.execute(fltr);
		RepositoryConnectionManager repMgr = (RepositoryConnectionManager) repo
				.getRepositoryConnectionManager();
		// Without an attached connection manager, a pmrep-based one is created and bound to this
		// repository so the import can still run.
		if (null == repMgr) {
			repMgr = new PmrepRepositoryConnectionManager();
			repMgr.setRepository(repo);
		}
		// The import needs both the workflow file and the control file that gen.execute wrote
		// above, so it must come after that call.
		repMgr.importObjectIntoRepository(mapOutCnxt.getFileName(),
				gen.getFullyQualifiedFileName());
	}
	
	private RepositoryMetadata createTargetRepository(Map<WorkflowAttributes, String> globalPropertiesMap) {
		RepositoryMetadata rmd = new RepositoryMetadata();
		
		rmd.setName(globalPropertiesMap.get(WorkflowAttributes.PC_REPOSITORY_NAME));
		rmd.setPassword(globalPropertiesMap.get(WorkflowAttributes.PC_REPOSITORY_PASSWORD));
		rmd.setUserName(globalPropertiesMap.get(WorkflowAttributes.PC_REPOSITORY_USER_NAME));
		rmd.setClientLocation(globalPropertiesMap.get(WorkflowAttributes.INFA_CLIENT_PATH));
		rmd.setPmrepCacheFolder(globalPropertiesMap.get(WorkflowAttributes.PMREP_CACHE_DIR));
		rmd.setDomainName(globalPropertiesMap.get(WorkflowAttributes.DOMAIN_NAME));
		rmd.setSecurityDomain(globalPropertiesMap.get(WorkflowAttributes.SECURITY_DOMAIN));
		rmd.setTargetFolder(globalPropertiesMap.get(WorkflowAttributes.PC_FOLDER));
		// The version is the only property converted rather than copied through as a string.
		rmd.setPowerCenterVersion(PowerCenterVersion.getPowerCenterVersion(globalPropertiesMap.get(WorkflowAttributes.PC_VERSION)));
		rmd.setDatabaseType(globalPropertiesMap.get(WorkflowAttributes.PC_REPOSITORY_DATABASE_TYPE));
		rmd.setServerLocation(globalPropertiesMap.get(WorkflowAttributes.INFA_SERVER_PATH));
		rmd.setPortNumber(globalPropertiesMap.get(WorkflowAttributes.DOMAIN_PORT));
		rmd.setHostname(globalPropertiesMap.get(WorkflowAttributes.DOMAIN_HOST));

		//optional parameters
		if(globalPropertiesMap.get(WorkflowAttributes.PC_REPOSITORY_CODEPAGE) != null)
			rmd.setCodePage(globalPropertiesMap.get(WorkflowAttributes.PC_REPOSITORY_CODEPAGE));
		// Each optional setter runs only when its key is present, so absent keys leave whatever
		// value the metadata already holds.
		if(globalPropertiesMap.get(WorkflowAttributes.PC_XML_ENCODING_SCHEME) != null)
			rmd.setXmlEncodingScheme(globalPropertiesMap.get(WorkflowAttributes.PC_XML_ENCODING_SCHEME));
		if(globalPropertiesMap.get(WorkflowAttributes.PC_INTEGRATION_SERVICE) != null)
			rmd.setIntegrationService(globalPropertiesMap.get(WorkflowAttributes.PC_INTEGRATION_SERVICE));
		
		return rmd;
	}
}
