package com.valmeto.ilm.tdms.mapgen.compiler.algebra;

/**
 * 
 * The abstract base class for a source. A source corresponds to an object in the source database.
 * The kinds of source are listed in SourceKind.
 */
public abstract class AbstractSource
{

    public static enum SourceKind
    {
        DATASOURCE, SQL_VIEW, MULTI_GROUP_SOURCE, MULTI_GROUP_TARGET
    };

    private String             name;
    /**
     * The prefix defaults to empty, so getNameWithPrefix equals the name until a prefix is set.
     */
    private String             namePrefix = "";

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * For example, prefix "S_" and name "EMP" give "S_EMP". An unset name yields the prefix
     * followed by "null".
     */
    public String getNameWithPrefix()
    {
        return namePrefix + name;
    }

    public void setNamePrefix(String namePrefix)
    {
        this.namePrefix = namePrefix;
    }

    public abstract SourceKind getSourceKind();

}
