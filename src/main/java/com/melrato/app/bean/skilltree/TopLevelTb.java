/*
 * ORMLite row for skilltree_top_level with id as the primary key and desc; unlike the lower levels
 * it has no parent_id column.
 */
package com.melrato.app.bean.skilltree;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "skilltree_top_level")
public class TopLevelTb {

    @DatabaseField(id = true,columnName = "id")
    public int id;

    @DatabaseField(columnName = "desc")
    public String desc;
}
