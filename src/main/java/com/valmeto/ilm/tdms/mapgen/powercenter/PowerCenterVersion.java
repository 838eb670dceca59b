/*
 * Lists the supported PowerCenter releases, each with its dotted version text and its major and
 * minor numbers, and maps version text back to a constant. 9.5 is the default.
 */
package com.valmeto.ilm.tdms.mapgen.powercenter;

/*
 * Enum for PowerCenter versions
 */
public enum PowerCenterVersion {

	kEightPointFive("8.5", 8, 5),
	kEightPointSix("8.6", 8, 6), 
	kNinePointZero("9.0", 9, 0), 
	kNinePointOne("9.1", 9, 1), 
	kNinePointFive("9.5", 9, 5);
	
	private final String versionString;
	private final int majorVersion;
	private final int minorVersion;

	private PowerCenterVersion(final String versionString, final int majorVersion, final int minorVersion) {
		this.versionString = versionString;
		this.majorVersion = majorVersion;
		this.minorVersion = minorVersion;
	}

	public static PowerCenterVersion getDefaultVersion() {
		return kNinePointFive;
	}
	
	public int getMajorVersion() {
		return majorVersion;
	}

	public int getMinorVersion() {
		return minorVersion;
	}

	public String getVersionString() {
		return versionString;
	}

	/**
	 * Only exact text matches: "9.5" gives kNinePointFive, while "9.50" or " 9.5" gives null, and
	 * a null argument throws NullPointerException.
	 */
	public static PowerCenterVersion getPowerCenterVersion(String versionString) {
		
		if(versionString.equals(kEightPointFive.getVersionString())) {
			return kEightPointFive;
		} else if(versionString.equals(kEightPointSix.getVersionString())) {
			return kEightPointSix;
		}  else if(versionString.equals(kNinePointZero.getVersionString())) {
			return kNinePointZero;
		} else if(versionString.equals(kNinePointOne.getVersionString())) {
			return kNinePointOne;
		} else if(versionString.equals(kNinePointFive.getVersionString())) {
			return kNinePointFive;
		}
		return null;
	}
	
	/**
	 * Printing a constant yields its version text, for example "8.6", rather than the constant's
	 * name.
	 */
	@Override
	public String toString() {
		return getVersionString();
	}
}
