/*
 * Fills a fixed-size page of output rows from algo dataset rows, writing one output row for each
 * run of consecutive input rows that share the same row key. fetchFromDataRow drives the work:
 * fetchRowKeyDimensions builds the key and opens a new page row when the key changes,
 * fetchDataToRowBuf copies each measure into that row, and fetchDimensionRowKey then replaces
 * dimension strings with converted group values or drops the row. The page, the write cursor, the
 * current key and the row-key buffer are shared state that clear resets. reset must run before any
 * fetch, and getPageValues, flush or resetToNew hand the filled rows back.
 */
package kd.data.disf.algo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.Row;
import kd.bos.exception.KDBizException;
import kd.bos.util.StringUtils;
import kd.data.driver.datasource.common.IColumnValueConverter;

/**
 * 设计根据字段顺序、且数据字段从零开始索引
 *
 */
public class AlgoDataSetDataPageReader implements IDataSetRowDataPageReader
{
	private static final long serialVersionUID = 9223178689740195501L;

	/**
	 * When true, checkWriteBound reports a full page by returning true instead of throwing; reset
	 * always sets it back to true, so the setter only has effect when called after reset.
	 */
	protected boolean supressFetchExcceedPageSizeException;

	/**
	 * Number of rows pageValues holds; changing it through setPageSize resizes the page only at
	 * the next clear.
	 */
	protected int pageSize;

	/**
	 * Width of each page row, used by clear when allocating rows and by fetchDimensionRowKey when
	 * blanking a dropped row.
	 */
	protected int outputColumnCnt;

	/**
	 * Index of the last page row started; -1 means the page is empty, and fetchFromDataRow returns
	 * this value to the caller.
	 */
	protected int currentWriteRowIndex;

	/**
	 * Transient, so it is not serialized; clear replaces it with a new pageSize by outputColumnCnt
	 * matrix.
	 */
	protected transient Object[][] pageValues;

	/**
	 * 基础数据字段读取和写入索引 读取数据索引，输出记录rowBuf的索引 如果输出索引为null，表示无需输出，直接跳过
	 * value里面从零开始
	 */
	protected Map<String, Integer[]> baseFieldReadWriteIndexs;

	/**
	 * Entry count of baseFieldReadWriteIndexs, set in reset.
	 */
	protected int queryMeasureCnt;

	// 维度RowKey唯一键所占用列索引的读取和写入
	protected Map<String, Integer[]> rowKeyDimReadWriteIndexs;

	/**
	 * 维度RowKey的唯一数据缓存，新行时拷贝到pageValues[currentWriteRowIndex]
	 */
	protected transient Object[] rowKeyBuffer;

	/**
	 * Concatenated key of the row now being filled; null after clear, so the first fetched row
	 * always opens a new page row.
	 */
	protected String currentRowKey;

	// 是否是超长数据
	protected boolean superLongData;

	// 维度转换器
	protected IColumnValueConverter<Object, Object[][]> dimGroupConverter;

	// 显示编码的维度集
	protected Set<String> displayNumberDimSet;

	// 要显示编码的整合索引
	protected Set<Integer> displayNumberIndexSet;

	/**
	 * Reused by fetchDataToRowBuf for period columns; fetchRowKeyDimensions creates its own
	 * Calendar instead.
	 */
	protected transient Calendar calendar = Calendar.getInstance();

	public AlgoDataSetDataPageReader(int pageSize, int outputColumnCnt, Map<String, Integer[]> baseFieldReadWriteIndexs,
			IColumnValueConverter<Object, Object[][]> dimGroupConverter, Map<String, Integer[]> rowKeyDimReadWriteIndexs, boolean superLongData)
	{
		super();
		// All state is set up through reset, which also allocates the first empty page.
		this.reset(pageSize, outputColumnCnt, baseFieldReadWriteIndexs, dimGroupConverter, rowKeyDimReadWriteIndexs, superLongData);
	}

	@Override
	public String toString()
	{
		return "AlgoDataSetDataPageReader{" +
				"supressFetchExcceedPageSizeException=" + supressFetchExcceedPageSizeException +
				", pageSize=" + pageSize +
				", outputColumnCnt=" + outputColumnCnt +
				", currentWriteRowIndex=" + currentWriteRowIndex +
				", pageValues=" + Arrays.toString(pageValues) +
				", baseFieldReadWriteIndexs=" + baseFieldReadWriteIndexs +
				", queryMeasureCnt=" + queryMeasureCnt +
				", dimGroupConverter=" + dimGroupConverter +
				'}';
	}

	public final void reset(int pageSize, int outputColumnCnt, Map<String, Integer[]> baseFieldReadWriteIndexs,
			IColumnValueConverter<Object, Object[][]> dimGroupConverter, Map<String, Integer[]> rowKeyDimReadWriteIndexs, boolean superLongData)
	{
		this.supressFetchExcceedPageSizeException = true;
		this.pageSize = pageSize;
		this.outputColumnCnt = outputColumnCnt;
		this.baseFieldReadWriteIndexs = baseFieldReadWriteIndexs;
		this.queryMeasureCnt = baseFieldReadWriteIndexs.size();
		this.dimGroupConverter = dimGroupConverter;
		this.superLongData = superLongData;
		this.rowKeyDimReadWriteIndexs = rowKeyDimReadWriteIndexs;
		if(rowKeyDimReadWriteIndexs != null) {
			Iterator<Integer[]> iterator = rowKeyDimReadWriteIndexs.values().iterator();
			// The buffer must reach the highest position-1 value of the row-key entries, because
			// fetchRowKeyDimensions writes there and copies the whole buffer to the start of each
			// new row; e.g. values 0, 2 and 1 give a buffer of 3 cells.
			int maxWriteIndex = 0;
			while(iterator.hasNext()) {
				Integer[] next = iterator.next();
				maxWriteIndex = Math.max(next[1], maxWriteIndex);
			}
			this.rowKeyBuffer = new Object[maxWriteIndex + 1];
		}
		// clear must come last, since it sizes the page from the pageSize and outputColumnCnt just
		// set.
		this.clear();
	}

	public void setDisplayNumberDimSet(Set<String> displayNumberDimSet) {
		this.displayNumberDimSet = displayNumberDimSet;
	}

	public void setDisplayNumberIndexSet(Set<Integer> displayNumberIndexSet) {
		this.displayNumberIndexSet = displayNumberIndexSet;
	}

	public void clear()
	{
		// The page is dropped by allocating a fresh matrix rather than wiping the old one, so
		// lists already handed out by getPageValues keep their rows.
		this.currentWriteRowIndex = -1;
		this.currentRowKey = null;
		this.pageValues = new Object[this.pageSize][this.outputColumnCnt];
	}

	@Override
	public List<Object[]> resetToNew()
	{
		// The filled rows are taken before clear swaps in a new matrix; the reverse order would
		// return an empty list.
		List<Object[]> pageValues = this.getPageValues();
		this.clear();
		return pageValues;
	}

	@Override
	public int getColumnCnt()
	{
		return outputColumnCnt;
	}

	/* (non-Javadoc)
	 * @see kd.data.disf.algo.IDataSetRowDataPageReader#getPageSize()
	 */
	@Override
	public int getPageSize()
	{
		return pageSize;
	}

	/* (non-Javadoc)
	 * @see kd.data.disf.algo.IDataSetRowDataPageReader#isEmpty()
	 */
	@Override
	public boolean isEmpty()
	{
		return currentWriteRowIndex < 0;
	}

	// next条件检测，检测是否可以继续getNext
	protected boolean checkWriteBound()
	{
		// The page is full once the last written index reaches pageSize - 1; e.g. with pageSize
		// 100 the check trips when index 99 is written and another new key arrives.
		if (this.currentWriteRowIndex >= this.pageSize - 1)
		{
			if (supressFetchExcceedPageSizeException)
			{
				return true;
			}
			else
			{
				throw new KDBizException(String.format("缓存的记录数量，已经达到并超过数据页的容量! [%s:%s]",
						this.currentWriteRowIndex, this.pageSize));
			}
		}
		else
		{
			return false;
		}
	}

	// 读入数据行的一个Measure字段列的值;用户可以扩展重新定义
	protected Object fetchDataToRowBuf(Row dataRow, Object[] outputBuf, Integer[] readWriteIndex)
	{
		// 读取列数据
		Object data = dataRow.get(readWriteIndex[0]);
		// A three-element index marks an accounting period held in two columns: position 0 reads
		// the year, position 1 the month, position 2 is the write slot. The year text loses its
		// first two characters and the month text its first three. The month is lowered by one
		// because Calendar months count from 0, so a remainder of 5 yields midnight on the first
		// of May in the default time zone, stored as epoch milliseconds.
		if(readWriteIndex.length == 3) {
			int year = Integer.parseInt(data.toString().substring(2));
			int month = Integer.parseInt(dataRow.get(readWriteIndex[1]).toString().substring(3)) - 1;
			calendar.set(year, month, 1, 0, 0, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			outputBuf[readWriteIndex[2]] = calendar.getTimeInMillis();
			return outputBuf[readWriteIndex[2]];
		}
		// Null and empty-text values are both stored as null.
		if (data == null || StringUtils.isEmpty(data.toString()))
		{
			data = null;
		}

		// A null write index means the value is read but not stored; otherwise it is written,
		// converted to BigDecimal through its string form when superLongData is set, and the
		// stored value is returned.
		return readWriteIndex[1] == null ? data
				: (outputBuf[readWriteIndex[1]] = this.superLongData && data != null ? new BigDecimal(String.valueOf(data)) : data);
	}

	@Override
	public int fetchFromDataRow(Row dataRow)
	{
		// A null row changes nothing and returns the current index.
		if (dataRow != null)
		{
			Object[] rowBuf = this.fetchRowKeyDimensions(dataRow);
			// An empty array means the page was full when a new key arrived; the returned value
			// then equals pageSize and this input row is not stored, so it is kept only if it is
			// fetched again after the page is emptied.
			if (rowBuf != null && rowBuf.length == 0)
			{
				return this.currentWriteRowIndex + 1;
			}
			else if (rowBuf == null)
			{
				// null means the key matches the current row; the measures of this input row are
				// not read, so only the first row of each run of equal keys supplies measure
				// values.
				return this.currentWriteRowIndex;
			}
			else
			{
				// 读取数据到rowBuf
				for (Integer[] outIndex : this.baseFieldReadWriteIndexs.values())
				{
					fetchDataToRowBuf(dataRow, rowBuf, outIndex);
				}
				// Runs after all measures are written; if it drops the row, the measures go with
				// it.
				this.fetchDimensionRowKey(rowBuf);
			}
		}
		return this.currentWriteRowIndex;

	}

	protected void fetchDimensionRowKey(Object[] outputTarget)
	{
		// Each string row-key value is converted in place through dimGroupConverter, with the
		// entry's read index as the category code.
		for (Map.Entry<String, Integer[]> entry : this.rowKeyDimReadWriteIndexs.entrySet())
		{
			Integer[] index = entry.getValue();
			String dimNumber = entry.getKey();
			// 合并的会计期间已在读取行键时写入，无需转换
			if(index.length == 3 || !(outputTarget[index[1]] instanceof String)) {
				continue;
			}
			//维度分组转换
			Object[][] dimGroupInfoBufs = this.dimGroupConverter.convert(index[0], outputTarget[index[1]]);
			//当没有结果强制删除该行
			if (dimGroupInfoBufs == null) {
				// No group for the value: the current row is replaced with a blank one and the
				// cursor steps back, so the next new key reuses the slot, and the remaining
				// dimensions are not converted.
				pageValues[currentWriteRowIndex] = new Object[outputColumnCnt];
				this.currentWriteRowIndex--;
				break;
			//是否要求维度要展示编码
			}else if(displayNumberDimSet.contains(dimNumber)){
				Object[] dimGroupInfoBuf = dimGroupInfoBufs[0];
				// For dimensions listed in displayNumberDimSet, the first cell of the first group
				// is appended after a space, e.g. value A01 and group cell Name give "A01 Name".
				outputTarget[index[1]] = outputTarget[index[1]] + " " + dimGroupInfoBuf[0];
			}else{
				Object[] dimGroupInfoBuf = dimGroupInfoBufs[0];
				// Otherwise the value is replaced by the first cell of the first group.
				System.arraycopy(dimGroupInfoBuf, 0, outputTarget, index[1], 1);
			}

		}
	}

	protected Object[] fetchRowKeyDimensions(Row dataRow)
	{
		// Returns null when the key is unchanged, an empty array when the page is full, or the
		// newly opened row.
		StringBuilder rowKeyBufferStr = new StringBuilder();
		for (Integer[] readWriteIndex : this.rowKeyDimReadWriteIndexs.values())
		{
			// Period entries are stored in rowKeyBuffer as month-start milliseconds, computed as
			// in fetchDataToRowBuf, and take no part in the key string.
			if(readWriteIndex.length == 3) {
				int year = Integer.parseInt(dataRow.get(readWriteIndex[0]).toString().substring(2));
				int month = Integer.parseInt(dataRow.get(readWriteIndex[1]).toString().substring(3)) - 1;
				Calendar cal = Calendar.getInstance();
				cal.set(year, month, 1, 0, 0, 0);
				cal.set(Calendar.MILLISECOND, 0);
				rowKeyBuffer[readWriteIndex[2]] = cal.getTimeInMillis();
				continue;
			}
			// Every other value is appended to the key without a separator, e.g. "A" then 10 gives
			// "A10"; an entry with a null write index still counts in the key but is not buffered.
			Object o = readWriteIndex[1] == null ? dataRow.get(readWriteIndex[0]) : (rowKeyBuffer[readWriteIndex[1]] = dataRow.get(readWriteIndex[0]));
			rowKeyBufferStr.append(o);
		}

		String newRowKey = rowKeyBufferStr.toString();
		Object[] writeCacheRow;
		if (this.currentRowKey != null && newRowKey.equals(this.currentRowKey))
		{
			writeCacheRow = null;
		}
		else
		{
			// The key is recorded before the bound check, so after a full-page result the pending
			// key is already current; clear sets it back to null so the row can be fetched again.
			this.currentRowKey = newRowKey;
			// 有新的行数据，是否数据已经读完?
			if (checkWriteBound())
			{
				return new Object[0];
			}
			// The cursor advances first, then the buffered key values fill the new row's cells
			// from 0 up to the buffer length.
			writeCacheRow = this.pageValues[++this.currentWriteRowIndex];
			System.arraycopy(this.rowKeyBuffer, 0, writeCacheRow, 0, rowKeyBuffer.length);

			this.customizedRowKeyDimensionData(true, writeCacheRow);
		}
		return writeCacheRow;
	}

	/**
	 * 钩子方法，可定制对于行键的分组计算
	 *
	 * @param initForNewRow
	 * @param rowData
	 */
	protected void customizedRowKeyDimensionData(boolean initForNewRow, Object[] rowData)
	{

	}

	@Override
	public List<Object[]> getPageValues()
	{
		if (this.currentWriteRowIndex < 0)
		{
			// 没有数据
			return new ArrayList<>(0);
		}
		else
		{
			for (int i = 0; i < this.pageValues.length; i++)
			{
				if (this.pageValues[i] == null)
				{
					return Arrays.asList(Arrays.copyOfRange(this.pageValues, 0, i));
				}
			}
			// Returns rows 0 through the cursor, capped at pageSize; copyOfRange copies only the
			// outer array, so the row arrays are the ones the reader holds until the next clear.
			return Arrays.asList(Arrays.copyOfRange(this.pageValues, 0, Math.min(this.pageSize, this.currentWriteRowIndex + 1)));
		}
	}

	@Override
	public List<Object[]> flush()
	{
		// Returns the same rows as getPageValues without clearing, so the page keeps its content.
		return this.getPageValues();
	}

	public void setPageSize(int pageSize) {
		// pageValues is not reallocated here: the new size applies from the next clear, while
		// checkWriteBound uses it at once.
		this.pageSize = pageSize;
	}

	public void setSupressFetchExcceedPageSizeException(boolean supressFetchExcceedPageSizeException)
	{
		this.supressFetchExcceedPageSizeException = supressFetchExcceedPageSizeException;
	}

	public boolean isSuperLongData() {
		return superLongData;
	}

	public void setSuperLongData(boolean superLongData) {
		// Affects only values fetched afterwards.
		this.superLongData = superLongData;
	}
}
