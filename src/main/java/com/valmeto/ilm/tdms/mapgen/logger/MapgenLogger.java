package com.valmeto.ilm.tdms.mapgen.logger;

import com.valmeto.ilm.tdms.mapgen.constants.MapgenGlobalConstants;
import com.valmeto.ilm.tdms.mapgen.exceptions.ValidationException;
import com.valmeto.ilm.tdms.mapgen.messages.RuleMessageEnum;
import com.valmeto.ilm.tdms.mapgen.messages.engine.MessageInterface;
import com.valmeto.ilm.tdms.mapgen.messages.engine.MessageUtilities;

import java.io.IOException;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs localised mapgen messages through an SLF4J logger.
 */
public class MapgenLogger {

	private Logger logger;

	/**
	 * One locale slot per thread, shared by every MapgenLogger. Each constructor and create()
	 * overwrite the current thread's value, so the last logger built on a thread wins.
	 */
	public static ThreadLocal<Locale> threadLocale = new ThreadLocal<Locale>();

	public MapgenLogger() {
		// Placeholder logger. get() replaces it in create() right after construction.
		logger = LoggerFactory.getLogger("");
		// When built through get(), create() overwrites this ENGLISH value with the default locale
		// straight away.
		threadLocale.set(Locale.ENGLISH);
	}

	public MapgenLogger(Class<? extends Object> clazz, Locale locale) {
		logger = LoggerFactory.getLogger(clazz);
		threadLocale.set(locale);
	}

	private void initLogger(String _dir, String _job, Locale _locale, String _user) {

	}

	/**
	 * Currently has no effect.
	 * 
	 * @param job
	 */
	public void changeJob(String job) {

	}

	/**
	 * Binds this instance to the logger of the given class and sets the
	 * locale of the current thread. Directory, job and user are not used.
	 * 
	 * @param clazz
	 * @param _dir
	 *            - Directory
	 * @param job
	 *            - Job Name
	 * @param _locale
	 *            - User Locale
	 * @param _user
	 *            - User Name
	 */
	private void create(Class<? extends Object> clazz, String _dir, String job, Locale _locale, String _user) {
		// Same name SLF4J derives from a Class. A null clazz throws NullPointerException here.
		logger = LoggerFactory.getLogger(clazz.getName());
		threadLocale.set(_locale);
	}

	/**
	 * Get a instance of the logger based on Class
	 * @param clazz
	 * @return MapgenLogger
	 */
	public static MapgenLogger get(Class<? extends Object> clazz) {
		// A new instance on every call, with nothing cached. Repeated get() calls for one class
		// share only the SLF4J logger and the thread's locale slot.
		MapgenLogger mapLogger = new MapgenLogger();
		mapLogger.create(clazz, "", "", MapgenGlobalConstants.getDEFAULT_LOCALE(), "");
		return mapLogger;
	}

	/**
	 * Get a instance of the logger based on Class and other information.
	 * @param clazz
	 * @param dir
	 * @param job
	 * @param _locale
	 * @param _user
	 * @return MapgenLogger
	 */
	public static MapgenLogger get(Class<? extends Object> clazz, String dir, String job, Locale _locale, String _user) {
		MapgenLogger mapLogger = new MapgenLogger();
		mapLogger.create(clazz, dir, job, _locale, _user);
		return mapLogger;
	}

	/**
	 * Prefixes the message code to text looked up in MapgenGlobalConstants.getDEFAULT_LOCALE().
	 * For example, ValidateALessThanBRule gives "[WF_RULE_00012] Rule to validate whether a value
	 * is less than the given value or not".
	 */
	private String getLocalizedMessage(MessageInterface messageCode, Object... arguments) {
		return new StringBuilder().append("[").append(messageCode.messageIndex()).append("] ")
				.append(MessageUtilities.getLocalisedMessage(messageCode, MapgenGlobalConstants.getDEFAULT_LOCALE(), arguments))
				.toString();
	}

	public void error(MessageInterface messageCode, Object... arguments) {
		logger.error(getLocalizedMessage(messageCode, arguments));
	}
	
	public void error(String message) {
		logger.error(message);
	}

	public void info(MessageInterface messageCode, Object... arguments) {
		logger.info(getLocalizedMessage(messageCode, arguments));
	}
	
	public void info(String message) {
		logger.info(message);
	}

	public void warn(MessageInterface messageCode, Object... arguments) {
		logger.warn(getLocalizedMessage(messageCode, arguments));
	}
	
	public void warn(String message) {
		logger.warn(message);
	}
	
	public void error(Throwable t, MessageInterface messageCode, Object... arguments) {
		// The Throwable goes last so SLF4J prints its stack trace after the message.
		logger.error(getLocalizedMessage(messageCode, arguments), t);
	}

	/**
	 * The text is built before SLF4J checks the level, so the message lookup runs even when debug
	 * is off.
	 */
	public void debug(MessageInterface messageCode, Object... arguments) {
		logger.debug(getLocalizedMessage(messageCode, arguments));
	}
	
	public void debug(String message) {
		logger.debug(message);
	}

	/**
	 * An inner, not static, class: it needs an outer instance, hence log.new TestA() in main. Its
	 * logger field hides the outer one.
	 */
	public class TestA {

		MapgenLogger logger = MapgenLogger.get(TestA.class);

		public TestA() {
			logger.debug("In Class A...");
		}

	}

	/**
	 * Main method just to test the functioning of the logger
	 * 
	 * @param args
	 * @throws IOException
	 */
	public static void main(String args[]) throws IOException {

		final MapgenLogger log = MapgenLogger.get(MapgenLogger.class);
		log.info(RuleMessageEnum.defaultMessage, "TEST ---0--- RUN");

		log.new TestA();

		// Each thread calls get() and so sets its own threadLocale slot. The main thread's value
		// is unaffected.
		new Thread(new Runnable() {

			public void run() {
				final MapgenLogger log = MapgenLogger.get(MapgenLogger.class);
				log.info(RuleMessageEnum.defaultMessage, "TEST ---1--- RUN ---");
			}

		}).start();

		new Thread(new Runnable() {

			public void run() {
				final MapgenLogger log = MapgenLogger.get(MapgenLogger.class);
				log.info(RuleMessageEnum.defaultMessage, "TEST ---2--- RUN --1--");
				final MapgenLogger log1 = MapgenLogger.get(MapgenLogger.class);
				log1.info(RuleMessageEnum.defaultMessage, "TEST ---2--- RUN --2--");
				final MapgenLogger log2 = MapgenLogger.get(MapgenLogger.class);
				log2.info(RuleMessageEnum.defaultMessage, "TEST ---2--- RUN --3--");
				// changeJob has no effect, so both debug lines go to the same logger.
				log2.changeJob("test1");
				log2.debug("a new log file should be created.. Lets see...");
				log2.changeJob("test2");
				log2.debug("Check if logs are appended or not.. Lets see...");
			}

		}).start();

		// Passes no arguments although the text holds {0}.
		log.warn(RuleMessageEnum.defaultMessage);

		try {
			throw new Exception("TEST EXCEPTION");
		} catch (Exception e) {
			ValidationException e1 = new ValidationException(e, RuleMessageEnum.defaultMessage, "TEST RUN");
			e1.logError(log);

			log.debug(RuleMessageEnum.defaultMessage);
			log.debug("Hello");
		}

	}

}
