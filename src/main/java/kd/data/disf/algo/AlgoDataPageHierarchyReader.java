/*
 * Reads data pages where each data row is one output row key with its measures in fixed columns,
 * with no measure-type column-to-row handling. Hierarchy dimensions are then expanded and the
 * remaining dimensions converted through the inherited methods. The reader is built through the
 * parent's protected constructor, so transKeyMap stays unassigned and converter indexes are not
 * shifted.
 */
package kd.data.disf.algo;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Map;

import kd.bos.algo.Row;
import kd.bos.util.StringUtils;
import kd.data.driver.datasource.common.IColumnValueConverter;

/**
 * 带层级的维度转码和帐表的度量转码固化到缓存数组
 */
public class AlgoDataPageHierarchyReader extends AlgoDataPageHierarchyColToRowReader {

    private static final long serialVersionUID = 9223178689740195501L;

    public AlgoDataPageHierarchyReader(int pageSize, int outputColumnCnt,
                                       Map<String, Integer[]> baseFieldReadWriteIndexs, Map<String, Integer[]> rowKeyDimReadWriteIndexs,
                                       IColumnValueConverter<Object, Object[][]> dimGroupConverter, Integer[] hierarchyDimColIndexs, boolean superLongData,
                                       Map<String, String> originalDimNumberMap, Map<String, String> rigidConditionDimMemMap) {
        super(pageSize, outputColumnCnt, baseFieldReadWriteIndexs, rowKeyDimReadWriteIndexs, dimGroupConverter, hierarchyDimColIndexs, superLongData,
                originalDimNumberMap, rigidConditionDimMemMap);
    }

    @Override
    public int fetchFromDataRow(Row dataRow) {
        if (dataRow != null) {
            Object[] rowBuf = fetchRowKeyDimensions(dataRow);
            // An empty buffer signals a full page, and returning an index past the current one
            // tells the caller to switch pages.
            if (rowBuf != null && rowBuf.length == 0) {
                return currentWriteRowIndex + 1;
            }
            // A null buffer writes nothing for this data row.
            if (rowBuf == null) {
                return currentWriteRowIndex;
            }
            for (Integer[] readWriteIndex : baseFieldReadWriteIndexs.values()) {
                Object data = dataRow.get(readWriteIndex[0]);
                // Three-index fields merge a year column and a period column into epoch
                // milliseconds of the first day of that month at local midnight. The year drops
                // its first two characters and the period its first three before parsing, and the
                // month is decreased by one because Calendar months count from zero.
                if (readWriteIndex.length == 3) {
                    int year = Integer.parseInt(data.toString().substring(2));
                    int month = Integer.parseInt(dataRow.get(readWriteIndex[1]).toString().substring(3)) - 1;
                    Calendar cal = Calendar.getInstance();
                    cal.set(year, month, 1, 0, 0, 0);
                    cal.set(Calendar.MILLISECOND, 0);
                    rowBuf[readWriteIndex[2]] = cal.getTimeInMillis();
                    continue;
                }
                if (data == null || StringUtils.isEmpty(data.toString())) {
                    data = null;
                }
                rowBuf[readWriteIndex[1]] = (superLongData && data != null ? new BigDecimal(String.valueOf(data)) : data);
            }
            // True means the page ran out of slots during expansion.
            if (fetchDimensionHierarchy(rowBuf, dataRow)) {
                return currentWriteRowIndex + 1;
            }
            // The original row is converted last, after the expansion has copied its raw values.
            fetchDimensionRowKey(rowBuf);
        }
        return currentWriteRowIndex;
    }
}
