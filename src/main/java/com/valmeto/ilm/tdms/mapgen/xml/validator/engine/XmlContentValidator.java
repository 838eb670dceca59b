package com.valmeto.ilm.tdms.mapgen.xml.validator.engine;

import com.valmeto.ilm.tdms.mapgen.xml.dataholder.ContextEnum;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.ContextEvaluatorEnum;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.ValidationCache;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * The Class XmlContentValidator.
 */
public class XmlContentValidator {
	
	/** The registrar. */
	private ValidationRegistrar registrar;
	
	/** The cache. */
	private ValidationCache cache;
	
	/** The pass info. */
	private String passInfo;
	
	/**
	 * Instantiates a new xml content validator.
	 *
	 * @param cache the cache
	 */
	public XmlContentValidator(ValidationCache cache) {
		this.cache = cache;
	}
	
	/**
	 * Validate content.
	 *
	 * @param context the context
	 * @param obj the obj
	 * @param passInfo the pass info
	 * @throws Exception the exception
	 */
	public void validateContent(ContextEnum context, Object obj, String passInfo) throws Exception {
		this.passInfo = passInfo;
		// Built once, from the first context and pass seen. Later calls reuse it, and pass
		// filtering happens only when rules are executed.
		if(registrar == null)
					registrar = new ValidationRegistrar(context, cache, passInfo);
		
		// EOF rules get an empty map and are not filtered by pass here; obj is ignored.
		if(context == ContextEnum.EOF && registrar.getRuleInstancesReadyToExecute(ContextEnum.EOF.name()) != null) {
					for(RuleInstance ri : registrar.getRuleInstancesReadyToExecute(ContextEnum.EOF.name()))
								ri.execute(new HashMap<String, Object>());
					return;
		}
		
		validate(context, context.name(), obj, context.getClazz(), new HashMap<String, Object>(), registrar );
	}
	
	/**
	 * Validate.
	 *
	 * @param context the context
	 * @param currentContext the current context
	 * @param obj the obj
	 * @param clazz the clazz
	 * @param contextValueMap the context value map
	 * @param registrar the registrar
	 * @throws Exception the exception
	 */
	@SuppressWarnings("unchecked")
	private void validate(ContextEnum context, String currentContext, Object obj, @SuppressWarnings("rawtypes") Class clazz, HashMap<String, Object> contextValueMap, ValidationRegistrar registrar) throws Exception {
		// Copied so that values gathered below this object reach its children but not its siblings
		// or parent.
		contextValueMap = new HashMap<String, Object>(contextValueMap);
		String fieldContext = "";
		//One pass for attributes
		for (Field f : clazz.getDeclaredFields()) {
			// Attributes are gathered before elements, so rules on child elements see this
			// object's attributes. A key looks like "PLAN@name" and is stored only if some rule
			// registered that subcontext.
			fieldContext = "";
			if(!f.isAnnotationPresent(XmlAttribute.class))
				continue;
			
			f.setAccessible(true);
			fieldContext = fieldContext.concat(currentContext + "@" + f.getName());
			
			if(registrar.getAllSubContexts().contains(fieldContext))
						contextValueMap.put(fieldContext, f.get(obj));
		}
		for (Field f : clazz.getDeclaredFields()) {
			fieldContext = "";
			if(f.getAnnotation(XmlElement.class) != null){
				// Element keys use the upper-cased field name, for example "PLAN/ENTITY". Each
				// list item is recursed separately with its own copy of the map.
				fieldContext = fieldContext.concat(currentContext + "/" + f.getName().toUpperCase());
				
				if(ContextEvaluatorEnum.getByName(fieldContext).equals(ContextEvaluatorEnum.DEFAULT)) {
					f.setAccessible(true);
					//recursive call for allowing further parsing of the sub context
					
					if(f.get(obj) != null ) {
						if(f.get(obj) instanceof List<?>) {
							
							for(Object childObj : (List<Object>)f.get(obj)) {
								validate(context, fieldContext, childObj, childObj.getClass(), contextValueMap, registrar);
							}
						}else
							validate(context, fieldContext, f.get(obj), f.get(obj).getClass(), contextValueMap, registrar);
						
					}
					
				} else if(ContextEvaluatorEnum.getByName(fieldContext).equals(ContextEvaluatorEnum.NAMEVALUE)) {
							//populate the name value pairs into contextValueMap and run the rules registered for the context
							
							f.setAccessible(true);
							Object childObjList = f.get(obj);
							// Each item must declare "name" and "value" fields, and a null name or
							// value throws. Entries are stored as "context@name", a repeated name
							// overwrites the earlier entry, and rules for this context then run at
							// once.
							if(childObjList != null && childObjList instanceof List<?> ) {
										//iterate through the name value obj
										for(Object childObj : (List<Object>)f.get(obj)) {
													//store the value under the key fieldContext@name
													Field nameField = childObj.getClass().getDeclaredField("name");
													Field valueField = childObj.getClass().getDeclaredField("value");
													nameField.setAccessible(true);
													valueField.setAccessible(true);
													contextValueMap.put(fieldContext + "@" + nameField.get(childObj).toString(), valueField.get(childObj).toString());
													
										}
							}
							if(registrar.getRuleInstancesReadyToExecute(fieldContext) != null) {
										for(RuleInstance ri : registrar.getRuleInstancesReadyToExecute(fieldContext)){
													if(ri.getPass().equals(passInfo))
																ri.execute(contextValueMap);
										}
							}
				}
			}
		}
		
		// Runs once per object, after all its fields have been gathered, and only for rules of the
		// current pass.
		if(registrar.getRuleInstancesReadyToExecute(currentContext) != null) {
					for(RuleInstance ri : registrar.getRuleInstancesReadyToExecute(currentContext)){
								if(ri.getPass().equals(passInfo))
											ri.execute(contextValueMap);
					}
		}
	}
}
