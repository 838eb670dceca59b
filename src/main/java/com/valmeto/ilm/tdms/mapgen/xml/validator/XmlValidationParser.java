/*
 * Checks a scope XML file and a control XML file against a bundled XSD, then runs content rules
 * over both in two passes, collecting every failure in one shared ValidationCache. runValidator
 * checks both files against the schema, then walks each file element by element through validate.
 * validate hands each element to an XmlContentValidator chosen by the element's context. The cache
 * lives as long as this object, so the rule results and exceptions from all four walks end up in
 * the same place that getExceptions and getCache read.
 */
package com.valmeto.ilm.tdms.mapgen.xml.validator;

import com.valmeto.ilm.tdms.mapgen.logger.MapgenLogger;
import com.valmeto.ilm.tdms.mapgen.messages.ExceptionEnum;
import com.valmeto.ilm.tdms.mapgen.messages.engine.MessageUtilities;
import com.valmeto.ilm.tdms.mapgen.utils.Pair;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.ContextEnum;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.TypeCaster;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.ValidationCache;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.XmlParsedElement;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.RulePriorityEnum;
import com.valmeto.ilm.tdms.mapgen.xml.services.XmlParser;
import com.valmeto.ilm.tdms.mapgen.xml.validator.engine.RuleInstance;
import com.valmeto.ilm.tdms.mapgen.xml.validator.engine.XmlContentValidator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * The Class XmlValidationParser.
 */
public class XmlValidationParser {
			/** The logger. */
			MapgenLogger logger = MapgenLogger.get(XmlValidationParser.class);
			/** The Constant SCOPE. */
			static String SCOPE = "SCOPE";
			/** The Constant CONTROL. */
			static String CONTROL = "CONTROL";
			/** The cache. */
			private ValidationCache cache = new ValidationCache();
			
			/**
			 * Run validator.
			 *
			 * @param scopeXML the scope xml
			 * @param controlXML the control xml
			 * @return true, if successful
			 * @throws Exception the exception
			 */
			public boolean runValidator(String scopeXML, String controlXML) throws Exception {
						// A null priority leaves the cache's existing priority limit untouched.
						return runValidator(scopeXML,controlXML,null);
			}
			
			/**
			 * Run validator.
			 *
			 * @param scopeXML the scope xml
			 * @param controlXML the control xml
			 * @param priority the priority
			 * @return true, if successful
			 * @throws Exception the exception
			 */
			public boolean runValidator(String scopeXML, String controlXML, RulePriorityEnum priority) throws Exception {
						// Only a non-null priority overwrites the cache limit, so the two-argument
						// overload keeps whatever limit the cache already holds.
						if(priority != null)
									cache.priorityLimit = priority;
						
						// The && short-circuits, so if the scope file fails the schema check the
						// control file is never checked and only the scope errors reach the cache.
						if(isValidXmlForXsd(scopeXML) && isValidXmlForXsd(controlXML)) {
									
									
									//first pass for scope
									XmlParser scopeParser = new XmlParser(scopeXML);
									// Every first-pass walk over both files finishes before any
									// second-pass walk starts, so second-pass rules can rely on
									// what first-pass rules stored in the shared cache.
									validate(scopeParser, SCOPE, RuleInstance.FIRST_PASS);
									//first pass for control
									XmlParser controlParser = new XmlParser(controlXML);
									validate(controlParser, CONTROL, RuleInstance.FIRST_PASS);
									//second pass for scope
									scopeParser = new XmlParser(scopeXML);
									// A new XmlParser is built for each pass because a walk reads
									// the parser through to EOF.
									validate(scopeParser, SCOPE, RuleInstance.SECOND_PASS);
									//second pass for control
									controlParser = new XmlParser(controlXML);
									validate(controlParser, CONTROL, RuleInstance.SECOND_PASS);
									// True only when no rule in any of the four walks added an
									// exception to the cache.
									return cache.getExceptions().isEmpty();
									
									
						} else  return false;
			}
			
			/**
			 * Gets the exceptions.
			 *
			 * @return the exceptions
			 */
			public List<Pair<String, String>> getExceptions() {
						return cache.getExceptions();
			}
			
			/**
			 * Validate.
			 *
			 * @param parser the parser
			 * @param filetype the filetype
			 * @param pass the pass
			 * @throws Exception the exception
			 */
			private void validate(XmlParser parser, String filetype, String pass) throws Exception {
						// Seven validators are made fresh on every call. Each one builds its rule
						// registrar from the context of the first element it receives, so each
						// must only ever see one context.
						XmlParsedElement element = parser.getNextElement();
						XmlContentValidator sourceValidator = new XmlContentValidator(cache);
						XmlContentValidator constraintValidator = new XmlContentValidator(cache);
						XmlContentValidator entityValidator = new XmlContentValidator(cache);
						XmlContentValidator planValidator = new XmlContentValidator(cache);
						XmlContentValidator globalContolValidator = new XmlContentValidator(cache);
						XmlContentValidator advancedAssignmentValidator = new XmlContentValidator(cache);
						// Only the scope file's second pass uses this validator, after EOF is
						// reached.
						XmlContentValidator eofValidator = new XmlContentValidator(cache);
									
						// Contexts are compared by name. The parser must eventually return an EOF
						// element, or this loop never ends.
						while(!(element.context.name().equals(ContextEnum.EOF.name()))) {
									// Elements whose context is not one of these six branches are
									// skipped without validation.
									if(element.context.name().equals(ContextEnum.SOURCE.name())) {
												sourceValidator.validateContent(element.context, TypeCaster.getSource(element), pass);
									} else if(element.context.name().equals(ContextEnum.CONSTRAINT.name())) {
												constraintValidator.validateContent(element.context, TypeCaster.getConstraint(element), pass);
									} else if(element.context.name().equals(ContextEnum.ADVANCEDASSIGNMENT.name())) {
												advancedAssignmentValidator.validateContent(element.context, TypeCaster.getAdvancedAssignment(element), pass);
									} else if(element.context.name().equals(ContextEnum.ENTITY.name())) {
												entityValidator.validateContent(element.context, TypeCaster.getEntity(element), pass);
									} else if(element.context.name().equals(ContextEnum.PLAN.name())) {
												planValidator.validateContent(element.context, TypeCaster.getPlan(element), pass);
									} else if(element.context.name().equals(ContextEnum.GLOBALCONTROL.name())) {
												globalContolValidator.validateContent(element.context, TypeCaster.getGlobalControl(element), pass);
									}
									
									// Reads the next element; the loop stops when this returns the
									// EOF context.
									element = parser.getNextElement();
						}
						//EOF context
						if(element.context.name().equals(ContextEnum.EOF.name()) && filetype.equals(SCOPE) && pass == RuleInstance.SECOND_PASS)
									eofValidator.validateContent(element.context, null, RuleInstance.SECOND_PASS);
			}
			
			/**
			 * Checks if is valid xml for xsd.
			 *
			 * @param filePath the file path
			 * @return the boolean
			 * @throws Exception the exception
			 */
			private Boolean isValidXmlForXsd(String filePath) throws Exception {
						// Filled by the error handler below. Warnings, errors and fatal errors all
						// land here, and any of them makes the file count as invalid.
						final List<SAXParseException> exceptions = new ArrayList<SAXParseException>(); 
						Source xmlFile = new StreamSource(new File(filePath));
						SchemaFactory schemaFactory = SchemaFactory
													.newInstance("http://www.w3.org/2001/XMLSchema");
						try {
									// The schema is loaded from the system class loader's
									// resources on each call. A missing or unreadable resource
									// surfaces as an IOException or SAXException.
									Schema schema = schemaFactory.newSchema(ClassLoader.getSystemResource("mapgen_schema.xsd"));
									Validator validator = schema.newValidator();
									// do not resolve external DTDs or schemas referenced by the validated document
									validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
									validator.setProperty(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
									// The handler records problems without rethrowing, so the
									// validator keeps going and can report several problems from
									// one file.
									validator.setErrorHandler(new ErrorHandler() {
												
												@Override
												public void warning(SAXParseException exception) throws SAXException {
															exceptions.add(exception);
												}
												
												@Override
												public void fatalError(SAXParseException exception) throws SAXException {
															exceptions.add(exception);
												}
												
												@Override
												public void error(SAXParseException exception) throws SAXException {
															exceptions.add(exception);
												}
									});
									try {
												validator.validate(xmlFile);
												// An empty list means no warning, error or fatal
												// error was reported for the file.
												if(exceptions.size() == 0 ) {
															logger.debug(xmlFile.getSystemId() + " is valid");
															return true;
												} else {
															logger.error(xmlFile.getSystemId() + " is INVALID");
															for(SAXParseException e : exceptions) {
																		// Each problem is logged and also added to the cache
																		// with its line number, so callers see XSD failures
																		// through getExceptions.
																		logger.error(ExceptionEnum.XSDValidationException, e.getLineNumber(), e.getLocalizedMessage());
																		cache.addException(ExceptionEnum.XSDValidationException.messageIndex(), MessageUtilities.getLocalisedMessage(ExceptionEnum.XSDValidationException, e.getLineNumber(), e.getLocalizedMessage()));
															}
															return false;
												}
									} catch (SAXParseException e) {
										// The parser can still throw after the handler has
										// recorded a problem. The thrown exception is only
										// reported when nothing was recorded, so the same problem
										// is not listed twice.
										logger.error(xmlFile.getSystemId() + " is INVALID");
										if(exceptions.isEmpty())
													exceptions.add(e);
										for(SAXParseException pe : exceptions) {
																logger.error(ExceptionEnum.XSDValidationException, pe.getLineNumber(), pe.getLocalizedMessage());
																cache.addException(ExceptionEnum.XSDValidationException.messageIndex(), MessageUtilities.getLocalisedMessage(ExceptionEnum.XSDValidationException, pe.getLineNumber(), pe.getLocalizedMessage()));
										}
									
												return false;
									}
						} catch (IOException e) {
									// A file that cannot be read is reported as a file-not-found
									// exception in the cache, and the method returns false.
									logger.error(e, ExceptionEnum.FileNotFoundException);
									cache.addException(ExceptionEnum.FileNotFoundException.messageIndex(), MessageUtilities.getLocalisedMessage(ExceptionEnum.FileNotFoundException));
									return false;
						}
			}
			
			/**
			 * Gets the cache.
			 *
			 * @return the cache
			 */
			public ValidationCache getCache() {
						// Returns the same cache the rules write to, so callers can read the rule
						// results directly.
						return cache;
			}
			
			/**
			 * The main method.
			 *
			 * @param args the arguments
			 * @throws Exception the exception
			 */
			public static void main(String[] args ) throws Exception{
						// Expects the scope path in args[0] and the control path in args[1]. The
						// boolean result is discarded, so results appear only through logging.
						XmlValidationParser parser = new XmlValidationParser();
						parser.runValidator(args[0], args[1], RulePriorityEnum.PRIORITY_5);
			}
}
