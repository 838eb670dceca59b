/*
 * Binds the FLATFILE child of a SOURCE. Each of its forty-five attributes becomes a string field
 * that JAXB writes directly. The class has no setters and no child elements, and none of its
 * attributes is marked required. A getter therefore returns null whenever its attribute is absent,
 * and values are never converted or given defaults.
 */
package com.valmeto.ilm.pdmds.xmlmodel.scope;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Content of the SOURCE/FLATFILE element of the scope and control files.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "XmlSourceFlatFile", propOrder = {})
public class XmlSourceFlatFile {

    // FILENAME and FILEDIRECTORY are stored separately; this class never joins them into a path,
    // so callers must build it themselves.
    @XmlAttribute(name = "FILETYPE")
    protected String filetype;
    @XmlAttribute(name = "FILENAME")
    protected String filename;
    @XmlAttribute(name = "FILEDIRECTORY")
    protected String filedirectory;
    @XmlAttribute(name = "CODEPAGE")
    protected String codepage;
    // DELIMITED and DELIMITERS are independent fields. Nothing here checks that delimiters are
    // given when the file is marked delimited, and nothing parses the delimiter list.
    @XmlAttribute(name = "DELIMITED")
    protected String delimited;
    @XmlAttribute(name = "DELIMITERS")
    protected String delimiters;
    @XmlAttribute(name = "CONSECDELIMITERSASONE")
    protected String consecdelimitersasone;
    @XmlAttribute(name = "MULTIDELIMITERSASAND")
    protected String multidelimitersasand;
    // Character-valued attributes such as ESCAPECHARACTER are held as strings, not char, so a
    // missing value is null and a longer value is kept whole.
    @XmlAttribute(name = "ESCAPECHARACTER")
    protected String escapecharacter;
    @XmlAttribute(name = "KEEPESCAPECHAR")
    protected String keepescapechar;
    @XmlAttribute(name = "LINESEQUENTIAL")
    protected String linesequential;
    @XmlAttribute(name = "NULLCHARACTER")
    protected String nullcharacter;
    @XmlAttribute(name = "NULLCHARTYPE")
    protected String nullchartype;
    @XmlAttribute(name = "SHIFTSENSITIVEDATA")
    protected String shiftsensitivedata;
    @XmlAttribute(name = "PADBYTES")
    protected String padbytes;
    @XmlAttribute(name = "QUOTECHARACTER")
    protected String quotecharacter;
    // SKIPROWS, SKIPTRAILINGBYTES and PADBYTES are text too. A value of 2 arrives as "2" and must
    // be parsed before use, and a missing one is null, not 0.
    @XmlAttribute(name = "SKIPROWS")
    protected String skiprows;
    @XmlAttribute(name = "SKIPTRAILINGBYTES")
    protected String skiptrailingbytes;
    @XmlAttribute(name = "STRIPTRAILINGBLANKS")
    protected String striptrailingblanks;
    @XmlAttribute(name = "ROWDELIMITER")
    protected String rowdelimiter;
    @XmlAttribute(name = "REPEATABLE")
    protected String repeatable;
    // DATETIMEFORMAT and the two separators are passed through as written; no format is validated
    // or applied here.
    @XmlAttribute(name = "DATETIMEFORMAT")
    protected String datetimeformat;
    @XmlAttribute(name = "THOUSANDSEPARATOR")
    protected String thousandseparator;
    @XmlAttribute(name = "DECIMALSEPARATOR")
    protected String decimalseparator;
    @XmlAttribute(name = "LINEENDINGS")
    protected String lineendings;
    @XmlAttribute(name = "INPUTTYPE")
    protected String inputtype;
    @XmlAttribute(name = "FILEREADERTRUNCATESTRINGNULL")
    protected String filereadertruncatestringnull;
    @XmlAttribute(name = "COMMANDTYPE")
    protected String commandtype;
    @XmlAttribute(name = "CONCURRENTREADPARTITIONING")
    protected String concurrentreadpartitioning;
    // CODEPAGEPARAMETER is a separate attribute from CODEPAGE; both are kept, and neither
    // overrides the other in this class.
    @XmlAttribute(name = "CODEPAGEPARAMETER")
    protected String codepageparameter;
    // The MERGE, REJECT and OUTPUT attributes each carry their own directory and file name, kept
    // apart from FILEDIRECTORY and FILENAME, so reading one set never reflects the other.
    @XmlAttribute(name = "MERGEPARTITIONEDFILES")
    protected String mergepartitionedfiles;
    @XmlAttribute(name = "MERGETYPE")
    protected String mergetype;
    @XmlAttribute(name = "MERGECOMMAND")
    protected String mergecommand;
    @XmlAttribute(name = "MERGEFILEDIRECTORY")
    protected String mergefiledirectory;
    @XmlAttribute(name = "MERGEFILENAME")
    protected String mergefilename;
    @XmlAttribute(name = "REJECTFILEDIRECTORY")
    protected String rejectfiledirectory;
    @XmlAttribute(name = "REJECTFILENAME")
    protected String rejectfilename;
    @XmlAttribute(name = "OUTPUTTYPE")
    protected String outputtype;
    @XmlAttribute(name = "OUTPUTFILEDIRECTORY")
    protected String outputfiledirectory;
    @XmlAttribute(name = "OUTPUTFILENAME")
    protected String outputfilename;
    // HEADERCOMMAND and FOOTERCOMMAND are stored as plain text; this class neither runs nor checks
    // them.
    @XmlAttribute(name = "HEADEROPTIONS")
    protected String headeroptions;
    @XmlAttribute(name = "HEADERCOMMAND")
    protected String headercommand;
    @XmlAttribute(name = "FOOTERCOMMAND")
    protected String footercommand;
    // Options that look boolean, such as APPENDIFEXISTS, are strings, so a missing attribute reads
    // as null, which callers must not treat as false.
    @XmlAttribute(name = "APPENDIFEXISTS")
    protected String appendifexists;
    @XmlAttribute(name = "CREATETARGETDIRECTORY")
    protected String createtargetdirectory;

    // Each getter returns its field unchanged. Unlike the list getters of the SOURCE binding,
    // there is no lazy default here, because every property is a single attribute.
    public String getFILETYPE() {
        return filetype;
    }

    public String getFILENAME() {
        return filename;
    }

    public String getFILEDIRECTORY() {
        return filedirectory;
    }

    public String getCODEPAGE() {
        return codepage;
    }

    public String getDELIMITED() {
        return delimited;
    }

    public String getDELIMITERS() {
        return delimiters;
    }

    public String getCONSECDELIMITERSASONE() {
        return consecdelimitersasone;
    }

    public String getMULTIDELIMITERSASAND() {
        return multidelimitersasand;
    }

    public String getESCAPECHARACTER() {
        return escapecharacter;
    }

    public String getKEEPESCAPECHAR() {
        return keepescapechar;
    }

    public String getLINESEQUENTIAL() {
        return linesequential;
    }

    public String getNULLCHARACTER() {
        return nullcharacter;
    }

    public String getNULLCHARTYPE() {
        return nullchartype;
    }

    public String getSHIFTSENSITIVEDATA() {
        return shiftsensitivedata;
    }

    public String getPADBYTES() {
        return padbytes;
    }

    public String getQUOTECHARACTER() {
        return quotecharacter;
    }

    public String getSKIPROWS() {
        return skiprows;
    }

    public String getSKIPTRAILINGBYTES() {
        return skiptrailingbytes;
    }

    public String getROWDELIMITER() {
        return rowdelimiter;
    }

    public String getREPEATABLE() {
        return repeatable;
    }

    public String getDATETIMEFORMAT() {
        return datetimeformat;
    }

    public String getTHOUSANDSEPARATOR() {
        return thousandseparator;
    }

    public String getDECIMALSEPARATOR() {
        return decimalseparator;
    }

    public String getLINEENDINGS() {
        return lineendings;
    }

    public String getINPUTTYPE() {
        return inputtype;
    }

    public String getFILEREADERTRUNCATESTRINGNULL() {
        return filereadertruncatestringnull;
    }

    public String getCOMMANDTYPE() {
        return commandtype;
    }

    public String getCONCURRENTREADPARTITIONING() {
        return concurrentreadpartitioning;
    }

    public String getCODEPAGEPARAMETER() {
        return codepageparameter;
    }

    public String getMERGEPARTITIONEDFILES() {
        return mergepartitionedfiles;
    }

    public String getMERGETYPE() {
        return mergetype;
    }

    public String getMERGECOMMAND() {
        return mergecommand;
    }

    public String getMERGEFILEDIRECTORY() {
        return mergefiledirectory;
    }

    public String getMERGEFILENAME() {
        return mergefilename;
    }

    public String getREJECTFILEDIRECTORY() {
        return rejectfiledirectory;
    }

    public String getREJECTFILENAME() {
        return rejectfilename;
    }

    public String getOUTPUTTYPE() {
        return outputtype;
    }

    public String getOUTPUTFILEDIRECTORY() {
        return outputfiledirectory;
    }

    public String getOUTPUTFILENAME() {
        return outputfilename;
    }

    public String getHEADEROPTIONS() {
        return headeroptions;
    }

    public String getHEADERCOMMAND() {
        return headercommand;
    }

    public String getFOOTERCOMMAND() {
        return footercommand;
    }

    public String getAPPENDIFEXISTS() {
        return appendifexists;
    }

    public String getCREATETARGETDIRECTORY() {
        return createtargetdirectory;
    }
}
