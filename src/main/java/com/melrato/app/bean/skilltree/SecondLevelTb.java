/*
 * ORMLite row for the skilltree_second_level table: id is the primary key, and parent_id is a
 * plain int column, not an ORMLite foreign field.
 */
package com.melrato.app.bean.skilltree;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "skilltree_second_level")
public class SecondLevelTb {

    @DatabaseField(id = true, columnName = "id")
    public int id;

    @DatabaseField(columnName = "parent_id")
    public int parent_id;

    @DatabaseField(columnName = "desc")
    public String desc;
}
