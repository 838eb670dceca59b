package com.valmeto.ilm.tdms.mapgen.xml.validator.engine;

import com.valmeto.ilm.tdms.mapgen.logger.MapgenLogger;
import com.valmeto.ilm.tdms.mapgen.messages.ExceptionEnum;
import com.valmeto.ilm.tdms.mapgen.messages.GeneralMessageEnum;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.ContextEnum;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.ValidationCache;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.RulePriorityEnum;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.CaseInsensitiveHashMap;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.StringTokenizer;

/**
 * The Class RuleInstance.
 */
@SuppressWarnings("rawtypes") 
public class RuleInstance {
	
	/** The logger. */
	MapgenLogger logger = MapgenLogger.get(RuleInstance.class);
	
	/** The first pass. */
	public static String FIRST_PASS = "FIRST_PASS";
	
	/** The second pass. */
	public static String SECOND_PASS = "SECOND_PASS";
	
	/** The cb. */
	private final ValidationCallback cb;
	
	/** The param contexts. */
	private String[] paramContexts = null;
	
	/** The root context. */
	private ContextEnum rootContext;
	
	/** The execution context. */
	private String executionContext = null;
	
	/** The cache. */
	private ValidationCache cache;
	
	/** The pass. */
	private String pass = null;
	
	/** The map. */
	private HashMap<String,Object> map;
	
	/** The rule priority. */
	private RulePriorityEnum rulePriority;
	
	private int ruleExecutionCount = 0;
	
	private long ruleExecutionTime  = 0L;
	
	/**
	 * Instantiates a new rule instance.
	 *
	 * @param cb the cb
	 * @param rootContext the root context
	 * @param paramContexts the param contexts
	 */
	public RuleInstance(ValidationCallback cb, ContextEnum rootContext, String[] paramContexts) {
		// Defaults to the first pass and PRIORITY_1.
		this(cb,rootContext,paramContexts,FIRST_PASS,RulePriorityEnum.PRIORITY_1);
	}
	
	/**
	 * Instantiates a new rule instance.
	 *
	 * @param cb the cb
	 * @param rootContext the root context
	 * @param paramContexts the param contexts
	 * @param pass the pass
	 * @param rulePriority the rule priority
	 */
	public RuleInstance(ValidationCallback cb, ContextEnum rootContext, String[] paramContexts, String pass, RulePriorityEnum rulePriority) {
		// cb must be a ValidationCallbackImpl, or the casts here and in execute throw
		// ClassCastException. The callback keeps a reference only to the last instance constructed
		// with it.
		this.cb = cb;
		((ValidationCallbackImpl)this.cb).setRuleInstanceReference(this);
		this.paramContexts = paramContexts;
		this.rootContext = rootContext;
		this.pass = pass;
		this.rulePriority = rulePriority;
		// Must run after the fields are set, because the hash covers the root context and the
		// param contexts.
		updateRuleUniqueIdentifier();
	}
	
	/**
	 * Instantiates a new rule instance.
	 *
	 * @param cb the cb
	 * @param rootContext the root context
	 * @param paramContexts the param contexts
	 * @param pass the pass
	 */
	public RuleInstance(ValidationCallback cb, ContextEnum rootContext, String[] paramContexts, String pass) {
		this(cb,rootContext,paramContexts,pass, RulePriorityEnum.PRIORITY_1);
	}
	
	/**
	 * Instantiates a new rule instance.
	 *
	 * @param cb the cb
	 * @param rootContext the root context
	 * @param paramContexts the param contexts
	 * @param rulePriority the rule priority
	 */
	public RuleInstance(ValidationCallback cb, ContextEnum rootContext, String[] paramContexts, RulePriorityEnum rulePriority) {
		this(cb,rootContext,paramContexts,FIRST_PASS,rulePriority);
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return cb.getValidationReport(this);
	}
	
	/**
	 * Gets the execution context.
	 *
	 * @return the execution context
	 */
	public String getExecutionContext() {
		// Computed once and then cached. Each param context is cut at its first "@", and the
		// lexicographically greatest result wins. For example, {"PLAN@id", "PLAN/ENTITY@name"}
		// gives "PLAN" and "PLAN/ENTITY", so the result is "PLAN/ENTITY". Empty param contexts, or
		// an entry with no text before "@", throw an exception.
		if(executionContext != null)
					return executionContext;
		
		List<String> tempContexts = new ArrayList<String>();
		
		for( int i = 0 ; i< paramContexts.length; i++ ) {
			StringTokenizer tokenizer = new StringTokenizer(paramContexts[i], "@");
			tempContexts.add(tokenizer.nextToken());
		}
		Collections.sort(tempContexts);
		
		executionContext = tempContexts.get(tempContexts.size()-1);
		tempContexts.clear();
		
		return executionContext;
	}
	
	/**
	 * Gets the root context.
	 *
	 * @return the root context
	 */
	public ContextEnum getRootContext() {
		return rootContext;
	}
	
	/**
	 * Gets the all param contexts.
	 *
	 * @return the all param contexts
	 */
	public HashSet<String> getAllParamContexts() {
		
		// Union of root identifier names and param contexts; duplicates collapse. paramContexts
		// must be non-null.
		HashSet<String> tempSet = new HashSet<String>(); 
		if(rootContext.getIdentifier() != null)
					tempSet.addAll(Arrays.asList(rootContext.getIdentifier()));
		
		if(Arrays.asList(paramContexts) != null)
					tempSet.addAll(Arrays.asList(paramContexts));
		
		return tempSet;
	}
	
	/**
	 * Gets the param contexts.
	 *
	 * @return the param contexts
	 */
	public String[] getParamContexts() {
		return paramContexts;
	}
	
	/**
	 * Execute.
	 *
	 * @param map the map
	 * @throws Exception the exception
	 */
	@SuppressWarnings("unchecked")
	public void execute(HashMap<String, Object> map) throws Exception {
		// The map is kept for getIdentifier and is modified: each wildcard's collected values are
		// stored back under the wildcard key. Callback arguments are one value per param context
		// in declared order, followed by the cache.
		this.map = map;
		
		// collect the values for each parameter context; "*" contexts gather all matching name/value entries
		
		Object[] obj = new Object[paramContexts.length+1];
		int count = 0;
		for( String paramContext : paramContexts) {
			if(paramContext.endsWith("*")) {
						// Assumes the wildcard suffix is the two characters "@*". For example,
						// "PLAN/PARAM@*" gives the prefix "PLAN/PARAM".
						String context = paramContext.substring(0, paramContext.length()-2);
						
						CaseInsensitiveHashMap<String> parameters = new CaseInsensitiveHashMap<String>();
						
						for(String val : map.keySet()) {
									if(val.startsWith(context)) {
												// Keys are matched by prefix only, and the part
												// after "@" becomes the name. For example,
												// "PLAN/PARAM@size"="10" becomes size="10", and a
												// key ending in "@" maps to "". Values must be
												// Strings, or the cast throws.
												parameters.put(val.endsWith("@") ? "" : val.split("@")[1], (String) map.get(val));
									}          
						}
						map.put(paramContext, parameters);
						obj[count++] = parameters;
						
			} else {
						obj[count++] = map.get(paramContext);
			}
			
		}
		// Callbacks find the cache at index paramContexts.length.
		obj[paramContexts.length] = cache;
		((ValidationCallbackImpl)cb).setFieldNames(Arrays.<String> copyOf(paramContexts, paramContexts.length));
		long st = System.currentTimeMillis();
		// On failure, the report is built from the callback's current error message. A callback
		// should therefore set that message before returning false.
		if(! cb.handleValidationCallback(obj)) {
			logger.error(toString());
			cache.addException(ExceptionEnum.XmlValidationException.messageIndex(), toString());
		} else
			logger.debug(toString());
		long interval = System.currentTimeMillis() - st;
		ruleExecutionCount++;
		// Elapsed milliseconds are recorded only when rule coverage is enabled.
		if(cache.isRuleCoverageEnabled())
			incrementRuleCount(interval); 
	}
	
	/**
	 * Sets the cache.
	 *
	 * @param cache the new cache
	 */
	public void setCache(ValidationCache cache) {
		this.cache = cache;
	}
	
	/**
	 * Gets the pass.
	 *
	 * @return the pass
	 */
	public String getPass() {
		return pass;
	}
	
	/**
	 * Gets the identifier.
	 *
	 * @return the identifier
	 */
	public String getIdentifier() {
		// Relies on the map set by execute. Calling this before execute throws
		// NullPointerException whenever there is any identifier or param context to print.
		String identifier = "\n" + GeneralMessageEnum.IDENTIFIER_CONTEXT_TEXT.getLocalizedMessage();
		if(rootContext.getIdentifier() != null)
					for(int i = 0 ; i < rootContext.getIdentifier().length; i++)
								identifier = identifier.concat("\n\t\t" + rootContext.getIdentifier()[i] + " : " + map.get(rootContext.getIdentifier()[i]));
		identifier = identifier.concat("\n" + GeneralMessageEnum.PARAMETER_CONTEXT_TEXT.getLocalizedMessage());
		for(String paramContext : paramContexts)
					identifier = identifier.concat("\n\t\t" + paramContext + " : " + map.get(paramContext));
		return identifier;
	}
	
	/**
	 * Gets the identifier list.
	 *
	 * @return the identifier list
	 */
	public String[] getIdentifierList() {
		List<String> identifiers = new ArrayList<String>();
		// Unlike getIdentifier, this requires the root context to have identifiers; a null array
		// throws. Values must be Strings.
		for(int i = 0 ; i < rootContext.getIdentifier().length; i++) {
					identifiers.add((String) map.get(rootContext.getIdentifier()[i]));
		}
		return identifiers.toArray( new String[rootContext.getIdentifier().length]);
	}
	
	/**
	 * Gets the rule.
	 *
	 * @return the rule
	 */
	public ValidationCallback getRule() {
		return cb;
	}
	
	/**
	 * Update rule unique identifier.
	 */
	public void updateRuleUniqueIdentifier() {
				
				MessageDigest md;
				
				try {
					// If SHA1 is unavailable, the callback's unique identifier stays unset.
					md = MessageDigest.getInstance("SHA1");
				} catch (NoSuchAlgorithmException e) {
										return;
				}
				// The same rule, root context and param contexts always give the same id. Such
				// instances therefore share one entry in the count and time maps.
				String id = String.valueOf(cb.getRuleDescription().messageIndex()) + getRootContext().name() + Arrays.toString(getParamContexts());
				byte[] dataBytes = id.getBytes();
				 
				 md.update(dataBytes);
				 
				 byte[] mdbytes = md.digest();
				 
				 //convert the byte to hex format
				 StringBuffer sb = new StringBuffer("");
				 for (int i = 0; i < mdbytes.length; i++) {
					 	// Each byte becomes two lowercase hex digits, giving 40 characters in
					 	// total. For example, 0x0a + 0x100 = 0x10a, which is "10a", and dropping
					 	// the first char gives "0a".
					 	sb.append(Integer.toString((mdbytes[i] & 0xff) + 0x100, 16).substring(1));
				 }
				 ((ValidationCallbackImpl)cb).setUniqueIdentifier(sb.toString());
	}
	
	/**
	 * Gets the rule priority.
	 *
	 * @return the rule priority
	 */
	public RulePriorityEnum getRulePriority() {
				return rulePriority;
	}

	public int getRuleExecutionCount() {
		return ruleExecutionCount;
	}
	
	private void incrementRuleCount(long interval) {
		String key = ((ValidationCallbackImpl)cb).getUniqueIdentifier();
		// The count and time maps must already hold this key. Otherwise unboxing null throws
		// NullPointerException.
		int value = cache.getRuleCountMap().get(key);
		cache.getRuleCountMap().put(key, value+1);
		long time = cache.getRuleExecutionTimeMap().get(key);
		cache.getRuleExecutionTimeMap().put(key, time +interval);
		ruleExecutionTime += interval;
		
	}

	public long getRuleExecutionTime() {
		return ruleExecutionTime;
	}
}
