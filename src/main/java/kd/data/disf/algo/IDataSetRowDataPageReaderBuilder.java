/*
 * Collects page-reader settings from a cache parameter object and builds one of four page readers,
 * chosen by whether column-to-row transformation and dimension hierarchy are required. The
 * constructor copies each setting, and setters may change them afterwards. build then checks the
 * required maps, works out the output row width for the chosen reader type and applies the
 * remaining options to the new reader. The nested enum maps the two flags to a type code and back.
 */
package kd.data.disf.algo;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.data.disf.qing.IDataQingDataProviderCacheParam;
import kd.data.driver.datasource.common.IColumnValueConverter;

public class IDataSetRowDataPageReaderBuilder {
    /**
     * Used only by build, to log the settings when info logging is enabled.
     */
    private static Log logger = LogFactory.getLog(IDataSetRowDataPageReaderBuilder.class);
    /**
     * 数据类型：原始数据、行列转换、层级原始数据、层级列转行数据
     */
    public enum IDataSetRowDataPageReaderType implements Serializable {
        /**
         * Each code is 1 for column-to-row plus 2 for hierarchy, which parse relies on; changing a
         * code breaks that mapping.
         */
        Original(0, false, false),
        ColToRow(1, true, false),
        Original_With_Hierarchy(2, false, true),
        ColToRow_With_Hierarchy(3, true, true);
        private int code;
        private boolean colToRow;
        private boolean hierarchy;

        IDataSetRowDataPageReaderType(int code, boolean colToRow, boolean hierarchy) {
            this.code = code;
            this.colToRow = colToRow;
            this.hierarchy = hierarchy;
        }

        public boolean isColToRow() {
            return colToRow;
        }

        public boolean isHierarchy() {
            return hierarchy;
        }

        public int getCode() {
            return code;
        }

        /**
         * Codes 1 to 3 map to their constants; 0 and any other value, negative or unknown, fall
         * back to Original.
         */
        public static IDataSetRowDataPageReaderType parseIntCode(int code) {
            switch (code) {
                case 1: {
                    return ColToRow;
                }
                case 2: {
                    return Original_With_Hierarchy;
                }
                case 3: {
                    return ColToRow_With_Hierarchy;
                }
                default:
                    return Original;
            }
        }

        /**
         * Adds 1 for column-to-row and 2 for hierarchy, e.g. true and true give 3,
         * ColToRow_With_Hierarchy; false and true give 2, Original_With_Hierarchy.
         */
        public static IDataSetRowDataPageReaderType parse(boolean colToRow, boolean hierarchy) {
            int readerType = 0;
            if (colToRow) {
                readerType = 1;
            }
            return parseIntCode(readerType + (hierarchy ? 2 : 0));
        }
    }

    /**
     * Together with needDimHierarchy this chooses the reader type in build.
     */
    private boolean needColumnToRowTransformation;
    private boolean needDimHierarchy;
    /**
     * Copied onto the built reader after construction; starts as true.
     */
    private boolean supressFetchExcceedPageSizeException;
    /**
     * Rows per page for each reader built.
     */
    private int pageSize;
    private IColumnValueConverter<Object, Object[][]> dimGroupConverter;
    /**
     * Its size sets how many output columns each base field gets in the column-to-row readers.
     */
    private Map<Object, Integer> transKeyMap;
    /**
     * build rejects this map when it is null or empty, for every reader type.
     */
    private Map<String, Integer[]> baseFieldReadWriteIndexs;
    /**
     * Required for the column-to-row types; the hierarchy column-to-row type also takes its row
     * width from it.
     */
    private Map<String, Integer[]> rowKeyDimReadWriteIndexs;
    /**
     * Turned into an Integer array for the hierarchy readers.
     */
    private List<Integer> hierarchyDimColIndexs;
    private boolean superLongData;
    /**
     * Passed only to the two hierarchy readers, as is rigidConditionDimMemMap.
     */
    private Map<String, String> originalDimNumberMap;
    private Map<String, String> rigidConditionDimMemMap;
    /**
     * Both display sets are passed to every built reader after construction.
     */
    protected Set<String> displayNumberDimSet;
    protected Set<Integer> displayNumberIndexSet;

    @SuppressWarnings("unchecked")
    public IDataSetRowDataPageReaderBuilder(int pageSize, IDataQingDataProviderCacheParam cacheParam) {
        super();
        this.pageSize = pageSize;
        this.needDimHierarchy = cacheParam.isNeedDimHierarchy();
        this.needColumnToRowTransformation = cacheParam.isNeedColumnToRowTransformation();
        this.transKeyMap = cacheParam.getTransKeyMap();
        this.hierarchyDimColIndexs = cacheParam.getHierarchyDimColIndexs();
        // The converter is cast unchecked to the Object-to-Object[][] form that the readers take.
        this.dimGroupConverter = (IColumnValueConverter<Object, Object[][]>) cacheParam.getDimGroupConverter();
        this.baseFieldReadWriteIndexs = cacheParam.getBaseFieldReadWriteIndexs();
        this.rowKeyDimReadWriteIndexs = cacheParam.getRowKeyDimReadWriteIndexs();
        this.superLongData = cacheParam.isSuperLongData();
        this.originalDimNumberMap = cacheParam.getOriginalDimNumberMap();
        this.rigidConditionDimMemMap = cacheParam.getRigidConditionDimMemMap();
        this.supressFetchExcceedPageSizeException = true;
        this.displayNumberDimSet = cacheParam.getDisplayNumberDimSet();
        this.displayNumberIndexSet = cacheParam.getDisplayNumberIndexSet();
    }

    @Override
    public String toString() {
        return "IDataSetRowDataPageReaderBuilder [needColumnToRowTransformation=" + needColumnToRowTransformation
                + ", needDimHierarchy=" + needDimHierarchy + ", supressFetchExcceedPageSizeException="
                + supressFetchExcceedPageSizeException + ", pageSize=" + pageSize + ", dimGroupConverter="
                + dimGroupConverter + ", transKeyMap=" + transKeyMap + ", baseFieldReadWriteIndexs="
                + baseFieldReadWriteIndexs + ", rowKeyDimReadWriteIndexs=" + rowKeyDimReadWriteIndexs
                + ", hierarchyDimColIndexs=" + hierarchyDimColIndexs + ", superLongData=" + superLongData + "]";
    }

    public IDataSetRowDataPageReader build() {
        // Validation runs before any reader is created, so a missing setting fails with a
        // KDBizException rather than inside a reader constructor.
        IDataSetRowDataPageReaderType readerType = IDataSetRowDataPageReaderType.parse(needColumnToRowTransformation,
                needDimHierarchy);
        if (logger.isInfoEnabled()) {
            logger.info(String.format(
                    "Start build IDataSetRowDataPageReader: readerType=%s, pageSize=%s, needColumnToRowTransformation=%s, needDimHierarchy=%s, baseFieldReadWriteIndexs=%s, rowKeyDimReadWriteIndex=%s, transKeyMap=%s, hierarchyDimColIndexs=%s, dimGroupConverter=%s, superLongData=%s",
                    readerType, pageSize, needColumnToRowTransformation, needDimHierarchy, baseFieldReadWriteIndexs,
                    rowKeyDimReadWriteIndexs, transKeyMap, hierarchyDimColIndexs, dimGroupConverter, superLongData));
        }
        // Every reader type reads measures through this map.
        if (baseFieldReadWriteIndexs == null || baseFieldReadWriteIndexs.isEmpty()) {
            throw new KDBizException("基础数据字段读写的索引Map为空！");
        }

        // The column-to-row readers place row-key columns first, so the row-key map must have
        // entries.
        if ((readerType == IDataSetRowDataPageReaderType.ColToRow
                || readerType == IDataSetRowDataPageReaderType.ColToRow_With_Hierarchy)
                && (rowKeyDimReadWriteIndexs == null || rowKeyDimReadWriteIndexs.isEmpty())) {
            throw new KDBizException("数据读写的RowKey维度字段列索引Map为空！");
        }
        // Hierarchy readers need the converter to resolve dimension groups.
        if (needDimHierarchy && dimGroupConverter == null) {
            throw new KDBizException("维度层级转换器为空！");
        }
        AlgoDataSetDataPageReader reader;
        switch (readerType) {
            case Original: {
                // One output column per base field and per row-key dimension, e.g. 3 measures and
                // 2 dimensions give 5 columns.
                reader = new AlgoDataSetDataPageReader(this.pageSize,
                        baseFieldReadWriteIndexs.size() + rowKeyDimReadWriteIndexs.size(), baseFieldReadWriteIndexs,
                        dimGroupConverter, rowKeyDimReadWriteIndexs, this.superLongData);
                break;
            }
            case ColToRow: {
                // Row-key columns come first, then one column per transform key for each base
                // field, e.g. 2 dimensions, 12 keys and 1 measure give 2 + 12 * 1 = 14 columns.
                reader = new AlgoDataSetDataPageColToRowReader(this.pageSize,
                        rowKeyDimReadWriteIndexs.size() + transKeyMap.size() * baseFieldReadWriteIndexs.size(),
                        baseFieldReadWriteIndexs, rowKeyDimReadWriteIndexs, transKeyMap, dimGroupConverter,
                        this.superLongData);
                break;
            }
            case Original_With_Hierarchy: {
                // Width is one past the highest base-field write index, skipping fields read
                // without output, e.g. write indexes 0, 4 and null give 5 columns.
                Iterator<Integer[]> iterator = baseFieldReadWriteIndexs.values().iterator();
                int maxWriteIndex = 0;
                while (iterator.hasNext()) {
                    Integer[] next = iterator.next();
                    if (next[1] == null)
                        continue;
                    maxWriteIndex = Math.max(next[1], maxWriteIndex);
                }

                reader = new AlgoDataPageHierarchyReader(this.pageSize, maxWriteIndex + 1, baseFieldReadWriteIndexs,
                        rowKeyDimReadWriteIndexs, dimGroupConverter, hierarchyDimColIndexs.toArray(new Integer[0]),
                        this.superLongData, originalDimNumberMap, rigidConditionDimMemMap);
                break;
            }
            case ColToRow_With_Hierarchy: {
                // Width is one past the highest row-key write index, plus one column per transform
                // key for each base field, e.g. highest index 2, 12 keys and 1 measure give 3 + 12
                // = 15.
                Iterator<Integer[]> iterator = rowKeyDimReadWriteIndexs.values().iterator();
                int maxWriteIndex = 0;
                while (iterator.hasNext()) {
                    Integer[] next = iterator.next();
                    if (next[1] == null)
                        continue;
                    maxWriteIndex = Math.max(next[1], maxWriteIndex);
                }
                reader = new AlgoDataPageHierarchyColToRowReader(this.pageSize,
                        maxWriteIndex + 1 + transKeyMap.size() * baseFieldReadWriteIndexs.size(), baseFieldReadWriteIndexs,
                        rowKeyDimReadWriteIndexs, transKeyMap, dimGroupConverter,
                        hierarchyDimColIndexs.toArray(new Integer[0]), this.superLongData, originalDimNumberMap,
                        rigidConditionDimMemMap);
                break;
            }
            default:
                return null;
        }
        // These are applied after construction because the reader's own reset forces suppression
        // to true; the builder's value then overrides it.
        reader.setSupressFetchExcceedPageSizeException(this.supressFetchExcceedPageSizeException);
        reader.setDisplayNumberDimSet(this.displayNumberDimSet);
        reader.setDisplayNumberIndexSet(this.displayNumberIndexSet);
        return reader;
    }

    public boolean isSupressFetchExcceedPageSizeException() {
        return supressFetchExcceedPageSizeException;
    }

    /**
     * Returns the builder for chaining; affects only readers built afterwards.
     */
    public IDataSetRowDataPageReaderBuilder setSupressFetchExcceedPageSizeException(
            boolean supressFetchExcceedPageSizeException) {
        this.supressFetchExcceedPageSizeException = supressFetchExcceedPageSizeException;
        return this;
    }

    /**
     * @return the pageSize
     */
    public int getPageSize() {
        return pageSize;
    }

    /**
     * @param pageSize
     *            the pageSize to set
     */
    public IDataSetRowDataPageReaderBuilder setPageSize(int pageSize) {
        // Affects only readers built after the call; returns the builder for chaining.
        this.pageSize = pageSize;
        return this;
    }

    /**
     * @return the transKeyMap
     */
    public Map<Object, Integer> getTransKeyMap() {
        return transKeyMap;
    }

    /**
     * @param transKeyMap
     *            the transKeyMap to set
     */
    public IDataSetRowDataPageReaderBuilder setTransKeyMap(Map<Object, Integer> transKeyMap) {
        // Changes the row width of column-to-row readers built afterwards.
        this.transKeyMap = transKeyMap;
        return this;
    }

    /**
     * @return the needColumnToRowTransformation
     */
    public boolean isNeedColumnToRowTransformation() {
        return needColumnToRowTransformation;
    }

    /**
     * @param needColumnToRowTransformation
     *            the needColumnToRowTransformation to set
     */
    public IDataSetRowDataPageReaderBuilder setNeedColumnToRowTransformation(boolean needColumnToRowTransformation) {
        // Switches between the original and column-to-row reader families on the next build.
        this.needColumnToRowTransformation = needColumnToRowTransformation;
        return this;
    }

    /**
     * @return the needDimHierarchy
     */
    public boolean isNeedDimHierarchy() {
        return needDimHierarchy;
    }

    /**
     * @param needDimHierarchy
     *            the needDimHierarchy to set
     */
    public void setNeedDimHierarchy(boolean needDimHierarchy) {
        // Unlike the chaining setters, this one returns nothing; turning it on makes build require
        // a converter and use hierarchyDimColIndexs.
        this.needDimHierarchy = needDimHierarchy;
    }

    /**
     * @return the dimGroupConverter
     */
    public IColumnValueConverter<Object, Object[][]> getDimGroupConverter() {
        return dimGroupConverter;
    }

    /**
     * @param dimGroupConverter
     *            the dimGroupConverter to set
     */
    public void setDimGroupConverter(IColumnValueConverter<Object, Object[][]> dimGroupConverter) {
        // Required by build whenever hierarchy is needed.
        this.dimGroupConverter = dimGroupConverter;
    }

    /**
     * @return the hierarchyDimColIndexs
     */
    public List<Integer> getHierarchyDimColIndexs() {
        return hierarchyDimColIndexs;
    }

    /**
     * @param hierarchyDimColIndexs
     *            the hierarchyDimColIndexs to set
     */
    public void setHierarchyDimColIndexs(List<Integer> hierarchyDimColIndexs) {
        // Read by build only for the two hierarchy reader types.
        this.hierarchyDimColIndexs = hierarchyDimColIndexs;
    }

    /**
     * @return the baseFieldReadWriteIndexs
     */
    public Map<String, Integer[]> getBaseFieldReadWriteIndexs() {
        return baseFieldReadWriteIndexs;
    }

    /**
     * @param baseFieldReadWriteIndexs
     *            the baseFieldReadWriteIndexs to set
     */
    public void setBaseFieldReadWriteIndexs(Map<String, Integer[]> baseFieldReadWriteIndexs) {
        // build rejects a null or empty map.
        this.baseFieldReadWriteIndexs = baseFieldReadWriteIndexs;
    }

    /**
     * @return the rowKeyDimReadWriteIndexs
     */
    public Map<String, Integer[]> getRowKeyDimReadWriteIndexs() {
        return rowKeyDimReadWriteIndexs;
    }

    /**
     * @param rowKeyDimReadWriteIndex
     *            the rowKeyDimReadWriteIndexs to set
     */
    public void setRowKeyDimReadWriteIndexs(Map<String, Integer[]> rowKeyDimReadWriteIndex) {
        // build rejects a null or empty map for the column-to-row types.
        this.rowKeyDimReadWriteIndexs = rowKeyDimReadWriteIndex;
    }

    public boolean isSuperLongData() {
        return superLongData;
    }

    public void setSuperLongData(boolean superLongData) {
        // Passed to readers built afterwards, where it makes stored measure values BigDecimal.
        this.superLongData = superLongData;
    }
}
