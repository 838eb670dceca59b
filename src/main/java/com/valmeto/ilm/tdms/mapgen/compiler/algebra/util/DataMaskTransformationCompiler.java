/*
 * Builds masking rules on a data-masking transformation one port at a time and gathers the
 * database connections those rules need for a session. Each addDataMasking call rewrites the
 * parameter map in place, may create a seed mapping parameter, registers the port under a port
 * type derived from the technique and data type, and hands off to a technique-specific routine,
 * then adds null and error handling and collects connections. Substitution and dependent masks
 * share two per-port maps, so columns a dependent port asks for are merged into the substitution
 * it reads from. Connections pile up across calls and reach a Session only through
 * updateSessionConnections.
 */
package com.valmeto.ilm.tdms.mapgen.compiler.algebra.util;

import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Type;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.DMODataType;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.MaskingParameter;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.MaskingTechniqueParameter;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.MaskingTechniqueType;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.WorkflowAttributes;
import com.valmeto.powercenter.sdk.mapfwk.connection.ConnectionInfo;
import com.valmeto.powercenter.sdk.mapfwk.core.DataMask;
import com.valmeto.powercenter.sdk.mapfwk.core.DataMaskField;
import com.valmeto.powercenter.sdk.mapfwk.core.DataMaskPort;
import com.valmeto.powercenter.sdk.mapfwk.core.DataMaskPortInfo;
import com.valmeto.powercenter.sdk.mapfwk.core.DataMaskTransformation;
import com.valmeto.powercenter.sdk.mapfwk.core.EmailDictionary;
import com.valmeto.powercenter.sdk.mapfwk.core.GroupSet;
import com.valmeto.powercenter.sdk.mapfwk.core.Mapping;
import com.valmeto.powercenter.sdk.mapfwk.core.MappingVariable;
import com.valmeto.powercenter.sdk.mapfwk.core.Session;
import com.valmeto.powercenter.sdk.mapfwk.core.UTFString;
import com.valmeto.powercenter.sdk.mapfwk.exception.InvalidInputException;
import com.valmeto.powercenter.sdk.mapfwk.exception.UnBoundedValueException;
import com.valmeto.powercenter.sdk.mapfwk.exception.UnKnownColumnException;
import com.valmeto.powercenter.sdk.mapfwk.exception.UnsupportedTransformationException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One instance is bound to a single transformation, and its per-port maps and connection list only
 * grow, since nothing here removes entries. Reusing an instance for another transformation would
 * therefore carry earlier ports' state along.
 */
public class DataMaskTransformationCompiler {

	// Stores the dmo connections
	private final List<ConnectionInfo> dmoConnections = new ArrayList<ConnectionInfo>();

	// Main DMO Transformation
	private DataMaskTransformation dmoTransformation;

	// Map of ports -> Set of columns requested from Mask Dictionary
	private Map<String, Set<String>> reqDictColumnMap = new HashMap<String, Set<String>>();

	// Map of ports -> Mask Substitution
	private Map<String, DataMask.MaskSubstitution> maskSubstitutionMap = new HashMap<String, DataMask.MaskSubstitution>();

	/**
	 * The transformation must already have its mapping, port info and at least one group set.
	 * createMappingParameter reads getMapping(), and the expression path reads the first group
	 * set.
	 */
	public DataMaskTransformationCompiler(DataMaskTransformation dmoTransformation) {
		this.dmoTransformation = dmoTransformation;
	}

	/* Add data masking to DMO trnasformation */
	public void addDataMasking(MaskingTechniqueType maskingType, Type dataType, String portName, String precision, String scale,
			Map<MaskingParameter, String> paramMap, Map<WorkflowAttributes, String> sessionPropertiesMap) {
		// NO_MASKING returns before the map is touched, so no port, mapping parameter, handling
		// rule or connection is created for it.
		if (maskingType == MaskingTechniqueType.NO_MASKING) {
			return;
		}
		// Rewrites every value in the caller's map, so the caller sees the changes afterwards.
		// Each value must be non-null or equalsIgnoreCase throws. Case-insensitive true and false
		// become exactly 'TRUE' and 'FALSE', so 'True' becomes 'TRUE'. Later checks still compare
		// ignoring case.
		for (MaskingParameter key : paramMap.keySet()) {
			String val = paramMap.get(key);
			if (val.equalsIgnoreCase("True")) {
				paramMap.put(key, Boolean.TRUE.toString().toUpperCase());
			} else if (val.equalsIgnoreCase("False")) {
				paramMap.put(key, Boolean.FALSE.toString().toUpperCase());
			} else {
				try {
					// Any other value is run through UTFString. If that throws
					// UnsupportedEncodingException, the original text is kept.
					UTFString utfString = new UTFString(val);
					paramMap.put(key, utfString.toUTFString());

				} catch (UnsupportedEncodingException e) {
					paramMap.put(key, val);

				}
			}
		}
		// Must run before addPort. When MAPPING_PARAMETER is set it overwrites SEED_VALUE, and the
		// next line reads SEED_VALUE.
		createMappingParameter(maskingType, paramMap);
		addPort(maskingType, dataType, portName, precision, scale, paramMap.get(MaskingParameter.SEED_VALUE));
		// Gets the original technique rather than the one addPort remaps to, so the dispatch below
		// still sees NULLIFICATION, SHUFFLE and ENCRYPTION.
		addMaskingToPort(maskingType, dataType, portName, paramMap, sessionPropertiesMap);
	}

	/**
	 * Passes every connection gathered by earlier addDataMasking calls to the session for this
	 * transformation. Connections gathered after the call are not included, so it belongs after
	 * all ports are added. One entry is added per qualifying port, with no check for repeats.
	 */
	public void updateSessionConnections(Session session) throws InvalidInputException {
		session.addConnectionInfosObject(dmoTransformation, dmoConnections);
	}

	/*
	 * If the seed value is a mapping parameter, create a mapping parameter in the mapping
	 */
	private void createMappingParameter(MaskingTechniqueType maskingType, Map<MaskingParameter, String> paramMap) {
		Mapping mapping = dmoTransformation.getMapping();
		String mappingParamName = paramMap.get(MaskingParameter.MAPPING_PARAMETER);
		// Acts only when MAPPING_PARAMETER is set. Otherwise SEED_VALUE keeps whatever the caller
		// supplied.
		if (mappingParamName != null) {
			boolean found = false;
			// The match on existing variable names is exact and case-sensitive, so several ports
			// naming the same parameter create it only once.
			for (MappingVariable mappingVariable : mapping.getMappingVariables()) {
				if (mappingParamName.equals(mappingVariable.getName())) {
					found = true;
					break;
				}
			}

			if (!found) {
				// A new variable is declared as an integer parameter, with the name repeated in
				// its description.
				MappingVariable mappingVar = new MappingVariable("integer", "1", "Mapping Parameter " + mappingParamName, true, mappingParamName,
						"10", "0", true);
				mapping.addMappingVariable(mappingVar);
			}
			// The seed becomes the parameter name itself, so addPort passes that name as the seed.
			// For example, MAPPING_PARAMETER 'SEED_P' makes SEED_VALUE 'SEED_P'.
			paramMap.put(MaskingParameter.SEED_VALUE, mappingParamName);
		}
	}

	/*
	 * Add port to DMO transformation
	 */
	private void addPort(MaskingTechniqueType maskingType, final Type datatype, String portName, String precision, String scale, String seed) {
		// Techniques built from another technique's mask register the port under that technique.
		// Nullification and encryption both end in an expression mask, and shuffle ends in a
		// substitution mask. Only the local variable changes; the caller's technique is left
		// alone.
		if (maskingType == MaskingTechniqueType.NULLIFICATION) {
			maskingType = MaskingTechniqueType.EXPRESSION;
		} else if (maskingType == MaskingTechniqueType.SHUFFLE) {
			maskingType = MaskingTechniqueType.SUBSTITUTION;
		} else if (maskingType == MaskingTechniqueType.ENCRYPTION) {
			maskingType = MaskingTechniqueType.EXPRESSION;
		}
		// The port type comes from the remapped technique. For example, SHUFFLE on a STRING port
		// looks up the SUBSTITUTION entry for the DMO form of STRING.
		String dmoPortType = getDMOPortType(maskingType, datatype);
		String special = "";
		// A null, empty or all-blank seed takes the seedless call. Any other seed, including a
		// mapping parameter name, goes to addPortwithSeed.
		if (seed == null || seed.trim().length() == 0) {
			dmoTransformation.addPort(datatype.getName(), maskingType.getName(), portName, precision, scale, special, dmoPortType);
		} else {
			dmoTransformation.addPortwithSeed(datatype.getName(), maskingType.getName(), portName, precision, scale, seed, special, dmoPortType);
		}
	}

	/*
	 * Add masking to port
	 */
	private void addMaskingToPort(MaskingTechniqueType maskingType, Type dataType, String portName, Map<MaskingParameter, String> paramMap,
			Map<WorkflowAttributes, String> sessionPropertiesMap) {
		// Dispatches on the original technique. Each routine does nothing for data types it has no
		// case for, yet the handling rules and connection collection below still run for the port.
		switch (maskingType) {
		case KEY:
			addKeyMask(dmoTransformation, dataType, portName, paramMap);
			break;
		case RANDOM:
			addRandomMask(dmoTransformation, dataType, portName, paramMap);
			break;
		case EXPRESSION:
			addExpressionMask(dmoTransformation, dataType, portName, paramMap);
			break;
		case CREDIT_CARD:
			addCreditCardMask(dmoTransformation, dataType, portName, paramMap);
			break;
		case EMAIL_ADDRESS:
			// Email mask failures are rethrown unchecked, so compilation stops instead of
			// leaving the port without a mask.
			try {
				// UnsupportedTransformationException and UnKnownColumnException from the email
				// routine become IllegalStateException, which ends the whole addDataMasking call.
				addEmailAddressMask(dmoTransformation, dataType, portName, paramMap);
			} catch (UnsupportedTransformationException e) {
				throw new IllegalStateException(e);
			} catch (UnKnownColumnException e) {
				throw new IllegalStateException(e);
			}
			break;
		case IP_ADDRESS:
			addIPAdressMask(dmoTransformation, dataType, portName, paramMap);
			break;
		case PHONE:
			addPhoneMask(dmoTransformation, dataType, portName, paramMap);
			break;
		case SSN:
			addSSNMask(dmoTransformation, dataType, portName, paramMap);
			break;
		case URL:
			addURLMask(dmoTransformation, dataType, portName, paramMap);
			break;
		case SUBSTITUTION:
			addSubstitutionMask(dmoTransformation, dataType, portName, paramMap, false);
			break;
		case NULLIFICATION:
			addNullificationMask(dmoTransformation, dataType, portName, paramMap);
			break;
		case DEPENDENT:
			addDependentMask(dmoTransformation, dataType, portName, paramMap);
			break;
		case SIN:
			addSINMask(dmoTransformation, dataType, portName, paramMap);
			break;
		case SHUFFLE:
			addShuffleMask(dmoTransformation, dataType, portName, paramMap);
			break;
		case ENCRYPTION:
			addEncryptionMask(dmoTransformation, dataType, portName, paramMap);
			break;
		default:
			break;
		}
		// Runs after the mask has been attached, for every technique that reaches this method.
		addNullAndErrorHandling(dmoTransformation, portName, paramMap);
		// Receives the original technique. NULLIFICATION and ENCRYPTION ports therefore land in
		// the default case and add no storage connection, while SHUFFLE has its own case.
		addConnectionInfo(maskingType, paramMap, sessionPropertiesMap);
	}

	/*
	 * Add connection info
	 */
	private void addConnectionInfo(MaskingTechniqueType maskingType, Map<MaskingParameter, String> paramMap,
			Map<WorkflowAttributes, String> sessionPropertiesMap) {
		// Each case adds a connection only when its flags ask for one and the matching session
		// property names a connection. Every flag a case reads must be present, since a missing
		// one throws NullPointerException on equalsIgnoreCase.
		switch (maskingType) {
		case EXPRESSION:
			// Create storage connection
			if (paramMap.get(MaskingParameter.REPEATABLE_OUTPUT).equalsIgnoreCase("true")
					&& sessionPropertiesMap.get(WorkflowAttributes.STORAGE_CONNECTION) != null) {
				// The last argument is true when STORAGE_CONNECTION_TYPE equals 'variable'
				// ignoring case. That property must be present whenever STORAGE_CONNECTION is set.
				ConnectionInfo info = ConnectionsUtil.createStorageConnection(sessionPropertiesMap.get(WorkflowAttributes.STORAGE_CONNECTION),
						sessionPropertiesMap.get(WorkflowAttributes.STORAGE_CONNECTION_DATABASE_TYPE), sessionPropertiesMap.get(
								WorkflowAttributes.STORAGE_CONNECTION_TYPE).equalsIgnoreCase("variable"));
				// A null result from ConnectionsUtil is skipped rather than stored.
				if (info != null) {
					dmoConnections.add(info);
				}
			}
			break;
		case EMAIL_ADDRESS:
			// Create email dictionary connection
			if (paramMap.get(MaskingParameter.IS_EMAIL_ADVANCED).equalsIgnoreCase("true")
					&& (paramMap.get(MaskingParameter.FROM_DICTIONARY).equalsIgnoreCase("true") || paramMap.get(
							MaskingParameter.IS_DOMAIN_NAME_RANDOM).equalsIgnoreCase("true"))) {
				// Reached only for advanced masks whose names come from a dictionary or whose
				// domain is random. Because && short-circuits, FROM_DICTIONARY is read only when
				// IS_EMAIL_ADVANCED is true, and IS_DOMAIN_NAME_RANDOM only when FROM_DICTIONARY
				// is not true.
				if (sessionPropertiesMap.get(WorkflowAttributes.EMAIL_DICTIONARY_CONNECTION) != null) {
					ConnectionInfo info = ConnectionsUtil.createEmailDictionaryConnection(sessionPropertiesMap
							.get(WorkflowAttributes.EMAIL_DICTIONARY_CONNECTION), sessionPropertiesMap
							.get(WorkflowAttributes.EMAIL_DICTIONARY_CONNECTION_DATABASE_TYPE), sessionPropertiesMap.get(
									WorkflowAttributes.EMAIL_DICTIONARY_CONNECTION_TYPE).equalsIgnoreCase("variable"));
					if (info != null) {
						dmoConnections.add(info);
					}
				}
			}
			break;
		case SUBSTITUTION:
			// Create storage connection
			if (paramMap.get(MaskingParameter.REPEATABLE_OUTPUT).equalsIgnoreCase("true")
					&& paramMap.get(MaskingParameter.IS_UNIQUE_OUTPUT).equalsIgnoreCase("true")
					&& sessionPropertiesMap.get(WorkflowAttributes.STORAGE_CONNECTION) != null) {
				// Storage is added only when output is both repeatable and unique.
				ConnectionInfo info = ConnectionsUtil.createStorageConnection(sessionPropertiesMap.get(WorkflowAttributes.STORAGE_CONNECTION),
						sessionPropertiesMap.get(WorkflowAttributes.STORAGE_CONNECTION_DATABASE_TYPE), sessionPropertiesMap.get(
								WorkflowAttributes.STORAGE_CONNECTION_TYPE).equalsIgnoreCase("variable"));
				if (info != null) {
					dmoConnections.add(info);
				}
			}

			// Create dictionary connection
			if (paramMap.get(MaskingParameter.IS_RELATIONAL_TABLE).equalsIgnoreCase("true")) {
				if (sessionPropertiesMap.get(WorkflowAttributes.DICTIONARY_CONNECTION) != null) {
					// A relational dictionary adds its connection independently of the storage
					// check, so one substitution port can contribute two connections.
					ConnectionInfo info = ConnectionsUtil.createDictionaryConnection(sessionPropertiesMap.get(
							WorkflowAttributes.DICTIONARY_CONNECTION), sessionPropertiesMap
							.get(WorkflowAttributes.DICTIONARY_CONNECTION_DATABASE_TYPE), sessionPropertiesMap.get(
							WorkflowAttributes.DICTIONARY_CONNECTION_TYPE).equalsIgnoreCase("variable"));
					if (info != null) {
						dmoConnections.add(info);
					}
				}
			}
			break;
		case SHUFFLE:
			// Representative shuffles need storage, which matches the TRUE repeatable and unique
			// flags addShuffleMask sets for them.
			if (paramMap.get(MaskingParameter.IS_SHUFFLE_REPRESENTATIVE).equalsIgnoreCase("true")
					&& sessionPropertiesMap.get(WorkflowAttributes.STORAGE_CONNECTION) != null) {
				ConnectionInfo info = ConnectionsUtil.createStorageConnection(sessionPropertiesMap.get(WorkflowAttributes.STORAGE_CONNECTION),
						sessionPropertiesMap.get(WorkflowAttributes.STORAGE_CONNECTION_DATABASE_TYPE), sessionPropertiesMap.get(
								WorkflowAttributes.STORAGE_CONNECTION_TYPE).equalsIgnoreCase("variable"));
				if (info != null) {
					dmoConnections.add(info);
				}
			}

			// The dictionary connection is added for every shuffle port whenever the property is
			// set, with no flag check.
			if (sessionPropertiesMap.get(WorkflowAttributes.DICTIONARY_CONNECTION) != null) {
				ConnectionInfo info = ConnectionsUtil.createDictionaryConnection(sessionPropertiesMap.get(WorkflowAttributes.DICTIONARY_CONNECTION),
						sessionPropertiesMap.get(WorkflowAttributes.DICTIONARY_CONNECTION_DATABASE_TYPE), sessionPropertiesMap.get(
								WorkflowAttributes.DICTIONARY_CONNECTION_TYPE).equalsIgnoreCase("variable"));
				if (info != null) {
					dmoConnections.add(info);
				}
			}

			break;
		default:
			break;
		}

	}

	/*
	 * Add Key Masking
	 */
	private void addKeyMask(DataMaskTransformation dmoTransformation, Type dataType, String portName, Map<MaskingParameter, String> paramMap) {

		// Numeric and datetime types pass only IS_MAPPED. String types also pass the source and
		// target filter flags, options and strings, plus the mask format. BIGINT shares the
		// INTEGER call, and types without a case get no key mask.
		switch (dataType) {

		case BIGINT:

			dmoTransformation.addKeyMaskForIntegerByPortName(portName, paramMap.get(MaskingParameter.IS_MAPPED));

			break;
		case DATETIME:

			dmoTransformation.addKeyMaskForDateTimeByPortName(portName, paramMap.get(MaskingParameter.IS_MAPPED));

			break;
		case DECIMAL:

			dmoTransformation.addKeyMaskForDecimalByPortName(portName, paramMap.get(MaskingParameter.IS_MAPPED));
			break;
		case DOUBLE:

			dmoTransformation.addKeyMaskForDoubleByPortName(portName, paramMap.get(MaskingParameter.IS_MAPPED));

			break;
		case INTEGER:

			dmoTransformation.addKeyMaskForIntegerByPortName(portName, paramMap.get(MaskingParameter.IS_MAPPED));

			break;
		case NSTRING:

			dmoTransformation.addKeyMaskForNStringByPortName(portName, paramMap.get(MaskingParameter.USE_SRC_FILTER), paramMap
					.get(MaskingParameter.SRC_FILTER_OPTION), paramMap.get(MaskingParameter.USE_TARGET_FILTER), paramMap
					.get(MaskingParameter.TARGET_FILTER_OPTION), paramMap.get(MaskingParameter.IS_MAPPED), paramMap.get(MaskingParameter.MASK_FORMAT),
					paramMap.get(MaskingParameter.SRC_FILTER_STR), paramMap.get(MaskingParameter.TARGET_FILTER_STR));

			break;
		case NTEXT:

			dmoTransformation.addKeyMaskForNTextByPortName(portName, paramMap.get(MaskingParameter.USE_SRC_FILTER), paramMap
					.get(MaskingParameter.SRC_FILTER_OPTION), paramMap.get(MaskingParameter.USE_TARGET_FILTER), paramMap
					.get(MaskingParameter.TARGET_FILTER_OPTION), paramMap.get(MaskingParameter.IS_MAPPED), paramMap.get(MaskingParameter.MASK_FORMAT),
					paramMap.get(MaskingParameter.SRC_FILTER_STR), paramMap.get(MaskingParameter.TARGET_FILTER_STR));

			break;
		case REAL:

			dmoTransformation.addKeyMaskForRealByPortName(portName, paramMap.get(MaskingParameter.IS_MAPPED));

			break;
		case SMALLINT:

			dmoTransformation.addKeyMaskForSmallIntegerByPortName(portName, paramMap.get(MaskingParameter.IS_MAPPED));

			break;
		case STRING:

			dmoTransformation.addKeyMaskForStringByPortName(portName, paramMap.get(MaskingParameter.USE_SRC_FILTER), paramMap
					.get(MaskingParameter.SRC_FILTER_OPTION), paramMap.get(MaskingParameter.USE_TARGET_FILTER), paramMap
					.get(MaskingParameter.TARGET_FILTER_OPTION), paramMap.get(MaskingParameter.IS_MAPPED), paramMap.get(MaskingParameter.MASK_FORMAT),
					paramMap.get(MaskingParameter.SRC_FILTER_STR), paramMap.get(MaskingParameter.TARGET_FILTER_STR));

			break;
		case TEXT:

			dmoTransformation.addKeyMaskForStringByPortName(portName, paramMap.get(MaskingParameter.USE_SRC_FILTER), paramMap
					.get(MaskingParameter.SRC_FILTER_OPTION), paramMap.get(MaskingParameter.USE_TARGET_FILTER), paramMap
					.get(MaskingParameter.TARGET_FILTER_OPTION), paramMap.get(MaskingParameter.IS_MAPPED), paramMap.get(MaskingParameter.MASK_FORMAT),
					paramMap.get(MaskingParameter.SRC_FILTER_STR), paramMap.get(MaskingParameter.TARGET_FILTER_STR));

			break;
		default:
			break;
		}

	}

	/*
	 * Add random masking
	 */
	private void addRandomMask(DataMaskTransformation dmoTransformation, Type dataType, String portName, Map<MaskingParameter, String> paramMap) {

		// A missing or empty blurring option defaults to 'Fixed'. Only the numeric cases below use
		// it.
		String blurringOption = paramMap.get(MaskingParameter.BLURRING_OPTION);
		if (blurringOption == null || blurringOption.isEmpty()) {

			blurringOption = "Fixed";
		}

		switch (dataType) {

		// Numeric cases pass, in order, the blurring option, USE_BLURRING, USE_RANGE, an empty
		// string, blur high and low, then range max and min widths.
		case BIGINT:

			dmoTransformation.addRandomMaskForIntegerByPortName(portName, blurringOption, paramMap.get(MaskingParameter.USE_BLURRING), paramMap
					.get(MaskingParameter.USE_RANGE), "", paramMap.get(MaskingParameter.BLUR_HIGH), paramMap.get(MaskingParameter.BLUR_LOW), paramMap
					.get(MaskingParameter.RANGE_MAX_WIDTH), paramMap.get(MaskingParameter.RANGE_MIN_WIDTH));

			break;
		case DATETIME:

			// A missing blur unit defaults to 'Year'. An empty string is kept as given.
			String blurUnit = paramMap.get(MaskingParameter.BLUR_UNIT);
			if (blurUnit == null) {
				blurUnit = "Year";
			}

			// USE_RANGE must be present here. 'true' passes the range widths with mode 'Random';
			// anything else passes the blur bounds with mode 'Blurring'. USE_BLURRING is not read
			// for datetimes.
			if (paramMap.get(MaskingParameter.USE_RANGE).equalsIgnoreCase("true")) {

				dmoTransformation.addRandomMaskForDateTimeByPortName(portName, paramMap.get(MaskingParameter.RANGE_MAX_WIDTH), paramMap
						.get(MaskingParameter.RANGE_MIN_WIDTH), blurUnit, "Random");
			} else {

				dmoTransformation.addRandomMaskForDateTimeByPortName(portName, paramMap.get(MaskingParameter.BLUR_HIGH), paramMap
						.get(MaskingParameter.BLUR_LOW), blurUnit, "Blurring");
			}

			break;
		case DECIMAL:

			dmoTransformation.addRandomMaskForDecimalByPortName(portName, blurringOption, paramMap.get(MaskingParameter.USE_BLURRING), paramMap
					.get(MaskingParameter.USE_RANGE), "", paramMap.get(MaskingParameter.BLUR_HIGH), paramMap.get(MaskingParameter.BLUR_LOW), paramMap
					.get(MaskingParameter.RANGE_MAX_WIDTH), paramMap.get(MaskingParameter.RANGE_MIN_WIDTH));

			break;
		case DOUBLE:

			dmoTransformation.addRandomMaskForDoubleByPortName(portName, blurringOption, paramMap.get(MaskingParameter.USE_BLURRING), paramMap
					.get(MaskingParameter.USE_RANGE), "", paramMap.get(MaskingParameter.BLUR_HIGH), paramMap.get(MaskingParameter.BLUR_LOW), paramMap
					.get(MaskingParameter.RANGE_MAX_WIDTH), paramMap.get(MaskingParameter.RANGE_MIN_WIDTH));

			break;
		case INTEGER:

			dmoTransformation.addRandomMaskForIntegerByPortName(portName, blurringOption, paramMap.get(MaskingParameter.USE_BLURRING), paramMap
					.get(MaskingParameter.USE_RANGE), "", paramMap.get(MaskingParameter.BLUR_HIGH), paramMap.get(MaskingParameter.BLUR_LOW), paramMap
					.get(MaskingParameter.RANGE_MAX_WIDTH), paramMap.get(MaskingParameter.RANGE_MIN_WIDTH));

			break;
		case NSTRING:

			// String types take no blurring settings. They pass filters, mask format, range widths
			// and USE_RANGE instead.
			dmoTransformation.addRandomMaskForNStringByPortName(portName, paramMap.get(MaskingParameter.USE_SRC_FILTER), paramMap
					.get(MaskingParameter.SRC_FILTER_OPTION), paramMap.get(MaskingParameter.USE_TARGET_FILTER), paramMap
					.get(MaskingParameter.TARGET_FILTER_OPTION), paramMap.get(MaskingParameter.MASK_FORMAT), paramMap
					.get(MaskingParameter.RANGE_MAX_WIDTH), paramMap.get(MaskingParameter.RANGE_MIN_WIDTH), paramMap.get(MaskingParameter.USE_RANGE),
					paramMap.get(MaskingParameter.SRC_FILTER_STR), paramMap.get(MaskingParameter.TARGET_FILTER_STR));

			break;
		case NTEXT:

			dmoTransformation.addRandomMaskForNTextByPortName(portName, paramMap.get(MaskingParameter.USE_SRC_FILTER), paramMap
					.get(MaskingParameter.SRC_FILTER_OPTION), paramMap.get(MaskingParameter.USE_TARGET_FILTER), paramMap
					.get(MaskingParameter.TARGET_FILTER_OPTION), paramMap.get(MaskingParameter.MASK_FORMAT), paramMap
					.get(MaskingParameter.RANGE_MAX_WIDTH), paramMap.get(MaskingParameter.RANGE_MIN_WIDTH), paramMap.get(MaskingParameter.USE_RANGE),
					paramMap.get(MaskingParameter.SRC_FILTER_STR), paramMap.get(MaskingParameter.TARGET_FILTER_STR));

			break;
		case REAL:

			dmoTransformation.addRandomMaskForRealByPortName(portName, blurringOption, paramMap.get(MaskingParameter.USE_BLURRING), paramMap
					.get(MaskingParameter.USE_RANGE), "", paramMap.get(MaskingParameter.BLUR_HIGH), paramMap.get(MaskingParameter.BLUR_LOW), paramMap
					.get(MaskingParameter.RANGE_MAX_WIDTH), paramMap.get(MaskingParameter.RANGE_MIN_WIDTH));

			break;
		case SMALLINT:

			dmoTransformation.addRandomMaskForSmallIntegerByPortName(portName, blurringOption, paramMap.get(MaskingParameter.USE_BLURRING), paramMap
					.get(MaskingParameter.USE_RANGE), "", paramMap.get(MaskingParameter.BLUR_HIGH), paramMap.get(MaskingParameter.BLUR_LOW), paramMap
					.get(MaskingParameter.RANGE_MAX_WIDTH), paramMap.get(MaskingParameter.RANGE_MIN_WIDTH));

			break;
		case STRING:

			dmoTransformation.addRandomMaskForStringByPortName(portName, paramMap.get(MaskingParameter.USE_SRC_FILTER), paramMap
					.get(MaskingParameter.SRC_FILTER_OPTION), paramMap.get(MaskingParameter.USE_TARGET_FILTER), paramMap
					.get(MaskingParameter.TARGET_FILTER_OPTION), paramMap.get(MaskingParameter.MASK_FORMAT), paramMap
					.get(MaskingParameter.RANGE_MAX_WIDTH), paramMap.get(MaskingParameter.RANGE_MIN_WIDTH), paramMap.get(MaskingParameter.USE_RANGE),
					paramMap.get(MaskingParameter.SRC_FILTER_STR), paramMap.get(MaskingParameter.TARGET_FILTER_STR));

			break;
		case TEXT:

			dmoTransformation.addRandomMaskForNTextByPortName(portName, paramMap.get(MaskingParameter.USE_SRC_FILTER), paramMap
					.get(MaskingParameter.SRC_FILTER_OPTION), paramMap.get(MaskingParameter.USE_TARGET_FILTER), paramMap
					.get(MaskingParameter.TARGET_FILTER_OPTION), paramMap.get(MaskingParameter.MASK_FORMAT), paramMap
					.get(MaskingParameter.RANGE_MAX_WIDTH), paramMap.get(MaskingParameter.RANGE_MIN_WIDTH), paramMap.get(MaskingParameter.USE_RANGE),
					paramMap.get(MaskingParameter.SRC_FILTER_STR), paramMap.get(MaskingParameter.TARGET_FILTER_STR));

			break;
		default:
			break;
		}

	}

	/*
	 * Add SSN Mask
	 */
	private void addSSNMask(DataMaskTransformation dmoTransformation, Type dataType, String portName, Map<MaskingParameter, String> paramMap) {

		// Only the four string types get an SSN mask, each with the repeatable and mapped flags.
		// Other types leave the port unmasked.
		switch (dataType) {

		case NSTRING:

			dmoTransformation.addSSNMaskForNStringByPortName(portName, paramMap.get(MaskingParameter.REPEATABLE_OUTPUT), paramMap
					.get(MaskingParameter.IS_MAPPED));

			break;
		case NTEXT:

			dmoTransformation.addSSNMaskForNTextByPortName(portName, paramMap.get(MaskingParameter.REPEATABLE_OUTPUT), paramMap
					.get(MaskingParameter.IS_MAPPED));

			break;
		case STRING:

			dmoTransformation.addSSNMaskForStringByPortName(portName, paramMap.get(MaskingParameter.REPEATABLE_OUTPUT), paramMap
					.get(MaskingParameter.IS_MAPPED));

			break;
		case TEXT:

			dmoTransformation.addSSNMaskForTextByPortName(portName, paramMap.get(MaskingParameter.REPEATABLE_OUTPUT), paramMap
					.get(MaskingParameter.IS_MAPPED));

			break;
		default:
			break;
		}

	}

	/*
	 * IP Mask
	 */
	private void addIPAdressMask(DataMaskTransformation dmoTransformation, Type dataType, String portName, Map<MaskingParameter, String> paramMap) {

		// Same shape as the SSN routine: string types only, with the repeatable and mapped flags.
		switch (dataType) {

		case NSTRING:

			dmoTransformation.addIPMaskForNStringByPortName(portName, paramMap.get(MaskingParameter.REPEATABLE_OUTPUT), paramMap
					.get(MaskingParameter.IS_MAPPED));

			break;
		case NTEXT:

			dmoTransformation.addIPMaskForNTextByPortName(portName, paramMap.get(MaskingParameter.REPEATABLE_OUTPUT), paramMap
					.get(MaskingParameter.IS_MAPPED));

			break;
		case STRING:

			dmoTransformation.addIPMaskForStringByPortName(portName, paramMap.get(MaskingParameter.REPEATABLE_OUTPUT), paramMap
					.get(MaskingParameter.IS_MAPPED));

			break;
		case TEXT:

			dmoTransformation.addIPMaskForTextByPortName(portName, paramMap.get(MaskingParameter.REPEATABLE_OUTPUT), paramMap
					.get(MaskingParameter.IS_MAPPED));

			break;
		default:
			break;
		}

	}

	/*
	 * Phone Mask
	 */
	private void addPhoneMask(DataMaskTransformation dmoTransformation, Type dataType, String portName, Map<MaskingParameter, String> paramMap) {

		// String types only. The STRING variant uses the SDK method spelled without 'By'.
		switch (dataType) {

		case NSTRING:
			dmoTransformation.addPhoneMaskForNStringByPortName(portName, paramMap.get(MaskingParameter.REPEATABLE_OUTPUT), paramMap
					.get(MaskingParameter.IS_MAPPED));
			break;
		case NTEXT:
			dmoTransformation.addPhoneMaskForNTextByPortName(portName, paramMap.get(MaskingParameter.REPEATABLE_OUTPUT), paramMap
					.get(MaskingParameter.IS_MAPPED));
			break;
		case STRING:
			dmoTransformation.addPhoneMaskForStringPortName(portName, paramMap.get(MaskingParameter.REPEATABLE_OUTPUT), paramMap
					.get(MaskingParameter.IS_MAPPED));
			break;
		case TEXT:
			dmoTransformation.addPhoneMaskForTextByPortName(portName, paramMap.get(MaskingParameter.REPEATABLE_OUTPUT), paramMap
					.get(MaskingParameter.IS_MAPPED));
			break;
		default:
			break;
		}

	}

	/*
	 * URL Mask
	 */
	private void addURLMask(DataMaskTransformation dmoTransformation, Type dataType, String portName, Map<MaskingParameter, String> paramMap) {

		// String types only, with the repeatable and mapped flags. Other types get no URL mask.
		switch (dataType) {

		case NSTRING:

			dmoTransformation.addURLMaskForNStringByPortName(portName, paramMap.get(MaskingParameter.REPEATABLE_OUTPUT), paramMap
					.get(MaskingParameter.IS_MAPPED));

			break;
		case NTEXT:

			dmoTransformation.addURLMaskForNTextByPortName(portName, paramMap.get(MaskingParameter.REPEATABLE_OUTPUT), paramMap
					.get(MaskingParameter.IS_MAPPED));

			break;
		case STRING:

			dmoTransformation.addURLMaskForStringByPortName(portName, paramMap.get(MaskingParameter.REPEATABLE_OUTPUT), paramMap
					.get(MaskingParameter.IS_MAPPED));

			break;
		case TEXT:

			dmoTransformation.addURLMaskForTextByPortName(portName, paramMap.get(MaskingParameter.REPEATABLE_OUTPUT), paramMap
					.get(MaskingParameter.IS_MAPPED));

			break;
		default:
			break;
		}

	}

	/*
	 * SIN Mask
	 */
	private void addSINMask(DataMaskTransformation dmoTransformation, Type dataType, String portName, Map<MaskingParameter, String> paramMap) {

		// START_DIGIT_VALUE defaults to '0' when absent, and the default is written into the
		// caller's map. START_DIGIT is passed through even when null.
		if (paramMap.get(MaskingParameter.START_DIGIT_VALUE) == null) {
			paramMap.put(MaskingParameter.START_DIGIT_VALUE, "0");

		}

		switch (dataType) {

		case NSTRING:

			dmoTransformation.addSINMaskForNStringByPortName(portName, paramMap.get(MaskingParameter.REPEATABLE_OUTPUT), paramMap
					.get(MaskingParameter.IS_MAPPED), paramMap.get(MaskingParameter.START_DIGIT), paramMap.get(MaskingParameter.START_DIGIT_VALUE));

			break;
		case NTEXT:

			dmoTransformation.addSINMaskForNTextByPortName(portName, paramMap.get(MaskingParameter.REPEATABLE_OUTPUT), paramMap
					.get(MaskingParameter.IS_MAPPED), paramMap.get(MaskingParameter.START_DIGIT), paramMap.get(MaskingParameter.START_DIGIT_VALUE));

			break;
		case STRING:

			// Only the STRING variant declares UnBoundedValueException; it is rethrown unchecked so
			// compilation stops instead of leaving the port without a SIN mask.
			try {
				// Only this variant declares UnBoundedValueException. Wrapping it unchecked ends
				// the addDataMasking call.
				dmoTransformation.addSINMaskForStringByPortName(portName, paramMap.get(MaskingParameter.REPEATABLE_OUTPUT), paramMap
						.get(MaskingParameter.IS_MAPPED), paramMap.get(MaskingParameter.START_DIGIT), paramMap.get(MaskingParameter.START_DIGIT_VALUE));
			} catch (UnBoundedValueException e) {
				throw new IllegalStateException(e);
			}

			break;
		case TEXT:

			dmoTransformation.addSINMaskForTextByPortName(portName, paramMap.get(MaskingParameter.REPEATABLE_OUTPUT), paramMap
					.get(MaskingParameter.IS_MAPPED), paramMap.get(MaskingParameter.START_DIGIT), paramMap.get(MaskingParameter.START_DIGIT_VALUE));

			break;
		default:
			break;
		}

	}

	/*
	 * Credit card mask
	 */
	private void addCreditCardMask(DataMaskTransformation dmoTransformation, Type dataType, String portName, Map<MaskingParameter, String> paramMap) {

		// Card masks pass the replace-issuer flag, the repeatable and mapped flags, and the target
		// issuer. Non-string types get no card mask.
		switch (dataType) {

		case NSTRING:

			dmoTransformation.addCCMaskForNStringByPortName(portName, paramMap.get(MaskingParameter.REPLACE_CARD_ISSUER), paramMap
					.get(MaskingParameter.REPEATABLE_OUTPUT), paramMap.get(MaskingParameter.IS_MAPPED), paramMap.get(MaskingParameter.TARGET_ISSUER));

			break;
		case NTEXT:

			dmoTransformation.addCCMaskForNTextByPortName(portName, paramMap.get(MaskingParameter.REPLACE_CARD_ISSUER), paramMap
					.get(MaskingParameter.REPEATABLE_OUTPUT), paramMap.get(MaskingParameter.IS_MAPPED), paramMap.get(MaskingParameter.TARGET_ISSUER));

			break;
		case STRING:

			dmoTransformation.addCCMaskForStringByPortName(portName, paramMap.get(MaskingParameter.REPLACE_CARD_ISSUER), paramMap
					.get(MaskingParameter.REPEATABLE_OUTPUT), paramMap.get(MaskingParameter.IS_MAPPED), paramMap.get(MaskingParameter.TARGET_ISSUER));

			break;
		case TEXT:

			dmoTransformation.addCCMaskForTextByPortName(portName, paramMap.get(MaskingParameter.REPLACE_CARD_ISSUER), paramMap
					.get(MaskingParameter.REPEATABLE_OUTPUT), paramMap.get(MaskingParameter.IS_MAPPED), paramMap.get(MaskingParameter.TARGET_ISSUER));

			break;
		default:
			break;
		}

	}

	/*
	 * Substitution masking
	 */
	private void addSubstitutionMask(DataMaskTransformation dmoTransformation, Type dataType, String portName,
			Map<MaskingParameter, String> paramMap, boolean isShuffle) {

		// All eleven listed types take the same path, so the data type only filters out types
		// without a case, such as BINARY.
		switch (dataType) {

		case BIGINT:
		case DATETIME:
		case DECIMAL:
		case DOUBLE:
		case INTEGER:
		case NSTRING:
		case NTEXT:
		case REAL:
		case SMALLINT:
		case STRING:
		case TEXT:

			// Missing or empty dictionary connection details get fixed placeholder values, written
			// back into the caller's map.
			if (paramMap.get(MaskingParameter.DICTIONARY_DATASOURCE) == null || paramMap.get(MaskingParameter.DICTIONARY_DATASOURCE).isEmpty()) {
				paramMap.put(MaskingParameter.DICTIONARY_DATASOURCE, "Data Source");
			}
			if (paramMap.get(MaskingParameter.DICTIONARY_OWNER) == null || paramMap.get(MaskingParameter.DICTIONARY_OWNER).isEmpty()) {
				paramMap.put(MaskingParameter.DICTIONARY_OWNER, "Owner");
			}
			if (paramMap.get(MaskingParameter.DICTIONARY_PASSWORD) == null || paramMap.get(MaskingParameter.DICTIONARY_PASSWORD).isEmpty()) {
				paramMap.put(MaskingParameter.DICTIONARY_PASSWORD, "Password");
			}
			if (paramMap.get(MaskingParameter.DICTIONARY_USER) == null || paramMap.get(MaskingParameter.DICTIONARY_USER).isEmpty()) {
				paramMap.put(MaskingParameter.DICTIONARY_USER, "User");
			}
			// Stored when the lookup column is missing or blank. It is still passed to the
			// substitution but is kept out of the requested column set below.
			String defaultEmptyColumn = "&lt;None>";
			if (paramMap.get(MaskingParameter.LOOKUP_DICTIONARY_COLUMN) == null
					|| paramMap.get(MaskingParameter.LOOKUP_DICTIONARY_COLUMN).trim().isEmpty()) {

				paramMap.put(MaskingParameter.LOOKUP_DICTIONARY_COLUMN, defaultEmptyColumn);
			}

			// Create substitution for DMO
			DataMask.MaskSubstitution maskSubstitution = new DataMask.MaskSubstitution(paramMap.get(MaskingParameter.OUTPUT_COLUMN), paramMap
					.get(MaskingParameter.SERIAL_NO_COLUMN), paramMap.get(MaskingParameter.IS_UNIQUE_OUTPUT), paramMap
					.get(MaskingParameter.DICTIONARY_DATASOURCE), paramMap.get(MaskingParameter.LOOKUP_DICTIONARY_COLUMN), paramMap
					.get(MaskingParameter.FILE_ENCODING), paramMap.get(MaskingParameter.FILE_LOCALE), paramMap.get(MaskingParameter.LOOKUP_INPUT_PORT),
					paramMap.get(MaskingParameter.IS_RELATIONAL_TABLE), paramMap.get(MaskingParameter.REPEATABLE_OUTPUT), paramMap
							.get(MaskingParameter.IS_MAPPED), paramMap.get(MaskingParameter.DICTIONARY_OWNER), paramMap
							.get(MaskingParameter.DICTIONARY_PASSWORD), paramMap.get(MaskingParameter.DICTIONARY_NAME), paramMap
							.get(MaskingParameter.DICTIONARY_USER));

			// Set only when UNIQUE_KEY_COLUMN is given. addShuffleMask always sets it to the
			// port's own name.
			if (paramMap.get(MaskingParameter.UNIQUE_KEY_COLUMN) != null) {
				maskSubstitution.setUniqueColumns(Arrays.asList(new String[] { paramMap.get(MaskingParameter.UNIQUE_KEY_COLUMN) }));
			}

			Set<String> dictionaryColumnSet;
			// Reuses the set already started for this port, which a dependent mask compiled
			// earlier may have created, so that mask's columns are kept.
			if ((dictionaryColumnSet = reqDictColumnMap.get(portName)) == null) {
				dictionaryColumnSet = new HashSet<String>();
				reqDictColumnMap.put(portName, dictionaryColumnSet);
			}
			// Example: SERIAL_NO_COLUMN 'SNO', no lookup column and OUTPUT_COLUMN 'NAME' give
			// {SNO, NAME}, and lookup column 'CODE' would make it {SNO, CODE, NAME}. The HashSet
			// keeps each name once, in no set order, and a null parameter adds a null entry.
			dictionaryColumnSet.add(paramMap.get(MaskingParameter.SERIAL_NO_COLUMN));
			if (!paramMap.get(MaskingParameter.LOOKUP_DICTIONARY_COLUMN).equals(defaultEmptyColumn)) {
				dictionaryColumnSet.add(paramMap.get(MaskingParameter.LOOKUP_DICTIONARY_COLUMN));
			}
			dictionaryColumnSet.add(paramMap.get(MaskingParameter.OUTPUT_COLUMN));
			// The main and string column lists both get the whole set, while the integer list
			// holds only the serial number column.
			maskSubstitution.setTableColumn(dictionaryColumnSet.toArray(new String[0])); // Main Table Column Name
			maskSubstitution.setTableColumnInt(new String[] { paramMap.get(MaskingParameter.SERIAL_NO_COLUMN) }); // Dictionary Table Column Name
			maskSubstitution.setTableColumnStr(dictionaryColumnSet.toArray(new String[0])); // Dictionary Table Column Name

			// Registered under the port name. addDependentMask may later register this same object
			// again with a larger column list.
			dmoTransformation.addSubstitutionMaskForTextByPortName(portName, maskSubstitution);

			// Note whether shuffle or not
			maskSubstitution.setIsShuffle(Boolean.toString(isShuffle));

			// Store substitution for dependent masking
			maskSubstitutionMap.put(portName, maskSubstitution);
			break;
		default:
			break;
		}

	}

	/*
	 * Dependent Mask
	 */
	private void addDependentMask(DataMaskTransformation dmoTransformation, Type dataType, String portName, Map<MaskingParameter, String> paramMap) {

		switch (dataType) {

		case BIGINT:
		case DATETIME:
		case DECIMAL:
		case DOUBLE:
		case INTEGER:
		case NSTRING:
		case NTEXT:
		case REAL:
		case SMALLINT:
		case STRING:
		case TEXT:

			// DEPENDENT_PORT_NAME names the substitution port this port depends on.
			// DEPENDENT_OUTPUT_PORT_NAME is the column added to that port's requested set.
			String substitutionPort = paramMap.get(MaskingParameter.DEPENDENT_PORT_NAME);
			String outputPort = paramMap.get(MaskingParameter.DEPENDENT_OUTPUT_PORT_NAME);

			// Add the dependent mask
			dmoTransformation.addDependentMaskByPortName(portName, substitutionPort, outputPort);

			// Add required output columns from the substituion port
			Set<String> dictColumns;
			// Works in either order. If the substitution port is not compiled yet, the set created
			// here is picked up later by addSubstitutionMask, which adds its own columns to it.
			if ((dictColumns = reqDictColumnMap.get(substitutionPort)) == null) {
				dictColumns = new HashSet<String>();
				reqDictColumnMap.put(substitutionPort, dictColumns);
			}
			// Example: a substitution port holding {SNO, NAME} and a dependent asking for 'CITY'
			// leave {SNO, NAME, CITY}.
			dictColumns.add(outputPort);

			// Retrieve the substitution
			DataMask.MaskSubstitution maskSubstitution;
			// When the substitution already exists, its main and string column lists are refreshed
			// from the merged set and it is registered again. The integer list still holds only
			// the serial number column.
			if ((maskSubstitution = maskSubstitutionMap.get(substitutionPort)) != null) {
				maskSubstitution.setTableColumn(dictColumns.toArray(new String[0]));
				maskSubstitution.setTableColumnStr(dictColumns.toArray(new String[0]));
				dmoTransformation.addSubstitutionMaskForTextByPortName(substitutionPort, maskSubstitution);
			}
			break;
		default:
			break;
		}

	}

	/*
	 * Email Masking
	 */
	private void addEmailAddressMask(DataMaskTransformation dmoTransformation, Type dataType, String portName,
			Map<MaskingParameter, String> paramMap) throws UnKnownColumnException, UnsupportedTransformationException {

		switch (dataType) {

		case NSTRING:
		case NTEXT:
		case STRING:
		case TEXT:

			// IS_MAPPED defaults to 'FALSE' when absent, written into the caller's map.
			if (paramMap.get(MaskingParameter.IS_MAPPED) == null) {
				paramMap.put(MaskingParameter.IS_MAPPED, "FALSE");

			}
			// The delimiter becomes a code: '.' gives '1', '-' gives '2', '_' gives '3', and any
			// other text gives '0'. A null delimiter stays null.
			String delimiter = paramMap.get(MaskingParameter.DELIMITER);
			if (delimiter != null) {
				if (delimiter.equals(".")) {
					delimiter = "1";
				} else if (delimiter.equals("-")) {
					delimiter = "2";

				} else if (delimiter.equals("_")) {
					delimiter = "3";

				} else {
					delimiter = "0";

				}
			}
			// IS_EMAIL_STANDARD must be present. Standard masks need only the repeatable and
			// mapped flags, while the branch below builds the dictionaries for the advanced form.
			if (paramMap.get(MaskingParameter.IS_EMAIL_STANDARD).equalsIgnoreCase("true")) {

				dmoTransformation.addStandardEmailMask(portName, paramMap.get(MaskingParameter.REPEATABLE_OUTPUT), paramMap
						.get(MaskingParameter.IS_MAPPED));
			} else {

				// Add default dictionary names if not set
				if (paramMap.get(MaskingParameter.DICTIONARY_DATASOURCE) == null || paramMap.get(MaskingParameter.DICTIONARY_DATASOURCE).isEmpty()) {
					paramMap.put(MaskingParameter.DICTIONARY_DATASOURCE, "Data Source");
				}
				if (paramMap.get(MaskingParameter.DICTIONARY_OWNER) == null || paramMap.get(MaskingParameter.DICTIONARY_OWNER).isEmpty()) {
					paramMap.put(MaskingParameter.DICTIONARY_OWNER, "Owner");
				}
				if (paramMap.get(MaskingParameter.DICTIONARY_PASSWORD) == null || paramMap.get(MaskingParameter.DICTIONARY_PASSWORD).isEmpty()) {
					paramMap.put(MaskingParameter.DICTIONARY_PASSWORD, "Password");
				}
				if (paramMap.get(MaskingParameter.DICTIONARY_USER) == null || paramMap.get(MaskingParameter.DICTIONARY_USER).isEmpty()) {
					paramMap.put(MaskingParameter.DICTIONARY_USER, "User");
				}

				if (paramMap.get(MaskingParameter.DOMAIN_DICTIONARY_DATASOURCE) == null
						|| paramMap.get(MaskingParameter.DOMAIN_DICTIONARY_DATASOURCE).isEmpty()) {
					paramMap.put(MaskingParameter.DOMAIN_DICTIONARY_DATASOURCE, "Data Source");
				}
				if (paramMap.get(MaskingParameter.DOMAIN_DICTIONARY_OWNER) == null
						|| paramMap.get(MaskingParameter.DOMAIN_DICTIONARY_OWNER).isEmpty()) {
					paramMap.put(MaskingParameter.DOMAIN_DICTIONARY_OWNER, "Owner");
				}
				if (paramMap.get(MaskingParameter.DOMAIN_DICTIONARY_PASSWORD) == null
						|| paramMap.get(MaskingParameter.DOMAIN_DICTIONARY_PASSWORD).isEmpty()) {
					paramMap.put(MaskingParameter.DOMAIN_DICTIONARY_PASSWORD, "Password");
				}
				if (paramMap.get(MaskingParameter.DOMAIN_DICTIONARY_USER) == null
						|| paramMap.get(MaskingParameter.DOMAIN_DICTIONARY_USER).isEmpty()) {
					paramMap.put(MaskingParameter.DOMAIN_DICTIONARY_USER, "User");
				}

				// Create new domain for dmo
				EmailDictionary.DomainType domainType = EmailDictionary.DomainType.RANDOM;
				// Unless the domain is constant, the type stays RANDOM and the name stays empty,
				// and a domain dictionary is built instead.
				String domainName = "";
				EmailDictionary.DomainDictionary domainDic = null;

				// IS_DOMAIN_NAME_CONSTANT must be present, and IS_DOMAIN_RELATIONAL must be too
				// when the domain is not constant. A constant domain leaves domainDic null.
				if (paramMap.get(MaskingParameter.IS_DOMAIN_NAME_CONSTANT).equalsIgnoreCase("true")) {

					domainType = EmailDictionary.DomainType.CONSTANT;
					domainName = paramMap.get(MaskingParameter.DOMAIN_CONSTANT_VALUE);
				} else if (paramMap.get(MaskingParameter.IS_DOMAIN_RELATIONAL).equalsIgnoreCase("true")) {

					// Both domain dictionary kinds request DOMAIN_NAME_COLUMN as their single
					// column.
					domainDic = new EmailDictionary.RelationalDomainDictionary(paramMap.get(MaskingParameter.DOMAIN_NAME_COLUMN),
							paramMap.get(MaskingParameter.DOMAIN_DICTIONARY_DATASOURCE), paramMap.get(MaskingParameter.DOMAIN_DICTIONARY_OWNER),
							paramMap.get(MaskingParameter.DOMAIN_DICTIONARY_PASSWORD), paramMap.get(MaskingParameter.DOMAIN_DICTIONARY_USER), paramMap
									.get(MaskingParameter.DOMAIN_DIC_NAME), Arrays
									.asList(new String[] { paramMap.get(MaskingParameter.DOMAIN_NAME_COLUMN) }));
				} else {
					domainDic = new EmailDictionary.FlatFileDomainDictionary(paramMap.get(MaskingParameter.DOMAIN_FILE_ENCODING), paramMap
							.get(MaskingParameter.DOMAIN_DIC_NAME), paramMap.get(MaskingParameter.DOMAIN_NAME_COLUMN), Arrays
							.asList(new String[] { paramMap.get(MaskingParameter.DOMAIN_NAME_COLUMN) }));
				}

				// FROM_MAPPING must be present. When true, name columns are read from ports with
				// an 'out_' prefix, so 'FNAME' becomes 'out_FNAME'. The prefixed names stay in the
				// map, so passing the same map again would prefix them twice.
				if (paramMap.get(MaskingParameter.FROM_MAPPING).equalsIgnoreCase("true")) {
					paramMap.put(MaskingParameter.FIRST_NAME_COLUMN, "out_" + paramMap.get(MaskingParameter.FIRST_NAME_COLUMN));
					paramMap.put(MaskingParameter.LAST_NAME_COLUMN, "out_" + paramMap.get(MaskingParameter.LAST_NAME_COLUMN));

					// Add email mask from ports
					dmoTransformation.addEmailMaskFromMapping(portName, domainName, delimiter, domainType, paramMap
							.get(MaskingParameter.FIRST_NAME_COLUMN), paramMap.get(MaskingParameter.FIRST_NAME_LENGTH), paramMap
							.get(MaskingParameter.REPEATABLE_OUTPUT), paramMap.get(MaskingParameter.IS_MAPPED), paramMap
							.get(MaskingParameter.LAST_NAME_COLUMN), paramMap.get(MaskingParameter.LAST_NAME_LENGTH), domainDic);
				} else {

					// Create new port dictionary
					EmailDictionary.PortDictionary portDic = null;

					// A missing expression becomes an empty string, so the dictionary constructors
					// always get a non-null value.
					if (paramMap.get(MaskingParameter.EXPRESSION_TEXT) == null) {
						paramMap.put(MaskingParameter.EXPRESSION_TEXT, "");
					}
					// IS_RELATIONAL_TABLE must be present. Either dictionary kind requests the
					// first and last name columns, in that order.
					if (paramMap.get(MaskingParameter.IS_RELATIONAL_TABLE).equalsIgnoreCase("true")) {

						portDic = new EmailDictionary.RelationalPortDictionary(paramMap.get(MaskingParameter.DICTIONARY_DATASOURCE), paramMap
								.get(MaskingParameter.DICTIONARY_OWNER), paramMap.get(MaskingParameter.DICTIONARY_PASSWORD), paramMap
								.get(MaskingParameter.DICTIONARY_USER), paramMap.get(MaskingParameter.DICTIONARY_NAME), paramMap
								.get(MaskingParameter.EXPRESSION_TEXT), Arrays.asList(new String[] {
								paramMap.get(MaskingParameter.FIRST_NAME_COLUMN), paramMap.get(MaskingParameter.LAST_NAME_COLUMN) }));
					} else {
						portDic = new EmailDictionary.FlatFilePortDictionary(paramMap.get(MaskingParameter.FILE_ENCODING), paramMap
								.get(MaskingParameter.DICTIONARY_NAME), paramMap.get(MaskingParameter.EXPRESSION_TEXT), Arrays.asList(new String[] {
								paramMap.get(MaskingParameter.FIRST_NAME_COLUMN), paramMap.get(MaskingParameter.LAST_NAME_COLUMN) }));
					}

					// Blank out field lengths if the expression is actually defined
					if (paramMap.get(MaskingParameter.EXPRESSION_TEXT) != null && !paramMap.get(MaskingParameter.EXPRESSION_TEXT).isEmpty()) {
						// A non-empty expression clears both name lengths, so empty strings are
						// passed below. With an empty expression the given lengths are kept.
						paramMap.put(MaskingParameter.FIRST_NAME_LENGTH, "");
						paramMap.put(MaskingParameter.LAST_NAME_LENGTH, "");
					}
					dmoTransformation.addEMailMaskFromDictionary(portName, domainName, delimiter, domainType, paramMap
							.get(MaskingParameter.FIRST_NAME_COLUMN), paramMap.get(MaskingParameter.FIRST_NAME_LENGTH), paramMap
							.get(MaskingParameter.REPEATABLE_OUTPUT), paramMap.get(MaskingParameter.IS_MAPPED), paramMap
							.get(MaskingParameter.LAST_NAME_COLUMN), paramMap.get(MaskingParameter.LAST_NAME_LENGTH), portDic, domainDic);
				}

			}

			break;
		default:
			break;
		}

	}

	/*
	 * Add Mask Expression
	 */
	private void addExpressionMask(DataMaskTransformation dmoTransformation, Type dataType, String portName, Map<MaskingParameter, String> paramMap) {

		String repeatableOutput = null;
		// REPEATABLE_OUTPUT must be present. 'true' in any case gives '1', and anything else gives
		// '0'.
		if (paramMap.get(MaskingParameter.REPEATABLE_OUTPUT).equalsIgnoreCase("true")) {
			repeatableOutput = "1";
		} else {
			repeatableOutput = "0";

		}
		String dictionaryText = paramMap.get(MaskingParameter.DICTIONARY_TEXT);
		// A missing dictionary text becomes empty. The same value is also stored as the seed-value
		// field attribute.
		if (dictionaryText == null) {
			dictionaryText = "";
		}

		// Types outside this list leave the port without an expression.
		switch (dataType) {

		case BIGINT:
		case BINARY:
		case DATETIME:
		case DECIMAL:
		case DOUBLE:
		case INTEGER:
		case NSTRING:
		case NTEXT:
		case REAL:
		case SMALLINT:
		case STRING:
		case TEXT:

			addExpressionMask(portName, dictionaryText, repeatableOutput, paramMap.get(MaskingParameter.EXPRESSION_TEXT));
			break;
		default:
			break;
		}

	}

	/*
	 * Nullification Mask
	 */
	private void addNullificationMask(DataMaskTransformation dmoTransformation, Type dataType, String portName,
			Map<MaskingParameter, String> paramMap) {
		// Forces a non-repeatable expression whose text is NULL, overwriting any expression the
		// caller gave, then takes the normal expression path.
		paramMap.put(MaskingParameter.REPEATABLE_OUTPUT, "FALSE");
		paramMap.put(MaskingParameter.EXPRESSION_TEXT, "NULL");
		addExpressionMask(dmoTransformation, dataType, portName, paramMap);
	}

	/*
	 * Add Expression Mask
	 */
	private void addExpressionMask(String portName, String dictionaryText, String repeatableOutput, String expressionText) {

		// Records the expression in two places: on the port held by the port info, and as three
		// attributes on the matching output field of the first group set's input set.
		DataMaskPortInfo portinfo = dmoTransformation.getPortinfo();
		// A null port name does nothing.
		if (portName != null) {
			DataMask.MaskExpression maskExpression = new DataMask.MaskExpression(dictionaryText, repeatableOutput, expressionText);

			DataMaskPort port = portinfo.getPortByName(portName);
			port.addExpressionMask(maskExpression);

			// The port is added back to the port info after the expression is attached.
			portinfo.addPort(port);

			// Only the first group set is searched, so the transformation must have at least one.
			List outputFields = ((GroupSet) dmoTransformation.getGroupSets().get(0)).getInputSet().getOutputFields();

			Iterator<DataMaskField> iter = outputFields.iterator();
			while (iter.hasNext()) {
				DataMaskField fldElement = iter.next();

				// Fields match the port name ignoring case, and only the first match is updated.
				if (fldElement.getField().getName().equalsIgnoreCase(portName)) {

					// The three attributes hold the raw expression text, the '1' or '0' repeatable
					// code, and the dictionary text.
					fldElement.getField().getFieldAttributes().put("DataMaskingT_PORT_EXPRESSION_ATTRIBUTE", expressionText);

					fldElement.getField().getFieldAttributes().put("DataMaskingT_PORT_EXPRESSION_ISKEYMASKED_ATTRIBUTE", repeatableOutput);

					fldElement.getField().getFieldAttributes().put("DataMaskingT_PORT_EXPRESSION_STRSEEDVALUE_ATTRIBUTE", dictionaryText);
					break;
				}
			}

		}
	}

	/*
	 * Add encryption mask
	 */
	private void addEncryptionMask(DataMaskTransformation dmoTransformation, Type dataType, String portName,
			Map<MaskingParameter, String> paramMap) {
		// ENCRYPTION_TECHNIQUE must be present for numeric and string types, or equalsIgnoreCase
		// throws. The key is read only by the AES branches.
		String encType = paramMap.get(MaskingParameter.ENCRYPTION_TECHNIQUE);
		String key = paramMap.get(MaskingParameter.ENCRYPTION_KEY);

		// Stays empty for types without a case, such as DATETIME or BINARY, and for any technique
		// other than AES, CRC or MD5. Those ports get an empty expression.
		String exp = "";
		switch (dataType) {

		case BIGINT:
		case INTEGER:
		case SMALLINT:

			if (encType.equalsIgnoreCase("AES")) {
				// Numeric values are turned to text before hashing or encrypting, and the result
				// is wrapped back in TO_INTEGER. For example, port 'SAL' with CRC gives
				// TO_INTEGER(CRC32(TO_CHAR(SAL))). For AES the key is inlined between single
				// quotes exactly as given.
				exp = "TO_INTEGER(ENC_BASE64(AES_ENCRYPT(TO_CHAR(" + portName + "), '" + key + "')))";
			} else if (encType.equalsIgnoreCase("CRC")) {
				exp = "TO_INTEGER(CRC32(TO_CHAR(" + portName + ")))";
			} else if (encType.equalsIgnoreCase("MD5")) {
				exp = "TO_INTEGER(MD5(TO_CHAR(" + portName + ")))";
			}
			break;

		case DECIMAL:
		case DOUBLE:
		case REAL:

			if (encType.equalsIgnoreCase("AES")) {
				// Same pattern as the integer case, but the result is wrapped in TO_DECIMAL.
				exp = "TO_DECIMAL(ENC_BASE64(AES_ENCRYPT(TO_CHAR(" + portName + "), '" + key + "')))";
			} else if (encType.equalsIgnoreCase("CRC")) {
				exp = "TO_DECIMAL(CRC32(TO_CHAR(" + portName + ")))";
			} else if (encType.equalsIgnoreCase("MD5")) {
				exp = "TO_DECIMAL(MD5(TO_CHAR(" + portName + ")))";
			}
			break;

		case NSTRING:
		case NTEXT:
		case STRING:
		case TEXT:

			if (encType.equalsIgnoreCase("AES")) {
				// String ports are used directly, without TO_CHAR. For example, MD5 on 'EMAIL'
				// gives MD5(EMAIL).
				exp = "ENC_BASE64(AES_ENCRYPT(" + portName + ", '" + key + "'))";
			} else if (encType.equalsIgnoreCase("CRC")) {
				exp = "CRC32(" + portName + ")";
			} else if (encType.equalsIgnoreCase("MD5")) {
				exp = "MD5(" + portName + ")";
			}
			break;
		default:
			break;
		}
		// The built text replaces EXPRESSION_TEXT, and output is made non-repeatable before the
		// shared expression path runs.
		paramMap.put(MaskingParameter.REPEATABLE_OUTPUT, "FALSE");
		paramMap.put(MaskingParameter.EXPRESSION_TEXT, exp);
		addExpressionMask(dmoTransformation, dataType, portName, paramMap);
	}

	/*
	 * Shuffle Mask
	 */
	private void addShuffleMask(DataMaskTransformation dmoTransformation, Type dataType, String portName, Map<MaskingParameter, String> paramMap) {

		switch (dataType) {

		case BIGINT:
		case DATETIME:
		case DECIMAL:
		case DOUBLE:
		case INTEGER:
		case NSTRING:
		case NTEXT:
		case REAL:
		case SMALLINT:
		case STRING:
		case TEXT:

			// IS_SHUFFLE_REPRESENTATIVE must be present. Representative shuffles set both
			// repeatable and unique output to TRUE and others set both to FALSE, which is what the
			// substitution routine then receives.
			if (paramMap.get(MaskingParameter.IS_SHUFFLE_REPRESENTATIVE).equalsIgnoreCase("true")) {
				paramMap.put(MaskingParameter.REPEATABLE_OUTPUT, "TRUE");
				paramMap.put(MaskingParameter.IS_UNIQUE_OUTPUT, "TRUE");

			} else {
				paramMap.put(MaskingParameter.REPEATABLE_OUTPUT, "FALSE");
				paramMap.put(MaskingParameter.IS_UNIQUE_OUTPUT, "FALSE");
			}
			// IS_SHUFFLE_CONSTRAINED must be present. When true, the lookup input port becomes the
			// lookup column, so it joins the requested columns.
			if (paramMap.get(MaskingParameter.IS_SHUFFLE_CONSTRAINED).equalsIgnoreCase("True")) {
				paramMap.put(MaskingParameter.LOOKUP_DICTIONARY_COLUMN, paramMap.get(MaskingParameter.LOOKUP_INPUT_PORT));
			}
			// The port is its own unique key and has no serial number column, and OUTPUT_COLUMN
			// defaults to the port name. For example, port 'CITY' gives the requested set {'',
			// 'CITY'}.
			paramMap.put(MaskingParameter.UNIQUE_KEY_COLUMN, portName);
			paramMap.put(MaskingParameter.SERIAL_NO_COLUMN, "");
			if (paramMap.get(MaskingParameter.OUTPUT_COLUMN) == null) {
				paramMap.put(MaskingParameter.OUTPUT_COLUMN, portName);
			}
			break;
		default:
			break;
		}

		// Runs for every type. Types without a case also fall through the substitution switch, and
		// true marks the substitution as a shuffle.
		addSubstitutionMask(dmoTransformation, dataType, portName, paramMap, true);

	}

	/**
	 * Turns the null and error handling names into codes and passes them to the transformation as
	 * one rule set per port.
	 */
	private void addNullAndErrorHandling(DataMaskTransformation dmoTransformation, String portName, Map<MaskingParameter, String> paramMap) {
		String nullHandle = paramMap.get(MaskingParameter.NULL_HANDLE);
		String errorHandle = paramMap.get(MaskingParameter.ERROR_HANDLE);
		String trim = paramMap.get(MaskingParameter.IS_TRIM_ENABLED);

		// Null handling codes are DefaultValue '1', Constant '2', TreatAsValue '3', LogError '4'
		// and Ignore '0', matched ignoring case. Unknown names pass through unchanged, and null
		// stays null.
		if (nullHandle != null) {
			if (nullHandle.equalsIgnoreCase("DefaultValue")) {
				nullHandle = "1";
			} else if (nullHandle.equalsIgnoreCase("Constant")) {
				nullHandle = "2";
			} else if (nullHandle.equalsIgnoreCase("TreatAsValue")) {
				nullHandle = "3";
			} else if (nullHandle.equalsIgnoreCase("LogError")) {
				nullHandle = "4";
			} else if (nullHandle.equalsIgnoreCase("Ignore")) {
				nullHandle = "0";
			}
		}
		// Error codes differ from the null ones: LogError gives '3' and Stop gives '4'. So
		// 'logerror' becomes '3' here but '4' as a null handling.
		if (errorHandle != null) {
			if (errorHandle.equalsIgnoreCase("DefaultValue")) {
				errorHandle = "1";
			} else if (errorHandle.equalsIgnoreCase("Constant")) {
				errorHandle = "2";
			} else if (errorHandle.equalsIgnoreCase("LogError")) {
				errorHandle = "3";
			} else if (errorHandle.equalsIgnoreCase("Stop")) {
				errorHandle = "4";
			} else if (errorHandle.equalsIgnoreCase("Ignore")) {
				errorHandle = "0";
			}
		}
		if (trim != null) {
			trim.toUpperCase();

		}
		// Both constant values are passed as given, whichever handling was chosen.
		dmoTransformation.addTDMRulesByPortName(portName, paramMap.get(MaskingParameter.NULL_CONSTANT_VALUE), nullHandle, paramMap
				.get(MaskingParameter.ERROR_CONSTANT_VALUE), errorHandle, trim);

	}

	/**
	 * Converts the platform data type to its DMO form and looks up the technique parameter for
	 * that pair. The lookup must find an entry, since the result is dereferenced directly.
	 */
	private String getDMOPortType(final MaskingTechniqueType maskingType, final Type datatype) {
		DMODataType dmoDataType = DMODataType.fromPCType(datatype);
		MaskingTechniqueParameter techniqueParameter = MaskingTechniqueParameter.getMaskingTechniqueParameter(maskingType, dmoDataType);
		return techniqueParameter.getDmoMaskingType();
	}
}
