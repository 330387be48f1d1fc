package kd.data.driver.datasource.enums;

/**
 * 查询结果行中被选择的维度类型，用于区分各类维度的读取索引
 */
public enum SelectDimTypeEnum {

  /** 行主键维度 */
  RowKeyDim,

  /** 层级维度 */
  HierarchyDim,

  /** 度量类型维度 */
  MeasureTypeDim
}
