/*
 * Enumerates every combination of an int list in which some positions are fixed and others step
 * through a range or an array of values, like an odometer. The builder keeps a result list and a
 * parallel step list, null for fixed positions. Each step writes its current value into the shared
 * result list at its own index. build keeps the non-null steps in position order, so the last
 * varying position moves fastest, and getResultArray shows the current combination after each true
 * from next.
 */
package kd.data.disf.builder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IntArraySequenceBuilder{

	public static class IntArraySequence {
		private int states=0;

		protected MemberStep[] stepItems;
		private int rangeSize;
		
		protected boolean end=false;

		public IntArraySequence(MemberStep[] stepItems) {
			this.stepItems=stepItems;
			// Index of the fastest step; it is -1 with no steps, in which case next yields the
			// fixed values once and then false.
			this.rangeSize=stepItems.length-1;
		}

		@Override
		public String toString() {
			return "IntArraySequence [stepItems=" + Arrays.toString(stepItems) + ", end=" + end + "]";
		}

		/**
		 * Advances the steps like an odometer: the last step moves first and
		 * carries over to the previous one when it wraps around.
		 */
		public boolean next() {
			// The first call returns true without moving, so the initial values are the first
			// combination. A step returning true has wrapped to its start and carries to the step
			// before it. For a range 0..1 then array {5,6,7}, calls return true for
			// (0,5),(0,6),(0,7),(1,5),(1,6),(1,7), then false with the values back at (0,5).
			switch(states){
			case 0:
				states=(rangeSize<0)?-1:1;
				return true;
			case 1:
				if(!stepItems[rangeSize].next()){
					return true;
				}

				for(int stepIndex=rangeSize-1;stepIndex>=0;--stepIndex) {
					if(!stepItems[stepIndex].next()){
						return true;
					}
				}	
				
				states=-1;
				return false;
			default:
				return false;
			}

		}
	}

	private List<Integer> resultArray;
	private List<MemberStep> stepItems;

	public List<Integer> getResultArray() {
		return resultArray;
	}

	public IntArraySequenceBuilder() {
		super();
		resultArray=new ArrayList<>();
		stepItems=new ArrayList<>();
	}

	public IntArraySequenceBuilder(int[] values) {
		super();
		this.resultArray = new ArrayList<>(values.length);
		this.stepItems = new ArrayList<>(values.length);
		// Each given value starts as a fixed position that set methods can later replace; an index
		// outside the list throws IndexOutOfBoundsException.
		for(int i:values) {
			this.resultArray.add(i);
			this.stepItems.add(null);
		}
	}

	public IntArraySequenceBuilder addFixedValue(int value){
		stepItems.add(null);
		resultArray.add(value);
		return this;
	}

	public IntArraySequenceBuilder setFixedValue(int index,int value){
		stepItems.set(index, null);
		resultArray.set(index, value);
		return this;
	}

	public IntArraySequenceBuilder setRangeValue(int index,int start,int end,boolean forward){
		if(end==start){
			setFixedValue(index,start);
		}
		else {
			if(forward){
				stepItems.set(index, new ForwardRangeStep(resultArray, index, start, end));
			}
			else {
				stepItems.set(index, new BackwardRangeStep(resultArray, index, start, end));
			}
		}
		return this;
	}

	public IntArraySequenceBuilder addRangeValue(int start,int end,boolean forward){
		if(end==start){
			addFixedValue(start);
		}else {
			// The placeholder must come first because the step's constructor writes its start at
			// index stepItems.size(), the slot just appended.
			resultArray.add(start);
			if(forward){
				stepItems.add(new ForwardRangeStep(resultArray, stepItems.size(), start, end));
			}
			else {
				stepItems.add(new BackwardRangeStep(resultArray, stepItems.size(), start, end));
			}
		}
		return this;
	}

	public IntArraySequenceBuilder setArrayValue(int index,int[] values){
		if(values.length==1){
			setFixedValue(index,values[0]);
		}
		else {
			stepItems.set(index, new ArrayStep(resultArray, index, values));
		}
		return this;
	}

	public IntArraySequenceBuilder addArrayValue(int[] values){
		if(values.length==1){
			addFixedValue(values[0]);	
		}
		else {
			resultArray.add(values[0]);
			stepItems.add(new ArrayStep(resultArray, stepItems.size(), values));
		}
		return this;
	}

	public IntArraySequence build(){
		List<MemberStep> bufList=new ArrayList<>(stepItems.size());
		// Steps keep a reference to the builder's result list, so the sequence writes into the
		// same list getResultArray returns.
		for(MemberStep step:stepItems){
			if(step==null){
				continue;
			}
			bufList.add(step);
		}
		return new IntArraySequence(bufList.toArray(new MemberStep[0]));
	}

	abstract static class MemberStep {

		protected List<Integer> resultArray;

		protected int resultIndex;

		protected MemberStep(List<Integer> resultArray, int resultIndex) {
			this.resultArray=resultArray;
			this.resultIndex=resultIndex;
		}

		@Override
		public String toString() {
			return "MemberStep [resultArray=" + resultArray + ", resultIndex=" + resultIndex + "]";
		}

		protected void setResult(int value){
			resultArray.set(resultIndex, value);
		}

		/**
		 * @return is completed
		 */
		protected abstract boolean next();
	}

	static class ForwardRangeStep extends MemberStep{
		protected int start;
		protected int end;

		protected int currentValue;
		protected int calcEnd;


		public ForwardRangeStep(List<Integer> resultArray, int resultIndex, int start, int end) {
			super(resultArray,resultIndex);
			this.start = start;
			this.end = end;
			// This reaches a subclass override of validateRange during construction; start and end
			// are assigned beforehand so the override sees them.
			finalValidateRange();
			setResult(start);
			currentValue=start;
			// Yields start..end inclusive: next counts up until currentValue reaches end, then
			// resets to start and reports completion, so 2..4 gives 2, 3, 4, then wraps.
			calcEnd=end-1;
		}

		protected void validateRange(){
			if(start>end){
				throw new IllegalArgumentException();
			}
		}

		protected final void finalValidateRange(){
			validateRange();
		}

		/* (non-Javadoc)
		 * @see kd.data.disf.builder.IntArraySequenceBuilder.MemberStep#next()
		 */
		@Override
		public boolean next() {
			if(currentValue>calcEnd) {
				currentValue=start;
				setResult(start);
				return true;
			}
			else {		
				setResult(++currentValue);	
				return false;
			}
		}

	}

	static class BackwardRangeStep extends ForwardRangeStep{


		public BackwardRangeStep(List<Integer> resultArray, int resultIndex, int start, int end) {
			super(resultArray,resultIndex,start,end);
			// Replaces the superclass's end-1, so next counts down inclusively, so 4..2 gives 4,
			// 3, 2, then wraps.
			this.calcEnd=end+1;
		}

		@Override
		protected void validateRange() {
			if(start<end){
				throw new IllegalArgumentException();
			}
		}

		@Override
		public boolean next() {
			if(currentValue<calcEnd) {
				currentValue=start;
				setResult(start);
				return true;
			}
			else {				
				setResult(--currentValue);
				return false;
			}
		}

	}

	static class ArrayStep extends MemberStep{
		private int[] values;
		private int currentIndex=0;

		private int calcEnd;

		public ArrayStep(List<Integer> resultArray,int resultIndex,int[] values) {
			super(resultArray,resultIndex);
			this.values=values;
			if(values.length<=0){
				throw new IllegalArgumentException();
			}
			setResult(values[0]);
			this.calcEnd=values.length-1;
		}

		@Override
		public String toString() {
			return "ArrayStep [values=" + Arrays.toString(values) + ", _currentIndex=" + currentIndex + ", resultArray="
					+ resultArray + ", resultIndex=" + resultIndex + "]";
		}

		/* (non-Javadoc)
		 * @see kd.data.disf.builder.IntArraySequenceBuilder.MemberStep#next()
		 */
		@Override
		public boolean next() {
			// Walks values in order and, after the last one, wraps to values[0] and reports
			// completion.
			if(currentIndex>=calcEnd) {
				currentIndex=0;
				setResult(values[0]);
				return true;
			}else {				
				setResult(values[++currentIndex]);
				return false;
			}
		}

	}

}
