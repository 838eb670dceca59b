/*
 * Stand-in for the outside mapping SDK's DataMaskTransformation: a small working replacement,
 * written from the project's callers. A data masking transformation: input port x gives output
 * port out_x; addPort/addPortwithSeed declare the masked ports and each add...Mask call records
 * one masking rule on a port; getPortinfo() holds them all (getXml() for the "Masking Rules"
 * metadata extension).
 */
package com.valmeto.powercenter.sdk.mapfwk.core;

import java.util.ArrayList;
import java.util.List;

import com.valmeto.powercenter.sdk.mapfwk.exception.UnBoundedValueException;

public class DataMaskTransformation extends Transformation {
	private DataMaskPortInfo portinfo = new DataMaskPortInfo();
	private final List<GroupSet> groupSets = new ArrayList<GroupSet>();
	private String codePage;

	public DataMaskTransformation(String name, String businessName, String description) {
		super(name, businessName, description, DATA_MASKING);
	}

	/** The registry of masked ports and rules. */
	public DataMaskPortInfo getPortinfo() {
		return portinfo;
	}

	/** Replaces the registry (used when a model is rebuilt from a file). */
	public void setPortinfo(DataMaskPortInfo portinfo) {
		this.portinfo = portinfo;
	}

	/** The (input set, output group) pairs, as a raw list of GroupSet. */
	@SuppressWarnings("rawtypes")
	public List getGroupSets() {
		return groupSets;
	}

	public void addGroupSet(GroupSet groupSet) {
		groupSets.add(groupSet);
	}

	/** The mapping this transformation is in; null inside a mapplet. */
	public Mapping getMapping() {
		return getContainer() instanceof Mapping ? (Mapping) getContainer() : null;
	}

	public String getCodePage() {
		return codePage;
	}

	public void setCodePage(String codePage) {
		this.codePage = codePage;
	}

	public void addPort(String dataType, String maskType, String portName, String precision, String scale,
			String special, String dmoPortType) {
		portinfo.addPort(new DataMaskPort(portName, dataType, maskType, precision, scale, null, special, dmoPortType));
	}

	public void addPortwithSeed(String dataType, String maskType, String portName, String precision, String scale,
			String seed, String special, String dmoPortType) {
		portinfo.addPort(new DataMaskPort(portName, dataType, maskType, precision, scale, seed, special, dmoPortType));
	}

	/** Records one rule on a port (declared on the fly when it was not declared). */
	private void addMask(String portName, String kind, String[] names, Object[] values) {
		DataMaskPort port = portinfo.getPortByName(portName);
		if (port == null) {
			port = new DataMaskPort(portName, null, null, null, null, null, null, null);
			portinfo.addPort(port);
		}
		port.addMask(new DataMask.MaskRule(kind, names, values));
	}

	public void addCCMaskForNStringByPortName(String portName, String replaceCardIssuer, String repeatableOutput, String isMapped, String targetIssuer) {
		addMask(portName, "CCMaskForNString", new String[] { "replaceCardIssuer", "repeatableOutput", "isMapped", "targetIssuer" }, new Object[] { replaceCardIssuer, repeatableOutput, isMapped, targetIssuer });
	}

	public void addCCMaskForNTextByPortName(String portName, String replaceCardIssuer, String repeatableOutput, String isMapped, String targetIssuer) {
		addMask(portName, "CCMaskForNText", new String[] { "replaceCardIssuer", "repeatableOutput", "isMapped", "targetIssuer" }, new Object[] { replaceCardIssuer, repeatableOutput, isMapped, targetIssuer });
	}

	public void addCCMaskForStringByPortName(String portName, String replaceCardIssuer, String repeatableOutput, String isMapped, String targetIssuer) {
		addMask(portName, "CCMaskForString", new String[] { "replaceCardIssuer", "repeatableOutput", "isMapped", "targetIssuer" }, new Object[] { replaceCardIssuer, repeatableOutput, isMapped, targetIssuer });
	}

	public void addCCMaskForTextByPortName(String portName, String replaceCardIssuer, String repeatableOutput, String isMapped, String targetIssuer) {
		addMask(portName, "CCMaskForText", new String[] { "replaceCardIssuer", "repeatableOutput", "isMapped", "targetIssuer" }, new Object[] { replaceCardIssuer, repeatableOutput, isMapped, targetIssuer });
	}

	public void addDependentMaskByPortName(String portName, String substitutionPort, String outputPort) {
		addMask(portName, "DependentMask", new String[] { "substitutionPort", "outputPort" }, new Object[] { substitutionPort, outputPort });
	}

	public void addEMailMaskFromDictionary(String portName, String domainName, String delimiter, EmailDictionary.DomainType domainType, String firstNameColumn, String firstNameLength, String repeatableOutput, String isMapped, String lastNameColumn, String lastNameLength, EmailDictionary.PortDictionary portDic, EmailDictionary.DomainDictionary domainDic) {
		addMask(portName, "EMailMaskFromDictionary", new String[] { "domainName", "delimiter", "domainType", "firstNameColumn", "firstNameLength", "repeatableOutput", "isMapped", "lastNameColumn", "lastNameLength", "portDic", "domainDic" }, new Object[] { domainName, delimiter, domainType == null ? null : domainType.name(), firstNameColumn, firstNameLength, repeatableOutput, isMapped, lastNameColumn, lastNameLength, portDic, domainDic });
	}

	public void addEmailMaskFromMapping(String portName, String domainName, String delimiter, EmailDictionary.DomainType domainType, String firstNameColumn, String firstNameLength, String repeatableOutput, String isMapped, String lastNameColumn, String lastNameLength, EmailDictionary.DomainDictionary domainDic) {
		addMask(portName, "EmailMaskFromMapping", new String[] { "domainName", "delimiter", "domainType", "firstNameColumn", "firstNameLength", "repeatableOutput", "isMapped", "lastNameColumn", "lastNameLength", "domainDic" }, new Object[] { domainName, delimiter, domainType == null ? null : domainType.name(), firstNameColumn, firstNameLength, repeatableOutput, isMapped, lastNameColumn, lastNameLength, domainDic });
	}

	public void addIPMaskForNStringByPortName(String portName, String repeatableOutput, String isMapped) {
		addMask(portName, "IPMaskForNString", new String[] { "repeatableOutput", "isMapped" }, new Object[] { repeatableOutput, isMapped });
	}

	public void addIPMaskForNTextByPortName(String portName, String repeatableOutput, String isMapped) {
		addMask(portName, "IPMaskForNText", new String[] { "repeatableOutput", "isMapped" }, new Object[] { repeatableOutput, isMapped });
	}

	public void addIPMaskForStringByPortName(String portName, String repeatableOutput, String isMapped) {
		addMask(portName, "IPMaskForString", new String[] { "repeatableOutput", "isMapped" }, new Object[] { repeatableOutput, isMapped });
	}

	public void addIPMaskForTextByPortName(String portName, String repeatableOutput, String isMapped) {
		addMask(portName, "IPMaskForText", new String[] { "repeatableOutput", "isMapped" }, new Object[] { repeatableOutput, isMapped });
	}

	public void addKeyMaskForDateTimeByPortName(String portName, String isMapped) {
		addMask(portName, "KeyMaskForDateTime", new String[] { "isMapped" }, new Object[] { isMapped });
	}

	public void addKeyMaskForDecimalByPortName(String portName, String isMapped) {
		addMask(portName, "KeyMaskForDecimal", new String[] { "isMapped" }, new Object[] { isMapped });
	}

	public void addKeyMaskForDoubleByPortName(String portName, String isMapped) {
		addMask(portName, "KeyMaskForDouble", new String[] { "isMapped" }, new Object[] { isMapped });
	}

	public void addKeyMaskForIntegerByPortName(String portName, String isMapped) {
		addMask(portName, "KeyMaskForInteger", new String[] { "isMapped" }, new Object[] { isMapped });
	}

	public void addKeyMaskForNStringByPortName(String portName, String useSrcFilter, String srcFilterOption, String useTargetFilter, String targetFilterOption, String isMapped, String maskFormat, String srcFilterStr, String targetFilterStr) {
		addMask(portName, "KeyMaskForNString", new String[] { "useSrcFilter", "srcFilterOption", "useTargetFilter", "targetFilterOption", "isMapped", "maskFormat", "srcFilterStr", "targetFilterStr" }, new Object[] { useSrcFilter, srcFilterOption, useTargetFilter, targetFilterOption, isMapped, maskFormat, srcFilterStr, targetFilterStr });
	}

	public void addKeyMaskForNTextByPortName(String portName, String useSrcFilter, String srcFilterOption, String useTargetFilter, String targetFilterOption, String isMapped, String maskFormat, String srcFilterStr, String targetFilterStr) {
		addMask(portName, "KeyMaskForNText", new String[] { "useSrcFilter", "srcFilterOption", "useTargetFilter", "targetFilterOption", "isMapped", "maskFormat", "srcFilterStr", "targetFilterStr" }, new Object[] { useSrcFilter, srcFilterOption, useTargetFilter, targetFilterOption, isMapped, maskFormat, srcFilterStr, targetFilterStr });
	}

	public void addKeyMaskForRealByPortName(String portName, String isMapped) {
		addMask(portName, "KeyMaskForReal", new String[] { "isMapped" }, new Object[] { isMapped });
	}

	public void addKeyMaskForSmallIntegerByPortName(String portName, String isMapped) {
		addMask(portName, "KeyMaskForSmallInteger", new String[] { "isMapped" }, new Object[] { isMapped });
	}

	public void addKeyMaskForStringByPortName(String portName, String useSrcFilter, String srcFilterOption, String useTargetFilter, String targetFilterOption, String isMapped, String maskFormat, String srcFilterStr, String targetFilterStr) {
		addMask(portName, "KeyMaskForString", new String[] { "useSrcFilter", "srcFilterOption", "useTargetFilter", "targetFilterOption", "isMapped", "maskFormat", "srcFilterStr", "targetFilterStr" }, new Object[] { useSrcFilter, srcFilterOption, useTargetFilter, targetFilterOption, isMapped, maskFormat, srcFilterStr, targetFilterStr });
	}

	public void addPhoneMaskForNStringByPortName(String portName, String repeatableOutput, String isMapped) {
		addMask(portName, "PhoneMaskForNString", new String[] { "repeatableOutput", "isMapped" }, new Object[] { repeatableOutput, isMapped });
	}

	public void addPhoneMaskForNTextByPortName(String portName, String repeatableOutput, String isMapped) {
		addMask(portName, "PhoneMaskForNText", new String[] { "repeatableOutput", "isMapped" }, new Object[] { repeatableOutput, isMapped });
	}

	public void addPhoneMaskForStringPortName(String portName, String repeatableOutput, String isMapped) {
		addMask(portName, "PhoneMaskForString", new String[] { "repeatableOutput", "isMapped" }, new Object[] { repeatableOutput, isMapped });
	}

	public void addPhoneMaskForTextByPortName(String portName, String repeatableOutput, String isMapped) {
		addMask(portName, "PhoneMaskForText", new String[] { "repeatableOutput", "isMapped" }, new Object[] { repeatableOutput, isMapped });
	}

	public void addRandomMaskForDateTimeByPortName(String portName, String rangeMaxWidth, String rangeMinWidth, String blurUnit, String mode) {
		addMask(portName, "RandomMaskForDateTime", new String[] { "rangeMaxWidth", "rangeMinWidth", "blurUnit", "mode" }, new Object[] { rangeMaxWidth, rangeMinWidth, blurUnit, mode });
	}

	public void addRandomMaskForDecimalByPortName(String portName, String blurringOption, String useBlurring, String useRange, String option, String blurHigh, String blurLow, String rangeMaxWidth, String rangeMinWidth) {
		addMask(portName, "RandomMaskForDecimal", new String[] { "blurringOption", "useBlurring", "useRange", "option", "blurHigh", "blurLow", "rangeMaxWidth", "rangeMinWidth" }, new Object[] { blurringOption, useBlurring, useRange, option, blurHigh, blurLow, rangeMaxWidth, rangeMinWidth });
	}

	public void addRandomMaskForDoubleByPortName(String portName, String blurringOption, String useBlurring, String useRange, String option, String blurHigh, String blurLow, String rangeMaxWidth, String rangeMinWidth) {
		addMask(portName, "RandomMaskForDouble", new String[] { "blurringOption", "useBlurring", "useRange", "option", "blurHigh", "blurLow", "rangeMaxWidth", "rangeMinWidth" }, new Object[] { blurringOption, useBlurring, useRange, option, blurHigh, blurLow, rangeMaxWidth, rangeMinWidth });
	}

	public void addRandomMaskForIntegerByPortName(String portName, String blurringOption, String useBlurring, String useRange, String option, String blurHigh, String blurLow, String rangeMaxWidth, String rangeMinWidth) {
		addMask(portName, "RandomMaskForInteger", new String[] { "blurringOption", "useBlurring", "useRange", "option", "blurHigh", "blurLow", "rangeMaxWidth", "rangeMinWidth" }, new Object[] { blurringOption, useBlurring, useRange, option, blurHigh, blurLow, rangeMaxWidth, rangeMinWidth });
	}

	public void addRandomMaskForNStringByPortName(String portName, String useSrcFilter, String srcFilterOption, String useTargetFilter, String targetFilterOption, String maskFormat, String rangeMaxWidth, String rangeMinWidth, String useRange, String srcFilterStr, String targetFilterStr) {
		addMask(portName, "RandomMaskForNString", new String[] { "useSrcFilter", "srcFilterOption", "useTargetFilter", "targetFilterOption", "maskFormat", "rangeMaxWidth", "rangeMinWidth", "useRange", "srcFilterStr", "targetFilterStr" }, new Object[] { useSrcFilter, srcFilterOption, useTargetFilter, targetFilterOption, maskFormat, rangeMaxWidth, rangeMinWidth, useRange, srcFilterStr, targetFilterStr });
	}

	public void addRandomMaskForNTextByPortName(String portName, String useSrcFilter, String srcFilterOption, String useTargetFilter, String targetFilterOption, String maskFormat, String rangeMaxWidth, String rangeMinWidth, String useRange, String srcFilterStr, String targetFilterStr) {
		addMask(portName, "RandomMaskForNText", new String[] { "useSrcFilter", "srcFilterOption", "useTargetFilter", "targetFilterOption", "maskFormat", "rangeMaxWidth", "rangeMinWidth", "useRange", "srcFilterStr", "targetFilterStr" }, new Object[] { useSrcFilter, srcFilterOption, useTargetFilter, targetFilterOption, maskFormat, rangeMaxWidth, rangeMinWidth, useRange, srcFilterStr, targetFilterStr });
	}

	public void addRandomMaskForRealByPortName(String portName, String blurringOption, String useBlurring, String useRange, String option, String blurHigh, String blurLow, String rangeMaxWidth, String rangeMinWidth) {
		addMask(portName, "RandomMaskForReal", new String[] { "blurringOption", "useBlurring", "useRange", "option", "blurHigh", "blurLow", "rangeMaxWidth", "rangeMinWidth" }, new Object[] { blurringOption, useBlurring, useRange, option, blurHigh, blurLow, rangeMaxWidth, rangeMinWidth });
	}

	public void addRandomMaskForSmallIntegerByPortName(String portName, String blurringOption, String useBlurring, String useRange, String option, String blurHigh, String blurLow, String rangeMaxWidth, String rangeMinWidth) {
		addMask(portName, "RandomMaskForSmallInteger", new String[] { "blurringOption", "useBlurring", "useRange", "option", "blurHigh", "blurLow", "rangeMaxWidth", "rangeMinWidth" }, new Object[] { blurringOption, useBlurring, useRange, option, blurHigh, blurLow, rangeMaxWidth, rangeMinWidth });
	}

	public void addRandomMaskForStringByPortName(String portName, String useSrcFilter, String srcFilterOption, String useTargetFilter, String targetFilterOption, String maskFormat, String rangeMaxWidth, String rangeMinWidth, String useRange, String srcFilterStr, String targetFilterStr) {
		addMask(portName, "RandomMaskForString", new String[] { "useSrcFilter", "srcFilterOption", "useTargetFilter", "targetFilterOption", "maskFormat", "rangeMaxWidth", "rangeMinWidth", "useRange", "srcFilterStr", "targetFilterStr" }, new Object[] { useSrcFilter, srcFilterOption, useTargetFilter, targetFilterOption, maskFormat, rangeMaxWidth, rangeMinWidth, useRange, srcFilterStr, targetFilterStr });
	}

	public void addSINMaskForNStringByPortName(String portName, String repeatableOutput, String isMapped, String startDigit, String startDigitValue) {
		addMask(portName, "SINMaskForNString", new String[] { "repeatableOutput", "isMapped", "startDigit", "startDigitValue" }, new Object[] { repeatableOutput, isMapped, startDigit, startDigitValue });
	}

	public void addSINMaskForNTextByPortName(String portName, String repeatableOutput, String isMapped, String startDigit, String startDigitValue) {
		addMask(portName, "SINMaskForNText", new String[] { "repeatableOutput", "isMapped", "startDigit", "startDigitValue" }, new Object[] { repeatableOutput, isMapped, startDigit, startDigitValue });
	}

	public void addSINMaskForStringByPortName(String portName, String repeatableOutput, String isMapped, String startDigit, String startDigitValue) throws UnBoundedValueException {
		if ("TRUE".equalsIgnoreCase(startDigit) && (startDigitValue == null || !startDigitValue.matches("[0-9]")))
			throw new UnBoundedValueException("Start digit out of range 0-9: " + startDigitValue);
		addMask(portName, "SINMaskForString", new String[] { "repeatableOutput", "isMapped", "startDigit", "startDigitValue" }, new Object[] { repeatableOutput, isMapped, startDigit, startDigitValue });
	}

	public void addSINMaskForTextByPortName(String portName, String repeatableOutput, String isMapped, String startDigit, String startDigitValue) {
		addMask(portName, "SINMaskForText", new String[] { "repeatableOutput", "isMapped", "startDigit", "startDigitValue" }, new Object[] { repeatableOutput, isMapped, startDigit, startDigitValue });
	}

	public void addSSNMaskForNStringByPortName(String portName, String repeatableOutput, String isMapped) {
		addMask(portName, "SSNMaskForNString", new String[] { "repeatableOutput", "isMapped" }, new Object[] { repeatableOutput, isMapped });
	}

	public void addSSNMaskForNTextByPortName(String portName, String repeatableOutput, String isMapped) {
		addMask(portName, "SSNMaskForNText", new String[] { "repeatableOutput", "isMapped" }, new Object[] { repeatableOutput, isMapped });
	}

	public void addSSNMaskForStringByPortName(String portName, String repeatableOutput, String isMapped) {
		addMask(portName, "SSNMaskForString", new String[] { "repeatableOutput", "isMapped" }, new Object[] { repeatableOutput, isMapped });
	}

	public void addSSNMaskForTextByPortName(String portName, String repeatableOutput, String isMapped) {
		addMask(portName, "SSNMaskForText", new String[] { "repeatableOutput", "isMapped" }, new Object[] { repeatableOutput, isMapped });
	}

	public void addStandardEmailMask(String portName, String repeatableOutput, String isMapped) {
		addMask(portName, "StandardEmailMask", new String[] { "repeatableOutput", "isMapped" }, new Object[] { repeatableOutput, isMapped });
	}

	public void addSubstitutionMaskForTextByPortName(String portName, DataMask.MaskSubstitution maskSubstitution) {
		addMask(portName, "SubstitutionMaskForText", new String[] { "maskSubstitution" }, new Object[] { maskSubstitution });
	}

	public void addTDMRulesByPortName(String portName, String nullConstantValue, String nullHandle, String errorConstantValue, String errorHandle, String trim) {
		addMask(portName, "TDMRules", new String[] { "nullConstantValue", "nullHandle", "errorConstantValue", "errorHandle", "trim" }, new Object[] { nullConstantValue, nullHandle, errorConstantValue, errorHandle, trim });
	}

	public void addURLMaskForNStringByPortName(String portName, String repeatableOutput, String isMapped) {
		addMask(portName, "URLMaskForNString", new String[] { "repeatableOutput", "isMapped" }, new Object[] { repeatableOutput, isMapped });
	}

	public void addURLMaskForNTextByPortName(String portName, String repeatableOutput, String isMapped) {
		addMask(portName, "URLMaskForNText", new String[] { "repeatableOutput", "isMapped" }, new Object[] { repeatableOutput, isMapped });
	}

	public void addURLMaskForStringByPortName(String portName, String repeatableOutput, String isMapped) {
		addMask(portName, "URLMaskForString", new String[] { "repeatableOutput", "isMapped" }, new Object[] { repeatableOutput, isMapped });
	}

	public void addURLMaskForTextByPortName(String portName, String repeatableOutput, String isMapped) {
		addMask(portName, "URLMaskForText", new String[] { "repeatableOutput", "isMapped" }, new Object[] { repeatableOutput, isMapped });
	}
}
