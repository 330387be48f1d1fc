/*
 * Column metadata for a query result, iterable over its Fields. A lookup by name or alias first
 * resolves an index, case-insensitively by default, then reads the Field at that index. The
 * single-column getters return null when there is no Field at the index.
 */
package kd.data.driver.datasource.common;

import kd.bos.algo.DataType;
import kd.bos.algo.Field;

public interface IDataQueryResultMeta extends Iterable<Field> {

  public int getFieldCount();

  public Field[] getFields();

  public Field getField(int colIndex);

  public default Field getField(String nameOrAlias) {
    return getField(getFieldIndex(nameOrAlias));
  }

  public default int getFieldIndex(String nameOrAlias) {
    // The one-argument form always ignores case; call the two-argument form for an exact match.
    return getFieldIndex(nameOrAlias, true);
  }

  public int getFieldIndex(String nameOrAlias, boolean ignoreCase);

  public default String getFieldName(int colIndex) {
    Field field = getField(colIndex);
    // A missing Field gives null instead of an exception.
    return field != null ? field.getName() : null;
  }

  public default String getFieldAlias(int colIndex) {
    Field field = getField(colIndex);
    return field != null ? field.getAlias() : null;
  }

  public default DataType getFieldDataType(int colIndex) {
    Field field = getField(colIndex);
    return field != null ? field.getDataType() : null;
  }

  public default DataType[] getDataTypes() {
    int fieldCnt = getFieldCount();
    // A count of zero or less gives an empty array, never null.
    if (fieldCnt <= 0) {
      return new DataType[0];
    }
    DataType[] types = new DataType[fieldCnt];
    for (int i = 0; i < types.length; i++) {
      // Unlike the single-column getters, this dereferences getField(i) directly, so every index
      // below the count must have a Field.
      types[i] = getField(i).getDataType();
    }
    return types;
  }

  public default String[] getFieldAliases() {
    int fieldCnt = getFieldCount();
    if (fieldCnt <= 0) {
      return new String[0];
    }
    String[] aliases = new String[fieldCnt];
    for (int i = 0; i < aliases.length; i++) {
      aliases[i] = getField(i).getAlias();
    }
    return aliases;
  }
}
