/*
 * Holds a single in-memory index of offline map tiles drawn from every ".rsf" file in one
 * directory. Construction scans the directory, parses each file's header and per-level index into
 * TileEntry objects appended to entries, and records each entry's position under its level in
 * indexByLevel. A caller first asks findEntry for the entry that covers a point at a level, then
 * passes that position to readTile. readTile turns the point into a tile index, reads two
 * neighbouring offsets from the entry's file, and returns the bytes between them. At most one data
 * file is open at a time. release empties everything and drops the singleton, so the next
 * getInstance rescans.
 */
package com.ellaza.android.maps.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 包装offline 瓦片文件
 */
public final class OfflineTileStore
{
    /**
     * 文件读写对象
     */
    private RandomAccessFile openFile;

    /**
     * 文件索引表
     */
    private Vector<TileEntry> entries;

    /**
     * 按级别分类的索引表
     */
    private Hashtable<String, Vector<String>> indexByLevel;
    /**
     * 数据根目录
     */
    private String rootDir = "";

    /**
     * Each file's header must carry this value in its version byte; otherwise the file adds no
     * entries.
     */
    private int dataVersion = 1;
    /**
     * 最小级别
     */
    private int minLevel = 0;
    /**
     * 加载文件的文件名
     */
    private String currentFileName = null;
    /**
     * 扩展名
     */
    private String fileExtension = ".rsf";
    /**
     * 各级别对应瓦片的宽
     * 高
     */
    private static final int[] tileWidths = {
            4500000, 2000000, 1000000, 500000, 250000,
            100000, 50000, 25000, 10000, 5000, 2500, 1000, 500, 250, 100,
    };
    /**
     * Tile width and height in map units for levels 0 to 14, used by readTile to turn coordinates
     * into column and row; at level 14, point (12345, 12345) gives column 123 and row 154. A level
     * outside the arrays ends in an exception that readTile turns into null.
     */
    private static final int[] tileHeights = {
            3600000, 1600000, 800000, 400000, 200000,
            80000, 40000, 20000, 8000, 4000, 2000, 800, 400, 200, 80,
    };

    /**
     * All file parsing happens here, so building the store reads every matching file.
     */
    private OfflineTileStore(String rootDir,int dataVersion)
    {
        this.rootDir = rootDir;
        this.dataVersion = dataVersion;
        this.openFile = null;
        // 初始化索引表
        this.entries = new Vector<TileEntry>();
        this.indexByLevel = new Hashtable<String, Vector<String>>();


        this.scanDirectory(this.rootDir);

    }

    private static OfflineTileStore instance;

    /**
     * rootDir and version take effect only when no instance exists, that is on the first call or
     * the first call after release; later calls return the existing store unchanged.
     */
    public static OfflineTileStore getInstance(String rootDir,int version)
    {
        if (OfflineTileStore.instance == null)
        {
            OfflineTileStore.instance = new OfflineTileStore(rootDir,version);
        }
        return OfflineTileStore.instance;
    }

    /**
     * findEntry skips any entry whose level field is below this value.
     */
    public final void setMinLevel(int minLevl)
    {
        this.minLevel = minLevl;
    }

    /**
     * 查找当前区域符合条件的瓦片信息索引
     * @param winsx 窗口左
     * @param winsy 窗口上
     * @param level 级别
     * @return 索引
     */
    public final int findEntry(int winsx, int winsy, int level)
    {
        String key = String.valueOf(level);
        if (this.indexByLevel.containsKey(key))
        {
            Vector<String> idxs = this.indexByLevel.get(key);
            int ci = 0;
            for (int i = 0; i < idxs.size(); i++)
            {
                // Positions are stored as strings and parsed back to index entries.
                ci = Integer.parseInt(idxs.elementAt(i));
                TileEntry entry = this.entries.elementAt(ci);

                if (entry.level < this.minLevel)
                {
                    continue;
                }
                int tileSpace[] = entry.bounds;
                // Bounds are inclusive on all four sides, and entries are tested in load order, so
                // the first file loaded wins where areas overlap.
                if (winsx >= tileSpace[0] && winsy >= tileSpace[1]
                        && winsx <= tileSpace[2] && winsy <= tileSpace[3])
                {
                    return ci;
                }
            }
            return -1;
        }
        else
        {
            // -1 means no entry was loaded for this level, which readTile also treats as a miss.
            return -1;
        }
    }

    private void loadFile(String fileName)
    {
        RandomAccessFile raf = null;
        try
        {
            raf = new RandomAccessFile(new File(this.rootDir, fileName), "r");
            byte fourBytes[] = new byte[4];
            // Layout: 5 skipped bytes, a 4-byte head length, the head, a 4-byte index length, then
            // the index. That adds up to 5+4+4+4 = 17 bytes plus the two lengths, which gives len
            // below.
            raf.skipBytes(5);

            // 文件头
            raf.read(fourBytes);
            // Lengths are big-endian; see bytesToInt.
            int fileheadLength = bytesToInt(fourBytes);
            byte fileHead[] = new byte[fileheadLength];
            raf.read(fileHead);
            int offset = 0;

            // A first header byte other than 0 makes the whole file contribute nothing; the return
            // still passes through finally, which closes the file.
            if (fileHead[offset] == 0x00)
            {
                offset += 1;
            }
            else
            {
                return;
            }

            // The byte after the marker is skipped unread.
            offset += 1;

            // 地图ID
            System.arraycopy(fileHead, offset, fourBytes, 0, 4);
            offset += 4;
            int mapID = bytesToInt(fourBytes);

            // 原地图ID
            System.arraycopy(fileHead, offset, fourBytes, 0, 4);
            offset += 4;
            int orgMapID = bytesToInt(fourBytes);
            // 标识长度，其后一字节须与数据版本一致
            System.arraycopy(fileHead, offset, fourBytes, 0, 4);
            offset += 4;
            int flagLength = bytesToInt(fourBytes);
            // The version byte sits flagLength bytes past the length field, so a flag of 3 bytes
            // puts it at header offset 17.
            if (fileHead[offset + flagLength] != this.dataVersion)
            {
                return;
            }

            // 索引表
            raf.read(fourBytes);
            int indexLength = bytesToInt(fourBytes);
            byte index[] = new byte[indexLength];
            raf.read(index);

            int doffset = 0;
            // Example: a 40-byte header and a 100-byte index give len 157.
            int len = fileheadLength + 17 + indexLength;
            // The index starts with the first and last level as single signed bytes, and the loop
            // covers both ends.
            int firstLevel = index[0];
            int lastLevel = index[1];
            offset = 2;
            for (int i = firstLevel; i <= lastLevel; i++)
            {
                // Each level block begins with two bytes; only the second, the record count, is
                // read.
                int num = index[offset + 1];
                for (int j = 0; j < num; j++)
                {
                    int irl[] = new int[4];  // 索引范围
                    int bdrl[] = new int[4];// 实际数据范围

                    // Records are 38 bytes: a 4-byte offset, 2 skipped bytes, four 4-byte
                    // index-range ints, then four 4-byte data-range ints. At offset 2, record 1
                    // starts at 2 + 2 + 38 = 42.
                    int pos = offset + 2 + j * 38;

                    System.arraycopy(index, pos, fourBytes, 0, 4);
                    doffset = bytesToInt(fourBytes);

                    System.arraycopy(index, pos + 6, fourBytes, 0, 4);
                    irl[0] = bytesToInt(fourBytes);

                    System.arraycopy(index, pos + 10, fourBytes, 0, 4);
                    irl[1] = bytesToInt(fourBytes);

                    System.arraycopy(index, pos + 14, fourBytes, 0, 4);
                    irl[2] = bytesToInt(fourBytes);

                    System.arraycopy(index, pos + 18, fourBytes, 0, 4);
                    irl[3] = bytesToInt(fourBytes);

                    System.arraycopy(index, pos + 22, fourBytes, 0, 4);
                    bdrl[0] = bytesToInt(fourBytes);

                    System.arraycopy(index, pos + 26, fourBytes, 0, 4);
                    bdrl[1] = bytesToInt(fourBytes);

                    System.arraycopy(index, pos + 30, fourBytes, 0, 4);
                    bdrl[2] = bytesToInt(fourBytes);

                    System.arraycopy(index, pos + 34, fourBytes, 0, 4);
                    bdrl[3] = bytesToInt(fourBytes);

                    TileEntry entry = new TileEntry(orgMapID, fileName, len, irl, bdrl, doffset, mapID);
                    // The size before adding is the new entry's position, and that position is
                    // what indexByLevel stores.
                    int size = this.entries.size();
                    this.entries.addElement(entry);
                    String key = String.valueOf(i);
                    if (this.indexByLevel.containsKey(key))
                    {
                        Vector<String> idxs = this.indexByLevel.get(key);
                        idxs.addElement(String.valueOf(size));
                    }
                    else
                    {
                        Vector<String> idxs = new Vector<String>();
                        idxs.addElement(String.valueOf(size));
                        this.indexByLevel.put(key, idxs);
                    }
                }

                // Moves past the two-byte level header and all of this level's records to the next
                // level block.
                offset += 2 + num * 38;
            }
            System.gc();
        }
        catch (Exception e)
        {
            // Entries added before the failure stay in the tables; later records of that file are
            // lost.
            e.printStackTrace();
            System.gc();
        }
        // 资源输出
        finally
        {
            if (raf != null)
            {
                try
                {
                    raf.close();
                    raf = null;
                }
                catch (IOException e)
                {
                }
            }
        }

    }

    /*
     * 地图目录
     */
    private void scanDirectory(String dirName)
    {
        try
        {
            File f = new File(dirName);
            // Only the directory's own files are checked, with a case-insensitive ".rsf" suffix; a
            // null listing or any other exception is swallowed and the store stays empty.
            if (f.isDirectory())
            {
                File[] fs = f.listFiles();
                for (File ff : fs)
                {
                    String fileName = ff.getName();
                    if (fileName.toLowerCase().endsWith(this.fileExtension))
                    {
                        // Files load in listFiles order, which sets entry positions and so the
                        // first-match order in findEntry.
                        this.loadFile(fileName);
                    }
                }
            }
        }
        catch (Exception e)
        {
        }
    }



    /**
     * 计算瓦片索引
     * @param col 列
     * @param row 行
     * @param entryIndex 信息索引
     * @return 瓦片索引
     */
    private int computeTileIndex(int col, int row, int entryIndex)
    {
        try
        {
            TileEntry entry = this.entries.elementAt(entryIndex);
            int[] mapRange = entry.tileRange;
            int leftTopX = mapRange[0];
            int leftTopY = mapRange[1];
            int rightBottomX = mapRange[2];
            int rightBottomY = mapRange[3];

            // tileRange is an inclusive column and row box, and tiles are numbered row by row from
            // baseIndex. Range (10,20)–(14,25) is 5 columns wide, so column 12, row 22 gives 2 +
            // 5·2 + baseIndex = 12 + baseIndex. Outside the box the result is -1.
            return (col < leftTopX || col > rightBottomX || row < leftTopY || row > rightBottomY) ? -1
                    : (col - leftTopX + (rightBottomX - leftTopX + 1)
                    * (row - leftTopY) + entry.baseIndex);
        }
        catch (Exception e)
        {
            // A bad entryIndex also yields -1.
            return -1;
        }

    }

    private boolean openDataFile(String filename)
    {
        // currentFileName names the file that openFile belongs to; switching to another name
        // closes the old handle before the new one is opened.
        if (this.currentFileName == null)
        {
            this.currentFileName = filename;
        }
        if (!this.currentFileName.equals(filename))
        {
            this.currentFileName = filename;
            this.closeFile();
        }
        // 文件输出流未打开，则打开
        if (this.openFile == null)
        {
            try
            {
                this.openFile = new RandomAccessFile(new File(rootDir, this.currentFileName),
                        "r");
            }
            catch (Exception e1)
            {
                e1.printStackTrace();
                // currentFileName already holds the new name while openFile stays null, so the
                // next call tries to open it again.
                return false;
            }
        }
        return true;
    }

    /**
     * 读瓦片数据
     * @param winsx 左
     * @param winsy 上
     * @param level 级别
     * @param entryIndex  信息索引
     * @return 瓦片数据
     */
    public final byte[] readTile(int winsx, int winsy, int level, int entryIndex)
    {
        try
        {
            TileEntry entry = this.entries.elementAt(entryIndex);
            String filename = entry.fileName;
            int stpos = entry.indexOffset;
            // A non-positive indexOffset marks an entry with no usable offset table.
            if (stpos <= 0)
            {
                return null;
            }
            if (!this.openDataFile(filename))
            {
                return null;
            }
            //瓦片宽高
            int tw = OfflineTileStore.tileWidths[level];
            int th = OfflineTileStore.tileHeights[level];
            // 计算瓦片索引
            int index = this.computeTileIndex(winsx / tw, winsy / th, entryIndex);
            if (index < 0)
            {
                return null;
            }
            byte offsets[] = new byte[8];
            // The offset table holds 4-byte ints, so tile n's start is at stpos + 4n, and the 8
            // bytes read are that start plus the next tile's start. Example: offsets 5000 and 5600
            // give a 600-byte tile.
            this.openFile.seek(stpos + (index << 2));
            this.openFile.read(offsets);

            byte intToBytes[] = new byte[4];
            System.arraycopy(offsets, 0, intToBytes, 0, 4);
            int offset = this.bytesToInt(intToBytes);

            int length = 0;
            System.arraycopy(offsets, 4, intToBytes, 0, 4);
            length = this.bytesToInt(intToBytes) - offset;

            // Tiles of zero, negative or 102400-plus bytes are refused and null is returned.
            if (length > 0 && length < 100 * 1024)
            {
                byte data[] = new byte[length];
                this.openFile.seek(offset);
                this.openFile.read(data);
                offsets = null;
                intToBytes = null;
                return data;
            }

        }
        catch (OutOfMemoryError e)
        {
            return null;
        }
        catch (Error e)
        {
            // Every error or exception, including a bad level or entry index, ends in null.
            return null;
        }
        catch (Exception e)
        {
            return null;
        }

        return null;
    }

    /**
     * 释放数据
     */
    public final void release()
    {
        // After this the tables are null, so this object must not be reused; getInstance will
        // build and scan a new store.
        this.closeFile();
        if (this.entries != null)
        {
            this.entries.removeAllElements();
            this.entries.clear();
            this.entries = null;
        }

        if (this.indexByLevel != null)
        {
            Enumeration<String> keys = this.indexByLevel.keys();
            while (keys.hasMoreElements())
            {
                String key = keys.nextElement();
                Vector<String> idxs = this.indexByLevel.get(key);
                idxs.removeAllElements();
                idxs.clear();
                idxs = null;
            }
            this.indexByLevel.clear();
            this.indexByLevel = null;
        }
        OfflineTileStore.instance = null;
    }

    /**
     * 关闭文件资源
     */
    private void closeFile()
    {
        try
        {
            if (this.openFile != null)
            {
                this.openFile.close();
                this.openFile = null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 字节数据转化为int
     * @param data data
     * @return data
     */

    private int bytesToInt(byte data[])
    {
        // Big-endian: the last byte is least significant, so {0,0,1,2} gives 258, and a 4-byte
        // input with the top bit set gives a negative int.
        int result = 0;
        int count = data.length;
        for (int i = count - 1; i >= 0; i--)
        {
            result |= ((data[i + 0] & 0x000000ff) << ((count - 1 - i) * 8));
        }
        return result;
    }
}
