/*
 * Turns a point and a zoom level into a path-like tile key: the level, folder parts added at
 * levels 5, 8 and 11, and the tile index within the deepest folder.
 */
package com.ellaza.android.maps.util;

public final class ZoomGrid {
	
	private static int[] metersPerTile = { 4500000, 2000000, 1000000, 500000,
            250000, 100000, 50000, 25000, 10000, 5000, 2500, 1000, 500, 250,
            100 };
	private static int[] degreesPerTile = { 3600000, 1600000, 800000, 400000, 200000, 80000, 40000,
            20000, 8000, 4000, 2000, 800, 400, 200, 80 };
	
	public static String getTileKey(int x, int y, int z) {
		String result = z + "";
		// Negative coordinates give the key 'null'; z must index the 15-entry tables, so it must
		// be 0 to 14.
		if (y < 0 || x < 0)
			result = "null";
		else {
			// 计算分块规则
			int divideMeters = metersPerTile[z];
			int divideDegrees = degreesPerTile[z];
			int tileX = x / divideMeters;
			int tileY = y / divideDegrees;
			if (z >= 5) {
				int div1 = 1000, div2 = 800;
				// Multiplying by 100L does the arithmetic in long, so large coordinates do not
				// overflow.
				int num1 = (int) (x * 100L / div1 / 100000);
				int num2 = (int) (y * 100L / div2 / 100000);
				result += "/" + num1 + "_" + num2;
				if (z >= 8) {
					div1 = 100;
					div2 = 80;
					num1 = (int) (x * 100L / div1 / 100000 % 10);
					num2 = (int) (y * 100L / div2 / 100000 % 10);
					result += "/" + num1 + "_" + num2;
					if (z >= 11) {
						div1 = 10;
						div2 = 8;
						num1 = (int) (x * 100L / div1 / 100000 % 10);
						num2 = (int) (y * 100L / div2 / 100000 % 10);
						result += "/" + num1 + "_" + num2;
					}
				}
				// The modulo keeps the tile index within the last folder; for z 5, x 2000000 and y
				// 1600000 the tile is 20_20, the folder is 2_2, and the key is '5/2_2/0_0'.
				tileX %= div1 * 100000 / divideMeters / 100;
				tileY %= div2 * 100000 / divideDegrees / 100;
			}
			result += "/" + tileX + "_" + tileY;
		} 
		return result; 
	}

}
