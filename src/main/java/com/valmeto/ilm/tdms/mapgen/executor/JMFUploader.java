package com.valmeto.ilm.tdms.mapgen.executor;

import com.valmeto.ilm.tdms.mapgen.exceptions.MapgenUploadException;
import com.valmeto.ilm.tdms.mapgen.logger.MapgenLogger;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.WorkflowAttributes;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Uploads generated mappings to the JMF using a fixed pool of worker threads.
 */
public class JMFUploader {
	
	private final MapgenLogger logger = MapgenLogger.get(JMFUploader.class);
	private final ExecutorService executorService;
	
	/**
	 * Creates a JMF upload service with the number of threads provided. Upload to the JMFs is done
	 * parallel by creating multiple threads. This also allows the Engine to move to further tasks
	 * without waiting for the mapping upload.
	 * @param threads
	 */
	public JMFUploader(final int threads) {
		// threads must be positive. newFixedThreadPool throws IllegalArgumentException otherwise.
		this.executorService = Executors.newFixedThreadPool(threads);
		logger.info("JMF Upload Service starting with threads = " + threads);
	}
	
	/**
	 * Call this method to stop the JMF Upload service. Upload service will wait for all
	 * queued upload jobs to finish before stopping and then return. 
	 */
	public void finishAndStopUploadService() {
		// shutdown accepts no new jobs but lets queued ones run. The loop below polls without
		// sleep or timeout, so the caller blocks until every job ends.
		executorService.shutdown();
		logger.debug("JMF Upload Service waiting to finish jobs.");
		while(!executorService.isTerminated()) {
			//Wait for the jobs to finish
		}
		logger.debug("JMF Upload Service completed.");
	}
	
	/**
	 * Immediately terminates the JMF upload service. Jobs in queue or in process are stopped.
	 */
	public void abortUploadService() {
		try {
			logger.warn("JMF Upload Service abort received.");
			// shutdownNow interrupts running workers and drops queued ones. A worker that ignores
			// interrupts keeps running.
			executorService.shutdownNow();
			logger.warn("JMF Upload Service aborted.");
		} catch (Exception ex) {
			ex.printStackTrace();
			logger.error("Error in aborting JMF upload service.");
		}
	}
	
	/** 
	 * Queues an upload job for each generated mapping path of the result set. The result set's
	 * property map must contain the JMF and domain properties.
	 * @param resultSet
	 * @throws MapgenUploadException
	 */
	public void addToUploadQueue(final MapgenResultSet resultSet) throws MapgenUploadException {
		// Jobs must be queued before either stop method. After shutdown, execute throws
		// RejectedExecutionException. An empty path list queues nothing.
		for(String path : resultSet.getGeneratedMappingPaths()){
			//Each worker gets its own copy of the property map
			Map<WorkflowAttributes,String> clonedPropertiesMap = new HashMap<>(resultSet.getGlobalPropertiesMap());
			UploadWorker worker = new UploadWorker(path,clonedPropertiesMap);
			executorService.execute(worker);
		}
	}

	
}
