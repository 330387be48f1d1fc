/*
 * Keeps elements in the inherited array and maps each key to an array index. Key lookups go
 * through that map, and removal nulls a slot without moving other elements. addIndex can point
 * several keys at one index. Serialization widens the array form to five slots: slot 3 holds the
 * index map and slot 4 the key class name, each written only when its flag is set. The flags
 * travel as bits 2 and 4 of the custom flag. On reading, updateValueArray restores the key class
 * first and then rebuilds the index map with keys converted to that class.
 */
package kd.data.disf.model.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.util.TypeUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.data.disf.fetcher.IElementKeyFetcher;
import kd.data.disf.iterators.impl.ArrayMapEntryIterator;
import kd.data.disf.iterators.impl.ArrayMapMultiKeyEntryIterator;
import kd.data.disf.model.IElementLookupProvider;
import kd.data.disf.model.IMutableArrayMap;
import kd.data.disf.utils.IDataBeanUtil;
import kd.data.disf.utils.IDataValueUtil;

/**
 * 可按主键查找的可变数组：元素数组 + 主键 -&gt; 数组下标的索引字典
 *
 * @param <K> 元素主键类型
 * @param <V> 元素类型
 */
public class IDataBaseMutableArrayMap<K, V> extends IDataMutableArray<V>
		implements IMutableArrayMap<K, V>, IElementLookupProvider<V> {

	private static final long serialVersionUID = 2541785716408651357L;

	/**
	 * Slot of the serialized array that holds the index map when needSerializeIndexMap is set.
	 */
	public final static int indexMapIndex = 3;

	/**
	 * Slot that holds the key class name; getArraySize derives the array length of 5 from it.
	 */
	public final static int keyClassTypeIndex = 4;

	@JSONField(serialize = false)
	@JsonIgnore
	protected Map<K, Integer> indexMap = new HashMap<>();

	@JSONField(serialize = false)
	@JsonIgnore
	protected Class<K> keyClassType;

	/**
	 * This field is transient and left out of JSON, and no read path sets it. After
	 * deserialization it is null, so getRetainedElements matches through the index map unless a
	 * fetcher is passed.
	 */
	@JSONField(serialize = false)
	@JsonIgnore
	protected transient IElementKeyFetcher<K, ? super V> keyFetcher;

	@JSONField(serialize = false)
	@JsonIgnore
	protected boolean needSerializeIndexMap;

	/**
	 * Controls whether the key class name is written to slot 4 and read back; the fetcher object
	 * itself is never written.
	 */
	@JSONField(serialize = false)
	@JsonIgnore
	protected boolean needSerializKeyFetcher;

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public IDataBaseMutableArrayMap(Class elementClassType, Class<K> keyClassType) {
		super(elementClassType);
		// keyFetcher stays null with this constructor.
		this.keyClassType = keyClassType;
	}

	public IDataBaseMutableArrayMap(Class<V> elementClassType, IElementKeyFetcher<K, ? super V> keyFetcher) {
		super(elementClassType);
		this.keyFetcher = keyFetcher;
	}

	/**
	 * 从序列化数组初始化，恢复元素与索引字典
	 * @param json
	 */
	public IDataBaseMutableArrayMap(JSONArray json) {
		super();
		// Field initializers have already run, so indexMap exists before setV restores from the
		// array.
		setV(json.toArray());
	}

	@Override
	@JSONField(serialize = false)
	@JsonIgnore
	protected int getArraySize() {
		return keyClassTypeIndex + 1;
	}

	@Override
	@JSONField(serialize = false)
	@JsonIgnore
	protected int buildCustomSerializeFlag() {
		// Adds bit 2 for the index map and bit 4 for the key class to the parent's bits; with both
		// set the result is parentFlag | 6.
		return super.buildCustomSerializeFlag() | (needSerializeIndexMap ? 2 : 0) | (needSerializKeyFetcher ? 4 : 0);
	}

	@Override
	protected void parseCustomSerializeFlag(int customSerializeFlag) {
		super.parseCustomSerializeFlag(customSerializeFlag);
		needSerializeIndexMap = ((2 & customSerializeFlag) == 2);
		needSerializKeyFetcher = ((4 & customSerializeFlag) == 4);
	}

	@Override
	protected Object[] appendSerializedArray(Object[] targetArray) {
		// The parent fills its slots first. Slots 3 and 4 stay null when their flag is off, and
		// slot 4 also stays null when no key class is known.
		super.appendSerializedArray(targetArray);
		if (needSerializeIndexMap) {
			targetArray[indexMapIndex] = indexMap;
		}
		if (needSerializKeyFetcher && keyClassType != null) {
			targetArray[keyClassTypeIndex] = keyClassType.getName();
		}
		return targetArray;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void updateValueArray(Object[] v) {
		super.updateValueArray(v);
		// The length and null checks let a shorter array, or one without a class name, leave
		// keyClassType unchanged.
		if (needSerializKeyFetcher && v.length > keyClassTypeIndex && v[keyClassTypeIndex] != null) {
			keyClassType = (Class<K>) IDataBeanUtil.getClassByName(IDataValueUtil.getString(v, keyClassTypeIndex));
		}
		// The map is rebuilt from scratch, so existing keys are dropped. The key class must be
		// restored before this point because the conversion below needs it.
		indexMap = new HashMap<>();
		if (needSerializeIndexMap && v.length > indexMapIndex && v[indexMapIndex] instanceof JSONObject) {
			for (Map.Entry<String, Object> en : ((JSONObject) v[indexMapIndex]).entrySet()) {
				// JSON object keys arrive as strings, so each is converted to keyClassType; "1001"
				// becomes Long 1001 for a Long key class. Without a key class the string itself
				// becomes the key.
				indexMap.put(keyClassType == null ? (K) en.getKey() : TypeUtils.castToJavaBean(en.getKey(), keyClassType),
						IDataValueUtil.getInteger(en.getValue()));
			}
		}
	}

	@Override
	public int addValue(K elementKey, V element) {
		// A key that is already present is repointed to the new slot, and the earlier element
		// stays in the array with no key reaching it. setValue replaces the element in place
		// instead.
		int index = add(element);
		indexMap.put(elementKey, index);
		return index;
	}

	@Override
	public void setValue(K elementKey, V element) {
		Integer index = indexMap.get(elementKey);
		if (index == null) {
			addValue(elementKey, element);
		} else {
			setElementValue(index, element);
		}
	}

	/**
	 * 移除主键对应的元素，元素位置置空，其他元素的位置不变
	 */
	@Override
	public V remove(K elementKey) {
		// An absent key returns null and leaves the array untouched.
		Integer index = removeIndex(elementKey);
		if (index == null) {
			return null;
		}
		// Also drops other keys aliased to the same index through addIndex, so no key points at
		// the cleared slot.
		indexMap.values().removeIf(index::equals);
		// The element is read before its slot is cleared so that it can be returned.
		V result = getByIndex(index);
		elementArray[index] = null;
		return result;
	}

	@Override
	public V get(Object elementKey) {
		Integer index = indexMap.get(elementKey);
		return index == null ? null : getByIndex(index);
	}

	@Override
	public Integer getIndex(Object elementKey) {
		// Null for an unknown key; the index is not checked against the array.
		return indexMap.get(elementKey);
	}

	@Override
	public boolean contain(Object elementKey) {
		return indexMap.containsKey(elementKey);
	}

	@Override
	public Integer removeIndex(K elementKey) {
		return indexMap.remove(elementKey);
	}

	@Override
	public void addIndex(K elementKey, int index) {
		// Lets several keys share one index, and removing any one of them clears the slot and
		// drops them all.
		indexMap.put(elementKey, index);
	}

	@Override
	public Map.Entry<K[], V> getEntryByIndex(int index) {
		// An invalid index gives null; otherwise the method reads a one-slot window of the
		// multi-key iterator.
		return isValidIndex(index) ? getMultiKeyEntryIterator(index, 1).next() : null;
	}

	@Override
	@SuppressWarnings("unchecked")
	public Map.Entry<K[], V>[] getEntryByIndex(int fromIndex, int offsetIndex) {
		List<Map.Entry<K[], V>> result = new ArrayList<>();
		Iterator<Map.Entry<K[], V>> it = getMultiKeyEntryIterator(fromIndex, offsetIndex);
		while (it.hasNext()) {
			Map.Entry<K[], V> en = it.next();
			// Copies each entry into a new IDataMapEntry, so the returned array holds its own
			// pairs rather than the iterator's entry objects.
			result.add(new IDataMapEntry<>(en.getKey(), en.getValue()));
		}
		return result.toArray(new Map.Entry[0]);
	}

	@SuppressWarnings("unchecked")
	protected Iterator<Map.Entry<K[], V>> getMultiKeyEntryIterator(int fromIndex, int offsetIndex) {
		// Falls back to Object.class for the key array type when no key class is set.
		return new ArrayMapMultiKeyEntryIterator<K, V>(elementArray, indexMap,
				keyClassType != null ? keyClassType : (Class<K>) Object.class, fromIndex, offsetIndex);
	}

	@Override
	@JSONField(serialize = false)
	@JsonIgnore
	public Iterator<Map.Entry<K[], V>> getMultiKeyEntryIterator() {
		// Integer.MAX_VALUE as the window length covers every slot from the start.
		return getMultiKeyEntryIterator(0, Integer.MAX_VALUE);
	}

	@Override
	@JSONField(serialize = false)
	@JsonIgnore
	public Iterator<Map.Entry<K, V>> getEntryIterator() {
		return new ArrayMapEntryIterator<K, V>(elementArray, indexMap);
	}

	/**
	 * 未移除的元素，可按主键排除；未指定keyFetcher时按索引字典排除
	 */
	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Iterator<V> getRetainedElements(Set needExcludedElementKeys, IElementKeyFetcher<?, V> keyFetcher) {
		// An explicit fetcher wins over the instance one. With neither, excluded keys are turned
		// into slot indices through indexMap instead of fetching each element's key.
		IElementKeyFetcher fetcher = keyFetcher != null ? keyFetcher : this.keyFetcher;
		List<Integer> excludedIndexs = new ArrayList<>();
		if (needExcludedElementKeys != null && fetcher == null) {
			for (Object key : needExcludedElementKeys) {
				// A key missing from the map adds null, which equals no slot index and so excludes
				// nothing.
				excludedIndexs.add(indexMap.get(key));
			}
		}
		List<V> result = new ArrayList<>();
		for (int i = 0; i < size(); i++) {
			V e = elementArray[i];
			// Cleared slots are always skipped. Example: slots [a, null, c] with a->0 and c->2,
			// excluding {c} with no fetcher, gives the index list [2] and returns only a.
			if (e != null && !excludedIndexs.contains(i) && (fetcher == null || needExcludedElementKeys == null
					|| !needExcludedElementKeys.contains(fetcher.fetchKey(e)))) {
				result.add(e);
			}
		}
		return result.iterator();
	}

	@JSONField(serialize = false)
	@JsonIgnore
	public Map<K, Integer> getIndexMap() {
		// Returns the live map, so changes made through it alter key lookups directly.
		return indexMap;
	}

	/**
	 * This must be set before serializing. After a reload it holds the value read from the flag
	 * bits.
	 */
	public void setNeedSerializeIndexMap(boolean needSerializeIndexMap) {
		this.needSerializeIndexMap = needSerializeIndexMap;
	}

	public void setNeedSerializKeyFetcher(boolean needSerializKeyFetcher) {
		this.needSerializKeyFetcher = needSerializKeyFetcher;
	}
}
