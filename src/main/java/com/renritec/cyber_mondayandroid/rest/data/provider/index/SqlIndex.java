/*
 * Builds a CREATE INDEX statement named from the lowercased table and the column, so
 * TBL_STORE_LOCATION and _id give tbl_store_location__id.
 */
package com.renritec.cyber_mondayandroid.rest.data.provider.index;

public final class SqlIndex
{
    public static String createIndexSql(final String storeInDatabase, final String index)
    {
        return "create index " + storeInDatabase.toLowerCase() + "_" + index + " on " + storeInDatabase + " ("
                + index + ");";
    }
}
