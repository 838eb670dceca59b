/*
 * Supports building SQL staging scripts for in-place masking: it writes an assembled script to a
 * uniquely named .sql file in a cache directory, picks the owner name a script uses, and tests
 * whether the first primary key of a source has a masked column. The methods share no mutable
 * state, so they can be called in any order.
 */
package com.valmeto.ilm.tdms.mapgen.stagingscripts;

import com.valmeto.ilm.tdms.mapgen.exceptions.MapgenInplaceMaskingException;
import com.valmeto.ilm.tdms.mapgen.graph.SourceVertex;
import com.valmeto.ilm.tdms.mapgen.logger.MapgenLogger;
import com.valmeto.ilm.tdms.mapgen.messages.ExceptionEnum;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.WorkflowAttributes;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ScriptGenerator {

    MapgenLogger logger;

    /**
     * Names are stored in lowercase, and HashSet lookups are case-sensitive, so a type such as
     * "VARCHAR2" only matches after lowercasing.
     */
    Set<String> mandatorySizeDataTypes = new HashSet<String>(
            Arrays.asList("varchar2", "nvarchar2", "number", "binary",
                    "varchar", "nvarchar", "decimal"));

    Set<String> mandatoryScaleDataTypes = new HashSet<String>(
            Arrays.asList("number", "decimal"));

    /**
     * Returns the text unchanged; being protected, a subclass can supply its own formatting.
     */
    protected String getSqlFormattedString(String text) {
        return text;
    }

    /**
     * True if the name holds an underscore, dollar sign or hash, e.g. "SEQ_1" gives true and
     * "SEQ1" false; a null name throws NullPointerException.
     */
    protected boolean containsSqlSpecialCharacter(String seqName) {
        return (seqName.contains("_") || seqName.contains("$") || seqName
                .contains("#"));
    }

    protected String createScriptOnFileSystem(StringBuilder sb, String cacheDir)
            throws MapgenInplaceMaskingException {
        String filePath = null;
        try {
            File tmpDir = new File(cacheDir);

            // createTempFile puts a unique part between the "ddl" prefix and ".sql" suffix, so
            // repeated calls do not overwrite each other; the directory must already exist or an
            // IOException is thrown.
            File file = File.createTempFile("ddl", ".sql", tmpDir);
            FileWriter fw = new FileWriter(file);
            fw.write(sb.toString());
            fw.close();
            filePath = file.getAbsolutePath();
        } catch (IOException e) {
            ExceptionEnum eEnum = ExceptionEnum.FileNotFoundException;
            throw new MapgenInplaceMaskingException(eEnum, new Object());
        } catch (Exception e) {
            ExceptionEnum eEnum = ExceptionEnum.MapgenStagingUnexpectedError;
            throw new MapgenInplaceMaskingException(eEnum, new Object());
        }
        return filePath;
    }

    /**
     *
     * 1. sourceOwner name from the global properties <p/> 2. else Source OwnerName in
     * control file.
     *
     *
     * @return Owner Name constructed for UPDATE SCRIPT
     */
    public String getOwnerName(SourceVertex sourceVertex)
            throws MapgenInplaceMaskingException {
        String sourceOwnerName = null;
        // A value of only spaces counts as absent, so a global property of "  " falls back to the
        // control file's owner name.
        String extractedOwnerName = sourceVertex.globalProperties.get(WorkflowAttributes.SOURCE_OWNER_NAME);
        if (extractedOwnerName != null && !extractedOwnerName.trim().isEmpty()) {
            sourceOwnerName = extractedOwnerName;
        }
        else {
            sourceOwnerName = sourceVertex.xmlSource
                    .getOWNERNAME();
        }
        if (sourceOwnerName == null || sourceOwnerName.trim().isEmpty()) {
            throw new MapgenInplaceMaskingException(
                    ExceptionEnum.MapgenMissingSourceNameError, new Object());
        }
        return sourceOwnerName;
    }

    public boolean isFirstPkParticipatingInMasking(SourceVertex sourceVertex) {
        Set<String> fieldsParticipatingInMasking = sourceVertex
                .getSourceFieldsParticipatingInMasking(false);
        // Only the first key list is examined: the inner loop either returns true on a match or
        // reaches the return false after it, so later lists are never read; no lists, or an empty
        // first list, gives false.
        for (List<String> pkNameList : sourceVertex.pks) {
            for (String pkName : pkNameList) {
                if (fieldsParticipatingInMasking.contains(pkName)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

}
