package com.valmeto.ilm.tdms.mapgen.executor;

import com.valmeto.ilm.tdms.mapgen.compiler.algebra.WorkflowTask;
import com.valmeto.ilm.tdms.mapgen.exceptions.DuplicateTaskRegisterationException;
import com.valmeto.ilm.tdms.mapgen.utils.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * This class queues the tasks objects that are to be run after generation of the maplets
 *
 * These tasks can be of different category and they are sorted
 * by the order of their enums
 *
 */
public class TaskQueue {
	
	/*
	 * All the categories that will queue our task for it to be executed
	 *  Here the order first gives the order wherein it needs to be executed
	 *  second one tells whether multiple tasks of this type can created or not
	 *  
	 *  * NOTE * : Never kill the multiplicity of the Source to Target
	 */
	public enum TASKLIST{
		DISABLE_CONSTRAINTS,
		DROP_INDEXES,
		SFDC_TRUNCATE_TARGET_TABLES,
		
		CREATE_STAGING_FOR_SHUFFLE,
		
		CREATE_STAGING_FOR_INPLACE_BATCH,
		PROCESS_INPLACE_BATCH_SOURCE_TO_STAGE,
		PROCESS_INPLACE_BATCH_STAGE_TO_SOURCE,
		
		CREATE_STAGING_FOR_MULTIGROUP,
		
		/**
		 * This is used to add id to the both the stage table and source table
		 * if the target is SFDC
		 */
		ADD_OLDID_COLUMN_FOR_SFDC,
		PROCESS_SHUFFLE_SOURCE_TO_STAGE,
		PROCESS_MULTIGROUP_SOURCE_TO_STAGE,
		PROCESS_MULTIGROUP_INSTREAM,
		
		
		PROCESS_MULTIGROUP_STAGE_TO_TARGET,
		
		/**
		 * Default processing from source to target; multiple tasks allowed
		 */
		DEFAULT_SOURCE_TO_TARGET(true),
		
		
		CREATE_STAGING_FOR_CYCLIC,
		PROCESS_CYCLIC_SOURCE_TO_STAGE(true),
		
		UPDATE_QUALIFICATIONS_FOR_CYCLIC,
		UPDATE_DISQUALIFICATIONS_FOR_CYCLIC,
		
		PROCESS_CYCLIC_STAGE_TO_TARGET(true),
		
		/**
		 * This is used to process the subset records we have in set the staging tables
		 */
		PROCESS_SFDC_SUBSET(true),
		
		/**
		 * This is used to remove all extra columns we have generated on the target for SFDC
		 */
		REMOVE_OLDID_COLUMN_FOR_SFDC,
		
		/**
		 * post mapping executions
		 * 
		 */
		CREATE_INDEXES,
		ENABLE_CONSTRAINTS,
		DROP_STAGING_FOR_SHUFFLE,
		DROP_STAGING_FOR_INPLACE_BATCH,
		DROP_STAGING_FOR_CYCLIC,
		DROP_STAGING_FOR_MULTIGROUP;
		
		/**
		 * Order is the ordinal, so the declaration order above is the execution order and
		 * inserting a constant shifts every later one; for example DISABLE_CONSTRAINTS is 0 and
		 * DROP_INDEXES is 1.
		 */
		private int order = ordinal();
		/**
		 * False unless the constant is declared with (true); only those categories may hold
		 * several tasks.
		 */
		private boolean isMultiple;
		TASKLIST()
		{
			
		}
		TASKLIST(boolean isMultiple)
		{
			this.isMultiple = isMultiple;
		}
		public int getOrder()
		{
			return order;
		}
		public boolean isMultiple() {
			return isMultiple;
		}
		
	}

	
	private final List<Pair<WorkflowTask, TASKLIST>> queue = new ArrayList<Pair<WorkflowTask, TASKLIST>>();

	/**
	 * This is common queue for adding the task and later on it would be sorted
	 * 
	 * @param task
	 * @param taskCategory
	 * @throws DuplicateTaskRegisterationException
	 */
	public void addTaskToQueue(WorkflowTask task, TaskQueue.TASKLIST taskCategory)
			throws DuplicateTaskRegisterationException {
		
		addTaskToQueue(task, taskCategory, 0);
	}
	
	/**
	 * 
	 * This is common queue for adding the task and later on it would be sorted.
	 * The task is appended to the end; seekIndex is not used.
	 * 
	 * @param task
	 * @param taskCategory
	 * @param seekIndex
	 * @throws DuplicateTaskRegisterationException if the category allows only one task and one is already queued
	 */
	public void addTaskToQueue(WorkflowTask task, TaskQueue.TASKLIST taskCategory,int seekIndex)
			throws DuplicateTaskRegisterationException {
		// For a single-task category, any queued task of that category causes a rejection;
		// multiple-task categories skip the scan.
		if(!taskCategory.isMultiple)
		{
			for(Pair<WorkflowTask, TASKLIST> uniqueTask:queue)
			{
				if(taskCategory == uniqueTask.second) 
					throw new DuplicateTaskRegisterationException();
			}
		}
		queue.add(new Pair(task, taskCategory));
	}

	/**
	 * This method removes all the tasks of the given category from the queue.
	 * 
	 * @param taskCategory
	 */
	public void removeTaskFromQueue(TaskQueue.TASKLIST taskCategory) {
		// Iterating a copy lets matching pairs be removed from the queue without a
		// ConcurrentModificationException.
		List<Pair<WorkflowTask, TASKLIST>> temp = new ArrayList(queue);
		for (Pair<WorkflowTask, TASKLIST> pair : temp) {
			if (taskCategory == pair.second) {
				queue.remove(pair);
			}
		}
	}

	/**
	 * This method sorts the queue by task category order and returns it
	 * 
	 * @return the sorted queue
	 */
	public List<Pair<WorkflowTask, TASKLIST>> getTaskFromQueue() {
		
		
		// Collections.sort is stable, so tasks of the same category keep the order they were added
		// in. The queue is sorted in place and the live list is returned, so changes made by the
		// caller alter the queue.
		Collections.sort(queue, new Comparator<Pair<WorkflowTask, TASKLIST>>(){
			public int compare(Pair<WorkflowTask, TASKLIST> o1, Pair<WorkflowTask, TASKLIST> o2) {
				if(o1.second.getOrder()<o2.second.getOrder()) return -1;
				if(o1.second.getOrder()==o2.second.getOrder()) return 0;
				return 1;
		}});
		
		return queue;
	}

	/**
	 * This method checks if a task of the given category is already registered.
	 * 
	 * @param taskCategory
	 * @return true if a task of this category is queued
	 */
	public boolean isTaskAlreadyRegistered(TASKLIST taskCategory) {
		for (Pair<WorkflowTask, TASKLIST> pair : queue) {

			if (taskCategory == pair.second) {

				return true;
			}
		}
		return false;
	}

	public void addTasksToQueue(List<WorkflowTask> tasks,
			TASKLIST taskCategory) throws DuplicateTaskRegisterationException {
		// For a single-task category with two or more tasks, the first is queued and the second
		// throws, and tasks already queued stay. An empty list queues nothing.
		for (WorkflowTask task : tasks)
		{
			addTaskToQueue(task, taskCategory);
		}
	
	}
}
