/*
 * Deletes the rows of an entity that match the given filters. The primary key name is read from
 * cached entity metadata, the matching keys are queried into a DataSet, and the keys are passed to
 * ORM delete in batches of DelBatchSize. The returned count is the number of keys submitted, not a
 * figure reported by the delete calls.
 */
package kd.data.disf.utils;

import java.util.Arrays;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class IDataDBUtil {

	protected final static int DelBatchSize = 10000;
	/**
	 * 从实体中删除数据
	 * 
	 * @param entityType 实体标识
	 * @param filters 限定删除数据范围的条件
	 * @return 删除行数
	 */
	public static long deleteFromEntity(String entityType, QFilter[] filters) {
		MainEntityType entity = EntityMetadataCache.getDataEntityType(entityType);
		String pkName = entity.getPrimaryKey().getName();

		ORM orm = ORM.create();
		DataSet ds = orm.queryDataSet(IDataDBUtil.class.getSimpleName() + "." + entityType, entityType, pkName, filters);

		long totalDelCnt = 0;
		if (ds != null) {
			try {
				Object[] pkList = new Object[DelBatchSize];
				// index points at the last filled slot, with -1 meaning empty; a batch is full
				// when index reaches lastIndex, which is 9999.
				int index, lastIndex = DelBatchSize - 1;
				Row dataRow;

				index = -1;
				while (ds.hasNext()) {
					if ((dataRow = ds.next()) != null) {
						pkList[++index] = dataRow.get(0);
						// 满一批即删除并清空主键缓冲区
						if (index >= lastIndex) {
							orm.delete(entityType, pkList);
							Arrays.fill(pkList, null);

							totalDelCnt += DelBatchSize;
							index = -1;
						}
					}
				}

				// With 25,000 matching keys, two full batches of 10,000 are deleted in the loop
				// and the remaining 5,000 here, for a total of 25,000. Slots after index hold
				// null, because the buffer was cleared after the last full batch or never filled.
				if (index >= 0) {
					orm.delete(entityType, pkList);
					totalDelCnt += (index + 1);
				}
			} finally {
				// Closing in finally releases the DataSet even when a delete call throws.
				ds.close();
			}
		}

		return totalDelCnt;
	}
}
