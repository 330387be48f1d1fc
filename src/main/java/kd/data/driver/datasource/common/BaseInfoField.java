/*
 * Describes a data source field: source field name, optional entry prefix, alias number, value and
 * dimension types, default values and a customized flag. Its state is serialized as a positional
 * array that extends the parent's array by seven slots. appendSerializedArray writes those slots
 * and updateValueArray reads them back in the same order. The JSON annotations keep these
 * properties out of object serialization. The name helpers build dotted entry.field names, which
 * serve as index keys and query field names.
 */
package kd.data.driver.datasource.common;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import kd.bos.util.StringUtils;
import kd.data.disf.enums.DataValueTypeEnum;
import kd.data.disf.enums.DimensionTypeEnum;
import kd.data.disf.model.impl.BasePropModel;

public class BaseInfoField extends BasePropModel {

  private static final long serialVersionUID = -1258800493136920389L;

  // 字段类型
  @JSONField(serialize=false)
  @JsonIgnore
  protected DataValueTypeEnum dataType;

  @JSONField(serialize=false)
  @JsonIgnore
  protected DimensionTypeEnum dimType;

  @JSONField(serialize=false)
  @JsonIgnore
  protected String defaultValue;

  @JSONField(serialize=false)
  @JsonIgnore
  protected String defaultDisplayValue;

  @JSONField(serialize=false)
  @JsonIgnore
  protected String srcNum;

  @JSONField(serialize=false)
  @JsonIgnore
  protected String srcEntry;

  @JSONField(serialize=false)
  @JsonIgnore
  protected boolean customizedField;

  public BaseInfoField() {
    super();
  }

  public BaseInfoField(JSONArray jsonArray) {
    super(jsonArray);
  }

  @Override
  public Object[] elementKey() {
    return getFieldIndexKeys();
  }

  @Override
  @JSONField(serialize=false)
  @JsonIgnore
  protected int getArraySize() {
    // The seven extra slots match the seven fields written in appendSerializedArray and read in
    // updateValueArray. Adding a field means raising this count and changing both methods
    // together.
    return super.getArraySize() + 7;
  }


  @Override
  protected Object[] appendSerializedArray(Object[] targetArray) {
    super.appendSerializedArray(targetArray);
    // This class's slots start right after the parent's: with a parent size of n, dataType goes to
    // slot n and customizedField to slot n+6. The order here must match updateValueArray exactly.
    int idx = super.getArraySize();
    // Enums are stored as byte codes, and updateValueArray restores them through getEnum.
    targetArray[idx++] = this.getByteCodeEnumCode(dataType);
    targetArray[idx++] =this.getByteCodeEnumCode(dimType);
    targetArray[idx++] = defaultValue;
    targetArray[idx++] = defaultDisplayValue;
    targetArray[idx++] = srcNum;
    targetArray[idx++] =srcEntry;
    targetArray[idx] = customizedField;

    return targetArray;
  }


  @Override
  protected void updateValueArray(Object[] v) {
    super.updateValueArray(v);
    // Reads the same offsets, in the same order, that appendSerializedArray writes.
    int idx = super.getArraySize();
    this.dataType = DataValueTypeEnum.getEnum(this.getByte(v, idx++));
    this.dimType = DimensionTypeEnum.getEnum(this.getByte(v, idx++));
    this.defaultValue = this.getString(v, idx++);
    this.defaultDisplayValue = this.getString(v, idx++);
    this.srcNum = this.getString(v, idx++);
    this.srcEntry = this.getString(v, idx++);
    this.customizedField = this.getBoolean(v, idx);
  }

  /**
   * 字段的索引key数组，无字段编码时只含资源字段名
   */
  @JSONField(serialize=false)
  @JsonIgnore
  public String[] getFieldIndexKeys() {
    // Without an alias number, only the source name is a key. Otherwise both are keys, alias
    // first, so a lookup by either name succeeds. For example, entry "e", number "amt" and srcNum
    // "f1" give ["e.amt", "e.f1"].
    if (StringUtils.isEmpty(getNumber())) {
      return new String[] { getSrcFieldFullName() };
    }
    return new String[] { getFieldAliasFullName(), getSrcFieldFullName() };
  }

  /**
   * 获取字段的全名， 无字段编码取资源名称，有字段编码取字段编码
   *
   * @return 字段的全名
   */
  @JSONField(serialize=false)
  @JsonIgnore
  public String getFieldFullName() {
    // Uses the alias name when a number is present, and the source name otherwise.
    if (StringUtils.isEmpty(getNumber())) {
      return getSrcFieldFullName();
    }
    return getFieldAliasFullName();
  }

  /**
   * 获取字段编码（别名）的全名，存在分录时带分录前缀
   *
   * @return 字段编码的全名
   */
  @JSONField(serialize=false)
  @JsonIgnore
  public String getFieldAliasFullName() {
    // srcEntry "e" and number "amt" give "e.amt"; without an entry, just the number is returned.
    return StringUtils.isNotEmpty(srcEntry) ? srcEntry + "." + getNumber() : getNumber();
  }

  @JSONField(serialize=false)
  @JsonIgnore
  public String getSrcFieldFullName() {
    // Applies the same entry prefixing to srcNum.
    return StringUtils.isNotEmpty(srcEntry) ? srcEntry + "." + srcNum : srcNum;
  }

  public String[] getQueryFieldNames(String[] basePropAppendFieldNames) {
    String srcFieldFullName = getSrcFieldFullName();
    String[] result;
    // Each appended name is joined under the source field: "e.f1" with ["id", "name"] gives
    // ["e.f1.id", "e.f1.name"]. With no appended names, only the source name is queried.
    if (basePropAppendFieldNames != null && basePropAppendFieldNames.length > 0) {
      int totalLength = basePropAppendFieldNames.length;
      result = new String[totalLength];
      for (int i = 0; i < totalLength; i++) {
        result[i] = srcFieldFullName + "." + basePropAppendFieldNames[i];
      }
    } else {
      result = new String[] { srcFieldFullName };
    }
    return result;
  }

  @JSONField(serialize=false)
  @JsonIgnore
  public boolean hasAliaseNumber() {
    // Tests for null only, so an empty number counts as present here, whereas getFieldIndexKeys
    // treats it as absent.
    return getNumber() != null;
  }

  @JSONField(serialize=false)
  @JsonIgnore
  public boolean hasAliaseName() {
    return getName() != null;
  }

  @JSONField(serialize=false)
  @JsonIgnore
  public String getSrcNum() {
    return srcNum;
  }

  public void setSrcNum(String srcNum) {
    this.srcNum = srcNum;
  }

  @JSONField(serialize=false)
  @JsonIgnore
  public String getSrcEntry() {
    return srcEntry;
  }

  public void setSrcEntry(String srcEntry) {
    this.srcEntry = srcEntry;
  }

  @JSONField(serialize=false)
  @JsonIgnore
  public DataValueTypeEnum getDataType() {
    return dataType;
  }

  public void setDataType(DataValueTypeEnum dataType) {
    this.dataType = dataType;
  }

  @JSONField(serialize=false)
  @JsonIgnore
  public boolean isCustomizedField() {
    return customizedField;
  }

  @JSONField(serialize=false)
  @JsonIgnore
  public String getDefaultValue() {
    return defaultValue;
  }

  public void setDefaultValue(String defaultValue) {
    this.defaultValue = defaultValue;
  }

  @JSONField(serialize=false)
  @JsonIgnore
  public String getDefaultDisplayValue() {
    return defaultDisplayValue;
  }

  public void setDefaultDisplayValue(String defaultDisplayValue) {
    this.defaultDisplayValue = defaultDisplayValue;
  }

  public void setCustomizedField(boolean customizedField) {
    this.customizedField = customizedField;
  }

  @JSONField(serialize=false)
  @JsonIgnore
  public DimensionTypeEnum getDimType() {
    return dimType;
  }

  public void setDimType(DimensionTypeEnum dimType) {
    this.dimType = dimType;
  }
}
