/*
 * Keeps a table of level objects in a byte array, bucketed by grid cell, and turns them into live
 * units once they come near the visible area. load reads the object records and a separate cell
 * index. updateVisible scans only the cells around the view on each call, spawns records in range
 * and marks each one by negating its type byte. Every 150 updateVisible calls, restoreVisible
 * clears that mark on some records that have left the range, so they can spawn again. The scroll
 * position comes from Level's static counters, which hold positions in sixteenths of a pixel.
 */
import java.io.DataInputStream;
import java.io.InputStream;

// Spawns the level objects stored per grid cell when they come near the view
class Enemies {
    /**
     * Each record is 12 bytes: type at 0 (negative once spawned), flag at 1, data at 2, x at 3 to
     * 6, y at 7 to 10 and an extra byte at 11.
     */
    byte[] data;
    int dataLength;
    /**
     * One entry per cell at index cx + cy * cols, holding the record start offset in data and the
     * number of records.
     */
    int[][] cells;
    int cols = 0;
    int rows = 0;
    int cellSize = 128;
    int loadedLength = 0;
    int byteIndex = 0;
    int tempCount = 0;
    int type = 0; // enemy type byte
    int tileFlag;
    int tileData;
    int dx;
    int dy;
    int tileExtra;
    int objWidth = 0;
    int objHeight = 0;
    int typeIndex = 0;
    IntReader reader = new IntReader();
    int updateCounter = 0;

    public Enemies() {
        GameConfig.enemies = this;
    }

    public void updateVisible(int arg0) {
        // The scroll counters are shifted right by 4 to turn sixteenths of a pixel into pixels.
        int viewLeft = Level.originX >> 4;
        int viewRight = (Level.originX >> 4) + GameConfig.viewWidth;
        int viewTop = Level.originY >> 4;
        int viewBottom = (Level.originY >> 4) + GameConfig.viewHeight;
        int cellX0 = viewLeft / cellSize;
        int cellY0 = viewTop / cellSize;
        int cellX1 = viewRight / cellSize;
        int cellY1 = viewBottom / cellSize;
        // Increased search area
        cellX0 = cellX0 - 1;
        cellY0 = cellY0 - 1;
        cellX1 = cellX1 + 1;
        cellY1 = cellY1 + 1;
        if (cellX0 < 0) {
            cellX0 = 0;
        }
        if (cellY0 < 0) {
            cellY0 = 0;
        }
        // Before load, cols and rows are 0, so the upper bounds become -1 and no cell is visited.
        if (cellX1 >= cols) {
            cellX1 = cols - 1;
        }
        if (cellY1 >= rows) {
            cellY1 = rows - 1;
        }
        int halfW = 0;
        int halfH = 0;
        halfW = GameConfig.viewWidth >> 1;
        halfH = GameConfig.viewHeight >> 1;
        for (int cx = cellX0; cx <= cellX1; cx++) {
            for (int cy = cellY0; cy <= cellY1; cy++) {
                int start = cells[cx + cy * cols][0];
                for (byteIndex = start; byteIndex < start + cells[cx + cy * cols][1] * 12; byteIndex += 12) {
                    type = data[byteIndex];
                    if (type >= 0) {
                        // Event records (type 40 and up) have no entry; they take slot 0's size.
                        typeIndex = type < 40 ? GameConfig.levelManager.entries[type].slotIndex : 0;
                        objWidth = GameConfig.levelManager.imageCache.tileImages[typeIndex][0].hitW;
                        objHeight = GameConfig.levelManager.imageCache.tileImages[typeIndex][0].hitH;
                        // Position relative to the scroll origin
                        dx = reader.readInt(data, byteIndex + 3) - (Level.originX >> 4);
                        dy = reader.readInt(data, byteIndex + 7) - (Level.originY >> 4);
                        // The range window is half a screen plus the object's hit size around the
                        // scroll origin. For example, a 176-pixel width and a 16-pixel object
                        // allow dx from -104 up to 103.
                        if (dx >= -objWidth - halfW && dy >= -objHeight - halfH && dx < objWidth + halfW
                                && dy < objHeight + halfH) {
                            tileFlag = data[byteIndex + 1];
                            tileData = data[byteIndex + 2];
                            tileExtra = data[byteIndex + 11];
                            // The spawn call reads dx, dy and the byte fields just stored in the
                            // shared fields, so they must be set before this call.
                            spawnRecord();
                            // A negative type marks the object as spawned
                            data[byteIndex] = (byte) (-type);
                        }
                    }
                }
            }
        }
        // Re-arming runs once every 150 calls rather than on every frame.
        updateCounter++;
        if (updateCounter == 150) {
            updateCounter = 0;
            restoreVisible();
        }
    }

    private void spawnRecord() {
        GameConfig.levelManager.spawnUnit(type, tileFlag, tileData, dx, dy, tileExtra);
    }

    public void restoreVisible() {
        int viewLeft = Level.originX >> 4;
        int viewRight = (Level.originX >> 4) + GameConfig.viewWidth;
        int viewTop = Level.originY >> 4;
        int viewBottom = (Level.originY >> 4) + GameConfig.viewHeight;
        int cellX0 = viewLeft / cellSize;
        int cellY0 = viewTop / cellSize;
        int cellX1 = viewRight / cellSize;
        int cellY1 = viewBottom / cellSize;
        // Increased search area
        cellX0 = cellX0 - 1;
        cellY0 = cellY0 - 1;
        cellX1 = cellX1 + 1;
        cellY1 = cellY1 + 1;
        if (cellX0 < 0) {
            cellX0 = 0;
        }
        if (cellY0 < 0) {
            cellY0 = 0;
        }
        if (cellX1 >= cols) {
            cellX1 = cols - 1;
        }
        if (cellY1 >= rows) {
            cellY1 = rows - 1;
        }
        int halfW = GameConfig.viewWidth >> 1;
        int halfH = GameConfig.viewHeight >> 1;
        for (int cx = cellX0; cx <= cellX1; cx++) {
            for (int cy = cellY0; cy <= cellY1; cy++) {
                int start = cells[cx + cy * cols][0];
                // startOffset + object count * 12
                for (byteIndex = start; byteIndex < start + cells[cx + cy * cols][1] * 12; byteIndex += 12) {
                    // Check if the object has already been spawned
                    type = data[byteIndex];
                    if (type < 0 && type > -40) {
                        type = -type;
                        typeIndex = GameConfig.levelManager.entries[type].slotIndex;
                        objWidth = GameConfig.levelManager.imageCache.tileImages[typeIndex][0].hitW;
                        objHeight = GameConfig.levelManager.imageCache.tileImages[typeIndex][0].hitH;
                        // Position relative to the scroll origin
                        dx = reader.readInt(data, byteIndex + 3) - (Level.originX >> 4);
                        dy = reader.readInt(data, byteIndex + 7) - (Level.originY >> 4);
                        // Out of range again: allow it to be spawned once more
                        if (dx < -objWidth - halfW || dy < -objHeight - halfH || dx >= objWidth + halfW
                                || dy >= objHeight + halfH) {
                            // Only records whose type entry has solid equal to 1, and whose type
                            // is not 21, 22, 23 or 25, are re-armed. All others stay spawned for
                            // the rest of the level.
                            if (GameConfig.levelManager.entries[type].kind == 1 && type != 21 && type != 22 && type != 23
                                    && type != 25) {
                                data[byteIndex] = (byte) type;
                            }
                        }
                    }
                }
            }
        }
    }

    public void load(final String archive) {
        data = null;
        System.gc();
        try {
            InputStream inputStream = getClass().getResourceAsStream("/sets/" + archive);
            // Records are read only if the header value is -99. Any other value leaves data null
            // and the cell table unchanged.
            dataLength = reader.bytesToInt(inputStream.read(), inputStream.read(), inputStream.read(),
                    inputStream.read());
            if (dataLength == -99) {
                GameConfig.sfxVolume = 1;
                dataLength = reader.bytesToInt(inputStream.read(), inputStream.read(), inputStream.read(),
                        inputStream.read());
                data = new byte[dataLength];
                new DataInputStream(inputStream).readFully(data, 0, dataLength);
                inputStream.close();
                loadedLength = dataLength;
                // load cells
                inputStream = getClass().getResourceAsStream("/sets/ca" + archive);
                cols = reader.bytesToInt(inputStream.read(), inputStream.read(), inputStream.read(),
                        inputStream.read());
                rows = reader.bytesToInt(inputStream.read(), inputStream.read(), inputStream.read(),
                        inputStream.read());
                cellSize = reader.bytesToInt(inputStream.read(), inputStream.read(), inputStream.read(),
                        inputStream.read());
                cells = new int[cols * rows][2];
                // read start offset and object count of each cell
                for (int i = 0; i < cols * rows; i++) {
                    cells[i][0] = reader.bytesToInt(inputStream.read(), inputStream.read(), inputStream.read(),
                            inputStream.read());
                    cells[i][1] = reader.bytesToInt(inputStream.read(), inputStream.read(), inputStream.read(),
                            inputStream.read());
                }
                inputStream.close();
            } else {
                inputStream.close();
            }
        } catch (Exception e) {
            System.out.println("Adder Load-Error!");
        }
    }
}
