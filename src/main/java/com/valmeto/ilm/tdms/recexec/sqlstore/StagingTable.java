package com.valmeto.ilm.tdms.recexec.sqlstore;

import com.valmeto.ilm.tdms.recexec.rulestore.datastructure.StagingField;

import java.util.ArrayList;
import java.util.List;

/**
 * A staging table created for cyclic subsetting: its name and its columns in DDL order.
 */
public class StagingTable {

    private final String name;
    private final List<StagingField> columns = new ArrayList<StagingField>();

    public StagingTable(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<StagingField> getColumns() {
        return columns;
    }
}
