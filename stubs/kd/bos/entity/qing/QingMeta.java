/*
 * Stand-in for the Kingdee Cosmic platform class kd.bos.entity.qing.QingMeta:
 * the schema of a Qing analysis table: columns in order, entry entities and hierarchy dimensions.
 */
package kd.bos.entity.qing;

import java.util.ArrayList;
import java.util.List;

public class QingMeta {

	private final List<Field> columns = new ArrayList<>();

	private final List<EntryEntity> entryEntities = new ArrayList<>();

	private final List<ParentChildDimension> parentChildDimensions = new ArrayList<>();

	public void addColumn(Field field) {
		columns.add(field);
	}

	public void addEntryEntity(EntryEntity entryEntity) {
		entryEntities.add(entryEntity);
	}

	public void addParentChildDimension(ParentChildDimension dimension) {
		parentChildDimensions.add(dimension);
	}

	public List<Field> getColumns() {
		return columns;
	}

	public List<ParentChildDimension> getParentChildDimensions() {
		return parentChildDimensions;
	}
}
