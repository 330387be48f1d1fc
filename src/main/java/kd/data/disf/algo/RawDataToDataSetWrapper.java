/*
 * Presents an in-memory list of Object[] rows as an AbstractDataSet whose environment, parent and
 * row layout come from an existing source dataset. Each iteration creates a SimpleRowIterator that
 * feeds the list's arrays one by one into a single reused row. Closing clears the list itself, so
 * its rows are also gone for any other holder of that list.
 */
package kd.data.disf.algo;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.dataset.AbstractDataSet;
import kd.bos.algo.dataset.InnerRowIterator;
import kd.bos.algo.dataset.SettableArrayRow;
import kd.bos.exception.KDBizException;

public class RawDataToDataSetWrapper extends AbstractDataSet {

	protected static class SimpleRowIterator extends InnerRowIterator{

		private Iterator<Object[]> srcDataIterator;

		/**
		 * One row object is shared across all calls to _next, and each call overwrites its values,
		 * so a Row obtained earlier changes when iteration advances and must be copied to be kept.
		 */
		private SettableArrayRow rowBuffer;

		public SimpleRowIterator(RowMeta rowMeta,Object[][] srcDatas){
			this(rowMeta,Arrays.asList(srcDatas));
		}

		public SimpleRowIterator(RowMeta rowMeta, Collection<Object[]>  srcDataList) {
			super();
			if(srcDataList==null){
				throw new KDBizException("Source Data List is Null!");
			}
			this.srcDataIterator=srcDataList.iterator();;
			this.rowBuffer=new SettableArrayRow(rowMeta);
		}

		@Override
		protected boolean _hasNext() {
			return srcDataIterator.hasNext();
		}

		@Override
		protected Row _next() {
			rowBuffer.setValues(srcDataIterator.next());
			return rowBuffer;
		}

	}

	protected RowMeta rowMeta;

	protected List<Object[]> srcDataList;

	public RawDataToDataSetWrapper(String name,AbstractDataSet srcDataSet, List<Object[]> srcDataList) {
		super(name,srcDataSet.getEnvironment(), srcDataSet);
		this.srcDataList=srcDataList;
		rowMeta = srcDataSet.getRowMeta();	
	}

	@Override
	protected InnerRowIterator createIterator() {
		return new SimpleRowIterator(rowMeta,srcDataList);
	}

	@Override
	protected RowMeta createTargetRowMeta() {
		return rowMeta;
	}

	@Override
	public void realClose() {
		if(srcDataList!=null){
			srcDataList.clear();
		}
	}
	
}
