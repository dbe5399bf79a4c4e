/*
 * Table and column names for the trace records; the _ID row key comes from BaseColumns.
 */
package com.landaren.sdk.combo.tracer.db;

import android.provider.BaseColumns;

public class TraceEntry implements BaseColumns {
	public static final String TABLE_NAME = "report_module_record";
	public static final String COLUMN_NAME_EVENT = "event";
}
