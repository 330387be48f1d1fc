/*
 * Stores bits in an int array, 32 per word. valueOf builds it from boxed integers and reads null
 * words as zero.
 */
package kd.data.disf.model.impl;

import java.io.Serializable;

/**
 * 
 *
 *  <br>Details : 
 *  	以32位整数数组(字)存储的位集合
 */
public class IntSizeBitSet implements Serializable {

	private static final long serialVersionUID = -3120398650937617460L;

	private final int[] words;

	protected IntSizeBitSet(int[] words) {
		this.words = words;
	}

	/**
	 * 由32位整数数组构造位集合，空元素视为0
	 * @param words 整数数组
	 * @return 位集合
	 */
	public static IntSizeBitSet valueOf(Integer[] words) {
		int[] result = new int[words.length];
		for (int i = 0; i < words.length; i++) {
			result[i] = words[i] == null ? 0 : words[i].intValue();
		}
		return new IntSizeBitSet(result);
	}

	/**
	 * @param bitIndex 位索引
	 * @return 该位是否为1
	 */
	public boolean get(int bitIndex) {
		int wordIndex = bitIndex >>> 5;
		// The word is bitIndex / 32 and the bit is bitIndex mod 32, so bit 37 reads bit 5 of word
		// 1; bits past the last word read as unset.
		return wordIndex < words.length && (words[wordIndex] & (1 << (bitIndex & 31))) != 0;
	}
}
