/*
 * Checks that the sequence built from fixed, range and array positions steps through every
 * combination, the last position changing fastest, with the builder's result array showing the
 * current combination after each next().
 */
package kd.data.disf.builder;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import kd.data.disf.builder.IntArraySequenceBuilder.IntArraySequence;

public class IntArraySequenceBuilderTest {

	@Test
	public void enumeratesEveryCombinationInOrder() {
		// 1 x 2 x 2 x 2 gives 8 combinations; the last position runs 1 then 0, so the order begins
		// [9,1,5,1], [9,1,5,0], [9,1,7,1], [9,1,7,0], then [9,2,5,1].
		IntArraySequenceBuilder builder = new IntArraySequenceBuilder().addFixedValue(9).addRangeValue(1, 2, true)
				.addArrayValue(new int[] { 5, 7 }).addRangeValue(1, 0, false);
		IntArraySequence sequence = builder.build();
		List<String> seen = new ArrayList<>();
		while (sequence.next()) {
			// The result array is read from the builder, not the sequence, so both share the
			// current combination.
			seen.add(builder.getResultArray().toString());
		}
		assertEquals(8, seen.size());
		assertEquals("[9, 1, 5, 1]", seen.get(0));
		assertEquals("[9, 1, 5, 0]", seen.get(1));
		assertEquals("[9, 1, 7, 1]", seen.get(2));
		assertEquals("[9, 2, 5, 1]", seen.get(4));
		assertEquals("[9, 2, 7, 0]", seen.get(7));
	}

	@Test
	public void negativeRangesStopAtTheirEnd() {
		// Ranges run from start to end in either direction, including both ends, with negative
		// bounds as well.
		IntArraySequenceBuilder builder = new IntArraySequenceBuilder().addRangeValue(-3, -2, true)
				.addRangeValue(-1, -2, false);
		IntArraySequence sequence = builder.build();
		List<String> seen = new ArrayList<>();
		while (sequence.next()) {
			seen.add(builder.getResultArray().toString());
		}
		assertEquals("[[-3, -1], [-3, -2], [-2, -1], [-2, -2]]", seen.toString());
	}

	@Test
	public void fixedValuesOnlyGiveOneResult() {
		// Positions given only through the constructor array still yield exactly one combination.
		IntArraySequenceBuilder builder = new IntArraySequenceBuilder(new int[] { 1, 2 });
		IntArraySequence sequence = builder.build();
		int count = 0;
		while (sequence.next()) {
			count++;
		}
		assertEquals(1, count);
	}

	@Test
	public void presetValuesCanBeReplacedBySteps() {
		// The set methods replace the preset zeros at positions 0 and 1 rather than adding new
		// positions.
		IntArraySequenceBuilder builder = new IntArraySequenceBuilder(new int[] { 0, 0 }).setRangeValue(0, 1, 2, true)
				.setArrayValue(1, new int[] { 5, 6 });
		IntArraySequence sequence = builder.build();
		List<String> seen = new ArrayList<>();
		while (sequence.next()) {
			seen.add(builder.getResultArray().toString());
		}
		assertEquals("[[1, 5], [1, 6], [2, 5], [2, 6]]", seen.toString());
	}
}
