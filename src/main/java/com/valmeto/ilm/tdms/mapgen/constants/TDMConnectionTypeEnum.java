package com.valmeto.ilm.tdms.mapgen.constants;

/**
 * Types of connection
 *
 */
public enum TDMConnectionTypeEnum {
  /**
   * Source connection
   */
  SOURCE("Source"),
  /**
   * Target Connection
   */
  TARGET("Target"),
  /**
   * Storage connection
   */
  STORAGE("Storage"),
  /**
   * Custom mapplet connection
   */
  CUSTOM_MAPPLET("Custom Mapplet"),
  /**
   * Dictionary Connection
   */
  DICTIONARY("Dictionary"),
  /**
   * Email Dictionary Connection
   */
  EMAIL_DICTIONARY("Email Dictionary"),
  /**
   * Lookup Connection
   */
  LOOKUP("Lookup"),
  /**
   * Staging Connection
   */
  STAGING("Staging"),
  /**
   * Teradata ODBC Connection
   */
  TERADATA_ODBC("Teradata ODBC");

  /**
   * This field is not final. setName changes the one shared constant for the whole program,
   * including what getEnumForName matches.
   */
  private String name;

  TDMConnectionTypeEnum(String name) {
    this.name = name;
  }

  /**
   * @return the name
   */
  public String getName() {
    return name;
  }

  /**
   * @param name
   *          the name to set
   */
  public void setName(String name) {
    this.name = name;
  }

  /**
   * Retrieve Enum for a String value
   *
   * @param name
   * @return Enum value for a name
   */
  public static TDMConnectionTypeEnum getEnumForName(String name) {
    for (TDMConnectionTypeEnum connectionType : TDMConnectionTypeEnum.values()) {
      // The comparison ignores case, so "source" and "SOURCE" both return SOURCE. The first match
      // in declaration order wins.
      if (connectionType.getName().equalsIgnoreCase(name)) {
        return connectionType;
      }
    }
    // This is reached for unknown text and for null, because equalsIgnoreCase(null) is false.
    // Callers get null, not an exception.
    return null;
  }
}
