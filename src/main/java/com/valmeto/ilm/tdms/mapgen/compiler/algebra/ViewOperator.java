/*
 * Turns a table source into a view-kind source operator: it builds a ViewSource named "view_" plus
 * the vertex's source name, copies the table's fields and connection details into it, and attaches
 * it to a new operator tied to the same source vertex with pushdown off.
 */
package com.valmeto.ilm.tdms.mapgen.compiler.algebra;

import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlSource;
import com.valmeto.ilm.tdms.mapgen.exceptions.MapgenInplaceMaskingException;
import com.valmeto.ilm.tdms.mapgen.graph.SourceVertex;

import java.util.ArrayList;
import java.util.List;

public class ViewOperator extends SourceOperator {

	@Override
	public Opcode getOpcode() {
		return Opcode.VIEWOP;
	}

	@Override
	public String getDescription() {
		return getSourceName();
	}
	
	public static ViewOperator fromTableSource(SourceVertex sv, TableSource tableSource) throws MapgenInplaceMaskingException{
		XmlSource xmlSource = sv.xmlSource;
		ViewOperator viewOp = new ViewOperator();
		viewOp.setSourceVertex(sv);
		ViewSource view = new ViewSource();
		
		String connectionName = null;
		// An explicit connection name wins over the connection variable; with neither set, the
		// view's connection name stays null.
		if (tableSource.getConnectionName() != null){
			connectionName = tableSource.getConnectionName();
		}else if (tableSource.getConnectionVariable() != null){
			connectionName = tableSource.getConnectionVariable();
		}
		view.setName("view_"+sv.getSourceName());
		view.setConnectionName(connectionName);
		List<SourceField> fields = new ArrayList<SourceField>();
		// Each copy keeps the name, type, precision, scale and hidden flag, reuses the name as
		// business name, and clears the table name, key flag and bad-field message.
		for (SourceField sf : tableSource.getFields()){
			SourceField srcField = new SourceField();
			
			srcField.setTableName("");
			srcField.setName(sf.getName());
			srcField.setBusinessName(sf.getName());
			srcField.setDataType(sf.getDataType());
			srcField.setPrecision(sf.getPrecision());
			srcField.setScale(sf.getScale());
			srcField.setBadFieldMessage(null);
			srcField.setKey(false);
			srcField.setHidden(sf.isHidden());
			
			fields.add(srcField);
		}
		view.setFields(fields);
		view.setConnectionType(tableSource.getConnectionType());
		view.setConnectionProperties(tableSource.getConnectionProperties());
		
		viewOp.setSourceName(view.getName());
		viewOp.setConnectionName(view.getConnectionName());
		viewOp.setSourceVertex(sv);
		viewOp.setSource(view);
		viewOp.setPushdown(false);
		// Replaces the view name set above, so the operator carries the XML source's DBDNAME while
		// the view itself keeps its "view_" name.
		viewOp.setSourceName(xmlSource.getDBDNAME());
		viewOp.setOwnerName((String) tableSource.getConnectionProperties().get("Owner Name"));
		return viewOp;
	}
}
