/*
 * Stand-in for the Kingdee Cosmic platform class kd.bos.entity.qing.ParentChildDimension:
 * a parent-child (hierarchy) dimension of a Qing analysis table.
 */
package kd.bos.entity.qing;

/**
 * Name, alias, id and parent-id fields are fixed at construction; display, sort and necessity are
 * set later.
 */
public class ParentChildDimension {

	public enum Necessary {
		Indispensable, RootRepresented
	}

	private final String name;

	private final String alias;

	private final Field id;

	private final Field parentId;

	private Field defaultDisplayName;

	private Field sortAccording;

	private Necessary necessary;

	public ParentChildDimension(String name, String alias, Field id, Field parentId) {
		this.name = name;
		this.alias = alias;
		this.id = id;
		this.parentId = parentId;
	}

	public String getName() {
		return name;
	}

	public String getAlias() {
		return alias;
	}

	public Field getId() {
		return id;
	}

	public Field getParentId() {
		return parentId;
	}

	public Field getDefaultDisplayName() {
		return defaultDisplayName;
	}

	public void setDefaultDisplayName(Field defaultDisplayName) {
		this.defaultDisplayName = defaultDisplayName;
	}

	public Field getSortAccording() {
		return sortAccording;
	}

	public void setSortAccording(Field sortAccording) {
		this.sortAccording = sortAccording;
	}

	public void setNecessary(Necessary necessary) {
		this.necessary = necessary;
	}
}
