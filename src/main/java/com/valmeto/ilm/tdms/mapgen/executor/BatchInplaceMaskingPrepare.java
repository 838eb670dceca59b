/*
 * Prepares the include-scope entity graph and its source field lists for batch in-place masking.
 * isBatchInplaceMasking checks two global plan properties to decide whether the mode applies.
 * prepareMaskingSource then removes vertices and fields that no masking unit uses.
 * addExtraColumnsForStaging appends either one SRC_ROWID column or prefixed copies of the first
 * primary key's columns, and each new field is numbered one past the current highest.
 * hasShuffleInplaceMaskingOnPK reports whether a shuffle-masked port lands on a primary key
 * column. All changes are made in place on the shared graph.
 */
package com.valmeto.ilm.tdms.mapgen.executor;

import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlSourceField;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Type;
import com.valmeto.ilm.tdms.mapgen.exceptions.MapgenInplaceMaskingException;
import com.valmeto.ilm.tdms.mapgen.graph.DataMaskUnit;
import com.valmeto.ilm.tdms.mapgen.graph.DataPort;
import com.valmeto.ilm.tdms.mapgen.graph.EntityGraph;
import com.valmeto.ilm.tdms.mapgen.graph.SourceVertex;
import com.valmeto.ilm.tdms.mapgen.logger.MapgenLogger;
import com.valmeto.ilm.tdms.mapgen.messages.ExceptionEnum;
import com.valmeto.ilm.tdms.mapgen.powercenter.PowerCenterUtils;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.PlanUnit;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.MaskingTechniqueType;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.WorkflowAttributes;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.impl.DataSourceType;
import com.valmeto.powercenter.sdk.mapfwk.exception.UnKnownColumnException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BatchInplaceMaskingPrepare {

	private MapgenLogger logger = MapgenLogger.get(BatchInplaceMaskingPrepare.class);
	
	/**
	 * Returns true only when MASKING_TYPE equals "Inplace" and INPLACE_BATCH_UPDATE equals "True",
	 * both compared ignoring case; a missing or null value for either gives false.
	 */
	public boolean isBatchInplaceMasking(final PlanUnit planUnit, final EntityGraph includeScopeGraph) {
		if(planUnit.globalPropertiesMap.containsKey(WorkflowAttributes.MASKING_TYPE) 
				&& planUnit.globalPropertiesMap.get(WorkflowAttributes.MASKING_TYPE) != null
				&& planUnit.globalPropertiesMap.get(WorkflowAttributes.MASKING_TYPE).equalsIgnoreCase(
						"Inplace")
				&& planUnit.globalPropertiesMap.containsKey(WorkflowAttributes.INPLACE_BATCH_UPDATE) 
				&& planUnit.globalPropertiesMap.get(WorkflowAttributes.INPLACE_BATCH_UPDATE) != null
				&& planUnit.globalPropertiesMap.get(WorkflowAttributes.INPLACE_BATCH_UPDATE)
				.equalsIgnoreCase("True")) {
			return true;
		}
		return false;
	}
	
	/**
	 * Removes source vertices without masking and strips fields that take no part in masking.
	 * @param planUnit
	 * @param includeScopeGraph
	 * @throws UnKnownColumnException
	 * @throws MapgenInplaceMaskingException
	 */
	public void prepareMaskingSource(final PlanUnit planUnit, final EntityGraph includeScopeGraph) 
			throws UnKnownColumnException, MapgenInplaceMaskingException {
		// A missing staging driver property aborts before any vertex is touched.
		final String stagingDBType = planUnit.globalPropertiesMap.get(WorkflowAttributes.MAPGEN_JDBC_DRIVER);
		if (stagingDBType == null) {
			throw new MapgenInplaceMaskingException(ExceptionEnum.InvalidMapgenStagingConnectionDatabaseType, null);
		}
		for (final SourceVertex vertex : includeScopeGraph.getVertices()) {
			// A vertex is kept only if some masking unit or cascade vertex refers to it; for
			// example, 0 units plus 0 cascades gives 0, so the vertex is removed without its
			// fields being inspected.
			int numberOfDMUs = vertex.referringDataMaskingUnits.size() + vertex.referringCascadeVertexMap.size();
			if (numberOfDMUs == 0) {
				vertex.deleteVertex(includeScopeGraph);
				continue;
			}
			// Looping over a copy lets fields be removed from the live SOURCEFIELD list without
			// disturbing this loop.
			final List<XmlSourceField> tempFields = new ArrayList<XmlSourceField>(vertex.xmlSource.getSOURCEFIELD());
			final List<XmlSourceField> sourcefields = vertex.xmlSource.getSOURCEFIELD();
			boolean ifSourceHasMasking = false;
			outerloop:	
			for (final XmlSourceField field : tempFields) {
				boolean requiredField = false;
				// Fields in the vertex's participating-in-masking set are kept and mark the source
				// as masked; every other field is removed.
				if (vertex.getSourceFieldsParticipatingInMasking(true).contains(field.getNAME())) {
					requiredField = true;
					ifSourceHasMasking = true;
					continue;
				}
				else if (requiredField) {
					continue;
				}
				else {
					for (final XmlSourceField f : sourcefields) {
						if (f.equals(field)) {
							sourcefields.remove(f);
							// Leaving the inner loop right after the removal means the modified
							// live list is not iterated further, and only the first equal entry is
							// removed.
							continue outerloop;
						}
					}
				}
			}
			// A vertex with referring units but no participating field is removed as well.
			if (!ifSourceHasMasking) {
				vertex.deleteVertex(includeScopeGraph);
			}
		}
	}
	
	/**
	 * USE_ROWID set to "True" (ignoring case) selects a single row-id column; any other or missing
	 * value falls back to copies of the primary key columns.
	 */
	protected void addExtraColumnsForStaging(final SourceVertex vertex, final PlanUnit planUnit) {
		String propValue = null;
		if((propValue = planUnit.globalPropertiesMap.get(WorkflowAttributes.USE_ROWID)) != null
				&& propValue.equalsIgnoreCase("True")) {
			addExtraColumnsForROWID(vertex, planUnit);
		}
		else {
			addExtraColumnsForPK(vertex, planUnit);
		}
	}
	
	private void addExtraColumnsForROWID(final SourceVertex vertex, final PlanUnit planUnit) {
		
		// Enum.valueOf throws unless the vertex's source database type property exactly names a
		// DataSourceType constant.
		final DataSourceType dsType = DataSourceType.valueOf(vertex.properties.get(WorkflowAttributes.SOURCE_CONNECTION_DATABASE_TYPE));
		final String nativeType = PowerCenterUtils.getNativeType(dsType, Type.STRING);
		// If the existing fields are numbered 1, 2 and 5, the new field gets 6, so gaps in the
		// numbering are not filled.
		int fNumber = getMaxFieldNumber(vertex) + 1;
		final XmlSourceField field = new XmlSourceField();
		field.setNAME("SRC_ROWID");
		field.setBUSINESSNAME("SRC_ROWID");
		field.setFIELDNUMBER(String.valueOf(fNumber));
		field.setFIELDTYPE("ELEMITEM");
		field.setDATATYPE(nativeType);
		field.setPRECISION("18");
		field.setSCALE("0");
		field.setDESCRIPTION("SRC_ROWID");
		vertex.xmlSource.getSOURCEFIELD().add(field);
		return;
	}
	
	private void addExtraColumnsForPK(final SourceVertex vertex, final PlanUnit planUnit) {
		// Only the first key list in pks is processed because of the return after its loop, and an
		// empty pks adds nothing.
		for (final List<String> keys : vertex.pks) {
			for (String key : keys) {
				// The maximum is recomputed after each add, so with a highest number of 4 and two
				// key columns the copies get 5 and 6.
				int fNumber = getMaxFieldNumber(vertex) + 1;
				final XmlSourceField keyField = vertex.getSourceFieldForName(key);
				final XmlSourceField field = new XmlSourceField();
				field.setNAME("TDM__" + keyField.getNAME());
				field.setBUSINESSNAME("TDM__" + keyField.getBUSINESSNAME());
				field.setFIELDNUMBER(String.valueOf(fNumber));
				field.setFIELDTYPE(keyField.getFIELDTYPE());
				field.setDATATYPE(keyField.getDATATYPE());
				field.setPRECISION(keyField.getPRECISION());
				field.setSCALE(keyField.getSCALE());
				field.setDESCRIPTION("TDM__" + keyField.getDESCRIPTION());
				vertex.xmlSource.getSOURCEFIELD().add(field);
			}
			// Adding only the first primary key
			return;
		}
	}
	
	private int getMaxFieldNumber(final SourceVertex vertex) {
		int retVal = 0;
		for (final XmlSourceField field : vertex.xmlSource.getSOURCEFIELD()) {
			// FIELDNUMBER must hold an integer string or parseInt throws NumberFormatException; an
			// empty field list gives 0, so the first added field becomes 1.
			int fNumber = Integer.parseInt(field.getFIELDNUMBER());
			if (fNumber > retVal) {
				retVal = fNumber;
			}
		}
		return retVal;
	}
	
	/**
	 * Compares every vertex's key column names with the masking ports of the units that refer to
	 * that vertex, and returns true at the first SHUFFLE port whose name matches; it returns false
	 * if nothing matches.
	 */
	public boolean hasShuffleInplaceMaskingOnPK(final EntityGraph includeScopeGraph) {
		boolean flagHasShuffleMaskingOnPK = false;
		for (final SourceVertex vertex : includeScopeGraph.getVertices()) {
			for (final List<String> pk : vertex.pks) {
				for (String key : pk) {					
					for (DataMaskUnit dmu : vertex.referringDataMaskingUnits) {
						for (DataPort port : dmu.getMaskingPorts()) {
							if (port.getMaskingType() == MaskingTechniqueType.SHUFFLE 
									&& key.equals(port.getName())) {
								flagHasShuffleMaskingOnPK = true;
								return flagHasShuffleMaskingOnPK;
							}
						}
					}
				}
			}
		}
		return flagHasShuffleMaskingOnPK;
	}
	
	
	/**
	 * Returns DataSourceType.Unknown for every driver name, including null.
	 */
	public static DataSourceType getDataSourceType(final String driverName) {
		return DataSourceType.Unknown;
	}
	
}
