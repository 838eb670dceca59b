/*
 * Combines the table sources of one XML multi-group into a single multi-group target datasource
 * that also carries equivalence class references. The factory names it after the group, adds one
 * source group per table and stores the given references. It then merges the fields ordered by
 * field number, merges the connection properties and copies the group's metadata extensions.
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

public class MultiGroupTarget extends Datasource {

    private List<TableSource> sources;

    /**
     * equivalence classes
     */
    private List<EquivalenceClassReference> ecr =
        new ArrayList<EquivalenceClassReference>();

    /**
     * {@inheritDoc}
     */
    @Override
    public SourceKind getSourceKind() {
        return SourceKind.MULTI_GROUP_TARGET;
    }

    public List<TableSource> getSources() {
        return sources;
    }

    public List<EquivalenceClassReference> getEquivalenceClassRef() {
        return ecr;
    }

    public void setSources(List<TableSource> sources) {
        this.sources = sources;
    }

    public void setEcr(List<EquivalenceClassReference> ecr) {
        this.ecr = ecr;
    }

    public static MultiGroupTarget fromTableSources(List<TableSource> sources, List<EquivalenceClassReference> ecr,
        XmlMultiGroup xmlGroup) {
        MultiGroupTarget multiGroupTarget = new MultiGroupTarget();
        multiGroupTarget.setBusinessName(xmlGroup.getNAME());
        multiGroupTarget.setDescription(xmlGroup.getNAME());
        multiGroupTarget.setName(xmlGroup.getNAME());
        // The given list replaces the empty default and is stored without copying, so the caller
        // and this target hold the same list.
        multiGroupTarget.ecr = ecr;
        
        Properties sourceProperties = new Properties();
        // The property set is attached before the loop and filled in place, so the target sees
        // every merged entry.
        multiGroupTarget.setConnectionProperties(sourceProperties);

        List<SourceField> fields = new ArrayList<SourceField>();
        for (TableSource ts : sources) {
            String tableName =
                ts.getName().split(Pattern.quote(xmlGroup.getNAME() + ":"))[1];
            SourceGroup srcgrp = new SourceGroup(tableName);
            multiGroupTarget.getSourceGroups().add(srcgrp);

            for (SourceField f : ts.getFields()) {
                fields.add(f);
            }
            // Overwritten on every pass, so the last table source's connection type wins.
            multiGroupTarget.setConnectionType(ts.getConnectionType());
            for (Map.Entry<Object, Object> entry : ts
                .getConnectionProperties().entrySet()) {
                // Keys and values are cast to strings, and a key shared by two tables keeps the
                // value from the later table.
                sourceProperties.setProperty((String) entry.getKey(),
                    (String) entry.getValue());
            }

        }
        // The stable sort orders all tables' fields by field number, keeping table order for
        // fields with equal numbers.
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
        multiGroupTarget.setFields(fields);
        multiGroupTarget.setConnectionProperties(sourceProperties);

        for (XmlSourceMetadataExtension mE : xmlGroup.getMETADATAEXTENSION()) {
            multiGroupTarget.addMetaExtension(mE.getNAME(), mE.getVALUE(),
                mE.getDATATYPE(), mE.getMAXLENGTH(), Boolean.valueOf(mE.getISREUSABLE()));
        }

        return multiGroupTarget;
    }

}
