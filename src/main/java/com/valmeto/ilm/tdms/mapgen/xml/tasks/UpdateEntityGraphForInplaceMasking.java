/*
 * Acts only when the global MASKING_TYPE equals "Inplace", ignoring case; otherwise it returns
 * without changes. It then sets ALLOW_PUSH_DOWN_OPTIMIZATION to "True" in the global map and on
 * every vertex. For each relational vertex, it keeps only the masking fields plus the primary key
 * fields. It does this by copying the field list, removing the fields to keep from the copy, and
 * deleting what remains from the live list. Both the map and the graph are changed in place.
 */
package com.valmeto.ilm.tdms.mapgen.xml.tasks;

import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlSourceField;
import com.valmeto.ilm.tdms.mapgen.exceptions.PrimaryKeyNotFoundException;
import com.valmeto.ilm.tdms.mapgen.graph.EntityGraph;
import com.valmeto.ilm.tdms.mapgen.graph.SourceVertex;
import com.valmeto.ilm.tdms.mapgen.messages.ExceptionEnum;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.WorkflowAttributes;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.impl.DataSourceType;
import com.valmeto.powercenter.sdk.mapfwk.connection.SourceTargetType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * For inplace masking, removes from relational sources the ports that take no part
 * in masking and are not needed as keys.
 */
public class UpdateEntityGraphForInplaceMasking {
	public static void removeExtraPorts(EntityGraph entityGraph, Map<WorkflowAttributes, String> globalProperties) throws PrimaryKeyNotFoundException {
		if(globalProperties.get(WorkflowAttributes.MASKING_TYPE)==null ||
				!globalProperties.get(WorkflowAttributes.MASKING_TYPE).equalsIgnoreCase("Inplace")){
			return;
		}
		// This is set before the loop, so it is applied even when the graph has no vertices.
		globalProperties.put(WorkflowAttributes.ALLOW_PUSH_DOWN_OPTIMIZATION, "True");
        for(SourceVertex sv: entityGraph.getVertices()){
            // Every vertex gets the flag, including non-relational ones, because it is set before
            // the relational check.
            sv.properties.put(WorkflowAttributes.ALLOW_PUSH_DOWN_OPTIMIZATION, "True");
            if(!DataSourceType.isRelational(sv.properties.get(WorkflowAttributes.SOURCE_CONNECTION_DATABASE_TYPE))){
                continue;
            }
            // The copy ends up holding the fields to drop; removing from it leaves the vertex's
            // own list intact until the removeAll call.
            List<XmlSourceField> sfs = new ArrayList<XmlSourceField>(sv.xmlSource.getSOURCEFIELD());
            for(String field : sv.getSourceFieldsParticipatingInMasking(true)){
                sfs.remove(sv.getSourceFieldForName(field));
            }
            // Primary key ports are kept unless ROWID is used on an Oracle source
            if(!(globalProperties.get(WorkflowAttributes.USE_ROWID)!=null &&
            		globalProperties.get(WorkflowAttributes.USE_ROWID).equalsIgnoreCase("True") &&
            		sv.properties.get(WorkflowAttributes.SOURCE_CONNECTION_DATABASE_TYPE)!=null &&
            		sv.properties.get(WorkflowAttributes.SOURCE_CONNECTION_DATABASE_TYPE).equalsIgnoreCase(SourceTargetType.Oracle.toString()))){
            	try{
            		// Only the first key set is used. An empty pks list raises
            		// IndexOutOfBoundsException, which becomes PrimaryKeyNotFoundException. For
            		// example, with fields A, B, C, D, masked field B and key A, the copy ends as
            		// C, D.
            		for(String pk : sv.pks.get(0)){
            			sfs.remove(sv.getSourceFieldForName(pk));
            		}
            	}
            	catch(IndexOutOfBoundsException e){
            		throw new PrimaryKeyNotFoundException(ExceptionEnum.NoPKFoundForInplace);
            	}
            }
            // removeAll deletes every field left in the copy, so in that example A and B remain on
            // the source.
            sv.xmlSource.getSOURCEFIELD().removeAll(sfs);
            System.out.println();
        }
	}
}
