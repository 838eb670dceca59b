/*
 * Builds the validation rules for one XML context and groups them for lookup. The constructor's
 * switch adds RuleInstance objects for the given ContextEnum. Each one pairs a rule object with
 * the attribute paths it reads and a RulePriorityEnum, and some are also marked
 * RuleInstance.SECOND_PASS. A loop after the switch drops rules whose priority value is above the
 * cache's limit. It hands each kept rule the shared ValidationCache, collects the paths they read,
 * and files them under their execution context. Callers then ask for rules by context string, for
 * the collected paths, or for the full unfiltered list.
 */
package com.valmeto.ilm.tdms.mapgen.xml.validator.engine;

import com.valmeto.ilm.tdms.mapgen.messages.RuleMessageEnum;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.ContextEnum;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.ValidationCache;
import com.valmeto.ilm.tdms.mapgen.xml.rules.CacheAndValidateUniqueConstraintRule;
import com.valmeto.ilm.tdms.mapgen.xml.rules.CacheAndValidateUniqueEntityParameterRule;
import com.valmeto.ilm.tdms.mapgen.xml.rules.CacheAndValidateUniqueEntityRule;
import com.valmeto.ilm.tdms.mapgen.xml.rules.CacheAndValidateUniqueEntitySouceCriteriaNameRule;
import com.valmeto.ilm.tdms.mapgen.xml.rules.CacheAndValidateUniqueSourceRule;
import com.valmeto.ilm.tdms.mapgen.xml.rules.CacheConnectionTypeRule;
import com.valmeto.ilm.tdms.mapgen.xml.rules.CacheDbdNamesRule;
import com.valmeto.ilm.tdms.mapgen.xml.rules.CacheEntitySoucesRule;
import com.valmeto.ilm.tdms.mapgen.xml.rules.CacheEntitySourceRule;
import com.valmeto.ilm.tdms.mapgen.xml.rules.CacheFlatFileExistenceRule;
import com.valmeto.ilm.tdms.mapgen.xml.rules.CacheSourceFieldRule;
import com.valmeto.ilm.tdms.mapgen.xml.rules.CacheSourceFieldRuleForDuplicateValidation;
import com.valmeto.ilm.tdms.mapgen.xml.rules.CacheSourceRule;
import com.valmeto.ilm.tdms.mapgen.xml.rules.CacheSourceRuleForUniquePKValidation;
import com.valmeto.ilm.tdms.mapgen.xml.rules.CacheSourceWithAdvAssignmentRule;
import com.valmeto.ilm.tdms.mapgen.xml.rules.ConstructConstraintGraphRule;
import com.valmeto.ilm.tdms.mapgen.xml.rules.CyclicConstraintValidations;
import com.valmeto.ilm.tdms.mapgen.xml.rules.IfAMandateBRule;
import com.valmeto.ilm.tdms.mapgen.xml.rules.IfAThenBRule;
import com.valmeto.ilm.tdms.mapgen.xml.rules.IfAThenOnlyMandateBRule;
import com.valmeto.ilm.tdms.mapgen.xml.rules.MandateFieldRule;
import com.valmeto.ilm.tdms.mapgen.xml.rules.UpdateDbdToConnectionMapRule;
import com.valmeto.ilm.tdms.mapgen.xml.rules.UpdateLevelHashMapRule;
import com.valmeto.ilm.tdms.mapgen.xml.rules.UpdatePlanFlagRule;
import com.valmeto.ilm.tdms.mapgen.xml.rules.ValidateEntityCriteriaRule;
import com.valmeto.ilm.tdms.mapgen.xml.rules.ValidateEntitySourceIntegrityRule;
import com.valmeto.ilm.tdms.mapgen.xml.rules.ValidateExistenceInSet;
import com.valmeto.ilm.tdms.mapgen.xml.rules.ValidateExistenceOfReferredSourceRule;
import com.valmeto.ilm.tdms.mapgen.xml.rules.ValidateFKPKDatatypeCompatibility;
import com.valmeto.ilm.tdms.mapgen.xml.rules.ValidateFinalCacheStateRule;
import com.valmeto.ilm.tdms.mapgen.xml.rules.ValidateIfBisSupportedForA;
import com.valmeto.ilm.tdms.mapgen.xml.rules.ValidateIsNumericWithRange;
import com.valmeto.ilm.tdms.mapgen.xml.rules.ValidateMaskingParametersRule;
import com.valmeto.ilm.tdms.mapgen.xml.rules.ValidateNoDanglingEntitySourceRule;
import com.valmeto.ilm.tdms.mapgen.xml.rules.ValidateReferrencedDbdRule;
import com.valmeto.ilm.tdms.mapgen.xml.rules.ValidateReferrencedSourceFieldRule;
import com.valmeto.ilm.tdms.mapgen.xml.rules.ValidateReferrencedSourceRule;
import com.valmeto.ilm.tdms.mapgen.xml.rules.ValidateRegExRule;
import com.valmeto.ilm.tdms.mapgen.xml.rules.ValidateSourceNameRule;
import com.valmeto.ilm.tdms.mapgen.xml.rules.ValidateStringLengthRule;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.ControlLevel;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.RulePriorityEnum;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.WorkflowAttributes;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.impl.DataBaseToDataTypeMap;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.impl.DataBaseTypeSet;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.impl.ReusableSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * All registration happens in the constructor. The getters return the internal collections
 * themselves, so anything a caller adds or removes changes what later calls on the same registrar
 * return.
 */
@SuppressWarnings("rawtypes")
public class ValidationRegistrar {

	/**
	 * Every RuleInstance built for the context, in the order added. This includes rules later
	 * skipped by the priority filter, and those never have setCache called on them.
	 */
	List<RuleInstance> rInstances = new ArrayList<RuleInstance>();
	/**
	 * Parameter paths of the registered rules only. Because this is a set, a path read by several
	 * rules, such as the dbdname path, is held once.
	 */
	Set<String> allSubContexts = new HashSet<String>();
	/**
	 * Registered rules keyed by each rule's execution context string. Each list keeps the order in
	 * which the switch added the kept rules.
	 */
	HashMap<String, List<RuleInstance>> contextRulesMap = new HashMap<String, List<RuleInstance>>();

	/**
	 * A null cache turns the priority filter off, and then every rule is registered with a null
	 * cache. Every rule object for the context is created in the switch before any filtering, so
	 * rules that are later dropped are still constructed.
	 */
	@SuppressWarnings("unchecked")
	public ValidationRegistrar(ContextEnum context,ValidationCache cache,String pass) {
		
		
		// Paths are written as an element path, then @, then an attribute name. These locals are
		// shared by several SOURCE rules so that each reads the identical string, and editing one
		// changes every rule that uses it.
		String sourceParamContext = "SOURCE/SOURCEFIELD/ASSIGNMENT/ASSIGNMENTPARAMETERS@*";
		// The databasetype path is passed to four rules: the set check, the datatype-support
		// check, and both ValidateSourceNameRule registrations, where it is always the first path.
		String dbPKFieldSynontax = "SOURCE@databasetype";
		String datatypeSynontax = "SOURCE/SOURCEFIELD@datatype";
		String precisionSynontax = "SOURCE/SOURCEFIELD@precision";
		String scaleSynontax = "SOURCE/SOURCEFIELD@scale";
		String sourceConnDbdAttr = "SOURCE@dbdname";
		String sourceConnSrcAttr = "SOURCE@name";
		String sourcePKAttr = "SOURCE/SOURCEFIELD@name";

		
		// A context that falls to default adds nothing. rInstances then stays empty, the loop
		// below registers nothing, and every call to getRuleInstancesReadyToExecute returns null.
		switch(context){
		// Every SOURCE path starts at the SOURCE element, so all of these rules share a path
		// prefix with the element being validated.
		case SOURCE:
			//Common Validation Rules starting for SOURCE
			rInstances.add(new RuleInstance(new ValidateExistenceInSet(new DataBaseTypeSet()), 
							context,  new String[]{dbPKFieldSynontax}, RulePriorityEnum.PRIORITY_4 ));
			
			//database datatype set validation chained with data validation
			rInstances.add(new RuleInstance(new ValidateIfBisSupportedForA(new DataBaseToDataTypeMap()), 
					context,  new String[]{dbPKFieldSynontax,datatypeSynontax}, RulePriorityEnum.PRIORITY_3 ));
			
			// Precision and scale each get their own ValidateIsNumericWithRange built with no
			// arguments, so whatever defaults that constructor sets apply to both.
			rInstances.add(new RuleInstance(new ValidateIsNumericWithRange(), 
					context,  new String[]{precisionSynontax}, RulePriorityEnum.PRIORITY_5));
			
			rInstances.add(new RuleInstance(new ValidateIsNumericWithRange(), 
					context,  new String[]{scaleSynontax}, RulePriorityEnum.PRIORITY_5));
			
			// ValidateSourceNameRule is registered twice with the databasetype path first. One
			// registration pairs it with the source name and the other with the field name.
			rInstances.add(new RuleInstance(new ValidateSourceNameRule(), 
					context,  new String[]{dbPKFieldSynontax,sourceConnSrcAttr}, RulePriorityEnum.PRIORITY_4));
			
			// The length rule is built with 79 and registered three times, for the dbd name, the
			// source name and the field name. Each registration gets its own instance and a single
			// path.
			rInstances.add(new RuleInstance(new ValidateStringLengthRule(79), 
					context,  new String[]{sourceConnDbdAttr}, RulePriorityEnum.PRIORITY_4));
			
			rInstances.add(new RuleInstance(new ValidateStringLengthRule(79), 
					context,  new String[]{sourceConnSrcAttr}, RulePriorityEnum.PRIORITY_4));
			
			
			rInstances.add(new RuleInstance(new ValidateSourceNameRule(), 
					context,  new String[]{dbPKFieldSynontax,sourcePKAttr}, RulePriorityEnum.PRIORITY_4));
			
			rInstances.add(new RuleInstance(new ValidateStringLengthRule(79), 
					context,  new String[]{sourcePKAttr}, RulePriorityEnum.PRIORITY_4));
			
			//caching DBD
			rInstances.add(new RuleInstance(new CacheDbdNamesRule(), context, new String[]{sourceConnDbdAttr}, RulePriorityEnum.PRIORITY_2));
			//caching source field names
			rInstances.add(new RuleInstance(new CacheSourceFieldRuleForDuplicateValidation(), context, new String[]{sourceConnDbdAttr,sourceConnSrcAttr,sourcePKAttr}, RulePriorityEnum.PRIORITY_4));
			//Validate for unique source name in a  DBD
			rInstances.add(new RuleInstance(new CacheAndValidateUniqueSourceRule(), context, new String[]{sourceConnDbdAttr,sourceConnSrcAttr}, RulePriorityEnum.PRIORITY_3));
			
			//SOURCE FIELD VALIDATION RULES
			
			//sourcefield existence validation
			rInstances.add(new RuleInstance(new ValidateReferrencedSourceFieldRule(), 
					context,  new String[]{sourceConnDbdAttr,sourceConnSrcAttr,sourcePKAttr,datatypeSynontax}, RuleInstance.SECOND_PASS, RulePriorityEnum.PRIORITY_2  ));
			//source existence validation
			rInstances.add(new RuleInstance(new ValidateReferrencedSourceRule(), 
					context,  new String[]{sourceConnDbdAttr,sourceConnSrcAttr}, RuleInstance.SECOND_PASS, RulePriorityEnum.PRIORITY_2 ));
			
			
			//Validations On Masking PArameters
			rInstances.add(new RuleInstance(new ValidateMaskingParametersRule(), context, 
					new String[]{sourcePKAttr,"SOURCE/SOURCEFIELD/ASSIGNMENT@name","SOURCE/SOURCEFIELD/ASSIGNMENT@maskingtype",
									datatypeSynontax,precisionSynontax,sourceParamContext}, RulePriorityEnum.PRIORITY_3));
			
			//Validations for FF
			
			rInstances.add(new RuleInstance(new ValidateExistenceInSet(new ReusableSet(new String[]{"Direct", "Indirect"},RuleMessageEnum.FlatFileTypeValueValidation)),
					context,  new String[]{"SOURCE/FLATFILE@filetype"}, RulePriorityEnum.PRIORITY_5 ));
			
			// This check and the flat-file flag checks after it each get their own ReusableSet
			// holding Yes, No and the empty string. The filetype set above has no empty entry.
			rInstances.add(new RuleInstance(new ValidateExistenceInSet(new ReusableSet(new String[]{"Yes","No",""},RuleMessageEnum.FlatFileDelimitedValueValidation)),
					context,  new String[]{"SOURCE/FLATFILE@delimited"}, RulePriorityEnum.PRIORITY_5 ));
			
			// The rule reads delimited first and delimiters second. Its set holds only Yes, so
			// delimiters is tied to that one value of delimited.
			rInstances.add(new RuleInstance(new IfAMandateBRule(new ReusableSet(new String[]{"Yes"},RuleMessageEnum.DelimitedMandateFieldsValidation)),
					context,  new String[]{"SOURCE/FLATFILE@delimited","SOURCE/FLATFILE@delimiters"}, RulePriorityEnum.PRIORITY_5 ));
			
			
			// skiprows is the only flat-file numeric check built with explicit arguments, 0 and
			// Integer.MAX_VALUE. The padbytes and skiptrailingbytes checks below use the
			// no-argument constructor.
			rInstances.add(new RuleInstance(new ValidateIsNumericWithRange(0,Integer.MAX_VALUE),
					context,  new String[]{"SOURCE/FLATFILE@skiprows"}, RulePriorityEnum.PRIORITY_5 ));
			
			rInstances.add(new RuleInstance(new ValidateExistenceInSet(new ReusableSet(new String[]{"Yes","No",""},RuleMessageEnum.FlatFileConsecdelimitersasoneValueValidation)),
					context,  new String[]{"SOURCE/FLATFILE@consecdelimitersasone"}, RulePriorityEnum.PRIORITY_5 ));
			
			rInstances.add(new RuleInstance(new ValidateExistenceInSet(new ReusableSet(new String[]{"Yes","No",""},RuleMessageEnum.FlatFileMultidelimitersasandValueValidation)),
					context,  new String[]{"SOURCE/FLATFILE@multidelimitersasand"}, RulePriorityEnum.PRIORITY_5 ));
			
			rInstances.add(new RuleInstance(new ValidateExistenceInSet(new ReusableSet(new String[]{"Yes","No",""},RuleMessageEnum.FlatFileStriptrailingblanksValueValidation)),
					context,  new String[]{"SOURCE/FLATFILE@striptrailingblanks"}, RulePriorityEnum.PRIORITY_5 ));
			
			rInstances.add(new RuleInstance(new ValidateExistenceInSet(new ReusableSet(new String[]{"Yes","No",""},RuleMessageEnum.FlatFileLinesequentialValueValidation)),
					context,  new String[]{"SOURCE/FLATFILE@linesequential"}, RulePriorityEnum.PRIORITY_5 ));
			
			rInstances.add(new RuleInstance(new ValidateExistenceInSet(new ReusableSet(new String[]{"Yes","No",""},RuleMessageEnum.FlatFileKeepescapecharValueValidation)),
					context,  new String[]{"SOURCE/FLATFILE@keepescapechar"}, RulePriorityEnum.PRIORITY_5 ));
			
			rInstances.add(new RuleInstance(new ValidateExistenceInSet(new ReusableSet(new String[]{"Yes","No",""},RuleMessageEnum.FlatFileShiftsensitivedataValueValidation)),
					context,  new String[]{"SOURCE/FLATFILE@shiftsensitivedata"}, RulePriorityEnum.PRIORITY_5 ));
			
			rInstances.add(new RuleInstance(new ValidateExistenceInSet(new ReusableSet(new String[]{"Yes","No",""},RuleMessageEnum.FlatFileRepeatableValueValidation)),
					context,  new String[]{"SOURCE/FLATFILE@repeatable"}, RulePriorityEnum.PRIORITY_5 ));
			
			
			
			rInstances.add(new RuleInstance(new ValidateIsNumericWithRange(),
					context,  new String[]{"SOURCE/FLATFILE@padbytes"}, RulePriorityEnum.PRIORITY_5 ));
			
			rInstances.add(new RuleInstance(new ValidateIsNumericWithRange(),
					context,  new String[]{"SOURCE/FLATFILE@skiptrailingbytes"}, RulePriorityEnum.PRIORITY_5 ));
			
			// Besides the empty string, the quotecharacter set holds three named values and the
			// nullchartype set holds two.
			rInstances.add(new RuleInstance(new ValidateExistenceInSet(new ReusableSet(new String[]{"None", "Single","Double",""},RuleMessageEnum.FlatFileQuotecharacterValueValidation)),
					context,  new String[]{"SOURCE/FLATFILE@quotecharacter"}, RulePriorityEnum.PRIORITY_5 ));
			
			rInstances.add(new RuleInstance(new ValidateExistenceInSet(new ReusableSet(new String[]{"ASCII", "Binary",""},RuleMessageEnum.FlatFileNullchartypeValueValidation)),
					context,  new String[]{"SOURCE/FLATFILE@nullchartype"}, RulePriorityEnum.PRIORITY_5 ));
			
			//Caching flat file names
			rInstances.add(new RuleInstance(new CacheFlatFileExistenceRule(), context, new String[]{"SOURCE/FLATFILE@filename"}, RulePriorityEnum.PRIORITY_2));

			
			// Every case ends with break. Without it, execution would fall through and the next
			// context's rules would also be added for this context.
			break;
		// Constraint rules read the owning dbdname and source. Several also read the referenced
		// dbd, source and field that a foreign key points to.
		case CONSTRAINT:
			
			// Behavior accepts Major, Minor or the empty string. The type and origin sets below
			// have no empty entry.
			rInstances.add(new RuleInstance(new ValidateExistenceInSet(new ReusableSet(new String[]{"Major","Minor",""},RuleMessageEnum.ConstraintBehaviorValueValidation)),
					context,  new String[]{"CONSTRAINT@behavior"}, RulePriorityEnum.PRIORITY_4 ));
			
			//caching source fields
			
			rInstances.add(new RuleInstance(new CacheSourceFieldRule(), context, new String[]{"CONSTRAINT@dbdname","CONSTRAINT@source","CONSTRAINT/CONSTRAINTCOLUMN@field"}, RulePriorityEnum.PRIORITY_2));
			// CacheSourceFieldRule is registered twice: once for the constraint's own dbd, source
			// and column field, and once for the referenced dbd, source and field. Both
			// registrations give the paths in the same dbd, source, field order.
			rInstances.add(new RuleInstance(new CacheSourceFieldRule(), context, new String[]{"CONSTRAINT@referenceddbd","CONSTRAINT@referencedsource","CONSTRAINT/CONSTRAINTCOLUMN@referencedfield"}, RulePriorityEnum.PRIORITY_2));
	
			rInstances.add(new RuleInstance(new ValidateExistenceInSet(new ReusableSet(new String[]{"Foreign Key","Primary Key","Unique Key"},RuleMessageEnum.ConstraintTypeValueValidation)),
					context,  new String[]{"CONSTRAINT@type"}, RulePriorityEnum.PRIORITY_4 ));
			
			rInstances.add(new RuleInstance(new ValidateExistenceInSet(new ReusableSet(new String[]{"Physical","Logical"},RuleMessageEnum.ConstraintOriginValueValidation)),
					context,  new String[]{"CONSTRAINT@origin"}, RulePriorityEnum.PRIORITY_4 ));
			
			// The rule gets the type path first and four attribute paths after it. Its set holds
			// only Foreign Key, tying behavior and the three referenced attributes to that type
			// value.
			rInstances.add(new RuleInstance(new IfAThenOnlyMandateBRule(new ReusableSet(new String[]{"Foreign Key"},RuleMessageEnum.ForeignKeyMandateFieldsValidation)),
					context,  new String[]{"CONSTRAINT@type","CONSTRAINT@behavior","CONSTRAINT@referenceddbd","CONSTRAINT@referencedsource","CONSTRAINT/CONSTRAINTCOLUMN@referencedfield"}, RulePriorityEnum.PRIORITY_3 ));				
			
			//caching constraints
			rInstances.add(new RuleInstance(new CacheSourceRuleForUniquePKValidation(), context, new String[]{"CONSTRAINT@type","CONSTRAINT@name","CONSTRAINT@dbdname","CONSTRAINT@source"}, RulePriorityEnum.PRIORITY_4));
			
			// Registered at PRIORITY_1 with the same five paths, in the same order, as the
			// second-pass integrity rule below.
			rInstances.add(new RuleInstance(new ConstructConstraintGraphRule(), context,
					new String[]{"CONSTRAINT@type","CONSTRAINT@dbdname","CONSTRAINT@source","CONSTRAINT@referenceddbd","CONSTRAINT@referencedsource"}, RulePriorityEnum.PRIORITY_1));
			
			// Same rule paths as the graph rule above, but marked RuleInstance.SECOND_PASS.
			rInstances.add(new RuleInstance(new ValidateEntitySourceIntegrityRule(), context,
					new String[]{"CONSTRAINT@type","CONSTRAINT@dbdname","CONSTRAINT@source","CONSTRAINT@referenceddbd","CONSTRAINT@referencedsource"}, RuleInstance.SECOND_PASS,RulePriorityEnum.PRIORITY_1));
			
			
			rInstances.add(new RuleInstance(new CacheAndValidateUniqueConstraintRule(), context,
					new String[]{"CONSTRAINT@dbdname","CONSTRAINT@source","CONSTRAINT@name"},RulePriorityEnum.PRIORITY_3));

			
			// Six paths: owning dbd, source and field, then referenced dbd, source and field.
			// These are the same two triples the CacheSourceFieldRule registrations use. The rule
			// is marked for the second pass.
			rInstances.add(new RuleInstance(new ValidateFKPKDatatypeCompatibility(), context,
					new String[]{"CONSTRAINT@dbdname","CONSTRAINT@source","CONSTRAINT/CONSTRAINTCOLUMN@field","CONSTRAINT@referenceddbd","CONSTRAINT@referencedsource","CONSTRAINT/CONSTRAINTCOLUMN@referencedfield"}, RuleInstance.SECOND_PASS,RulePriorityEnum.PRIORITY_2));

			
			
			break;
		// Three entity rules read the ENTITYSOURCE dbdname and source paths at different
		// priorities. CacheEntitySoucesRule also puts ENTITY@name ahead of them.
		case ENTITY:
			
			rInstances.add(new RuleInstance(new ValidateExistenceOfReferredSourceRule(), 
												context,  
												new String[]{"ENTITY/ENTITYSOURCE@dbdname","ENTITY/ENTITYSOURCE@source"}, RulePriorityEnum.PRIORITY_3 ));
			
			
			rInstances.add(new RuleInstance(new CacheEntitySourceRule() , 
			 	context , new String[]{"ENTITY/ENTITYSOURCE@dbdname","ENTITY/ENTITYSOURCE@source"} , RulePriorityEnum.PRIORITY_1) );
			
			
			rInstances.add(new RuleInstance(new CacheAndValidateUniqueEntityRule(), context, new String[]{"ENTITY@name"}, RulePriorityEnum.PRIORITY_3));
			
			rInstances.add(new RuleInstance(new CacheAndValidateUniqueEntityParameterRule(), context, new String[]{"ENTITY/MAPPINGPARAMETER@name"}, RulePriorityEnum.PRIORITY_3));
			
			
			rInstances.add(new RuleInstance(new CacheEntitySoucesRule() , 
				 	context , new String[]{"ENTITY@name","ENTITY/ENTITYSOURCE@dbdname","ENTITY/ENTITYSOURCE@source"} , RulePriorityEnum.PRIORITY_2) );
			
			// Pairs the entity name with each criterianame. The regex rule below reads
			// criterianame alone.
			rInstances.add(new RuleInstance(new CacheAndValidateUniqueEntitySouceCriteriaNameRule(), context, new String[]{"ENTITY@name","ENTITY/ENTITYSOURCE/SOURCECRITERIA@criterianame"}, RulePriorityEnum.PRIORITY_2));		
			
			// \\S+ matches one or more non-whitespace characters. Unlike the set-based rules, this
			// one receives its message as a plain string rather than a RuleMessageEnum.
			rInstances.add(new RuleInstance(new ValidateRegExRule("\\S+", "Criteria Names can't have spaces"), context, new String[]{"ENTITY/ENTITYSOURCE/SOURCECRITERIA@criterianame"}, RulePriorityEnum.PRIORITY_5));	
			
			// Marked for the second pass, reading the entity name first and entitycriteria second.
			rInstances.add(new RuleInstance(new ValidateEntityCriteriaRule(), context, new String[]{"ENTITY@name","ENTITY@entitycriteria"}, RuleInstance.SECOND_PASS, RulePriorityEnum.PRIORITY_2));
			
		
		     break;
			
		case PLAN:
			// The only PLAN rule, reading the plan name.
			rInstances.add(new RuleInstance(new UpdatePlanFlagRule(), context , new String[]{"PLAN@name"} , RulePriorityEnum.PRIORITY_2 ));
			break;

			
		// Most paths here are built by appending a WorkflowAttributes name after
		// GLOBALCONTROL/ATTRIBUTE@. Changing an enum's getName value therefore changes which
		// attribute these rules read. Some settings are checked again under DBDCONTROL and
		// SOURCECONTROL by separate registrations with longer path prefixes.
		case GLOBALCONTROL:
			
			rInstances.add(new RuleInstance(new ValidateReferrencedDbdRule(), 
					context , new String[]{"GLOBALCONTROL/DBDCONTROL@name"} , RulePriorityEnum.PRIORITY_2 ));
			
			// context.name() is the enum constant name, so CacheSourceRule receives the string
			// GLOBALCONTROL here.
			rInstances.add(new RuleInstance(new CacheSourceRule(context.name()), 
					context , new String[]{"GLOBALCONTROL/DBDCONTROL@name","GLOBALCONTROL/DBDCONTROL/SOURCECONTROL@name"} , RulePriorityEnum.PRIORITY_2 ));
			
			rInstances.add(new RuleInstance(new CacheConnectionTypeRule(), 
					context ,new String[]{"GLOBALCONTROL/CONNECTION@context"} , RulePriorityEnum.PRIORITY_3 ));
			
			// The masking-type set has no empty entry. MASKING_TYPE is also one of the five
			// attributes listed for MandateFieldRule below.
			rInstances.add(new RuleInstance(new ValidateExistenceInSet(new ReusableSet(new String[]{"Instream","Inplace"},RuleMessageEnum.MaskingTypeValueValidation)),
					context ,new String[]{"GLOBALCONTROL/ATTRIBUTE@"+WorkflowAttributes.MASKING_TYPE.getName()} , RulePriorityEnum.PRIORITY_4 ));
			
			rInstances.add(new RuleInstance(new ValidateExistenceInSet(new ReusableSet(new String []{"True","False",""},RuleMessageEnum.TruncateTrgtTablesValueValidation)),
					context ,new String[]{"GLOBALCONTROL/ATTRIBUTE@"+WorkflowAttributes.TRUNCATE_TRGT_TABLES.getName()} , RulePriorityEnum.PRIORITY_4 ));
			
			rInstances.add(new RuleInstance(new ValidateExistenceInSet(new ReusableSet(new String []{"","Update as Update","Update as Insert","Update else Insert"},RuleMessageEnum.UpdateStrategyValueValidation)),
					context ,new String[]{"GLOBALCONTROL/ATTRIBUTE@"+WorkflowAttributes.UPDATE_STRATEGY.getName()} , RulePriorityEnum.PRIORITY_4 ));
			
			rInstances.add(new RuleInstance(new ValidateExistenceInSet(new ReusableSet(new String[]{"Bulk","Normal",""},RuleMessageEnum.TargetLoadTypeValueValidation)),
					context ,new String[]{"GLOBALCONTROL/ATTRIBUTE@"+WorkflowAttributes.TARGET_LOAD_TYPE.getName()} , RulePriorityEnum.PRIORITY_4 ));
			
			rInstances.add(new RuleInstance(new ValidateExistenceInSet(new ReusableSet(new String[]{"Normal","Terse" ,"Verbose Data","Verbose Initialization",""},RuleMessageEnum.TracingLevelForErrorsValueValidation)),
					context ,new String[]{"GLOBALCONTROL/ATTRIBUTE@"+WorkflowAttributes.TRACING_LEVEL_FOR_ERRORS.getName()} , RulePriorityEnum.PRIORITY_4 ));
			
			// Cache size and storage commit interval use the no-argument numeric constructor,
			// unlike TABLES_PER_WORKFLOW further down.
			rInstances.add(new RuleInstance(new ValidateIsNumericWithRange(),
					context ,new String[]{"GLOBALCONTROL/ATTRIBUTE@"+WorkflowAttributes.CACHE_SIZE.getName()} , RulePriorityEnum.PRIORITY_5 ));
			
			
			rInstances.add(new RuleInstance(new ValidateIsNumericWithRange(),
					context ,new String[]{"GLOBALCONTROL/ATTRIBUTE@"+WorkflowAttributes.STORAGE_COMMIT_INTERVAL.getName()} , RulePriorityEnum.PRIORITY_5 ));
			
			
			rInstances.add(new RuleInstance(new ValidateExistenceInSet(new ReusableSet(new String[]{"True","False",""},RuleMessageEnum.PushDownValueValidation)),
					context ,new String[]{"GLOBALCONTROL/ATTRIBUTE@"+WorkflowAttributes.ALLOW_PUSH_DOWN_OPTIMIZATION.getName()} , RulePriorityEnum.PRIORITY_4 ));
			
			// The partition type is read under SOURCECONTROL/PARTITION, one level below the source
			// controls.
			rInstances.add(new RuleInstance(new ValidateExistenceInSet(new ReusableSet(new String[]{"Key range","Database","Round Robin","Pass Through","Hash auto keys","Hash user keys",""},RuleMessageEnum.PartitionTypeValueValidation)),
					context ,new String[]{"GLOBALCONTROL/DBDCONTROL/SOURCECONTROL/PARTITION@type"} , RulePriorityEnum.PRIORITY_4 ));
			
			// Marked for the second pass at PRIORITY_1. It reads disable-constraints first and
			// generate-staging-DDL second, and the set checks for those same two attributes are
			// registered separately just after it.
			rInstances.add(new RuleInstance(new CyclicConstraintValidations(), 
					context , new String[]{"GLOBALCONTROL/ATTRIBUTE@"+WorkflowAttributes.DISABLE_CONSTRAINTS.getName(),
												"GLOBALCONTROL/ATTRIBUTE@"+WorkflowAttributes.GENERATE_STAGING_DDL.getName()} , 
							RuleInstance.SECOND_PASS ,  RulePriorityEnum.PRIORITY_1 ));
			
			
			rInstances.add(new RuleInstance(new ValidateExistenceInSet(new ReusableSet(new String[]{"True","False",""},RuleMessageEnum.DisableConstraintValueValidation)),
					context ,new String[]{"GLOBALCONTROL/ATTRIBUTE@"+WorkflowAttributes.DISABLE_CONSTRAINTS.getName()} , RulePriorityEnum.PRIORITY_4 ));
			
			rInstances.add(new RuleInstance(new ValidateExistenceInSet(new ReusableSet(new String[]{"True","False",""},RuleMessageEnum.GenerateStagingDDLValueValidation)),
					context ,new String[]{"GLOBALCONTROL/ATTRIBUTE@"+WorkflowAttributes.GENERATE_STAGING_DDL.getName()} , RulePriorityEnum.PRIORITY_4 ));
			
			rInstances.add(new RuleInstance(new ValidateExistenceInSet(new ReusableSet(new String[]{"True","False",""},RuleMessageEnum.ValuesAsParameterValueValidation)),
					context ,new String[]{"GLOBALCONTROL/ATTRIBUTE@"+WorkflowAttributes.VALUES_AS_PARAMETER.getName()} , RulePriorityEnum.PRIORITY_4 ));
				
			
			// Values-as-parameter is read first and the parameter file name second. The set holds
			// only True.
			rInstances.add(new RuleInstance(new IfAMandateBRule(new ReusableSet(new String[]{"True"},RuleMessageEnum.ValueAsParameterMandateFieldsValidation)),
					context , new String[]{"GLOBALCONTROL/ATTRIBUTE@"+WorkflowAttributes.VALUES_AS_PARAMETER.getName(),"GLOBALCONTROL/ATTRIBUTE@"+WorkflowAttributes.PARAMETER_FILE_NAME.getName()} , RulePriorityEnum.PRIORITY_3 ));
			
			// TABLES_PER_WORKFLOW uses the one-argument constructor with 1. Every other numeric
			// check in this case uses the no-argument form.
			rInstances.add(new RuleInstance(new ValidateIsNumericWithRange(1),
					context ,new String[]{"GLOBALCONTROL/ATTRIBUTE@"+WorkflowAttributes.TABLES_PER_WORKFLOW.getName()} , RulePriorityEnum.PRIORITY_5 ));
			
			
			// One MandateFieldRule instance covers five paths: PC_FOLDER plus the four attributes
			// that the IfAThenBRule below reads.
			rInstances.add(new RuleInstance(new MandateFieldRule(), 
					context , new String[]{"GLOBALCONTROL/ATTRIBUTE@"+WorkflowAttributes.PC_FOLDER.getName() ,
												"GLOBALCONTROL/ATTRIBUTE@"+WorkflowAttributes.MASKING_TYPE.getName() ,
												  "GLOBALCONTROL/ATTRIBUTE@"+WorkflowAttributes.TRUNCATE_TRGT_TABLES.getName() ,
												  "GLOBALCONTROL/ATTRIBUTE@"+WorkflowAttributes.UPDATE_STRATEGY.getName() ,
												  "GLOBALCONTROL/ATTRIBUTE@"+WorkflowAttributes.TARGET_LOAD_TYPE.getName()} ,
										  RulePriorityEnum.PRIORITY_3 ));
				
			// The set holds only Inplace for the masking-type path. The three extra values False,
			// Update as Update and Normal follow the same order as the paths after it: truncate
			// target tables, update strategy, target load type. Each value is also a member of
			// that attribute's allowed set above.
			rInstances.add(new RuleInstance(new IfAThenBRule(new ReusableSet(new String[]{"Inplace"}, RuleMessageEnum.InplaceMaskingMandateFieldsValueValidation), "False", "Update as Update", "Normal"), 
					  context , new String[]{"GLOBALCONTROL/ATTRIBUTE@"+WorkflowAttributes.MASKING_TYPE.getName(),
												"GLOBALCONTROL/ATTRIBUTE@"+WorkflowAttributes.TRUNCATE_TRGT_TABLES.getName(),
												"GLOBALCONTROL/ATTRIBUTE@"+WorkflowAttributes.UPDATE_STRATEGY.getName(),
												"GLOBALCONTROL/ATTRIBUTE@"+WorkflowAttributes.TARGET_LOAD_TYPE.getName()} , 
											RulePriorityEnum.PRIORITY_3));

				
			// Every GLOBALCONTROL-level UpdateDbdToConnectionMapRule registration passes true. The
			// DBD-level ones further down pass false.
			rInstances.add(new RuleInstance(new UpdateDbdToConnectionMapRule(true), 
					context ,new String[]{"GLOBALCONTROL/CONNECTION@context"} , RulePriorityEnum.PRIORITY_2));
			
			// The driver path under JDBCCONNECTION is paired with the extra argument JDBC
			// Connection rather than with a WorkflowAttributes name.
			rInstances.add(new RuleInstance(new UpdateDbdToConnectionMapRule(true,"JDBC Connection"), 
					context ,new String[]{"GLOBALCONTROL/JDBCCONNECTION@driver"} , RulePriorityEnum.PRIORITY_2));
			
			rInstances.add(new RuleInstance(new UpdateDbdToConnectionMapRule(true,WorkflowAttributes.MASKING_TYPE.getName()), 
					context ,new String[]{"GLOBALCONTROL/ATTRIBUTE@"+WorkflowAttributes.MASKING_TYPE.getName()} , RulePriorityEnum.PRIORITY_2));
			
			// The three names given to the rule appear in the same order as the three attribute
			// paths: update strategy, target load type, truncate target tables.
			rInstances.add(new RuleInstance(new UpdateDbdToConnectionMapRule(true,WorkflowAttributes.UPDATE_STRATEGY.getName(),
																			WorkflowAttributes.TARGET_LOAD_TYPE.getName(),
																			WorkflowAttributes.TRUNCATE_TRGT_TABLES.getName()),
					context ,
					new String[]{"GLOBALCONTROL/ATTRIBUTE@"+WorkflowAttributes.UPDATE_STRATEGY.getName(),
								"GLOBALCONTROL/ATTRIBUTE@"+WorkflowAttributes.TARGET_LOAD_TYPE.getName(),
								"GLOBALCONTROL/ATTRIBUTE@"+WorkflowAttributes.TRUNCATE_TRGT_TABLES.getName()} , RulePriorityEnum.PRIORITY_2));
			
			// Passes false and puts GLOBALCONTROL/DBDCONTROL@name first, ahead of the connection
			// context read under DBDCONTROL.
			rInstances.add(new RuleInstance(new UpdateDbdToConnectionMapRule(false), 
					context ,new String[]{"GLOBALCONTROL/DBDCONTROL@name","GLOBALCONTROL/DBDCONTROL/CONNECTION@context"} , RulePriorityEnum.PRIORITY_2));
			
			// This is the DBD-level twin of the rule above. It takes the flag false and adds
			// GLOBALCONTROL/DBDCONTROL@name as the first path, ahead of the same three attributes
			// read under DBDCONTROL.
			rInstances.add(new RuleInstance(new UpdateDbdToConnectionMapRule(false,WorkflowAttributes.UPDATE_STRATEGY.getName(),
																					WorkflowAttributes.TARGET_LOAD_TYPE.getName(),
																					WorkflowAttributes.TRUNCATE_TRGT_TABLES.getName()), 
					context ,new String[]{"GLOBALCONTROL/DBDCONTROL@name",
					"GLOBALCONTROL/DBDCONTROL/ATTRIBUTE@"+WorkflowAttributes.UPDATE_STRATEGY.getName(),
					"GLOBALCONTROL/DBDCONTROL/ATTRIBUTE@"+WorkflowAttributes.TARGET_LOAD_TYPE.getName(),
					"GLOBALCONTROL/DBDCONTROL/ATTRIBUTE@"+WorkflowAttributes.TRUNCATE_TRGT_TABLES.getName()} , RulePriorityEnum.PRIORITY_2));
		
			// The eight-value connection context set is checked at global, DBD and source level by
			// three registrations, each with its own ReusableSet. Adding a context value means
			// editing all three lists.
			rInstances.add(new RuleInstance(new ValidateExistenceInSet(new ReusableSet(new String[]{"Source","Target","Storage","Dictionary","Staging","Teradata ODBC","Email Dictionary","Lookup"},RuleMessageEnum.ConnectionContextValueValidation)), 
					context ,new String[]{"GLOBALCONTROL/CONNECTION@context"} , RulePriorityEnum.PRIORITY_4 ));
			
			rInstances.add(new RuleInstance(new ValidateExistenceInSet(new ReusableSet(new String[]{"Source","Target","Storage","Dictionary","Staging","Teradata ODBC","Email Dictionary","Lookup"},RuleMessageEnum.ConnectionContextValueValidation)), 
					context ,new String[]{"GLOBALCONTROL/DBDCONTROL/CONNECTION@context"} , RulePriorityEnum.PRIORITY_4 ));
			
			rInstances.add(new RuleInstance(new ValidateExistenceInSet(new ReusableSet(new String[]{"Source","Target","Storage","Dictionary","Staging","Teradata ODBC","Email Dictionary","Lookup"},RuleMessageEnum.ConnectionContextValueValidation)), 
					context ,new String[]{"GLOBALCONTROL/DBDCONTROL/SOURCECONTROL/CONNECTION@context"} , RulePriorityEnum.PRIORITY_4 ));
				
			// The Name/Variable type set is likewise repeated for the same three levels and must
			// be kept in step across them.
			rInstances.add(new RuleInstance(new ValidateExistenceInSet(new ReusableSet(new String[]{"Name","Variable"},RuleMessageEnum.ConnectionTypeValueValidation)), 
					context ,new String[]{"GLOBALCONTROL/CONNECTION@type"} , RulePriorityEnum.PRIORITY_4 ));
			
			rInstances.add(new RuleInstance(new ValidateExistenceInSet(new ReusableSet(new String[]{"Name","Variable"},RuleMessageEnum.ConnectionTypeValueValidation)), 
					context ,new String[]{"GLOBALCONTROL/DBDCONTROL/CONNECTION@type"} , RulePriorityEnum.PRIORITY_4 ));
			
			rInstances.add(new RuleInstance(new ValidateExistenceInSet(new ReusableSet(new String[]{"Name","Variable"},RuleMessageEnum.ConnectionTypeValueValidation)), 
					context ,new String[]{"GLOBALCONTROL/DBDCONTROL/SOURCECONTROL/CONNECTION@type"} , RulePriorityEnum.PRIORITY_4 ));
				
			
			// Each level adds one name path after its connection context path: GLOBAL has one
			// path, DBD two, SOURCE three, SOURCEFIELD four. The names run from the outermost
			// element inward.
			rInstances.add(new RuleInstance(new UpdateLevelHashMapRule(ControlLevel.GLOBAL), 
					context ,new String[]{"GLOBALCONTROL/CONNECTION@context"} , RulePriorityEnum.PRIORITY_2));
							
			rInstances.add(new RuleInstance(new UpdateLevelHashMapRule(ControlLevel.DBD), 
					context ,new String[]{"GLOBALCONTROL/DBDCONTROL/CONNECTION@context","GLOBALCONTROL/DBDCONTROL@name"} , RulePriorityEnum.PRIORITY_2));
			
			rInstances.add(new RuleInstance(new UpdateLevelHashMapRule(ControlLevel.SOURCE), 
					context ,new String[]{"GLOBALCONTROL/DBDCONTROL/SOURCECONTROL/CONNECTION@context","GLOBALCONTROL/DBDCONTROL@name","GLOBALCONTROL/DBDCONTROL/SOURCECONTROL@name"} , RulePriorityEnum.PRIORITY_2));
			
			rInstances.add(new RuleInstance(new UpdateLevelHashMapRule(ControlLevel.SOURCEFIELD), 
					context ,new String[]{"GLOBALCONTROL/DBDCONTROL/SOURCECONTROL/SOURCEFIELDCONTROL/CONNECTION@context","GLOBALCONTROL/DBDCONTROL@name","GLOBALCONTROL/DBDCONTROL/SOURCECONTROL@name","GLOBALCONTROL/DBDCONTROL/SOURCECONTROL/SOURCEFIELDCONTROL@name"} , RulePriorityEnum.PRIORITY_2));	
					
			
			// USE_ROWID is checked at the global, DBD and source level, and all three
			// registrations use the same UseRowIDValueValidation message.
			rInstances.add(new RuleInstance(new ValidateExistenceInSet(new ReusableSet(new String[]{"True","False",""},RuleMessageEnum.UseRowIDValueValidation)),
							context ,new String[]{"GLOBALCONTROL/ATTRIBUTE@"+WorkflowAttributes.USE_ROWID.getName()} , RulePriorityEnum.PRIORITY_4 ));
			
			rInstances.add(new RuleInstance(new ValidateExistenceInSet(new ReusableSet(new String[]{"True","False",""},RuleMessageEnum.UseRowIDValueValidation)),
					context ,new String[]{"GLOBALCONTROL/DBDCONTROL/ATTRIBUTE@"+WorkflowAttributes.USE_ROWID.getName()} , RulePriorityEnum.PRIORITY_4 ));
			
			rInstances.add(new RuleInstance(new ValidateExistenceInSet(new ReusableSet(new String[]{"True","False",""},RuleMessageEnum.UseRowIDValueValidation)),
					context ,new String[]{"GLOBALCONTROL/DBDCONTROL/SOURCECONTROL/ATTRIBUTE@"+WorkflowAttributes.USE_ROWID.getName()} , RulePriorityEnum.PRIORITY_4));
			
			rInstances.add(new RuleInstance(new ValidateExistenceInSet(new ReusableSet(new String[]{"True","False",""},RuleMessageEnum.EnableHARecoveryValueValidation)),
					context ,new String[]{"GLOBALCONTROL/ATTRIBUTE@"+WorkflowAttributes.ENABLE_HA_RECOVERY.getName()} , RulePriorityEnum.PRIORITY_4));
			
			// The mapplet override set has no empty entry, unlike most of the True/False attribute
			// sets in this case.
			rInstances.add(new RuleInstance(new ValidateExistenceInSet(new ReusableSet(new String[]{"Replace","Reuse"},RuleMessageEnum.MappletOverrideValueValidation)),
							context ,new String[]{"GLOBALCONTROL/ATTRIBUTE@"+WorkflowAttributes.MAPPLET_OVERRIDE.getName()} , RulePriorityEnum.PRIORITY_4));
		
		break;
		
		case ADVANCEDASSIGNMENT:
			
			// The only ADVANCEDASSIGNMENT rule, reading each assignment field's dbdname and
			// source.
			rInstances.add(new RuleInstance(new CacheSourceWithAdvAssignmentRule(), 
					context , new String[]{"ADVANCEDASSIGNMENT/ASSIGNMENTFIELD@dbdname","ADVANCEDASSIGNMENT/ASSIGNMENTFIELD@source"} , RulePriorityEnum.PRIORITY_2 ));
			
			
			break;

		// EOF rules use the bare path EOF, with no element or attribute part.
		case EOF:
			
			// The dangling-source check runs at PRIORITY_1 without the second-pass marker. The
			// final-cache check below is marked for the second pass.
			rInstances.add(new RuleInstance(new ValidateNoDanglingEntitySourceRule(), context, new String[]{"EOF"}, RulePriorityEnum.PRIORITY_1));
			rInstances.add(new RuleInstance(new ValidateFinalCacheStateRule(), context, new String[]{"EOF"},RuleInstance.SECOND_PASS, RulePriorityEnum.PRIORITY_2));

			break;
			
		default:
			break;
		}
		
		// Filtering runs only after the switch has built every rule, so rule construction never
		// depends on the cache's limit.
		for(RuleInstance ri: rInstances) {
			// rules above the cache's priority limit are not registered
			if(cache==null || ri.getRulePriority().getPriorityValue() <= cache.priorityLimit.getPriorityValue()) {
			// Every kept rule gets the same cache object, so anything one rule stores in it is
			// visible to the others.
			ri.setCache(cache);
			// Only kept rules contribute paths, so paths read solely by filtered-out rules are
			// missing from allSubContexts.
			allSubContexts.addAll(ri.getAllParamContexts());
			List<RuleInstance> ruleInstances;
			// A list is created the first time an execution context appears. A context with no
			// kept rule therefore has no entry at all rather than an empty list.
			if((ruleInstances = contextRulesMap.get(ri.getExecutionContext()))==null) {
				ruleInstances = new ArrayList<>();
				contextRulesMap.put(ri.getExecutionContext(), ruleInstances);
			}
			ruleInstances.add(ri);
			}
		}
	}

	
	/**
	 * Returns every built rule, including those the priority filter skipped, which have no cache
	 * set.
	 */
	public List<RuleInstance> getrInstances() {
		return rInstances;
	}

	/**
	 * Returns the internal list for the context string. The result is null when no kept rule has
	 * that execution context, including when the priority filter dropped all of them, so callers
	 * must handle null.
	 */
	public List<RuleInstance> getRuleInstancesReadyToExecute(String context) {
		return contextRulesMap.get(context);
	}

	/**
	 * Returns the internal set of paths read by kept rules. Changes a caller makes to it are seen
	 * by later callers.
	 */
	public Set<String> getAllSubContexts() {
		return allSubContexts;
	}
}
