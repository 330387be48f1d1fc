/*
 * Expands hierarchy dimensions while reading column-to-row data pages. For each hierarchy
 * dimension member, the dimension group converter returns entries, and each entry becomes its own
 * output row; when several hierarchy dimensions expand, the rows form their cross product. On a
 * new row key, fetchNewRowDimensions first records where the key starts. It then expands the
 * hierarchy columns into the following page slots and finally converts the original row's other
 * dimensions; the copied rows are converted inside the expansion. Later data rows of the same key
 * write their measures into the last expanded row, and fetchFromDataRow copies that measure block
 * back to every earlier row of the key. If the page runs out of slots during expansion, the
 * partial rows are nulled and an index past the page end is returned.
 */
package kd.data.disf.algo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.algo.Row;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.data.driver.datasource.common.IColumnValueConverter;

/**
 * 带层级的维度转码和帐表的度量转码固化到缓存数组
 */
public class AlgoDataPageHierarchyColToRowReader extends AlgoDataSetDataPageColToRowReader {

    private static final long serialVersionUID = 9223178689740195501L;
    private static final Log logger = LogFactory.getLog(AlgoDataPageHierarchyColToRowReader.class);

    // 级次维度在元数据对应的位置，从0开始
    protected Integer[] hierarchyDimColIndexs;
    // 维度名称和原始维度英文名map
    private Map<String, String> originalDimNumberMap;
    // 维度名称和刚性条件固定值map
    private Map<String, String> rigidConditionDimMemMap;
    // 当前行键展开的首行下标
    protected int keyRowStartIndex;

    /**
     * Assigns transKeyMap after delegating, because the protected constructor leaves it unset; the
     * non-empty check of the parent's public constructor is not applied on this path.
     */
    public AlgoDataPageHierarchyColToRowReader(int pageSize, int outputColumnCnt,
                                               Map<String, Integer[]> baseFieldReadWriteIndexs, Map<String, Integer[]> rowKeyDimReadWriteIndexs,
                                               Map<Object, Integer> transKeyMap, IColumnValueConverter<Object, Object[][]> dimGroupConverter, Integer[] hierarchyDimColIndexs, boolean superLongData, Map<String, String> originalDimNumberMap, Map<String, String> rigidConditionDimMemMap) {
        this(pageSize, outputColumnCnt, baseFieldReadWriteIndexs, rowKeyDimReadWriteIndexs, dimGroupConverter, hierarchyDimColIndexs, superLongData, originalDimNumberMap, rigidConditionDimMemMap);
        this.transKeyMap = transKeyMap;
    }

    /**
     * Leaves transKeyMap unassigned, which fetchDimensionRowKey treats as having no measure-type
     * conversion, so it uses the unshifted converter indexes.
     */
    protected AlgoDataPageHierarchyColToRowReader(int pageSize, int outputColumnCnt,
                                                  Map<String, Integer[]> baseFieldReadWriteIndexs, Map<String, Integer[]> rowKeyDimReadWriteIndexs,
                                                  IColumnValueConverter<Object, Object[][]> dimGroupConverter, Integer[] hierarchyDimColIndexs, boolean superLongData,
                                                  Map<String, String> originalDimNumberMap, Map<String, String> rigidConditionDimMemMap) {
        super(pageSize, outputColumnCnt, baseFieldReadWriteIndexs, rowKeyDimReadWriteIndexs, dimGroupConverter, superLongData);
        this.dimGroupConverter = dimGroupConverter;
        this.hierarchyDimColIndexs = hierarchyDimColIndexs;
        this.originalDimNumberMap = originalDimNumberMap;
        this.rigidConditionDimMemMap = rigidConditionDimMemMap;
    }

    @Override
    public int fetchFromDataRow(Row dataRow) {
        // Captured before super runs, because super moves the index forward for a new key and for
        // its hierarchy expansion.
        int lastRowIndex = currentWriteRowIndex;
        int result = super.fetchFromDataRow(dataRow);
        // 读取的是另一页
        if (result > pageValues.length - 1) {
            return result;
        }
        // 同一行键的其它度量类型：将度量值同步到该行键展开的其它行
        if (currentWriteRowIndex == lastRowIndex) {
            // Measures of all types occupy the trailing columns. For example, outputColumnCnt 20
            // with 2 measure types of 3 measures each gives measureStart 14, so columns 14 to 19
            // are copied from the last expanded row to rows keyRowStartIndex through
            // currentWriteRowIndex-1.
            int measureStart = outputColumnCnt - transKeyMap.size() * queryMeasureCnt;
            for (int i = keyRowStartIndex; i < currentWriteRowIndex; i++) {
                System.arraycopy(pageValues[currentWriteRowIndex], measureStart, pageValues[i], measureStart, outputColumnCnt - measureStart);
            }
        }
        return result;
    }

    // 新的行键：先展开层级维度，再转码原始行的其它维度
    @Override
    protected boolean fetchNewRowDimensions(Object[] outputTarget, Row dataRow) {
        // Index of the original row, recorded before expansion so that later measure types can
        // reach every row this key expands into.
        keyRowStartIndex = currentWriteRowIndex;
        // The short-circuit skips converting the original row's other dimensions once expansion
        // has filled the page. It still runs after a row was dropped because a conversion was
        // missing.
        return fetchDimensionHierarchy(outputTarget, dataRow) || super.fetchNewRowDimensions(outputTarget, dataRow);
    }

    @Override
    public String toString() {
        return "AlgoDataPageHierarchyColToRowReader [hierarchyDimColIndexs=" + Arrays.toString(hierarchyDimColIndexs)
                + ", dimGroupConverter=" + dimGroupConverter + "]";
    }

    @Override
    protected void fetchDimensionRowKey(Object[] outputTarget) {
        // Hierarchy columns are skipped because fetchDimensionHierarchy has already filled them
        // with converted level data.
        List<Integer> hierarchyDimIndex = Arrays.asList(hierarchyDimColIndexs);
        rowKeyDimReadWriteIndexs.forEach((number, index) -> {
            // 合并的会计期间已在读取行键时写入，无需转换
            if (index.length != 3 && !hierarchyDimIndex.contains(index[1])) {
                int dimGroupConvertIdx;
                // transKeyMap is null for the plain hierarchy reader, so that reader keeps the
                // read index as the converter index, while the column-to-row parent always
                // subtracts one.
                if (transKeyMap != null && transKeyMap.size() != 0) {
                    // 有度量类型转换时，维度转码下标减1
                    dimGroupConvertIdx = index[0] - 1;
                } else {
                    // 无度量类型转换时，维度转码下标不减1
                    dimGroupConvertIdx = index[0];
                }
                Object[][] dimGroupInfoBufs = dimGroupConverter.convert(dimGroupConvertIdx, outputTarget[index[1]]);
                // A null result leaves the raw member value in place.
                if (dimGroupInfoBufs != null) {
                    if (displayNumberDimSet.contains(number)) {
                        // 名称加编码
                        Object[] dimGroupInfoBuf = dimGroupInfoBufs[0];
                        outputTarget[index[1]] = outputTarget[index[1]] + " " + dimGroupInfoBuf[0];
                    } else {
                        // 显示名称
                        Object[] dimGroupInfoBuf = dimGroupInfoBufs[0];
                        System.arraycopy(dimGroupInfoBuf, 0, outputTarget, index[1], 1);
                    }
                }
            }
        });
    }

    /**
     * Expands each hierarchy column whose next slot is still null. Each converter entry supplies
     * three values for slots dimIndex to dimIndex+2. Entry 0 goes into the rows already present,
     * and each further entry gets copies of those rows in the next page slots. For example,
     * dimension A with 2 entries and B with 3: A yields the original row plus one copy, then B
     * gives entry 0 to both rows and adds four copies, six rows in all. Returns true only when the
     * page ran out of slots; a missing conversion clears the key's rows and returns false.
     */
    protected boolean fetchDimensionHierarchy(Object[] outputTarget, Row dataRow) {
        // Converter index for hierarchy dimensions. It counts only the columns actually converted,
        // separately from the row-key read indexes.
        int dimGroupIndex = 0;
        // 原始行的下标，之后展开的行依次写在其后
        int rowStartIndex = currentWriteRowIndex;
        List<Object[]> copyRowBufList = new ArrayList<>(10);
        // A null entity entry disables the year-period branch for every hierarchy column.
        Integer[] entityIndex = rowKeyDimReadWriteIndexs.get(originalDimNumberMap.get("entity"));
        for (int dimIndex : hierarchyDimColIndexs) {
            // 跳过已填充层级信息的位置
            if (outputTarget[dimIndex + 1] == null) {
                // Kept before the slot is overwritten so that the code-plus-name display can
                // prefix the raw member number.
                Object memberNumber = outputTarget[dimIndex];
                List<Object[]> dimCopyRowBufList = null;
                Object[][] dimGroupInfoBuf;
                // 级次需要根据不同的年度期间进行区分
                if (entityIndex != null && (entityIndex[1] == dimIndex)) {
                    StringBuilder dateStringBuilder = new StringBuilder();
                    Integer[] yearIndex = rowKeyDimReadWriteIndexs.get(originalDimNumberMap.get("year"));
                    Integer[] periodIndex = rowKeyDimReadWriteIndexs.get(originalDimNumberMap.get("period"));
                    // Year and period come from the data row when they are row-key columns,
                    // otherwise from the rigid condition values.
                    String year = yearIndex == null ? rigidConditionDimMemMap.get("year") : dataRow.get(yearIndex[0]).toString();
                    int periodConvertIndex;
                    String period;
                    if (periodIndex == null) {
                        period = rigidConditionDimMemMap.get("period");
                        // 获取刚性期间的静态转码下标
                        periodConvertIndex = rowKeyDimReadWriteIndexs.size();
                        Iterator<String> iterator = rigidConditionDimMemMap.keySet().iterator();
                        while (iterator.hasNext() && !"period".equals(iterator.next())) {
                            periodConvertIndex++;
                        }
                    } else {
                        periodConvertIndex = periodIndex[0];
                        period = dataRow.get(periodIndex[0]).toString();
                    }
                    Object[][] periodDimGroupInfo = dimGroupConverter.convert(periodConvertIndex, period);
                    if (periodDimGroupInfo == null) {
                        // 期间转码缺失，按层级转码缺失跳过
                        dimGroupInfoBuf = null;
                    } else {
                        // The key is the year without its first two characters, followed by the
                        // fourth field of the period entry when it has four fields, else its
                        // second. The text must parse as an int, otherwise NumberFormatException
                        // is thrown.
                        dateStringBuilder.append(year.substring(2));
                        dateStringBuilder.append(periodDimGroupInfo[0].length == 4 ? periodDimGroupInfo[0][3] : periodDimGroupInfo[0][1]);
                        dimGroupInfoBuf = dimGroupConverter.convert(dimGroupIndex++, outputTarget[dimIndex], Integer.parseInt(dateStringBuilder.toString()));
                    }
                } else {
                    dimGroupInfoBuf = dimGroupConverter.convert(dimGroupIndex++, outputTarget[dimIndex]);
                }

                // 层级转码缺失跳过
                if (dimGroupInfoBuf == null) {
                    // 清空原始行及已展开的行并回退写入下标, 忘记该行键以丢弃其它度量类型
                    for (int i = rowStartIndex; i <= currentWriteRowIndex; i++) {
                        // Slots are replaced with empty full-width arrays rather than null,
                        // because expansion copies straight into
                        // pageValues[++currentWriteRowIndex].
                        pageValues[i] = new Object[outputColumnCnt];
                    }
                    currentWriteRowIndex = rowStartIndex - 1;
                    currentRowKey = null;
                    // Returning false means no page change; this key's rows are simply dropped.
                    return false;
                }

                for (int i = 0; i < dimGroupInfoBuf.length; i++) {
                    if (dimCopyRowBufList == null) {
                        dimCopyRowBufList = new ArrayList<>(10);
                    }
                    // An empty copy list means no earlier dimension has expanded, so this
                    // dimension expands the original row alone.
                    if (copyRowBufList.isEmpty()) {
                        if (i == 0) {
                            Object[] objects = dimGroupInfoBuf[i];
                            System.arraycopy(objects, 0, outputTarget, dimIndex, 3);
                            // 编码名称显示
                            if (displayNumberIndexSet.contains(dimIndex)) {
                                outputTarget[dimIndex + 2] = memberNumber + " " + outputTarget[dimIndex + 2];
                            }
                        } else {
                            if (i == 1) {
                                // The original row joins this dimension's list once a second entry
                                // appears. It is then counted when trimming and carried into later
                                // dimensions.
                                dimCopyRowBufList.add(outputTarget);
                            }
                            // 读完一页超出数组界限了，把本行删除并退出
                            if (checkAndDeleteUnnecessaryData(dimCopyRowBufList, copyRowBufList)) {
                                return true;
                            }
                            // Copies take the whole original row, including measure values already
                            // written and dimensions not yet converted.
                            Object[] rowBuf = pageValues[++currentWriteRowIndex];
                            System.arraycopy(outputTarget, 0, rowBuf, 0, outputTarget.length);
                            Object[] objects = dimGroupInfoBuf[i];
                            System.arraycopy(objects, 0, rowBuf, dimIndex, 3);
                            // 编码名称显示
                            if (displayNumberIndexSet.contains(dimIndex)) {
                                rowBuf[dimIndex + 2] = memberNumber + " " + rowBuf[dimIndex + 2];
                            }
                            dimCopyRowBufList.add(rowBuf);
                        }
                    } else {
                        if (i == 0) {
                            // Entry 0 updates every row produced so far, including the original.
                            for (Object[] rowBuf : copyRowBufList) {
                                Object[] objects = dimGroupInfoBuf[i];
                                System.arraycopy(objects, 0, rowBuf, dimIndex, 3);
                                // 编码名称显示
                                if (displayNumberIndexSet.contains(dimIndex)) {
                                    rowBuf[dimIndex + 2] = memberNumber + " " + rowBuf[dimIndex + 2];
                                }
                            }
                        } else {
                            // Each further entry clones every existing row, so the row count is
                            // multiplied by the number of entries.
                            for (Object[] copyBuf : copyRowBufList) {
                                // 读完一页超出数组界限了，把本行删除并退出
                                if (checkAndDeleteUnnecessaryData(dimCopyRowBufList, copyRowBufList)) {
                                    return true;
                                }
                                Object[] rowBuf = pageValues[++currentWriteRowIndex];
                                System.arraycopy(copyBuf, 0, rowBuf, 0, copyBuf.length);
                                Object[] objects = dimGroupInfoBuf[i];
                                System.arraycopy(objects, 0, rowBuf, dimIndex, 3);
                                // 编码名称显示
                                if (displayNumberIndexSet.contains(dimIndex)) {
                                    rowBuf[dimIndex + 2] = memberNumber + " " + rowBuf[dimIndex + 2];
                                }
                                dimCopyRowBufList.add(rowBuf);
                            }
                        }
                    }
                }
                // Rows expanded by this dimension become the base for the next one; a single-entry
                // dimension adds nothing.
                if (dimCopyRowBufList != null) {
                    copyRowBufList.addAll(dimCopyRowBufList);
                }
            }
        }
        // 原始行由调用方转码，这里只对复制出来的行进行维度转码
        copyRowBufList.remove(outputTarget);
        // Copies were taken from unconverted dimension values, so each one needs its own
        // conversion.
        for (Object[] copyRowBuf : copyRowBufList) {
            fetchDimensionRowKey(copyRowBuf);
        }
        return false;
    }

    /**
     * Called before writing the next copy. When the write index already holds the page's last
     * slot, it nulls the trailing slots counted by both lists and returns true, leaving the index
     * unchanged. For example, page length 100, index 99 and lists of 2 and 3 rows clear slots 99
     * down to 95.
     */
    public boolean checkAndDeleteUnnecessaryData(List<Object[]> dimCopyRowBufList, List<Object[]> copyRowBufList) {
        if (currentWriteRowIndex == pageValues.length - 1) {
            for (int i = pageValues.length - 1; i > currentWriteRowIndex - (dimCopyRowBufList.size() + copyRowBufList.size()); i--) {
                pageValues[i] = null;
            }
            return true;
        }
        return false;
    }
}
