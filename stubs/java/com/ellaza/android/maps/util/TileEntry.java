// Stand-in for the map library's offline tile index entry: where one tile block lies in an .rsf file.
package com.ellaza.android.maps.util;

public class TileEntry {
	int level;
	int[] bounds;
	int[] tileRange;
	int baseIndex;
	String fileName;
	int indexOffset;

	TileEntry(int orgMapId, String fileName, int headerLen, int[] indexRange, int[] dataBounds, int dataOffset, int mapId) {
		this.fileName = fileName;
		this.tileRange = indexRange;
		this.bounds = dataBounds;
		this.indexOffset = headerLen + dataOffset;
	}
}
