/*
 * Combines the table sources of one XML multi-group into a single multi-group source datasource.
 * The factory names it after the group and adds one source group per table. It gathers every
 * table's fields into one list ordered by field number, merges all tables' connection properties
 * into one set, and copies the group's metadata extensions.
 */
package com.valmeto.ilm.tdms.mapgen.compiler.algebra;

import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlMultiGroup;
import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlSourceMetadataExtension;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

public class MultiGroupSource extends Datasource {


    /**
     * {@inheritDoc}
     */
    @Override
    public SourceKind getSourceKind() {
        return SourceKind.MULTI_GROUP_SOURCE;
    }

    public static MultiGroupSource fromTableSources(List<TableSource> sources,
        XmlMultiGroup xmlGroup, boolean isTarget) {
        MultiGroupSource multiGroupSource = new MultiGroupSource();
        multiGroupSource.setBusinessName(xmlGroup.getNAME());
        multiGroupSource.setDescription(xmlGroup.getNAME());
        multiGroupSource.setName(xmlGroup.getNAME());

        Properties sourceProperties = new Properties();
        multiGroupSource.setConnectionProperties(sourceProperties);

        List<SourceField> fields = new ArrayList<SourceField>();
        for (TableSource ts : sources) {
            // Each table source name must contain the group name followed by a colon, and the
            // quoted pattern matches that text literally. For group "ORDERS", the name
            // "ORDERS:LINES" yields "LINES"; a name without the prefix splits into one piece, and
            // taking index 1 throws.
            String tableName =
                ts.getName().split(Pattern.quote(xmlGroup.getNAME() + ":"))[1];
            SourceGroup srcgrp = new SourceGroup(tableName);
            multiGroupSource.getSourceGroups().add(srcgrp);

            for (SourceField f : ts.getFields()) {
                fields.add(f);
            }
            // Each pass overwrites the connection type, so the type of the last table source in
            // the list is the one kept.
            multiGroupSource.setConnectionType(ts.getConnectionType());
            for (Map.Entry<Object, Object> entry : ts
                .getConnectionProperties().entrySet()) {
                // Keys and values are cast to strings, and a key present in two tables keeps the
                // later table's value.
                sourceProperties.setProperty((String) entry.getKey(),
                    (String) entry.getValue());
            }

        }
        // The sort is stable, so fields with equal numbers stay in table order; numbers 3, 1, 2
        // across tables end up as 1, 2, 3.
        Collections.sort(fields, new Comparator<SourceField>() {
            @Override
            public int compare(SourceField o1, SourceField o2) {
                if (o1.getFieldNumber() < o2.getFieldNumber()) {
                    return -1;
                } else if (o1.getFieldNumber() > o2.getFieldNumber()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        multiGroupSource.setFields(fields);
        multiGroupSource.setConnectionProperties(sourceProperties);

        for (XmlSourceMetadataExtension mE : xmlGroup.getMETADATAEXTENSION()) {
            multiGroupSource.addMetaExtension(mE.getNAME(), mE.getVALUE(),
                mE.getDATATYPE(), mE.getMAXLENGTH(), Boolean.valueOf(mE.getISREUSABLE()));
        }

        return multiGroupSource;
    }

}
