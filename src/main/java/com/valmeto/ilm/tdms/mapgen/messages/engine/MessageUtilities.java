/*
 * Turns a message constant into display text and generates the English bundle file for all message
 * constants. getLocalisedMessage looks up messageIndex in the MapGen bundle for a locale and fills
 * its placeholders with MessageFormat. If the lookup throws MissingResourceException, it formats
 * messageCode instead and puts a notice in front. createResourceBundles writes every index-to-code
 * pair of the three message enums into MapGen_en_US.properties, under both src/main/resources and
 * target/classes. The static locale is shared: each explicit-locale call replaces it, and the
 * two-argument overload then reuses it.
 */
package com.valmeto.ilm.tdms.mapgen.messages.engine;

import com.valmeto.ilm.tdms.mapgen.constants.MapgenGlobalConstants;
import com.valmeto.ilm.tdms.mapgen.messages.ExceptionEnum;
import com.valmeto.ilm.tdms.mapgen.messages.GeneralMessageEnum;
import com.valmeto.ilm.tdms.mapgen.messages.RuleMessageEnum;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;

public class MessageUtilities {
	
	/**
	 * Every call to the three-argument getLocalisedMessage overwrites this, so the two-argument
	 * form uses the most recently passed locale, not necessarily the default.
	 */
	public static Locale locale = MapgenGlobalConstants.getDEFAULT_LOCALE();
	public static String bundlePackageName = "com.valmeto.ilm.tdms.mapgen.messages";
	public static String bundleBaseName = bundlePackageName + ".MapGen"; 
	
	private static ResourceBundle getResourceBundle(Locale locale){
		return InfaResourceBundle.getBundle(bundleBaseName, locale, MessageUtilities.class.getClassLoader());
	}
	
	public static String getLocalisedMessage(MessageInterface msgId, Locale _locale, Object... args){
		locale = _locale;
		try{
		// ResourceBundle.getString throws MissingResourceException for an absent key, which sends
		// control to the English fallback below.
		String unformattedMsg = getResourceBundle(locale).getString (msgId.messageIndex());
		MessageFormat formatter = new MessageFormat(unformattedMsg, locale);
		// For example, a pattern "Rule {0} failed" with args {"R7"} yields "Rule R7 failed".
		return formatter.format(args);
		}
		catch(MissingResourceException e){//Default to English
			String prefix = "Resource Bundle Missing for Locale : "+locale.getDisplayLanguage()+" (Defaulted to English) : ";
			// args is null only when null is passed explicitly; a call with no extra arguments
			// passes an empty array and takes the formatting branch.
			if(args==null){
				return prefix+msgId.messageCode();
			}
			else{
				// messageCode is treated as a MessageFormat pattern here, so its placeholders are
				// filled the same way as the bundle text.
				MessageFormat formatter = new MessageFormat(msgId.messageCode(), locale);
				return prefix+formatter.format(args);
			}
		}
	}
	
	public static String getLocalisedMessage(MessageInterface msgId, Object... args){
		return getLocalisedMessage(msgId, locale, args);
	}
	
	public static void createResourceBundles(String[] args) throws FileNotFoundException, IOException {
	
	    // keys are written in sorted order
	    Properties props = new Properties() {
			private static final long serialVersionUID = 1L;
			@SuppressWarnings("unchecked")
			@Override
			public Set keySet() {
				// Each call returns a new sorted TreeSet snapshot, so the returned view cannot
				// modify the table.
				return Collections.unmodifiableSet(new TreeSet(super.keySet()));
			}
			@SuppressWarnings("unchecked")
			@Override
			public synchronized Enumeration keys() {
				return Collections.enumeration(new TreeSet(super.keySet()));
			}
	    };

		// Keys from the three enums share one table; if an index repeats, the enum written later
		// wins (Rule, then General, then Exception).
		for(RuleMessageEnum rule : RuleMessageEnum.values()){
			props.setProperty(rule.messageIndex(), rule.messageCode());
		}
		for(GeneralMessageEnum rule : GeneralMessageEnum.values()){
			props.setProperty(rule.messageIndex(), rule.messageCode());
		}
		for(ExceptionEnum rule : ExceptionEnum.values()){
			props.setProperty(rule.messageIndex(), rule.messageCode());
		}

		// The root is prefixed with no separator added, so it must end with one: "/work/app/"
		// gives "/work/app/src/main/resources", while "/work/app" would give "/work/appsrc/...".
		String root = args != null && args.length > 0 ? args[0] : "";
		String resourcesDir= root + "src"+File.separatorChar+"main"+File.separatorChar+"resources";
		String classesDir= root + "target"+File.separatorChar+"classes";
		System.out.println(resourcesDir);
		File resourcesPackageDir = new File(resourcesDir + File.separatorChar + bundlePackageName.replace('.', File.separatorChar));
		// mkdirs' result is ignored; if the directory can't be created, opening the output stream
		// below throws FileNotFoundException.
		resourcesPackageDir.mkdirs();// create directory if not already present
		// For example,
		// src/main/resources/com/valmeto/ilm/tdms/mapgen/messages/MapGen_en_US.properties.
		File resourcesBundleFile = new File(resourcesDir + File.separatorChar+bundleBaseName.replace('.', File.separatorChar).concat("_en_US") + ".properties");
		File classesPackageDir = new File(classesDir + File.separatorChar + bundlePackageName.replace('.', File.separatorChar));
		classesPackageDir.mkdirs();// create directory if not already present
		
		// The same property set is written a second time here, as a copy under target/classes.
		File classesBundleFile = new File(classesDir + File.separatorChar+bundleBaseName.replace('.', File.separatorChar).concat("_en_US") + ".properties");
		System.out.println(resourcesBundleFile.getAbsolutePath());
		// Passing a null comment omits only the user comment; Properties.store still writes its
		// timestamp line first.
		try (FileOutputStream resourcesOut = new FileOutputStream(resourcesBundleFile)) {
			props.store(resourcesOut,null);
		}
		try (FileOutputStream classesOut = new FileOutputStream(classesBundleFile)) {
			props.store(classesOut,null);
		}
	}
	
	/**
	 * args[0], if given, is the project root prefix for both output directories.
	 */
	public static void main(String[] args) throws FileNotFoundException, IOException{
		createResourceBundles(args);
	}
}
