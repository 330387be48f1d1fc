/*
 * Assigns each distinct member value of a dimension an integer index and translates indexes back
 * to members. dimKeyToIndexMaps holds one IDataBaseMutableArrayMap per dimension slot, created
 * lazily on first registration or on an auto-adding lookup. Each entry pairs the member key with
 * the number taken from getNextStorageValuePosition. buildInnerDimensionKeys converts a whole
 * source key tuple into such indexes, registering unseen members as it goes, and
 * getDimMemberByIndex decodes one back. getV and setV carry all per-dimension maps as a single
 * element.
 */
package kd.data.disf.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.data.disf.model.IDimensionKeys;
import kd.data.disf.model.impl.IDataBaseMutableArrayMap;
import kd.data.disf.model.impl.IDataMapEntry;
import kd.data.disf.model.impl.IDataMutableArray;
import kd.data.disf.utils.storage.impl.IDataBaseInnerDimensionKeys;

/**
 * 维度数据存储类型，在维度存入量化引擎模块时，主要是映射维度数据成员内存的存储地址,如轻分析高级采集存入轻分析模型集使用索引值，存入到统计数据集时根据实际维度成员数据获取维度映射转换的索引值（当然这个索引值可能不是每次相同维度 成员都分配相同的转换索引，这就需要数据序列化时，要保留当时维度映射关系中的索引分配信息）
 * @param <T>
 */
public class IDataStorageDimKeyMgr<T>  implements IDataJsonArraySerialization {


	private static final long serialVersionUID = -682077280173901371L;
	/**
	 * The same instance is returned to every caller of buildInnerDimensionKeys that passes empty
	 * input.
	 */
	protected static final IDataBaseInnerDimensionKeys _emptyInnerDimKeys;
	/**
	 * Returned by registerDimKey when the key array is null.
	 */
	protected static final Integer[] EmptyIntegerArray;
	static {
		_emptyInnerDimKeys = new IDataBaseInnerDimensionKeys();		
		EmptyIntegerArray = new Integer[0];
	}
	/**
	 * 当前存储源维度成员数据唯一Key(维度成员实际代表值)与（维度成员要映射保存的数据值）的映射参照, 
	 * 注意一个维度在分录里面可以包含同名的维度key -不同基础数据: 即父(分录.基础数据.值)(父得翻译出参照维度的索引转换)
	 * 实际中，实体属性或者分录基础属性存在同名字段相同的属性会读取到相同的维度索引
	 */
	protected IDataMutableArray<IDataBaseMutableArrayMap<T, IDataMapEntry<T, Integer>>> dimKeyToIndexMaps;

	public IDataStorageDimKeyMgr() {
		initialization(null);
	}

	public IDataStorageDimKeyMgr(final int initialDimCnt) {
		initialization(initialDimCnt);
	}

	@Override
	public String toString() {		
		return "IDataStorageDimKeyMgr [dimKeyToIndexMaps=" + dimKeyToIndexMaps + "]";
	}

	/**
	 * 初始化维度更新索引映射对象
	 * 
	 * @param initialDimCnt
	 */
	protected final void initialization(Integer initialDimCnt) {
		// The raw (Class) cast is needed because a class literal cannot carry the element type's
		// generic parameters.
		this.dimKeyToIndexMaps = initialDimCnt != null
				? new IDataMutableArray<>(initialDimCnt.intValue(), (Class) IDataBaseMutableArrayMap.class)
				: new IDataMutableArray<IDataBaseMutableArrayMap<T, IDataMapEntry<T, Integer>>>(
						(Class) IDataBaseMutableArrayMap.class);
	}

	/**
	 * 创建维度成员映射对象
	 * @param keyClassType
	 * @return
	 */
	protected IDataBaseMutableArrayMap<T, IDataMapEntry<T, Integer>> createDimMemMap(final Class<T> keyClassType) {
		
		// A new dimension in registerDimKey(int, T[]) reaches this when every key in the array is
		// null, because no key type can then be inferred.
		if (keyClassType == null)
			throw new IllegalArgumentException("Key Class Type Cannot be null!");
		
		// Both serialization flags are set on every dimension map built here.
		final IDataBaseMutableArrayMap<T, IDataMapEntry<T, Integer>> result = new IDataBaseMutableArrayMap<T, IDataMapEntry<T, Integer>>(IDataMapEntry.class,keyClassType);
		
		//注册序列化索引字典前需要补齐
		result.setNeedSerializeIndexMap(true);
		result.setNeedSerializKeyFetcher(true);
		
		return result;
	}

	/**
	 * 给指定维度索引位置添加维度成员数据值
	 * 
	 * @param dimIndex 维度索引位置
	 * @param keyClassType  维度成员数据类型
	 * @param dimMemKeys
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public Integer[] registerDimKey(final int dimIndex, final Class<T> keyClassType, final T[] dimMemKeys) {

		if (dimMemKeys == null)
			return EmptyIntegerArray;

		IDataBaseMutableArrayMap<T, IDataMapEntry<T, Integer>> dimMap = this.dimKeyToIndexMaps.getByIndex(dimIndex);
		if (dimMap == null) {
			
			Class<T> keyClsType = keyClassType;
			// When no type is given, it falls back to the runtime class of the first non-null key.
			if (keyClsType==null) {
				//由于子类写入与写出的字典类型是泛型，为避免创建通用子类导致内存浪费，这里以参数指定或默认取第一个键值的类型
				for (T memKey:dimMemKeys) {
					if (memKey!=null) {
						keyClsType = (Class<T>) memKey.getClass();
						break;
					}
				}
			}		
			this.dimKeyToIndexMaps.setElementValue(dimIndex, dimMap = createDimMemMap(keyClsType));
		}

		final List<Integer> result = new ArrayList<Integer>(dimMemKeys.length);
		// Numbers are handed out consecutively from this position. If it is 3, keys {A, null, B}
		// get 3 and 4 and the result is [3, 4]. Nulls consume no number, so the result can be
		// shorter than the input.
		int startCnt = dimMap.getNextStorageValuePosition(false);

		for (T key : dimMemKeys) {
			if (key != null) {
				// No lookup precedes addValue, so every non-null key, repeated ones included,
				// consumes a new number.
				dimMap.addValue(key, new IDataMapEntry<T, Integer>(key, startCnt));
				result.add(startCnt++);
			}
		}

		return result.toArray(new Integer[0]);
	}
	
	/**
	 * 给指定维度索引位置添加维度成员数据值
	 * 
	 * @param dimIndex
	 * @param dimMemKeys
	 * @return
	 */
	public Integer[] registerDimKey(final int dimIndex, final T[] dimMemKeys) {

		return registerDimKey(dimIndex,null,dimMemKeys);
	}
	
	/**
	 * 给指定维度索引位置添加维度成员数据值
	 * 
	 * @param dimIndex 维度索引位置
	 * @param keyClassType  维度成员数据类型
	 * @return
	 */
	public IDataBaseMutableArrayMap<T, IDataMapEntry<T, Integer>> registerDimKey(final int dimIndex, final Class<T> keyClassType) {

		// Unlike the array overload, a null keyClassType here goes straight to createDimMemMap and
		// throws.
		IDataBaseMutableArrayMap<T, IDataMapEntry<T, Integer>> dimMap = this.dimKeyToIndexMaps.getByIndex(dimIndex);
		if (dimMap == null) {
			this.dimKeyToIndexMaps.setElementValue(dimIndex, dimMap = createDimMemMap(keyClassType));
		}
		return dimMap;
	}
	
	/**
	 * 获取实际维度成员存储转换后的量化维度值
	 * 
	 * @param dimIndex     维度索引位置
	 * @param dimMemKey    维度成员实际代表的数据值
	 * @param autoAddIfnot 是否某一维度对应的维度成员数据尚未记录是否自动记录
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public Integer getDimKeyInnerIndex(final int dimIndex, final T dimMemKey, final boolean autoAddIfnot) {
		
		IDataBaseMutableArrayMap<T, IDataMapEntry<T, Integer>> dimMap = this.dimKeyToIndexMaps.getByIndex(dimIndex);
		IDataMapEntry<T, Integer> result = null;
		// A map is only created when auto-adding with a non-null key, and it is typed by that
		// key's runtime class.
		if (dimMap == null && autoAddIfnot && dimMemKey != null)
			this.dimKeyToIndexMaps.setElementValue(dimIndex, dimMap = createDimMemMap((Class<T>) dimMemKey.getClass()));

		if (dimMap != null) {
			// On a miss with auto-add, the member is appended at the next storage position.
			// Without auto-add, a miss returns null.
			if ((result = dimMap.get(dimMemKey)) == null && autoAddIfnot)				
				dimMap.addValue(dimMemKey, result = new IDataMapEntry<T, Integer>(dimMemKey, dimMap.getNextStorageValuePosition(false)));
		}

		return result == null ? null : result.getValue();
	}
	
	/**
	 * 获取实际维度成员存储转换后的量化维度值
	 * 
	 * @param dimIndex     维度索引位置
	 * @param dimMemKey    维度成员实际代表的数据值
	 * @return
	 */
	public Integer getDimKeyInnerIndex(final int dimIndex, final T dimMemKey) {
		
		return getDimKeyInnerIndex(dimIndex, dimMemKey, false);
	}

	public Set<T> getDimMembers(final int dimIndex) {
		IDataBaseMutableArrayMap<T, IDataMapEntry<T, Integer>> dimMap = this.dimKeyToIndexMaps.getByIndex(dimIndex);
		// Returns null for a dimension never registered, whereas getDimMemberCnt returns 0.
		return dimMap != null ? dimMap.getIndexMap().keySet() : null;
	}

	public int getDimMemberCnt(final int dimIndex) {
		IDataBaseMutableArrayMap<?, IDataMapEntry<T, Integer>> dimMap = this.dimKeyToIndexMaps.getByIndex(dimIndex);
		return dimMap == null ? 0 : dimMap.size();
	}

	public boolean isDimensionEmpty(final int dimIndex) {
		IDataBaseMutableArrayMap<?, IDataMapEntry<T, Integer>> dimMap = this.dimKeyToIndexMaps.getByIndex(dimIndex);
		return dimMap == null || dimMap.isEmpty();
	}

	/**
	 * 构建当前维度映射对应的维度量化值存储对象
	 * 
	 * @param srcDimKeys  原始维度成员对象
	 * @param dimGroupIndexs 原始维度成员对象所对应的实体对应的维度数组信息
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public IDimensionKeys<Integer, Integer> buildInnerDimensionKeys(final IDimensionKeys srcDimKeys,
			final int[] dimGroupIndexs) {
		if (srcDimKeys == null || srcDimKeys.isEmpty())
			return _emptyInnerDimKeys;

		// With group indexes, result slot i holds source position dimGroupIndexs[i], looked up in
		// that same dimension. For {2, 0}, slot 0 holds key 2's index in dimension 2, and slot 1
		// holds key 0's index in dimension 0.
		final int dimCnt = dimGroupIndexs != null ? dimGroupIndexs.length : srcDimKeys.size();

		final IDataBaseInnerDimensionKeys resultDimKeys = new IDataBaseInnerDimensionKeys(dimCnt);

		if (dimGroupIndexs == null) {
			for (int i = 0; i < dimCnt; i++) {
				// Auto-add is on, so building keys registers any unseen members as a side effect.
				resultDimKeys.setDimValue(i,getDimKeyInnerIndex(i, (T) srcDimKeys.getDimensionKeyByIndex(i), true));
			}
		} else {
			for (int i = 0; i < dimCnt; i++) {
				int dimPos = dimGroupIndexs[i];
				resultDimKeys.setDimValue(i,getDimKeyInnerIndex(dimPos, (T) srcDimKeys.getDimensionKeyByIndex(dimPos),true));
			}
		}

		return resultDimKeys;
	}
	
	/**
	 * get dim member by raw inner calculate value index,for decode origin key value;
	 * @param dimIndex
	 * @param innerIndex
	 * @return
	 */
	public T getDimMemberByIndex(final int dimIndex,final int innerIndex) {

		IDataBaseMutableArrayMap<T, IDataMapEntry<T, Integer>> dimMap = this.dimKeyToIndexMaps.getByIndex(dimIndex);
		if (dimMap == null)
			return null;
		IDataMapEntry<T, Integer> valueEntry = dimMap.getByIndex(innerIndex);		
		return valueEntry==null ? null : valueEntry.getKey();		
	}
	
	@Override
	public Object[] getV() {
		return new Object[] {this.dimKeyToIndexMaps};
	}
	
	@Override
	public void setV(Object[] v) {
		// Existing maps are dropped before element 0 of v is parsed as a JSON array into the same
		// container.
		this.dimKeyToIndexMaps.clear();
		IDataValueUtil.parseFromJSONArray(IDataValueUtil.getJSONArray(v, 0), this.dimKeyToIndexMaps);
		
	}

}
