package com.daltaria.xiaoxin.service.adapter;

/**
 * 数字滚轮适配器: the numbers from minValue to maxValue, one a wheel item.
 */
public class NumericWheelAdapter implements WheelAdapter {

	private int minValue;
	private int maxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public int getItemsCount() {
		// Both ends are included, so 1 to 12 gives 12 items.
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			return Integer.toString(minValue + index);
		}
		// An index outside 0 to count - 1 gives null.
		return null;
	}

	@Override
	public int getMaximumLength() {
		int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
		int maxLen = Integer.toString(max).length();
		// One extra character is counted for the minus sign. For example, -5 to 10 gives 2 + 1 =
		// 3.
		if (minValue < 0) {
			maxLen++;
		}
		return maxLen;
	}
}
