/*
 * ORMLite row for skilltree_third_level, laid out like the second level: id as the primary key, a
 * plain int parent_id and a desc text column.
 */
package com.melrato.app.bean.skilltree;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "skilltree_third_level")
public class ThirdLevelTb {

    @DatabaseField(id = true, columnName = "id")
    public int id;

    @DatabaseField(columnName = "parent_id")
    public int parent_id;

    @DatabaseField(columnName = "desc")
    public String desc;
}
