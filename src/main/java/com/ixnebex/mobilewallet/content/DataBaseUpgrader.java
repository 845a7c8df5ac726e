/*
 * Pairs one upgrade step's SQL statements with its Migrator; both are kept as passed in and
 * returned as the same references, so changing the array changes the step.
 */
package com.ixnebex.mobilewallet.content;

import com.evritro.content.Migrator;

public class DataBaseUpgrader {
    private Migrator mMigrator;
    private String[] mSqlQueues;

    public DataBaseUpgrader(String[] sqlQueues, Migrator migrator) {
        this.mSqlQueues = sqlQueues;
        this.mMigrator = migrator;
    }

    public Migrator getMigrator() {
        return mMigrator;
    }

    public String[] getSqlQueues() {
        return mSqlQueues;
    }
}
