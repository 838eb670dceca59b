-- Stand-in for the Oracle data dictionary, for an H2 database in Oracle mode (MODE=Oracle).
-- ConstraintManagementService (bin/cmim) with an Oracle dbtype reads, through
-- DBUtilsForOracleDAOImpl, the views ALL_CONSTRAINTS, ALL_INDEXES, ALL_IND_COLUMNS and
-- ALL_TRIGGERS, and SYS_CONTEXT('userenv', 'current_schema') FROM DUAL when no owner is given.
-- This script defines them over H2's INFORMATION_SCHEMA. It can run on every connection:
--   jdbc:h2:<db>;MODE=Oracle;INIT=RUNSCRIPT FROM '<repo>/stubs/h2/oracle_dictionary.sql'
-- The objects live in schema PUBLIC, the session's default schema.
-- H2 has no ALTER TABLE ... DISABLE/ENABLE CONSTRAINT and no ALTER TRIGGER ... ENABLE/DISABLE:
-- the generated constraint statements fail there and are logged as failed; DROP INDEX and
-- CREATE INDEX run for real. STATUS is 'ENABLED' for every enforced constraint and every trigger.

CREATE OR REPLACE VIEW ALL_CONSTRAINTS AS
SELECT TC.CONSTRAINT_SCHEMA AS OWNER,
       TC.CONSTRAINT_NAME,
       CASE TC.CONSTRAINT_TYPE WHEN 'PRIMARY KEY' THEN 'P' WHEN 'UNIQUE' THEN 'U'
            WHEN 'FOREIGN KEY' THEN 'R' WHEN 'CHECK' THEN 'C' END AS CONSTRAINT_TYPE,
       TC.TABLE_NAME,
       RC.UNIQUE_CONSTRAINT_SCHEMA AS R_OWNER,
       RC.UNIQUE_CONSTRAINT_NAME AS R_CONSTRAINT_NAME,
       CASE TC.ENFORCED WHEN 'YES' THEN 'ENABLED' ELSE 'DISABLED' END AS STATUS
FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS TC
LEFT JOIN INFORMATION_SCHEMA.REFERENTIAL_CONSTRAINTS RC
       ON RC.CONSTRAINT_SCHEMA = TC.CONSTRAINT_SCHEMA AND RC.CONSTRAINT_NAME = TC.CONSTRAINT_NAME;

-- Left out: indexes H2 generates for a foreign key (Oracle has none) and indexes backing a primary
-- key (Oracle refuses to drop them, H2 would drop the key with them). Indexes backing a unique key
-- are listed, as in Oracle; dropping them fails in both and is logged.
CREATE OR REPLACE VIEW ALL_INDEXES AS
SELECT I.INDEX_SCHEMA AS OWNER,
       I.INDEX_NAME,
       I.TABLE_SCHEMA AS TABLE_OWNER,
       I.TABLE_NAME,
       CASE WHEN I.INDEX_TYPE_NAME LIKE 'SPATIAL%' THEN 'DOMAIN' ELSE 'NORMAL' END AS INDEX_TYPE,
       CASE WHEN I.INDEX_TYPE_NAME IN ('PRIMARY KEY', 'UNIQUE INDEX') THEN 'UNIQUE'
            ELSE 'NONUNIQUE' END AS UNIQUENESS
FROM INFORMATION_SCHEMA.INDEXES I
WHERE NOT (I.IS_GENERATED AND I.INDEX_TYPE_NAME = 'INDEX')
  AND NOT EXISTS (SELECT 1 FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS TC
                  WHERE TC.CONSTRAINT_TYPE = 'PRIMARY KEY' AND TC.INDEX_SCHEMA = I.INDEX_SCHEMA
                    AND TC.INDEX_NAME = I.INDEX_NAME);

CREATE OR REPLACE VIEW ALL_IND_COLUMNS AS
SELECT IC.INDEX_SCHEMA AS INDEX_OWNER,
       IC.INDEX_NAME,
       IC.TABLE_SCHEMA AS TABLE_OWNER,
       IC.TABLE_NAME,
       IC.COLUMN_NAME,
       IC.ORDINAL_POSITION AS COLUMN_POSITION
FROM INFORMATION_SCHEMA.INDEX_COLUMNS IC;

CREATE OR REPLACE VIEW ALL_TRIGGERS AS
SELECT T.TRIGGER_SCHEMA AS OWNER,
       T.TRIGGER_NAME,
       T.EVENT_OBJECT_SCHEMA AS TABLE_OWNER,
       T.EVENT_OBJECT_TABLE AS TABLE_NAME,
       'ENABLED' AS STATUS
FROM INFORMATION_SCHEMA.TRIGGERS T;

-- SYS_CONTEXT('userenv', 'current_schema') gives the session's current schema; other
-- parameters give NULL.
CREATE ALIAS IF NOT EXISTS SYS_CONTEXT AS $$
String sysContext(java.sql.Connection conn, String namespace, String parameter) throws java.sql.SQLException {
    return "CURRENT_SCHEMA".equalsIgnoreCase(parameter) ? conn.getSchema() : null;
}
$$;
