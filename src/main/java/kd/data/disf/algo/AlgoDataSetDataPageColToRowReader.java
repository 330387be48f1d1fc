/*
 * Builds cached page rows from a data set where each data row carries one measure type. Rows
 * sharing a row key fill one output row, and the measure type value, mapped through transKeyMap,
 * picks which block of measure columns receives that row's measures. fetchFromDataRow gets the row
 * buffer from the inherited row-key logic, writes the measures, and converts dimensions only for a
 * new key through fetchNewRowDimensions, which subclasses extend. A returned index past the
 * current write index tells the caller the page is full.
 */
package kd.data.disf.algo;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Map;

import kd.bos.algo.Row;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.StringUtils;
import kd.data.driver.datasource.common.IColumnValueConverter;

/**
 * 列转行返回数据集组织的行键缓存
 */
public class AlgoDataSetDataPageColToRowReader extends AlgoDataSetDataPageReader {

    private static final long serialVersionUID = 9223178689740195501L;

    private static final Log logger = LogFactory.getLog(AlgoDataSetDataPageColToRowReader.class);

    // 度量类型列的读取下标
    protected int measureTypeReadIndex = 0;
    // 维度层级转换类型的读取下标
    protected int dimHeirarchyTransTypeReadIndex = 0;
    // 列转行查询的度量数量
    protected int colToRowSize;
    // 是否压制度量值类型错误数据
    protected boolean suppressMeasureTransformError;

    // 度量类型值和列转行位置序号映射
    protected transient Map<Object, Integer> transKeyMap;

    /**
     * @param pageSize                      每页缓存行数量
     * @param outputColumnCnt               输出列的数量
     * @param baseFieldReadWriteIndexs      基础字段（度量）读取和写入下标：字段名称 = {数据集读取下标, 输出写入下标}
     */
    protected AlgoDataSetDataPageColToRowReader(int pageSize, int outputColumnCnt,
                                                Map<String, Integer[]> baseFieldReadWriteIndexs, Map<String, Integer[]> rowKeyDimReadWriteIndexs,
                                                IColumnValueConverter<Object, Object[][]> dimGroupConverter, boolean superLongData) {
        super(pageSize, outputColumnCnt, baseFieldReadWriteIndexs, dimGroupConverter, rowKeyDimReadWriteIndexs, superLongData);
        // Number of measures per type; the type ordinal times this count gives the start of that
        // type's column block.
        queryMeasureCnt = baseFieldReadWriteIndexs.size();
    }

    public AlgoDataSetDataPageColToRowReader(int pageSize, int outputColumnCnt,
                                             Map<String, Integer[]> baseFieldReadWriteIndexs, Map<String, Integer[]> rowKeyDimReadWriteIndexs,
                                             Map<Object, Integer> transKeyMap, IColumnValueConverter<Object, Object[][]> dimGroupConverter, boolean superLongData) {
        this(pageSize, outputColumnCnt, baseFieldReadWriteIndexs, rowKeyDimReadWriteIndexs, dimGroupConverter, superLongData);
        this.transKeyMap = transKeyMap;

        // Checked after assignment, since without at least one measure type no data row could be
        // placed.
        if (transKeyMap == null || transKeyMap.isEmpty()) {
            throw new KDBizException("无效的度量类型转换查询Map");
        }
    }

    @Override
    public String toString() {
        return "AlgoDataSetDataPageColToRowReader [suppressMeasureTransformError=" + suppressMeasureTransformError
                + ", rowKeyDimReadWriteIndexs=" + rowKeyDimReadWriteIndexs + ", currentRowKey=" + currentRowKey
                + ", rowKeyBuffer=" + Arrays.toString(rowKeyBuffer) + ", transKeyMap=" + transKeyMap + "]";
    }

    @Override
    public void clear() {
        super.clear();
        // Reset so the next page starts with no row written and its first data row is not taken as
        // continuing the previous page's last key.
        currentWriteRowIndex = -1;
        currentRowKey = null;
    }

    @Override
    protected void customizedRowKeyDimensionData(boolean asNewRow, Object[] outputTarget) {
    }

    @Override
    public int fetchFromDataRow(Row dataRow) {
        if (dataRow != null) {
            Object[] writeCacheRow = fetchRowKeyDimensions(dataRow);
            // An empty buffer means the page is full, so an index past the current one signals a
            // page change.
            if (writeCacheRow != null && writeCacheRow.length == 0) {
                return currentWriteRowIndex + 1;
            }
            // 行键与上一行相同时(同一行键的其它度量类型), 写入当前行, 维度已转码
            boolean newRow = writeCacheRow != null;
            if (!newRow) {
                writeCacheRow = pageValues[currentWriteRowIndex];
            }
            // Unknown types map to -1 and give a negative start. For example, with types A=0 and
            // B=1 and 3 measures, B adds offset 3 to each write index, while an unknown type gives
            // -3.
            int transStartPos = transKeyMap.getOrDefault(dataRow.get(measureTypeReadIndex), -1) * queryMeasureCnt;
            if (transStartPos < 0) {
                logger.error(String.format("无效的度量值类型值：%s; 类型KeyMap=%s",
                        dataRow.get(measureTypeReadIndex), transKeyMap));
                // With suppression, the data row is skipped and the write index is unchanged.
                if (suppressMeasureTransformError) {
                    return currentWriteRowIndex;
                }
                throw new KDBizException(String.format("无效的度量值类型值：%s; 类型KeyMap=%s",
                        dataRow.get(measureTypeReadIndex), transKeyMap));
            }
            for (Integer[] readWriteIdx : baseFieldReadWriteIndexs.values()) {
                Object data = dataRow.get(readWriteIdx[0]);
                // Empty strings are stored as null. With superLongData, other values become
                // BigDecimal through their string form, which throws NumberFormatException for
                // non-numeric text.
                if (data == null || StringUtils.isEmpty(data.toString())) {
                    data = null;
                }
                writeCacheRow[transStartPos + readWriteIdx[1]] = (superLongData && data != null ? new BigDecimal(String.valueOf(data)) : data);
            }
            // Dimensions are converted once per key, on its first data row; a true result means
            // the page filled up.
            if (newRow && fetchNewRowDimensions(writeCacheRow, dataRow)) {
                return currentWriteRowIndex + 1;
            }
        }
        return currentWriteRowIndex;
    }

    // 新行的维度转码; 数据页已满需要换页时返回true
    protected boolean fetchNewRowDimensions(Object[] outputTarget, Row dataRow) {
        fetchDimensionRowKey(outputTarget);
        return false;
    }

    @Override
    protected void fetchDimensionRowKey(Object[] outputTarget) {
        rowKeyDimReadWriteIndexs.forEach((number, index) -> {
            // 合并的会计期间已在读取行键时写入，无需转换
            if (index.length == 3) {
                return;
            }
            // The converter index is the read index minus one, and a null result leaves the raw
            // value in place.
            Object[][] dimGroupInfoBufs = dimGroupConverter.convert(index[0] - 1, outputTarget[index[1]]);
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
        });
    }
}
