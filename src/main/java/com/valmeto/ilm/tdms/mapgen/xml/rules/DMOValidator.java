/*
 * Checks the masking parameters configured for one column against the rules of its masking
 * technique and data type, and returns every violation found as one newline-separated message.
 * validate looks up the technique and data-type combination, copies that combination's declared
 * parameter values into an enum-keyed map, and dispatches to one technique-specific method. It
 * then always appends the null-handling and error-handling checks. Each technique method runs a
 * fixed sequence of executeRule calls, which hand one shared rule object the parameter names,
 * their values and the cache. Because the rule objects are instance fields reused across every
 * call, each executeRule call first reassigns the rule's field names; an empty result means no
 * rule failed.
 */
package com.valmeto.ilm.tdms.mapgen.xml.rules;

import com.valmeto.ilm.tdms.mapgen.xml.dataholder.ValidationCache;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.DMODataType;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.MaskingParameter;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.MaskingTechniqueParameter;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.MaskingTechniqueType;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.CaseInsensitiveHashMap;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.impl.ReusableSet;
import com.valmeto.ilm.tdms.mapgen.xml.validator.engine.ValidationCallbackImpl;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is the entry validation call
 */
public class DMOValidator {

	// Rules
	ValidationCallbackImpl mandateFieldsStrictlyRule = new MandateFieldRule();
	/**
	 * Same rule class as mandateFieldsStrictlyRule, but constructed with false. Only
	 * validateExpressionMasking uses it, for REPEATABLE_OUTPUT, while EXPRESSION_TEXT in that same
	 * method goes through the strict instance.
	 */
	ValidationCallbackImpl mandateFieldsRule = new MandateFieldRule(
			false);

	/**
	 * The set holds exactly the two spellings "True" and "False". This single instance is reused
	 * for every switch-like parameter in the class, and each call passes it exactly one field.
	 */
	ValidationCallbackImpl checkBooleanValueRule = new ValidateExistenceInSet(
			new ReusableSet(new String[] { "True", "False" }));

	/**
	 * Call sites pass the controlling parameter first and one or more dependents after it, from
	 * one up to six (IS_EMAIL_ADVANCED). The set supplies the controlling value, which here is
	 * only "True".
	 */
	ValidationCallbackImpl mandateWhenTrueRule = new IfAThenOnlyMandateBRule(
			new ReusableSet(new String[] { "True" }));
	/**
	 * Same class and set as mandateWhenTrueRule plus a true constructor argument. Only
	 * validateExpressionMasking uses it, pairing REPEATABLE_OUTPUT with DICTIONARY_TEXT.
	 */
	ValidationCallbackImpl mandateStrictlyWhenTrueRule = new IfAThenOnlyMandateBRule(
			new ReusableSet(new String[] { "True" }), true);

	/**
	 * Every call site passes exactly two switches, for example USE_RANGE with USE_MASK_FORMAT,
	 * IS_SEEDED with IS_MAPPED, or IS_RELATIONAL_TABLE with IS_FLAT_FILE.
	 */
	ValidationCallbackImpl xorRule = new ValidateAxorBRule();
	/**
	 * Used once, by validateRandomMaskingOnNumeric for USE_RANGE and USE_BLURRING; the date
	 * variant checks that same pair with xorRule instead.
	 */
	ValidationCallbackImpl orRule = new ValidateAorBRule();

	/**
	 * Constructed with the single bound 0. It is used for the numeric variant's range widths and
	 * blur limits, and for the email name lengths.
	 */
	ValidationCallbackImpl checkPositiveIntegerRule = new ValidateIsNumericWithRange(
			0L);
	/**
	 * Constructed with the single bound 1. Only the string variant's RANGE_MIN_WIDTH uses it;
	 * RANGE_MAX_WIDTH there gets a rule built per call from the column precision.
	 */
	ValidationCallbackImpl checkGreaterThanOneRule = new ValidateIsNumericWithRange(
			1L);

	/**
	 * Receives its two fields in the order given, minimum first. Callers run it only after both
	 * numeric checks on those fields came back empty.
	 */
	ValidationCallbackImpl lessThanRule = new ValidateALessThanBRule();

	/**
	 * Read as a whole-string pattern, it accepts any run of the characters A, D, N, X or plus,
	 * with at most one R at the very end. So "AAN+R" fits, "RA" does not, and the empty string
	 * also fits. It is shared by the string-random method and both key-masking methods for
	 * MASK_FORMAT.
	 */
	ValidationCallbackImpl maskFormatRegexRule = new ValidateRegExRule(
			"(A|D|N|X|\\+)*R?");

	/**
	 * The source filter accepts only the two "Mask" options, while the target filter below accepts
	 * only the two "Use" options. The sets do not overlap, so swapping the two rules would reject
	 * every well-formed value.
	 */
	ValidationCallbackImpl srcFilterOptionValueRule = new ValidateExistenceInSet(
			new ReusableSet(new String[] { "Mask Only", "Mask All Except" }));

	ValidationCallbackImpl targetFilterOptionValueRule = new ValidateExistenceInSet(
			new ReusableSet(new String[] { "Use Only", "Use All Except" }));

	/**
	 * Applied only to BLURRING_OPTION in the numeric random method; the date variant uses
	 * BLUR_UNIT with blurringUnitValueRule instead.
	 */
	ValidationCallbackImpl blurringOptionValueRule = new ValidateExistenceInSet(
			new ReusableSet(new String[] { "Fixed", "Percentage" }));

	/**
	 * Six time units, checked only for BLUR_UNIT in validateRandomMaskingOnDate.
	 */
	ValidationCallbackImpl blurringUnitValueRule = new ValidateExistenceInSet(
			new ReusableSet(new String[] { "Year", "Month", "Day", "Hour",
					"Minute", "Second" }));

	/**
	 * Constructed with the bounds 0 and 1000000000. It is used for the date variant's BLUR_LOW and
	 * BLUR_HIGH, whereas the numeric variant checks those two with checkPositiveIntegerRule.
	 */
	ValidationCallbackImpl checkBlurRangeRule = new ValidateIsNumericWithRange(
			0L, 1000000000L);
	/**
	 * Constructed with the bounds 1 and 1000. Every method that checks SEED_VALUE uses this one
	 * instance.
	 */
	ValidationCallbackImpl checkSeedValueRule = new ValidateIsNumericWithRange(
			1L, 1000L);

	/**
	 * Every call site passes three parameters: a controlling switch and two alternatives. Examples
	 * are REPEATABLE_OUTPUT with IS_SEEDED and IS_MAPPED, or IS_DOMAIN_NAME_RANDOM with
	 * IS_DOMAIN_RELATIONAL and IS_DOMAIN_FLAT_FILE.
	 */
	ValidationCallbackImpl xorWhenTrueRule = new IfAThenBxorC(
			new ReusableSet(new String[] { "True" }));

	/**
	 * Six accepted issuer strings including ANY. It is checked only for TARGET_ISSUER in credit
	 * card masking.
	 */
	ValidationCallbackImpl targetIssuerValueRule = new ValidateExistenceInSet(
			new ReusableSet(new String[] { "ANY", "AMEX", "DISCOVER", "JCB",
					"MASTERCARD", "VISA" }));

	/**
	 * Constructed with the bounds 0 and 9. It is applied to START_DIGIT_VALUE in SIN masking.
	 */
	ValidationCallbackImpl checkStartDigitValueRule = new ValidateIsNumericWithRange(
			0L, 9L);

	/**
	 * The set contains the empty string alongside three single punctuation characters. It is used
	 * only for DELIMITER in email masking.
	 */
	ValidationCallbackImpl delimiterValueRule = new ValidateExistenceInSet(
			new ReusableSet(new String[] { "", ".", "-", "_" }));

	/**
	 * Pattern of one or more ASCII letters or digits.
	 */
	ValidationCallbackImpl domainConstantRegexRule = new ValidateRegExRule(
			"[A-Za-z0-9]+");

	/**
	 * Three accepted technique names, applied to ENCRYPTION_TECHNIQUE.
	 */
	ValidationCallbackImpl encryptionTechniqueValueRule = new ValidateExistenceInSet(
			new ReusableSet(new String[] { "AES", "MD5", "CRC" }));

	/**
	 * The controlling set holds only "AES". The call site passes ENCRYPTION_TECHNIQUE first and
	 * ENCRYPTION_KEY as its dependent.
	 */
	ValidationCallbackImpl mandateEncryptionKeyWhenAESRule = new IfAThenOnlyMandateBRule(
			new ReusableSet(new String[] { "AES" }));

	/**
	 * Differs from errorHandleValueRule only in the last option: TreatAsValue here, Stop there.
	 * The other four options are shared by both sets.
	 */
	ValidationCallbackImpl nullHandleValueRule = new ValidateExistenceInSet(
			new ReusableSet(new String[] { "Constant", "DefaultValue",
					"LogError", "Ignore", "TreatAsValue" }));

	ValidationCallbackImpl errorHandleValueRule = new ValidateExistenceInSet(
			new ReusableSet(new String[] { "Constant", "DefaultValue",
					"LogError", "Ignore", "Stop" }));

	/**
	 * Used twice by validateNullAndErrorHandling: once pairing NULL_HANDLE with
	 * NULL_CONSTANT_VALUE, and once pairing ERROR_HANDLE with ERROR_CONSTANT_VALUE.
	 */
	ValidationCallbackImpl mandateConstantValueWhenConstantRule = new IfAThenOnlyMandateBRule(
			new ReusableSet(new String[] { "Constant" }));

	/**
	 * seperate validator switch call for different masking techniques
	 * 
	 * @param techniqueType
	 * @param dataType
	 * @param precision
	 * @param parameters
	 * @param cache
	 * @return
	 * @throws Exception
	 */
	public String validate(MaskingTechniqueType techniqueType,
			DMODataType dataType, long precision,
			CaseInsensitiveHashMap<String> parameters, ValidationCache cache)
			throws Exception {
		// The returned enum constant drives both the declared parameter list and the switch below.
		// A constant with no case in the switch therefore gets only the null and error handling
		// checks.
		MaskingTechniqueParameter techniqueDatatype = MaskingTechniqueParameter
				.getMaskingTechniqueParameter(techniqueType, dataType);

		// Only parameters declared for this combination are copied, keyed by the enum and looked
		// up in the input by getName(). A technique method that later asks parameterMap for an
		// undeclared parameter gets null, because HashMap.get returns null for absent keys.
		MaskingParameter[] maskingParameters = techniqueDatatype.getParams();
		Map<MaskingParameter, String> parameterMap = new HashMap<MaskingParameter, String>();
		for (MaskingParameter maskingParameter : maskingParameters) {
			parameterMap.put(maskingParameter,
					parameters.get(maskingParameter.getName()));
		}

		// Starts empty so that a combination falling through to default yields just the messages
		// from validateNullAndErrorHandling.
		String errMsg = "";
		switch (techniqueDatatype) {
		// All four data types of expression masking share one set of rules.
		case EXPRESSION_BINARY:
		case EXPRESSION_DATE:
		case EXPRESSION_NUMERIC:
		case EXPRESSION_STRING:
			errMsg = validateExpressionMasking(parameterMap, cache);
			break;
		case RANDOM_STRING:
			// Only the string random variant receives the column precision, which becomes the
			// upper bound for RANGE_MAX_WIDTH.
			errMsg = validateRandomMaskingOnString(parameterMap, precision,
					cache);
			break;
		case RANDOM_NUMERIC:
			errMsg = validateRandomMaskingOnNumeric(parameterMap, cache);
			break;
		case RANDOM_DATE:
			errMsg = validateRandomMaskingOnDate(parameterMap, cache);
			break;
		case KEY_STRING:
			errMsg = validateKeyMaskingOnString(parameterMap, cache);
			break;
		case KEY_NUMERIC:
		// Numeric and date key masking share one method that has no filter checks; the string
		// variant adds them.
		case KEY_DATE:
			errMsg = validateKeyMaskingOnNumericOrDate(parameterMap, cache);
			break;
		case CREDIT_CARD_STRING:
			errMsg = validateCreditCardMasking(parameterMap, cache);
			break;
		case IP_ADDRESS_STRING:
		case PHONE_STRING:
		case SSN_STRING:
		case URL_STRING:
			errMsg = validateIPAddressOrPhoneOrSSNOrURLMasking(parameterMap,
					cache);
			break;
		case SIN_STRING:
			errMsg = validateSINMasking(parameterMap, cache);
			break;
		case SUBSTITUTION_STRING:
		case SUBSTITUTION_NUMERIC:
		case SUBSTITUTION_DATE:
			errMsg = validateSubstitutionMasking(parameterMap, cache);
			break;
		case DEPENDENT_STRING:
		case DEPENDENT_NUMERIC:
		case DEPENDENT_DATE:
			errMsg = validateDependentMasking(parameterMap, cache);
			break;
		case EMAIL_ADDRESS_STRING:
			errMsg = validateEmailMasking(parameterMap, cache);
			break;
		case ENCRYPTION_NUMERIC:
		case ENCRYPTION_STRING:
			errMsg = validateEncryptionMasking(parameterMap, cache);
			break;
		case NULLIFICATION_BINARY:
		case NULLIFICATION_DATE:
		case NULLIFICATION_NUMERIC:
		case NULLIFICATION_STRING:
			errMsg = validateNullificationMasking(parameterMap, cache);
			break;
		case SHUFFLE_DATE:
		case SHUFFLE_NUMERIC:
		case SHUFFLE_STRING:
			errMsg = validateShuffleMasking(parameterMap, cache);
			break;
		// Combinations without a case add no technique-specific messages. Nullification has a
		// case, but its method also returns the empty string.
		default:
			break;
		}

		// Runs after every branch, default included. The data type is passed so that
		// IS_TRIM_ENABLED is checked only for string columns.
		errMsg += validateNullAndErrorHandling(dataType, parameterMap, cache);

		// Each failed rule contributes its message plus a newline; for example, two failures give
		// "msgA\nmsgB\n". The empty string means every rule passed.
		return errMsg;
	}

	/**
	 * validate rules of expression masking
	 * 
	 * @param parameterMap
	 * @param cache
	 * @return
	 * @throws Exception
	 */
	public String validateExpressionMasking(
			Map<MaskingParameter, String> parameterMap, ValidationCache cache)
			throws Exception {
		String errMsg = "";
		// REPEATABLE_OUTPUT goes through the non-strict mandatory instance and EXPRESSION_TEXT
		// through the strict one. The boolean check then reports a present value that is neither
		// True nor False as its own message.
		errMsg += executeRule(mandateFieldsRule, parameterMap, cache,
				MaskingParameter.REPEATABLE_OUTPUT);

		errMsg += executeRule(mandateFieldsStrictlyRule, parameterMap, cache,
				MaskingParameter.EXPRESSION_TEXT);

		errMsg += executeRule(checkBooleanValueRule, parameterMap, cache,
				MaskingParameter.REPEATABLE_OUTPUT);

		// The strict conditional variant ties DICTIONARY_TEXT to REPEATABLE_OUTPUT being "True".
		errMsg += executeRule(mandateStrictlyWhenTrueRule, parameterMap, cache,
				MaskingParameter.REPEATABLE_OUTPUT,
				MaskingParameter.DICTIONARY_TEXT);

		return errMsg;
	}

	/**
	 * validate rules of random masking on string
	 * 
	 * @param parameterMap
	 * @param precision
	 * @param cache
	 * @return
	 * @throws Exception
	 */
	public String validateRandomMaskingOnString(
			Map<MaskingParameter, String> parameterMap, long precision,
			ValidationCache cache) throws Exception {
		String errMsg = "";
		String res1, res2;
		// All four switches go through the strict mandatory rule before their values and
		// dependents are examined.
		errMsg += executeRule(mandateFieldsStrictlyRule, parameterMap, cache,
				MaskingParameter.USE_RANGE, MaskingParameter.USE_MASK_FORMAT,
				MaskingParameter.USE_SRC_FILTER,
				MaskingParameter.USE_TARGET_FILTER);

		errMsg += executeRule(checkBooleanValueRule, parameterMap, cache,
				MaskingParameter.USE_RANGE);
		errMsg += executeRule(checkBooleanValueRule, parameterMap, cache,
				MaskingParameter.USE_MASK_FORMAT);

		// USE_RANGE and USE_MASK_FORMAT form a pair for xorRule. Each was already checked as a
		// boolean above, so a bad spelling is reported before this pair rule runs.
		errMsg += executeRule(xorRule, parameterMap, cache,
				MaskingParameter.USE_RANGE, MaskingParameter.USE_MASK_FORMAT);

		// A True USE_RANGE brings in both width fields; a True USE_MASK_FORMAT, on the next call,
		// brings in MASK_FORMAT.
		errMsg += executeRule(mandateWhenTrueRule, parameterMap, cache,
				MaskingParameter.USE_RANGE, MaskingParameter.RANGE_MIN_WIDTH,
				MaskingParameter.RANGE_MAX_WIDTH);
		errMsg += executeRule(mandateWhenTrueRule, parameterMap, cache,
				MaskingParameter.USE_MASK_FORMAT, MaskingParameter.MASK_FORMAT);

		// res1 and res2 are kept separate from errMsg so that the ordering check below can be
		// skipped whenever either width failed its own check. For example, a RANGE_MAX_WIDTH of
		// "x" makes res2 non-empty, so lessThanRule never runs and only the numeric failure is
		// reported.
		res1 = executeRule(checkGreaterThanOneRule, parameterMap, cache,
				MaskingParameter.RANGE_MIN_WIDTH);
		errMsg += res1;
		// Built per call rather than held in a field, because its second bound is this column's
		// precision, which differs from call to call.
		res2 = executeRule(new ValidateIsNumericWithRange(1L, precision),
				parameterMap, cache, MaskingParameter.RANGE_MAX_WIDTH);
		errMsg += res2;
		// Both results empty means both widths passed their numeric checks, so comparing them is
		// meaningful.
		if (res1.isEmpty() && res2.isEmpty()) {
			errMsg += executeRule(lessThanRule, parameterMap, cache,
					MaskingParameter.RANGE_MIN_WIDTH,
					MaskingParameter.RANGE_MAX_WIDTH);
		}

		// Runs whatever USE_MASK_FORMAT holds. When MASK_FORMAT was not supplied, the rule
		// receives null for it.
		errMsg += executeRule(maskFormatRegexRule, parameterMap, cache,
				MaskingParameter.MASK_FORMAT);

		// Each filter repeats the same three steps: the switch must be a boolean, a True switch
		// brings in its option and string, and the option must be one of its own two values.
		errMsg += executeRule(checkBooleanValueRule, parameterMap, cache,
				MaskingParameter.USE_SRC_FILTER);
		errMsg += executeRule(mandateWhenTrueRule, parameterMap, cache,
				MaskingParameter.USE_SRC_FILTER,
				MaskingParameter.SRC_FILTER_OPTION,
				MaskingParameter.SRC_FILTER_STR);
		errMsg += executeRule(srcFilterOptionValueRule, parameterMap, cache,
				MaskingParameter.SRC_FILTER_OPTION);
		errMsg += executeRule(checkBooleanValueRule, parameterMap, cache,
				MaskingParameter.USE_TARGET_FILTER);
		errMsg += executeRule(mandateWhenTrueRule, parameterMap, cache,
				MaskingParameter.USE_TARGET_FILTER,
				MaskingParameter.TARGET_FILTER_OPTION,
				MaskingParameter.TARGET_FILTER_STR);
		errMsg += executeRule(targetFilterOptionValueRule, parameterMap, cache,
				MaskingParameter.TARGET_FILTER_OPTION);

		return errMsg;
	}

	/**
	 * validate rules of random masking on number
	 * 
	 * @param parameterMap
	 * @param cache
	 * @return
	 * @throws Exception
	 */
	public String validateRandomMaskingOnNumeric(
			Map<MaskingParameter, String> parameterMap, ValidationCache cache)
			throws Exception {
		String errMsg = "";
		String res1, res2;
		// Only the two top-level switches are strictly mandatory here. The width and blurring
		// fields are reached through the conditional rules below.
		errMsg += executeRule(mandateFieldsStrictlyRule, parameterMap, cache,
				MaskingParameter.USE_RANGE, MaskingParameter.USE_BLURRING);

		errMsg += executeRule(checkBooleanValueRule, parameterMap, cache,
				MaskingParameter.USE_RANGE);

		errMsg += executeRule(mandateWhenTrueRule, parameterMap, cache,
				MaskingParameter.USE_RANGE, MaskingParameter.RANGE_MIN_WIDTH,
				MaskingParameter.RANGE_MAX_WIDTH);

		// Both widths use checkPositiveIntegerRule here rather than a precision-bound rule. The
		// same res1/res2 gate guards the ordering comparison.
		res1 = executeRule(checkPositiveIntegerRule, parameterMap, cache,
				MaskingParameter.RANGE_MIN_WIDTH);
		errMsg += res1;
		res2 = executeRule(checkPositiveIntegerRule, parameterMap, cache,
				MaskingParameter.RANGE_MAX_WIDTH);
		errMsg += res2;
		if (res1.isEmpty() && res2.isEmpty()) {
			errMsg += executeRule(lessThanRule, parameterMap, cache,
					MaskingParameter.RANGE_MIN_WIDTH,
					MaskingParameter.RANGE_MAX_WIDTH);
		}

		errMsg += executeRule(checkBooleanValueRule, parameterMap, cache,
				MaskingParameter.USE_BLURRING);
		// A True USE_BLURRING brings in three dependents: the option and both blur limits.
		errMsg += executeRule(mandateWhenTrueRule, parameterMap, cache,
				MaskingParameter.USE_BLURRING,
				MaskingParameter.BLURRING_OPTION, MaskingParameter.BLUR_LOW,
				MaskingParameter.BLUR_HIGH);
		errMsg += executeRule(blurringOptionValueRule, parameterMap, cache,
				MaskingParameter.BLURRING_OPTION);
		errMsg += executeRule(checkPositiveIntegerRule, parameterMap, cache,
				MaskingParameter.BLUR_LOW);
		errMsg += executeRule(checkPositiveIntegerRule, parameterMap, cache,
				MaskingParameter.BLUR_HIGH);

		// Runs last, after each switch and its dependents were checked individually.
		errMsg += executeRule(orRule, parameterMap, cache,
				MaskingParameter.USE_RANGE, MaskingParameter.USE_BLURRING);
		return errMsg;
	}

	/**
	 * validate rules of random masking on date
	 * 
	 * @param parameterMap
	 * @param cache
	 * @return
	 * @throws Exception
	 */
	public String validateRandomMaskingOnDate(
			Map<MaskingParameter, String> parameterMap, ValidationCache cache)
			throws Exception {
		String errMsg = "";

		// Same two strictly mandatory switches as the numeric variant, but the widths are dates
		// here and are checked outside executeRule.
		errMsg += executeRule(mandateFieldsStrictlyRule, parameterMap, cache,
				MaskingParameter.USE_RANGE, MaskingParameter.USE_BLURRING);

		errMsg += executeRule(checkBooleanValueRule, parameterMap, cache,
				MaskingParameter.USE_RANGE);

		errMsg += executeRule(mandateWhenTrueRule, parameterMap, cache,
				MaskingParameter.USE_RANGE, MaskingParameter.RANGE_MIN_WIDTH,
				MaskingParameter.RANGE_MAX_WIDTH);
		// Read directly from parameterMap instead of through a rule, because dateValidator parses
		// them as dates. It skips a null value, so absent widths add no message.
		String minWidth = parameterMap.get(MaskingParameter.RANGE_MIN_WIDTH);
		String maxWidth = parameterMap.get(MaskingParameter.RANGE_MAX_WIDTH);
		errMsg += dateValidator(minWidth, maxWidth);

		errMsg += executeRule(checkBooleanValueRule, parameterMap, cache,
				MaskingParameter.USE_BLURRING);
		errMsg += executeRule(mandateWhenTrueRule, parameterMap, cache,
				MaskingParameter.USE_BLURRING, MaskingParameter.BLUR_UNIT,
				MaskingParameter.BLUR_LOW, MaskingParameter.BLUR_HIGH);

		// BLUR_UNIT is the date counterpart of the numeric variant's BLURRING_OPTION.
		errMsg += executeRule(blurringUnitValueRule, parameterMap, cache,
				MaskingParameter.BLUR_UNIT);
		// The blur limits are checked whether or not USE_BLURRING is True; when they are absent,
		// the rule receives null.
		errMsg += executeRule(checkBlurRangeRule, parameterMap, cache,
				MaskingParameter.BLUR_LOW);
		errMsg += executeRule(checkBlurRangeRule, parameterMap, cache,
				MaskingParameter.BLUR_HIGH);

		// The date variant checks this pair with xorRule, unlike the numeric variant's orRule.
		errMsg += executeRule(xorRule, parameterMap, cache,
				MaskingParameter.USE_RANGE, MaskingParameter.USE_BLURRING);

		return errMsg;
	}

	/**
	 * validate rules of key masking on string
	 * 
	 * @param parameterMap
	 * @param cache
	 * @return
	 * @throws Exception
	 */
	public String validateKeyMaskingOnString(
			Map<MaskingParameter, String> parameterMap, ValidationCache cache)
			throws Exception {
		String errMsg = "";
		// Four switches are strictly mandatory: the seeding and mapping pair plus both filter
		// switches.
		errMsg += executeRule(mandateFieldsStrictlyRule, parameterMap, cache,
				MaskingParameter.IS_SEEDED, MaskingParameter.IS_MAPPED,
				MaskingParameter.USE_SRC_FILTER,
				MaskingParameter.USE_TARGET_FILTER);

		errMsg += executeRule(checkBooleanValueRule, parameterMap, cache,
				MaskingParameter.IS_SEEDED);
		errMsg += executeRule(mandateWhenTrueRule, parameterMap, cache,
				MaskingParameter.IS_SEEDED, MaskingParameter.SEED_VALUE);
		// Runs whatever IS_SEEDED holds. A supplied SEED_VALUE must fit the bounds 1 and 1000 even
		// when seeding is off.
		errMsg += executeRule(checkSeedValueRule, parameterMap, cache,
				MaskingParameter.SEED_VALUE);

		errMsg += executeRule(checkBooleanValueRule, parameterMap, cache,
				MaskingParameter.IS_MAPPED);
		errMsg += executeRule(mandateWhenTrueRule, parameterMap, cache,
				MaskingParameter.IS_MAPPED,
				MaskingParameter.MAPPING_PARAMETER);

		// Checked after both switches have had their boolean and dependent checks, so spelling
		// errors surface first.
		errMsg += executeRule(xorRule, parameterMap, cache,
				MaskingParameter.IS_SEEDED, MaskingParameter.IS_MAPPED);

		errMsg += executeRule(maskFormatRegexRule, parameterMap, cache,
				MaskingParameter.MASK_FORMAT);

		// Same filter sequence as validateRandomMaskingOnString.
		errMsg += executeRule(checkBooleanValueRule, parameterMap, cache,
				MaskingParameter.USE_SRC_FILTER);
		errMsg += executeRule(mandateWhenTrueRule, parameterMap, cache,
				MaskingParameter.USE_SRC_FILTER,
				MaskingParameter.SRC_FILTER_OPTION,
				MaskingParameter.SRC_FILTER_STR);
		errMsg += executeRule(srcFilterOptionValueRule, parameterMap, cache,
				MaskingParameter.SRC_FILTER_OPTION);
		errMsg += executeRule(checkBooleanValueRule, parameterMap, cache,
				MaskingParameter.USE_TARGET_FILTER);
		errMsg += executeRule(mandateWhenTrueRule, parameterMap, cache,
				MaskingParameter.USE_TARGET_FILTER,
				MaskingParameter.TARGET_FILTER_OPTION,
				MaskingParameter.TARGET_FILTER_STR);
		errMsg += executeRule(targetFilterOptionValueRule, parameterMap, cache,
				MaskingParameter.TARGET_FILTER_OPTION);

		return errMsg;
	}

	/**
	 * validate rules of key masking on number or date
	 * 
	 * @param parameterMap
	 * @param cache
	 * @return
	 * @throws Exception
	 */
	public String validateKeyMaskingOnNumericOrDate(
			Map<MaskingParameter, String> parameterMap, ValidationCache cache)
			throws Exception {
		String errMsg = "";

		// Same seeding, mapping and mask-format sequence as the string key method, but without the
		// two filter switches.
		errMsg += executeRule(mandateFieldsStrictlyRule, parameterMap, cache,
				MaskingParameter.IS_SEEDED, MaskingParameter.IS_MAPPED);

		errMsg += executeRule(checkBooleanValueRule, parameterMap, cache,
				MaskingParameter.IS_SEEDED);
		errMsg += executeRule(mandateWhenTrueRule, parameterMap, cache,
				MaskingParameter.IS_SEEDED, MaskingParameter.SEED_VALUE);
		errMsg += executeRule(checkSeedValueRule, parameterMap, cache,
				MaskingParameter.SEED_VALUE);

		errMsg += executeRule(checkBooleanValueRule, parameterMap, cache,
				MaskingParameter.IS_MAPPED);
		errMsg += executeRule(mandateWhenTrueRule, parameterMap, cache,
				MaskingParameter.IS_MAPPED,
				MaskingParameter.MAPPING_PARAMETER);

		errMsg += executeRule(xorRule, parameterMap, cache,
				MaskingParameter.IS_SEEDED, MaskingParameter.IS_MAPPED);

		errMsg += executeRule(maskFormatRegexRule, parameterMap, cache,
				MaskingParameter.MASK_FORMAT);

		return errMsg;
	}

	/**
	 * validate rules of credit card masking, the masking is on string
	 * 
	 * @param parameterMap
	 * @param cache
	 * @return
	 * @throws Exception
	 */
	public String validateCreditCardMasking(
			Map<MaskingParameter, String> parameterMap, ValidationCache cache)
			throws Exception {
		String errMsg = "";

		// The repeatable-output switch and both issuer switches are strictly mandatory.
		errMsg += executeRule(mandateFieldsStrictlyRule, parameterMap, cache,
				MaskingParameter.REPEATABLE_OUTPUT,
				MaskingParameter.KEEP_CARD_ISSUER,
				MaskingParameter.REPLACE_CARD_ISSUER);

		errMsg += executeRule(checkBooleanValueRule, parameterMap, cache,
				MaskingParameter.REPEATABLE_OUTPUT);

		// A True REPEATABLE_OUTPUT requires IS_SEEDED and IS_MAPPED to be present; xorWhenTrueRule
		// further down then decides between them.
		errMsg += executeRule(mandateWhenTrueRule, parameterMap, cache,
				MaskingParameter.REPEATABLE_OUTPUT,
				MaskingParameter.IS_SEEDED, MaskingParameter.IS_MAPPED);

		errMsg += executeRule(checkBooleanValueRule, parameterMap, cache,
				MaskingParameter.IS_SEEDED);
		errMsg += executeRule(mandateWhenTrueRule, parameterMap, cache,
				MaskingParameter.IS_SEEDED, MaskingParameter.SEED_VALUE);
		errMsg += executeRule(checkSeedValueRule, parameterMap, cache,
				MaskingParameter.SEED_VALUE);

		errMsg += executeRule(checkBooleanValueRule, parameterMap, cache,
				MaskingParameter.IS_MAPPED);
		errMsg += executeRule(mandateWhenTrueRule, parameterMap, cache,
				MaskingParameter.IS_MAPPED,
				MaskingParameter.MAPPING_PARAMETER);

		// Three parameters: the controlling REPEATABLE_OUTPUT followed by the two alternatives it
		// governs.
		errMsg += executeRule(xorWhenTrueRule, parameterMap, cache,
				MaskingParameter.REPEATABLE_OUTPUT,
				MaskingParameter.IS_SEEDED, MaskingParameter.IS_MAPPED);

		errMsg += executeRule(checkBooleanValueRule, parameterMap, cache,
				MaskingParameter.KEEP_CARD_ISSUER);
		errMsg += executeRule(checkBooleanValueRule, parameterMap, cache,
				MaskingParameter.REPLACE_CARD_ISSUER);
		// Only REPLACE_CARD_ISSUER brings in TARGET_ISSUER; KEEP_CARD_ISSUER has no dependents.
		errMsg += executeRule(mandateWhenTrueRule, parameterMap, cache,
				MaskingParameter.REPLACE_CARD_ISSUER,
				MaskingParameter.TARGET_ISSUER);

		errMsg += executeRule(targetIssuerValueRule, parameterMap, cache,
				MaskingParameter.TARGET_ISSUER);

		// The issuer pair is checked last, after each switch's boolean check.
		errMsg += executeRule(xorRule, parameterMap, cache,
				MaskingParameter.KEEP_CARD_ISSUER,
				MaskingParameter.REPLACE_CARD_ISSUER);
		return errMsg;
	}

	/**
	 * validate rules of IP address, phone, SSN, URL masking, all the masking are on string
	 * 
	 * @param parameterMap
	 * @param cache
	 * @return
	 * @throws Exception
	 */
	public String validateIPAddressOrPhoneOrSSNOrURLMasking(
			Map<MaskingParameter, String> parameterMap, ValidationCache cache)
			throws Exception {
		String errMsg = "";

		// Shares the repeatable-output block used by the credit card, SIN, substitution and email
		// methods. REPEATABLE_OUTPUT is strictly mandatory and boolean, and when True it requires
		// IS_SEEDED and IS_MAPPED. Each of those is checked with its own dependent, then
		// xorWhenTrueRule runs over the trio.
		errMsg += executeRule(mandateFieldsStrictlyRule, parameterMap, cache,
				MaskingParameter.REPEATABLE_OUTPUT);

		errMsg += executeRule(checkBooleanValueRule, parameterMap, cache,
				MaskingParameter.REPEATABLE_OUTPUT);

		errMsg += executeRule(mandateWhenTrueRule, parameterMap, cache,
				MaskingParameter.REPEATABLE_OUTPUT,
				MaskingParameter.IS_SEEDED, MaskingParameter.IS_MAPPED);

		errMsg += executeRule(checkBooleanValueRule, parameterMap, cache,
				MaskingParameter.IS_SEEDED);
		errMsg += executeRule(mandateWhenTrueRule, parameterMap, cache,
				MaskingParameter.IS_SEEDED, MaskingParameter.SEED_VALUE);
		errMsg += executeRule(checkSeedValueRule, parameterMap, cache,
				MaskingParameter.SEED_VALUE);

		errMsg += executeRule(checkBooleanValueRule, parameterMap, cache,
				MaskingParameter.IS_MAPPED);
		errMsg += executeRule(mandateWhenTrueRule, parameterMap, cache,
				MaskingParameter.IS_MAPPED,
				MaskingParameter.MAPPING_PARAMETER);

		errMsg += executeRule(xorWhenTrueRule, parameterMap, cache,
				MaskingParameter.REPEATABLE_OUTPUT,
				MaskingParameter.IS_SEEDED, MaskingParameter.IS_MAPPED);

		return errMsg;
	}

	/**
	 * validate rules of SIN masking, the masking is on string
	 * 
	 * @param parameterMap
	 * @param cache
	 * @return
	 * @throws Exception
	 */
	public String validateSINMasking(Map<MaskingParameter, String> parameterMap,
			ValidationCache cache) throws Exception {
		String errMsg = "";

		// Adds START_DIGIT to the strictly mandatory set, on top of the shared repeatable-output
		// block.
		errMsg += executeRule(mandateFieldsStrictlyRule, parameterMap, cache,
				MaskingParameter.REPEATABLE_OUTPUT,
				MaskingParameter.START_DIGIT);

		errMsg += executeRule(checkBooleanValueRule, parameterMap, cache,
				MaskingParameter.REPEATABLE_OUTPUT);

		errMsg += executeRule(mandateWhenTrueRule, parameterMap, cache,
				MaskingParameter.REPEATABLE_OUTPUT,
				MaskingParameter.IS_SEEDED, MaskingParameter.IS_MAPPED);

		errMsg += executeRule(checkBooleanValueRule, parameterMap, cache,
				MaskingParameter.IS_SEEDED);
		errMsg += executeRule(mandateWhenTrueRule, parameterMap, cache,
				MaskingParameter.IS_SEEDED, MaskingParameter.SEED_VALUE);
		errMsg += executeRule(checkSeedValueRule, parameterMap, cache,
				MaskingParameter.SEED_VALUE);

		errMsg += executeRule(checkBooleanValueRule, parameterMap, cache,
				MaskingParameter.IS_MAPPED);
		errMsg += executeRule(mandateWhenTrueRule, parameterMap, cache,
				MaskingParameter.IS_MAPPED,
				MaskingParameter.MAPPING_PARAMETER);

		errMsg += executeRule(xorWhenTrueRule, parameterMap, cache,
				MaskingParameter.REPEATABLE_OUTPUT,
				MaskingParameter.IS_SEEDED, MaskingParameter.IS_MAPPED);

		// START_DIGIT is a switch. When it is True, START_DIGIT_VALUE must be present, and any
		// supplied value must fit the bounds 0 and 9.
		errMsg += executeRule(checkBooleanValueRule, parameterMap, cache,
				MaskingParameter.START_DIGIT);
		errMsg += executeRule(mandateWhenTrueRule, parameterMap, cache,
				MaskingParameter.START_DIGIT,
				MaskingParameter.START_DIGIT_VALUE);
		errMsg += executeRule(checkStartDigitValueRule, parameterMap, cache,
				MaskingParameter.START_DIGIT_VALUE);

		return errMsg;
	}

	/**
	 * validate rules of substitution masking, the masking is on string/number/date
	 * 
	 * @param parameterMap
	 * @param cache
	 * @return
	 * @throws Exception
	 */
	public String validateSubstitutionMasking(
			Map<MaskingParameter, String> parameterMap, ValidationCache cache)
			throws Exception {
		String errMsg = "";

		// Six parameters are strictly mandatory here: the repeatable switch, the two source
		// switches, and the dictionary name, serial number column and output column.
		errMsg += executeRule(mandateFieldsStrictlyRule, parameterMap, cache,
				MaskingParameter.REPEATABLE_OUTPUT,
				MaskingParameter.IS_RELATIONAL_TABLE,
				MaskingParameter.IS_FLAT_FILE, MaskingParameter.DICTIONARY_NAME,
				MaskingParameter.SERIAL_NO_COLUMN,
				MaskingParameter.OUTPUT_COLUMN);

		errMsg += executeRule(checkBooleanValueRule, parameterMap, cache,
				MaskingParameter.REPEATABLE_OUTPUT);

		// Besides seeding and mapping, a True REPEATABLE_OUTPUT also brings in IS_UNIQUE_OUTPUT
		// and UNIQUE_KEY_COLUMN, which get no further checks in this method.
		errMsg += executeRule(mandateWhenTrueRule, parameterMap, cache,
				MaskingParameter.REPEATABLE_OUTPUT,
				MaskingParameter.IS_SEEDED, MaskingParameter.IS_MAPPED,
				MaskingParameter.IS_UNIQUE_OUTPUT,
				MaskingParameter.UNIQUE_KEY_COLUMN);

		errMsg += executeRule(checkBooleanValueRule, parameterMap, cache,
				MaskingParameter.IS_SEEDED);
		errMsg += executeRule(mandateWhenTrueRule, parameterMap, cache,
				MaskingParameter.IS_SEEDED, MaskingParameter.SEED_VALUE);
		errMsg += executeRule(checkSeedValueRule, parameterMap, cache,
				MaskingParameter.SEED_VALUE);

		errMsg += executeRule(checkBooleanValueRule, parameterMap, cache,
				MaskingParameter.IS_MAPPED);
		errMsg += executeRule(mandateWhenTrueRule, parameterMap, cache,
				MaskingParameter.IS_MAPPED,
				MaskingParameter.MAPPING_PARAMETER);

		errMsg += executeRule(xorWhenTrueRule, parameterMap, cache,
				MaskingParameter.REPEATABLE_OUTPUT,
				MaskingParameter.IS_SEEDED, MaskingParameter.IS_MAPPED);

		errMsg += executeRule(checkBooleanValueRule, parameterMap, cache,
				MaskingParameter.IS_RELATIONAL_TABLE);

		errMsg += executeRule(checkBooleanValueRule, parameterMap, cache,
				MaskingParameter.IS_FLAT_FILE);
		// Only the flat-file source brings in FILE_ENCODING; the relational source has no
		// dependents here.
		errMsg += executeRule(mandateWhenTrueRule, parameterMap, cache,
				MaskingParameter.IS_FLAT_FILE, MaskingParameter.FILE_ENCODING);

		// The dictionary source switches form one pair, checked after both boolean checks.
		errMsg += executeRule(xorRule, parameterMap, cache,
				MaskingParameter.IS_RELATIONAL_TABLE,
				MaskingParameter.IS_FLAT_FILE);
		return errMsg;
	}

	/**
	 * validate rules of dependent masking, the masking is on string / number /
	 * date
	 * 
	 * @param parameterMap
	 * @param cache
	 * @return
	 * @throws Exception
	 */
	public String validateDependentMasking(
			Map<MaskingParameter, String> parameterMap, ValidationCache cache)
			throws Exception {
		String errMsg = "";

		// Only the two port names are checked; this technique has no switches, value sets or
		// conditional rules.
		errMsg += executeRule(mandateFieldsStrictlyRule, parameterMap, cache,
				MaskingParameter.DEPENDENT_PORT_NAME,
				MaskingParameter.DEPENDENT_OUTPUT_PORT_NAME);

		return errMsg;
	}

	/**
	 * validate rules of email advanced masking, the masking is on string
	 * 
	 * @param parameterMap
	 * @param cache
	 * @return
	 * @throws Exception
	 */
	public String validateEmailMasking(
			Map<MaskingParameter, String> parameterMap, ValidationCache cache)
			throws Exception {
		String errMsg = "";

		// The repeatable switch and the standard/advanced pair are strictly mandatory; everything
		// else depends on IS_EMAIL_ADVANCED.
		errMsg += executeRule(mandateFieldsStrictlyRule, parameterMap, cache,
				MaskingParameter.REPEATABLE_OUTPUT,
				MaskingParameter.IS_EMAIL_STANDARD,
				MaskingParameter.IS_EMAIL_ADVANCED);

		errMsg += executeRule(checkBooleanValueRule, parameterMap, cache,
				MaskingParameter.REPEATABLE_OUTPUT);

		errMsg += executeRule(mandateWhenTrueRule, parameterMap, cache,
				MaskingParameter.REPEATABLE_OUTPUT,
				MaskingParameter.IS_SEEDED, MaskingParameter.IS_MAPPED);

		errMsg += executeRule(checkBooleanValueRule, parameterMap, cache,
				MaskingParameter.IS_SEEDED);
		errMsg += executeRule(mandateWhenTrueRule, parameterMap, cache,
				MaskingParameter.IS_SEEDED, MaskingParameter.SEED_VALUE);
		errMsg += executeRule(checkSeedValueRule, parameterMap, cache,
				MaskingParameter.SEED_VALUE);

		errMsg += executeRule(checkBooleanValueRule, parameterMap, cache,
				MaskingParameter.IS_MAPPED);
		errMsg += executeRule(mandateWhenTrueRule, parameterMap, cache,
				MaskingParameter.IS_MAPPED,
				MaskingParameter.MAPPING_PARAMETER);

		errMsg += executeRule(xorWhenTrueRule, parameterMap, cache,
				MaskingParameter.REPEATABLE_OUTPUT,
				MaskingParameter.IS_SEEDED, MaskingParameter.IS_MAPPED);

		errMsg += executeRule(checkBooleanValueRule, parameterMap, cache,
				MaskingParameter.IS_EMAIL_STANDARD);
		errMsg += executeRule(checkBooleanValueRule, parameterMap, cache,
				MaskingParameter.IS_EMAIL_ADVANCED);

		// Standard and advanced form one pair for xorRule.
		errMsg += executeRule(xorRule, parameterMap, cache,
				MaskingParameter.IS_EMAIL_STANDARD,
				MaskingParameter.IS_EMAIL_ADVANCED);

		// A True IS_EMAIL_ADVANCED brings in six dependents, covering the name source, the name
		// columns and the two domain switches.
		errMsg += executeRule(mandateWhenTrueRule, parameterMap, cache,
				MaskingParameter.IS_EMAIL_ADVANCED,
				MaskingParameter.FROM_MAPPING,
				MaskingParameter.FROM_DICTIONARY,
				MaskingParameter.FIRST_NAME_COLUMN,
				MaskingParameter.LAST_NAME_COLUMN,
				MaskingParameter.IS_DOMAIN_NAME_CONSTANT,
				MaskingParameter.IS_DOMAIN_NAME_RANDOM);

		errMsg += executeRule(checkBooleanValueRule, parameterMap, cache,
				MaskingParameter.FROM_MAPPING);
		errMsg += executeRule(checkBooleanValueRule, parameterMap, cache,
				MaskingParameter.FROM_DICTIONARY);

		// Applies only under IS_EMAIL_ADVANCED: FROM_MAPPING and FROM_DICTIONARY are the two
		// alternatives governed by it.
		errMsg += executeRule(xorWhenTrueRule, parameterMap, cache,
				MaskingParameter.IS_EMAIL_ADVANCED,
				MaskingParameter.FROM_MAPPING,
				MaskingParameter.FROM_DICTIONARY);

		// The dictionary source brings in its own source switches and name; the flat-file switch
		// has no encoding dependent here, unlike in substitution masking.
		errMsg += executeRule(mandateWhenTrueRule, parameterMap, cache,
				MaskingParameter.FROM_DICTIONARY,
				MaskingParameter.IS_RELATIONAL_TABLE,
				MaskingParameter.IS_FLAT_FILE,
				MaskingParameter.DICTIONARY_NAME);

		errMsg += executeRule(checkBooleanValueRule, parameterMap, cache,
				MaskingParameter.IS_RELATIONAL_TABLE);

		errMsg += executeRule(checkBooleanValueRule, parameterMap, cache,
				MaskingParameter.IS_FLAT_FILE);

		// Checked whether or not FROM_DICTIONARY is True, after both boolean checks.
		errMsg += executeRule(xorRule, parameterMap, cache,
				MaskingParameter.IS_RELATIONAL_TABLE,
				MaskingParameter.IS_FLAT_FILE);

		// Checked whenever supplied. Accepted values are the empty string or one of the three
		// punctuation marks.
		errMsg += executeRule(delimiterValueRule, parameterMap, cache,
				MaskingParameter.DELIMITER);

		// Both name lengths use the same single-bound rule as the numeric widths.
		errMsg += executeRule(checkPositiveIntegerRule, parameterMap, cache,
				MaskingParameter.FIRST_NAME_LENGTH);

		errMsg += executeRule(checkPositiveIntegerRule, parameterMap, cache,
				MaskingParameter.LAST_NAME_LENGTH);

		errMsg += executeRule(checkBooleanValueRule, parameterMap, cache,
				MaskingParameter.IS_DOMAIN_NAME_CONSTANT);

		errMsg += executeRule(checkBooleanValueRule, parameterMap, cache,
				MaskingParameter.IS_DOMAIN_NAME_RANDOM);

		// Governed by IS_EMAIL_ADVANCED: the constant domain and the random domain are the two
		// alternatives.
		errMsg += executeRule(xorWhenTrueRule, parameterMap, cache,
				MaskingParameter.IS_EMAIL_ADVANCED,
				MaskingParameter.IS_DOMAIN_NAME_CONSTANT,
				MaskingParameter.IS_DOMAIN_NAME_RANDOM);

		// A constant domain requires only its value. A random domain, on the next call, requires a
		// source pair, a dictionary name and a column.
		errMsg += executeRule(mandateWhenTrueRule, parameterMap, cache,
				MaskingParameter.IS_DOMAIN_NAME_CONSTANT,
				MaskingParameter.DOMAIN_CONSTANT_VALUE);

		errMsg += executeRule(mandateWhenTrueRule, parameterMap, cache,
				MaskingParameter.IS_DOMAIN_NAME_RANDOM,
				MaskingParameter.IS_DOMAIN_RELATIONAL,
				MaskingParameter.IS_DOMAIN_FLAT_FILE,
				MaskingParameter.DOMAIN_DIC_NAME,
				MaskingParameter.DOMAIN_NAME_COLUMN);

		// The domain dictionary source pair is governed by IS_DOMAIN_NAME_RANDOM in the same
		// three-parameter form.
		errMsg += executeRule(xorWhenTrueRule, parameterMap, cache,
				MaskingParameter.IS_DOMAIN_NAME_RANDOM,
				MaskingParameter.IS_DOMAIN_RELATIONAL,
				MaskingParameter.IS_DOMAIN_FLAT_FILE);

		return errMsg;
	}

	/**
	 * validate rules of encryption masking, masking is on string / number
	 * 
	 * @param parameterMap
	 * @param cache
	 * @return
	 * @throws Exception
	 */
	public String validateEncryptionMasking(
			Map<MaskingParameter, String> parameterMap, ValidationCache cache)
			throws Exception {
		String errMsg = "";

		// ENCRYPTION_TECHNIQUE is the only strictly mandatory parameter. It must then be one of
		// the three names in its set.
		errMsg += executeRule(mandateFieldsStrictlyRule, parameterMap, cache,
				MaskingParameter.ENCRYPTION_TECHNIQUE);

		errMsg += executeRule(encryptionTechniqueValueRule, parameterMap, cache,
				MaskingParameter.ENCRYPTION_TECHNIQUE);

		// Only the value "AES" brings in ENCRYPTION_KEY; the other two technique names need no key
		// here.
		errMsg += executeRule(mandateEncryptionKeyWhenAESRule, parameterMap,
				cache, MaskingParameter.ENCRYPTION_TECHNIQUE,
				MaskingParameter.ENCRYPTION_KEY);

		return errMsg;
	}

	/**
	 * validation for shuffle masking
	 * 
	 * @param parameterMap
	 * @param cache
	 * @return
	 * @throws Exception
	 */
	public String validateShuffleMasking(
			Map<MaskingParameter, String> parameterMap, ValidationCache cache)
			throws Exception {
		String errMsg = "";

		// All three shuffle switches are strictly mandatory, even though only two of them take
		// part in the pair check at the end.
		errMsg += executeRule(mandateFieldsStrictlyRule, parameterMap, cache,
				MaskingParameter.IS_SHUFFLE_CONSTRAINED,
				MaskingParameter.IS_SHUFFLE_RANDOM,
				MaskingParameter.IS_SHUFFLE_REPRESENTATIVE);

		// A True IS_SHUFFLE_REPRESENTATIVE brings in the seeding switch, the mapping switch and
		// LOOKUP_INPUT_PORT.
		errMsg += executeRule(mandateWhenTrueRule, parameterMap, cache,
				MaskingParameter.IS_SHUFFLE_REPRESENTATIVE,
				MaskingParameter.IS_SEEDED, MaskingParameter.IS_MAPPED,
				MaskingParameter.LOOKUP_INPUT_PORT);

		errMsg += executeRule(checkBooleanValueRule, parameterMap, cache,
				MaskingParameter.IS_SEEDED);
		errMsg += executeRule(mandateWhenTrueRule, parameterMap, cache,
				MaskingParameter.IS_SEEDED, MaskingParameter.SEED_VALUE);
		errMsg += executeRule(checkSeedValueRule, parameterMap, cache,
				MaskingParameter.SEED_VALUE);

		errMsg += executeRule(checkBooleanValueRule, parameterMap, cache,
				MaskingParameter.IS_MAPPED);
		errMsg += executeRule(mandateWhenTrueRule, parameterMap, cache,
				MaskingParameter.IS_MAPPED,
				MaskingParameter.MAPPING_PARAMETER);

		// The representative switch governs the seeded/mapped alternatives, in the same way
		// REPEATABLE_OUTPUT does in other methods.
		errMsg += executeRule(xorWhenTrueRule, parameterMap, cache,
				MaskingParameter.IS_SHUFFLE_REPRESENTATIVE,
				MaskingParameter.IS_SEEDED, MaskingParameter.IS_MAPPED);

		errMsg += executeRule(checkBooleanValueRule, parameterMap, cache,
				MaskingParameter.IS_SHUFFLE_CONSTRAINED);

		errMsg += executeRule(checkBooleanValueRule, parameterMap, cache,
				MaskingParameter.IS_SHUFFLE_RANDOM);

		errMsg += executeRule(checkBooleanValueRule, parameterMap, cache,
				MaskingParameter.IS_SHUFFLE_REPRESENTATIVE);

		// Only random and representative form the pair; IS_SHUFFLE_CONSTRAINED is checked as a
		// boolean and nothing more.
		errMsg += executeRule(xorRule, parameterMap, cache,
				MaskingParameter.IS_SHUFFLE_RANDOM,
				MaskingParameter.IS_SHUFFLE_REPRESENTATIVE);

		return errMsg;
	}

	/**
	 * validate rules of nullification masking, the masking is on string/ number / date
	 * 
	 * @param parameterMap
	 * @param cache
	 * @return
	 */
	public String validateNullificationMasking(
			Map<MaskingParameter, String> parameterMap, ValidationCache cache) {
		// Returning the empty string means validate's result for nullification consists only of
		// the null and error handling messages.
		String errMsg = "";
		// no parameters need to be validated, just return empty string
		return errMsg;
	}

	/**
	 * validate the rules of null handling and error handling, currently applied for all
	 * masking techniques
	 * 
	 * @param dataType
	 * @param parameterMap
	 * @param cache
	 * @return
	 * @throws Exception
	 */
	public String validateNullAndErrorHandling(DMODataType dataType,
			Map<MaskingParameter, String> parameterMap, ValidationCache cache)
			throws Exception {
		String errMsg = "";

		// Each handling value must belong to its own five-option set. Both checks run even when
		// the parameter was not supplied, in which case the rule receives null.
		errMsg += executeRule(nullHandleValueRule, parameterMap, cache,
				MaskingParameter.NULL_HANDLE);

		errMsg += executeRule(errorHandleValueRule, parameterMap, cache,
				MaskingParameter.ERROR_HANDLE);

		// The value "Constant" in either handling field requires the matching constant value
		// field.
		errMsg += executeRule(mandateConstantValueWhenConstantRule,
				parameterMap, cache, MaskingParameter.NULL_HANDLE,
				MaskingParameter.NULL_CONSTANT_VALUE);

		errMsg += executeRule(mandateConstantValueWhenConstantRule,
				parameterMap, cache, MaskingParameter.ERROR_HANDLE,
				MaskingParameter.ERROR_CONSTANT_VALUE);

		// Trimming applies only to string columns, so IS_TRIM_ENABLED is not examined for other
		// data types.
		if (dataType == DMODataType.STRING) {
			errMsg += executeRule(checkBooleanValueRule, parameterMap, cache,
					MaskingParameter.IS_TRIM_ENABLED);
		}

		return errMsg;
	}

	/**
	 * handle validation for one parameterMap
	 * 
	 * @param rule
	 * @param parameterMap
	 * @param cache
	 * @param params
	 * @return
	 * @throws Exception
	 */
	private String executeRule(ValidationCallbackImpl rule,
			Map<MaskingParameter, String> parameterMap, ValidationCache cache,
			MaskingParameter... params) throws Exception {
		String errMsg = "";

		// fields and args are filled in the same loop, so position i of args holds the value for
		// fields[i]. The cache is then appended as one extra last element, making args one longer
		// than fields. For example, two params give fields [a, b] and args [valueA, valueB,
		// cache].
		List<String> fields = new ArrayList<String>();
		List<Object> args = new ArrayList<Object>();

		for (MaskingParameter param : params) {
			fields.add(param.getName());
			args.add(parameterMap.get(param));
		}

		args.add(cache);

		// Must precede handleValidationCallback, because the same rule object served earlier calls
		// with other field lists and would otherwise still carry their names.
		rule.setFieldNames(fields.toArray(new String[fields.size()]));

		// A false return is the only failure signal. The trailing newline keeps the messages
		// concatenated by the callers one per line.
		if (!rule.handleValidationCallback(args.toArray(new Object[args.size()]))) {
			errMsg = rule.getErrorMessage() + "\n";
		}

		return errMsg;
	}

	/**
	 * checks the format and range of the minimum and maximum range dates
	 * 
	 * @param minWidth
	 * @param maxWidth
	 * @return
	 */
	private String dateValidator(String minWidth, String maxWidth) {
		String errMsg = "";
		// Two patterns, date only and date with time. setLenient(false) makes impossible parts
		// such as month 13 or 2/30/2020 fail to parse instead of rolling over into a later date.
		DateFormat dateFormat = new SimpleDateFormat("M/d/yyyy");
		DateFormat dateTimeFormat = new SimpleDateFormat("M/d/yyyy H:m:s");
		dateFormat.setLenient(false);
		dateTimeFormat.setLenient(false);
		Date minWidthDate = null;
		Date maxWidthDate = null;
		Date minDate = null;
		Date maxDate = null;

		try {
			// The bounds are parsed with the same formatter as the inputs, so all of them are read
			// in the same default time zone and compare consistently.
			minDate = dateTimeFormat.parse("01/01/1753 00:00:00");
			maxDate = dateTimeFormat.parse("12/31/9999 23:59:59");
		} catch (ParseException e2) {
			e2.printStackTrace();
		}

		if (minWidth != null) {
			// The date-time pattern is tried first, and the date-only pattern only after it fails.
			// For example, "3/4/2020" fails the first for lack of a time and parses as midnight by
			// the second, while "3/4/2020 13:5:0" parses by the first.
			try {
				minWidthDate = dateTimeFormat.parse(minWidth);
			} catch (ParseException e) {
				try {
					minWidthDate = dateFormat.parse(minWidth);
				} catch (ParseException e1) {
					// A value failing both patterns keeps a null Date. It therefore skips the
					// range and ordering checks below and yields only this format message.
					errMsg += "Date format for minWidth should be MM/DD/YYYY or MM/DD/YYYY H24:MI:SS\n";
				}
			}
		}
		if (maxWidth != null) {
			try {
				maxWidthDate = dateTimeFormat.parse(maxWidth);
			} catch (ParseException e) {
				try {
					maxWidthDate = dateFormat.parse(maxWidth);
				} catch (ParseException e1) {
					errMsg += "Date format for maxWidth should be MM/DD/YYYY or MM/DD/YYYY H24:MI:SS\n";
				}
			}
		}

		// The bounds are inclusive: a date exactly equal to 1/1/1753 00:00:00 compares as 0 and
		// passes. The else-if reports at most one range message per date.
		if (minWidthDate != null) {
			if (minWidthDate.compareTo(minDate) < 0) {
				errMsg += "minWidth date should be greater than 01/01/1753 00:00:00\n";
			} else if (minWidthDate.compareTo(maxDate) > 0) {
				errMsg += "minWidth date should be less than 12/31/9999 23:59:59\n";
			}
		}
		if (maxWidthDate != null) {
			if (maxWidthDate.compareTo(minDate) < 0) {
				errMsg += "maxWidth date should be greater than 01/01/1753 00:00:00\n";
			} else if (maxWidthDate.compareTo(maxDate) > 0) {
				errMsg += "maxWidth date should be less than 12/31/9999 23:59:59\n";
			}
		}
		// Runs only when both dates parsed. Equal dates pass, since only a strictly later minimum
		// is reported; for example, a min of 5/1/2020 with a max of 4/30/2020 adds this message.
		if (minWidthDate != null && maxWidthDate != null) {
			if (minWidthDate.compareTo(maxWidthDate) > 0) {
				errMsg += "minWidth date can't be later than maWidth date\n";
			}
		}

		return errMsg;
	}
}
