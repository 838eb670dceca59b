/*
 * Casts the object held by an XmlParsedElement to one xml model class. Each method is a single
 * cast, so passing an element whose object has another type throws ClassCastException, and a null
 * object comes back as null.
 */
package com.valmeto.ilm.tdms.mapgen.xml.dataholder;

import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlAdvancedAssignment;
import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlConstraint;
import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlControlGlobal;
import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlEntity;
import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlMultiGroup;
import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlPdmds;
import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlPlan;
import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlProject;
import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlSource;

public class TypeCaster {

	/**
	 * Callers should check xpe.context first; in ContextEnum, SOURCE carries XmlSource.class.
	 */
	public static XmlSource getSource(XmlParsedElement xpe) {
		return (XmlSource) xpe.object;
	}
	
	public static XmlConstraint getConstraint(XmlParsedElement xpe) {
		return (XmlConstraint) xpe.object;
	}

	public static XmlAdvancedAssignment getAdvancedAssignment(XmlParsedElement xpe) {
		return (XmlAdvancedAssignment) xpe.object;
	}

	
	public static XmlEntity getEntity(XmlParsedElement xpe) {
		return (XmlEntity) xpe.object;
	}
	
	public static XmlPlan getPlan(XmlParsedElement xpe){
		return (XmlPlan) xpe.object;
	}
	
	public static XmlControlGlobal getGlobalControl(XmlParsedElement xpe){
		return (XmlControlGlobal) xpe.object;
	}
	
	/**
	 * In ContextEnum, PDMDS and PROJECT carry a null class, so getClazz cannot be used to check
	 * the element before calling this method or getProject.
	 */
	public static XmlPdmds getPdmds(XmlParsedElement xpe){
		return (XmlPdmds) xpe.object;
	}
	
	public static XmlProject getProject(XmlParsedElement xpe){
		return (XmlProject) xpe.object;
	}
	
	public static XmlMultiGroup getMultiGroup(XmlParsedElement xpe){
		return (XmlMultiGroup) xpe.object;
	}
	
}
