package com.valmeto.ilm.tdms.mapgen.xml.dataholder;

/* Wrapper entity for a parsed xml scope and the contextEnum representing the scope.*/
public class XmlParsedElement {
	 /**
	  * Says which scope type object holds, and TypeCaster relies on it matching.
	  */
	 public ContextEnum context;
	 public Object object;
	 
	 public XmlParsedElement(ContextEnum context, Object object) {
		this.context = context;
		this.object = object;
	}
}
