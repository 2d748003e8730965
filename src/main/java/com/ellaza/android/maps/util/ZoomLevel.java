package com.ellaza.android.maps.util;

/**
 * 地图缩放等级<br>
 * 包含一下内容<br>
 * <li> 获取当前ZoomLevel的级数
 * <li> 获取当前ZoomLevel到另一个ZoomLevel的缩放比例
 * <li> 获取当前ZoomLevel的相邻ZoomLevel
 * <li> 根据级数获取ZoomLevel实例
 * <br>
 * ZoomLevel的级数为0-13
 * <br>
 */
public final class ZoomLevel {

	/**
	 * 缓存所有ZoomLevel实例
	 */
	private static final ZoomLevel[] levels = new ZoomLevel[14];
	private final int index;
	private final int scale;
	private ZoomLevel(int index, int scale) {
		this.index = index;
		this.scale = scale;
	}

	static {
		// Each level doubles the scale of the one before: level 0 is 300, level 1 is 600 and level
		// 13 is 300 × 2^13 = 2457600.
		int scale = 300;
		for (int i = 0; i <= 13; i++) {
			levels[i] = new ZoomLevel(i, scale);
			scale <<= 1;
		}
	}

	/**
	 * 根据ZoomLevel的级数获取缓存的ZoomLevel实例
	 * 
	 * @param index
	 *            ZoomLevel的级数(0-13)
	 * @return 指定级数的ZoomLevel实例，如果级数超出定义的范围，则返回null.
	 */
	public static ZoomLevel fromIndex(int index) {
		if (index < 0 || index > 13) {
			return null;
		}
		return levels[index];
	}

	/**
	 * Gets the ZoomLevel relative scale ratio to the other ZoomLevels.
	 * 
	 * @param other
	 *            another ZoomLevel to be compared.
	 * @return the scale ratio between the ZoomLevels.
	 */
	public final int getScaleRatio(ZoomLevel other) {
		// Integer division: 0.getScaleRatio(3) is 2400 / 300 = 8, but 3.getScaleRatio(0) is 300 /
		// 2400 = 0.
		return other.scale / this.scale;
	}

	/**
	 * Gets the index value of this ZoomLevel
	 * 
	 * @return the index of this ZoomLevel.
	 */
	public final int getIndex() {
		return index;
	}

	/**
	 * Compares this ZoomLevel to another ZoomLevel.
	 * 
	 * @return TRUE if this ZoomLevel's index is higher, otherwise FALSE.
	 */
	public final boolean isHigherThan(ZoomLevel theOtherLevel) {
		return this.index > theOtherLevel.index;
	}

	/**
	 * Returns the next ZoomLevel.
	 * 
	 * @return the next(higher) ZoomLevel instance. Return NULL if this is the
	 *         last.
	 */
	public final ZoomLevel next() {
		return fromIndex(index + 1);
	}

	/**
	 * Returns the previous ZoomLevel.
	 * 
	 * @return the previous(lower) ZoomLevel instance. Return NULL if this is
	 *         the first.
	 */
	public final ZoomLevel previous() {
		return fromIndex(index - 1);
	}

	/***
	 * {@inheritDoc}
	 */
	@Override
	public final String toString() {
		// This is Object's default text, not the index.
		return super.toString();
	}
}
