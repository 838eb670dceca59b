/*
 * Builds a mapplet that masks a single field, described by the first advanced assignment in a
 * scope XML. The field flows from an input transformation through a data masking transformation
 * named TDM_Rule to an output transformation. The mapplet is placed in a repository folder and
 * saved to the given path. create parses the XML and porcessAdvancedUnit builds and saves the
 * mapplet.
 */
package com.valmeto.ilm.tdms.mapgen.executor;

import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlAdvancedAssignment;
import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlAdvancedAssignmentField;
import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlAssignmentParameter;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.FieldBinding;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.QualifiedType;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.util.DataMaskTransformationCompiler;
import com.valmeto.ilm.tdms.mapgen.exceptions.CaughtException;
import com.valmeto.ilm.tdms.mapgen.exceptions.SystemException;
import com.valmeto.ilm.tdms.mapgen.exceptions.engine.MapgenException;
import com.valmeto.ilm.tdms.mapgen.powercenter.PowerCenterUtils;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.ContextEnum;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.TypeCaster;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.XmlParsedElement;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.MaskingParameter;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.MaskingTechniqueType;
import com.valmeto.ilm.tdms.mapgen.xml.services.XmlParser;
import com.valmeto.powercenter.sdk.mapfwk.core.DataMaskTransformation;
import com.valmeto.powercenter.sdk.mapfwk.core.Field;
import com.valmeto.powercenter.sdk.mapfwk.core.FieldKeyType;
import com.valmeto.powercenter.sdk.mapfwk.core.FieldType;
import com.valmeto.powercenter.sdk.mapfwk.core.Folder;
import com.valmeto.powercenter.sdk.mapfwk.core.InputSet;
import com.valmeto.powercenter.sdk.mapfwk.core.MapFwkOutputContext;
import com.valmeto.powercenter.sdk.mapfwk.core.Mapplet;
import com.valmeto.powercenter.sdk.mapfwk.core.OutputSet;
import com.valmeto.powercenter.sdk.mapfwk.core.RowSet;
import com.valmeto.powercenter.sdk.mapfwk.core.TransformHelper;
import com.valmeto.powercenter.sdk.mapfwk.exception.InvalidTransformationException;
import com.valmeto.powercenter.sdk.mapfwk.exception.MapFwkOutputException;
import com.valmeto.powercenter.sdk.mapfwk.exception.MapFwkReaderException;
import com.valmeto.powercenter.sdk.mapfwk.portpropagation.PortLinkContext;
import com.valmeto.powercenter.sdk.mapfwk.portpropagation.PortLinkContextFactory;
import com.valmeto.powercenter.sdk.mapfwk.repository.Repository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Generates a mapplet from the advanced assignment of a scope XML.
 */
public class MappletGenerator {

	public void create(String fullPathToMappletScope, String outputMappletPath) throws MapgenException {
		// Backslashes become slashes so the name can be taken after the last "/". For example,
		// "C:\out\my mapplet.xml" gives the name "my_mapplet_xml". With no slash, index is -1 and
		// the whole path is used.
		outputMappletPath = outputMappletPath.replaceAll("\\\\", "/");
		int index = outputMappletPath.lastIndexOf("/");
		String mappletName = outputMappletPath.substring(index + 1).replaceAll("[^\\w]+", "_");
		try {
			XmlParser scopeParser = new XmlParser(fullPathToMappletScope);
			XmlParsedElement element = null;
			// Scanning stops at EOF or after the first ADVANCEDASSIGNMENT, so later assignments
			// are ignored. If none is found, nothing is written and no error is raised.
			while((element = scopeParser.getNextElement()) != null){
				if (element.context.name().equals(ContextEnum.EOF.name()))
					break;
				if(element.context.name().equals(ContextEnum.ADVANCEDASSIGNMENT.name())){
					XmlAdvancedAssignment advancedAssignment = TypeCaster.getAdvancedAssignment(element);
					porcessAdvancedUnit(advancedAssignment, outputMappletPath, mappletName);
					break;
				}
			}
		}
		catch (Throwable e) {
			// Every failure, including parse and save errors, reaches the caller as a
			// CaughtException.
			throw new CaughtException(e);
		}
	}
	
	private void porcessAdvancedUnit(XmlAdvancedAssignment advancedAssignment, String mappletPath, String mappletName) throws NumberFormatException, SystemException, InvalidTransformationException, MapFwkOutputException, MapFwkReaderException {
		FieldBinding inputFieldBinding = null, outputFieldBinding = null, dataMaskFieldBinding = null;
		Map<MaskingParameter, String> paramMap = new HashMap<MaskingParameter, String>();
		MaskingTechniqueType maskingTechnique = null;
		// Bindings are filled only for TYPE "ADVANCE", compared case-insensitively. Field TYPE
		// values are compared case-sensitively. When several fields match, the last one wins.
		if(advancedAssignment.getTYPE().equalsIgnoreCase("ADVANCE")){
			for (XmlAdvancedAssignmentField assignmentField : advancedAssignment.getASSIGNMENTFIELD()) {
				if(assignmentField.getTYPE().equals("INPUT"))
					inputFieldBinding = new FieldBinding(assignmentField.getFIELD(), null, PowerCenterUtils.createTypeFromPCType(assignmentField.getDATATYPE().toLowerCase(), 
							Integer.valueOf(assignmentField.getPRECISION()), Integer.valueOf(assignmentField.getSCALE())));
				else if(assignmentField.getTYPE().equals("OUTPUT") && 
						(assignmentField.getMASKINGTECHNIQUE() != null && assignmentField.getMASKINGTECHNIQUE().trim().length() > 0)){
					// An OUTPUT field counts only with a non-blank masking technique. Its masking
					// binding takes the INPUT field's name, so an INPUT field must come before it
					// in the list. Precision and scale strings that are not integers throw
					// NumberFormatException.
					outputFieldBinding = new FieldBinding(assignmentField.getFIELD(), null, PowerCenterUtils.createTypeFromPCType(assignmentField.getDATATYPE().toLowerCase(), 
							Integer.valueOf(assignmentField.getPRECISION()), Integer.valueOf(assignmentField.getSCALE())));
					dataMaskFieldBinding = new FieldBinding(inputFieldBinding.getName(), null, PowerCenterUtils.createTypeFromPCType(assignmentField.getDATATYPE().toLowerCase(), 
							Integer.valueOf(assignmentField.getPRECISION()), Integer.valueOf(assignmentField.getSCALE())));
					maskingTechnique = MaskingTechniqueType.getMaskingTechniqueType(assignmentField.getMASKINGTECHNIQUE(), true);
					// Parameters are keyed by masking parameter, so a repeated name keeps the last
					// value.
					for (XmlAssignmentParameter param : assignmentField.getASSIGNMENTPARAMETERS())
						paramMap.put(MaskingParameter.getMaskingParameter(param.getNAME(), true), param.getVALUE());
				}
			}
		}
		/* creating a mapplet object */
		Mapplet mapplet = new Mapplet(mappletName, mappletName, mappletName);
		TransformHelper helper = new TransformHelper(mapplet);
		List<Field> fields = new ArrayList<Field>();
		// The input port uses the input binding's name and type. It becomes the single field of
		// the input transformation's row set.
		QualifiedType qType = inputFieldBinding.getType();
		String inputPortName = PowerCenterUtils.createFieldName(inputFieldBinding.getName());
		String inputDataType = PowerCenterUtils.getTypeStr(qType.getBaseType());
		String inputPrecision = PowerCenterUtils.getPrecisionStr(qType);
		String inputScale = PowerCenterUtils.getScaleStr(qType);
		Field inField = new Field(inputPortName, inputPortName, "", inputDataType, inputPrecision, inputScale, FieldKeyType.NOT_A_KEY, FieldType.TRANSFORM, false);
		fields.add(inField);
		RowSet rs = new RowSet();
		rs.addFields(fields);
		
		/* Creation of input transformation */
		OutputSet outputSet = helper.inputTransform(rs, "InputTransform");
		// The first row set that the input transformation outputs is what feeds the masking
		// transformation.
		RowSet inputRS = (RowSet) (outputSet.getRowSets().get(0));
		
		fields = new ArrayList<Field>();
		// From here on, qType is the masking binding's type, which is the output field's type. The
		// addDataMasking call uses it as its base type.
		qType = dataMaskFieldBinding.getType();
		String outputPortName = PowerCenterUtils.createFieldName(dataMaskFieldBinding.getName());
		String outputDataType = PowerCenterUtils.getTypeStr(qType.getBaseType());
		String outputPrecision = PowerCenterUtils.getPrecisionStr(qType);
		String outputScale = PowerCenterUtils.getScaleStr(qType);
		Field dataMaskField = new Field(outputPortName, outputPortName, "", outputDataType, outputPrecision, outputScale, FieldKeyType.NOT_A_KEY, FieldType.TRANSFORM, false);
		fields.add(dataMaskField);
		Hashtable<Field, Object> link = new Hashtable<Field, Object>();
		// Links the input port to the masking port so the masking transformation reads the input
		// value.
		link.put(inField, dataMaskField);
		PortLinkContext linkContext = PortLinkContextFactory.getPortLinkContextByMap(link);
		
		// Creating a data masking transformation.
		OutputSet dmoOS = helper.datamaskTransformation(new InputSet(inputRS, linkContext), null, "TDM_Rule", null, "en_US");
		
		// Looks up the transformation by the name it was given when created, so the two names must
		// match.
		DataMaskTransformation dmoTransformation = (DataMaskTransformation)mapplet.getTransformation("TDM_Rule");
		DataMaskTransformationCompiler dataMaskTransformationCompiler = new DataMaskTransformationCompiler(dmoTransformation);
		// The name, precision and scale come from the input field, while the base type comes from
		// the output field. inputPrecision and inputScale are already strings, so String.valueOf
		// leaves them as they are.
		dataMaskTransformationCompiler.addDataMasking(maskingTechnique, qType.getBaseType(), inputFieldBinding.getName(), String.valueOf(inputPrecision), String.valueOf(inputScale), paramMap,  new HashMap<>());
		// Set after addDataMasking so the meta extension holds the port info with the masking
		// already added.
		dmoTransformation.setMetaExtensionValue("Masking Rules", dmoTransformation.getPortinfo().getXml());
		
		/* output transformation */
		fields = new ArrayList<Field>();
		qType = outputFieldBinding.getType();
		outputPortName = PowerCenterUtils.createFieldName(outputFieldBinding.getName());
		outputDataType = PowerCenterUtils.getTypeStr(qType.getBaseType());
		outputPrecision = PowerCenterUtils.getPrecisionStr(qType);
		outputScale = PowerCenterUtils.getScaleStr(qType);
		Field outputField = new Field(outputPortName, outputPortName, "", outputDataType, outputPrecision, outputScale, FieldKeyType.NOT_A_KEY, FieldType.TRANSFORM, false);
		fields.add(outputField);
		
		link = new Hashtable<Field, Object>();
		// The link to the output is keyed by the masking field renamed with an "out_" prefix, for
		// example NAME becomes out_NAME.
		dataMaskField.setName("out_"+dataMaskField.getName());
		link.put(dataMaskField, outputField);
		linkContext = PortLinkContextFactory.getPortLinkContextByMap(link);

		/* creation of output transformation. */
		helper.outputTransform(
				new InputSet((RowSet) dmoOS.getRowSets().get(0), linkContext), "OutputTransform");

		/* add the mapplet created above to the folder */
		Repository rep = new Repository("TDM_Repository", "TDM_Repository","TDM_Repository");
		// The folder must be in the repository and hold the mapplet before save writes it out.
		Folder folder = new Folder("TDM_Folder", "TDM_Folder","TDM_Folder");
		rep.addFolder(folder);
		folder.addMapplet(mapplet);

		/* Saving the mapplet to given path */
		MapFwkOutputContext outputContext = new MapFwkOutputContext(
		0, 3, mappletPath);
		// Writes to the path after backslashes were normalized.
		rep.save(outputContext, false);
		System.out.println("Mapplet generated in " + mappletPath);
	}
	
	/**
	 * Sample entry point that generates one mapplet and prints any failure.
	 */
	public static void main(String[] args) {
		MappletGenerator generator = new MappletGenerator();
		try {
			generator.create("F:\\PerforceWS\\ILM-PC\\ILM-PC\\9.5.0\\ML\\Dev\\workflow\\tdm-unit-tests\\TestSuite\\Dev\\UnitXML\\Subset_TestCase70_Scope.xml", "F:\\TEST\\mapplet_ma.xml");
		} catch (MapgenException e) {
			e.printStackTrace();
		}
	}
}
