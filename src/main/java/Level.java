/*
 * Loads tile maps, keeps the images of the tiles they use and draws the visible part of the map at
 * a scroll position taken from the shared camera. A map file holds a one-byte tile size, width and
 * height as ints, one-byte view width and height, then one tile-id byte per cell, row by row.
 * loadMap reads a map, marks which of the 96 possible tile ids occur and loads only those images.
 * The constructor reads level0.map but loads no images. clampScroll and drawMap convert the camera
 * position from sixteenths of a pixel and keep it inside the map before use.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Level {
    IntReader reader = new IntReader();
    /**
     * Shared by all instances; position holds x and y in sixteenths of a pixel.
     */
    static PlayerMotion camera = new PlayerMotion();
    SlotTable assets = new SlotTable();
    int[] offset = new int[2];
    private int row; // loop-counter
    private int col; // loop-counter
    private int tileId; // id of tiles in map
    private int pixelOffsetX;
    private int pixelOffsetY;
    private int tileX;
    private int tileY;
    static int scrollX;
    static int scrollY;
    private int tilesAcross;
    private int tilesDown;
    private int visibleCols;
    private int visibleRows;
    byte[] readBuf = new byte[1];
    static int mapWidth;
    static int mapHeight;
    static int tileSize = 32;
    int scrollMaxX = 0;
    int scrollMaxY = 0;
    static int viewWidth;
    static int viewHeight;
    // Set when the map is larger than the view, so one more column/row is drawn.
    int needsExtraCol = 0;
    int needsExtraRow = 0;
    // Allow upto 96 unique tiles per level.
    Image[] tileImages = new Image[96];
    /**
     * Holds 1 for each tile id found in the current map, and loadTileImages loads images only for
     * those.
     */
    byte[] tileUsed = new byte[96];
    byte[] tileInfo = new byte[96];
    byte[][] mapData;
    static int originX;
    static int originY;
    int[] spriteSlots = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

    public Level() {
        GameConfig.levelSet = this;
        loadTileInfo();
        assets.clear();
        // Clear all tiles used flags
        for (row = 0; row < 96; row++) {
            tileUsed[row] = 0;
        }
        // Load the default map
        try {
            DataInputStream mapStream = new DataInputStream(getClass().getResourceAsStream("/maps/level0.map"));
            mapStream.read(readBuf, 0, 1);
            tileSize = readBuf[0];
            mapWidth = reader.bytesToInt(mapStream.read(), mapStream.read(), mapStream.read(), mapStream.read());
            mapHeight = reader.bytesToInt(mapStream.read(), mapStream.read(), mapStream.read(), mapStream.read());
            mapStream.read(readBuf, 0, 1);
            viewWidth = readBuf[0];
            mapStream.read(readBuf, 0, 1);
            viewHeight = readBuf[0];
            GameConfig.viewWidth = viewWidth;
            GameConfig.viewHeight = viewHeight;
            // Sizes are stored as unsigned bytes
            if (GameConfig.viewWidth < 0) {
                // Example: a stored 176 reads as -80 and becomes 176 again after adding 256.
                viewWidth += 256;
                GameConfig.viewWidth += 256;
            }
            if (GameConfig.viewHeight < 0) {
                viewHeight += 256;
                GameConfig.viewHeight += 256;
            }
            mapData = new byte[mapHeight][mapWidth];
            for (row = 0; row < mapHeight; row++) {
                mapStream.readFully(mapData[row], 0, mapWidth);
            }
            mapStream.close();
            needsExtraCol = 0;
            needsExtraRow = 0;
            // If the map is wider than the view in whole tiles, one more column is drawn to fill
            // the gap left by a partial scroll offset.
            if (mapWidth > viewWidth / tileSize) {
                needsExtraCol = 1;
            }
            if (mapHeight > viewHeight / tileSize) {
                needsExtraRow = 1;
            }
            // scroll limits in 1/16 pixel units
            scrollMaxX = (mapWidth * tileSize - viewWidth - tileSize) * 16;
            // Example: 40 tiles of 16 pixels with a 176-pixel view give (640 - 176 - 16) * 16 =
            // 7168.
            scrollMaxY = (mapHeight * tileSize - viewHeight - tileSize) * 16;
            // Mark tiles used by the map
            for (row = 0; row < mapHeight; row++) {
                for (col = 0; col < mapWidth; col++) {
                    // Every id in the map must be below 96, since it indexes tileUsed directly.
                    tileUsed[mapData[row][col]] = 1;
                }
            }
        } catch (Exception e) {
        }
    }

    // Clear the display
    public void clearScreen(final Graphics rg) {
        rg.setColor(0);
        rg.fillRect(0, 0, GameConfig.viewWidth, GameConfig.viewHeight);
    }

    public void loadMap(final String mapName) {
        // Mark all tiles as unused
        for (row = 0; row < 96; row++) {
            tileUsed[row] = 0;
        }
        // Load level data
        try {
            DataInputStream mapStream = new DataInputStream(getClass().getResourceAsStream("/maps/" + mapName));
            mapStream.read(readBuf, 0, 1);
            tileSize = readBuf[0]; // tile-len
            mapWidth = reader.bytesToInt(mapStream.read(), mapStream.read(), mapStream.read(), mapStream.read());
            mapHeight = reader.bytesToInt(mapStream.read(), mapStream.read(), mapStream.read(), mapStream.read());
            mapStream.read(readBuf, 0, 1);
            viewWidth = readBuf[0];
            mapStream.read(readBuf, 0, 1);
            viewHeight = readBuf[0];
            GameConfig.viewWidth = viewWidth;
            GameConfig.viewHeight = viewHeight;
            if (GameConfig.viewWidth < 0) {
                viewWidth += 256;
                GameConfig.viewWidth += 256;
            }
            if (GameConfig.viewHeight < 0) {
                viewHeight += 256;
                GameConfig.viewHeight += 256;
            }
            mapData = new byte[mapHeight][mapWidth];
            // Read MapData
            for (row = 0; row < mapHeight; row++) {
                mapStream.readFully(mapData[row], 0, mapWidth);
            }
            mapStream.close();
            needsExtraCol = 0;
            needsExtraRow = 0;
            if (mapWidth > viewWidth / tileSize) {
                needsExtraCol = 1;
            }
            if (mapHeight > viewHeight / tileSize) {
                needsExtraRow = 1;
            }
            // These are the same limits as in the constructor, written as width minus one tile,
            // minus the view.
            scrollMaxX = ((mapWidth - 1) * tileSize - viewWidth) * 16;
            scrollMaxY = ((mapHeight - 1) * tileSize - viewHeight) * 16;
            // Mark tiles used by the map
            for (row = 0; row < mapHeight; row++) {
                for (col = 0; col < mapWidth; col++) {
                    tileUsed[mapData[row][col]] = 1;
                }
            }
        } catch (Exception e) {
        }
        // Images are loaded after the map so only ids marked in tileUsed are fetched. Unused slots
        // are set to null to release them.
        loadTileImages();
        assets.clear();
    }

    public void loadTileImages() {
        try {
            for (row = 0; row < 96; row++) {
                if (tileUsed[row] == 1) {
                    tileImages[row] = Image.createImage("/tiles/til" + row + ".png");
                } else {
                    tileImages[row] = null;
                }
            }
            System.gc();
        } catch (IOException e) {
        }
    }

    // load tile info
    public void loadTileInfo() {
        try {
            DataInputStream infoStream = new DataInputStream(getClass().getResourceAsStream("/tiles/info.tci"));
            infoStream.readFully(tileInfo, 0, 96);
            infoStream.close();
        } catch (Exception ie) {
        }
    }

    public static void clampScroll() {
        // Calculate current scroll position
        scrollX = camera.position[0] / 16;
        scrollY = camera.position[1] / 16;
        // The upper limit is checked first, so a map smaller than the view still ends at 0 after
        // the lower clamp.
        if (scrollX > (mapWidth - 1) * tileSize - viewWidth) {
            scrollX = (mapWidth - 1) * tileSize - viewWidth;
        }
        if (scrollY > (mapHeight - 1) * tileSize - viewHeight) {
            scrollY = (mapHeight - 1) * tileSize - viewHeight;
        }
        if (scrollX < 0) {
            scrollX = 0;
        }
        if (scrollY < 0) {
            scrollY = 0;
        }
        camera.position[0] = scrollX * 16;
        camera.position[1] = scrollY * 16;
    }

    public void drawMap(final Graphics rg) {
        // Same clamp as clampScroll, but the camera itself is left unchanged.
        scrollX = camera.position[0] / 16;
        scrollY = camera.position[1] / 16;
        // End of map
        if (scrollX > (mapWidth - 1) * tileSize - viewWidth) {
            scrollX = (mapWidth - 1) * tileSize - viewWidth;
        }
        if (scrollY > (mapHeight - 1) * tileSize - viewHeight) {
            scrollY = (mapHeight - 1) * tileSize - viewHeight;
        }
        if (scrollX < 0) {
            scrollX = 0;
        }
        if (scrollY < 0) {
            scrollY = 0;
        }
        // Calculate pixel offsets
        pixelOffsetX = scrollX % tileSize;
        pixelOffsetY = scrollY % tileSize;
        tileX = scrollX / tileSize;
        tileY = scrollY / tileSize;
        // Draw tiles, starting from the bottom-right
        for (row = viewHeight / tileSize + needsExtraRow - 1; row >= 0; row--) {
            for (col = viewWidth / tileSize + needsExtraCol - 1; col >= 0; col--) {
                // The upper scroll limit leaves one tile of margin, which keeps the extra column
                // and row inside mapData.
                tileId = mapData[tileY + row][tileX + col];
                // Tiles 8 and 9 swap on every draw to animate
                if (tileId == 9) {
                    // Only tiles drawn this frame change, so off-screen 8 and 9 tiles keep their
                    // state until they scroll into view.
                    mapData[tileY + row][tileX + col] = 8;
                } else if (tileId == 8) {
                    mapData[tileY + row][tileX + col] = 9;
                }
                rg.drawImage(tileImages[tileId], col * tileSize - pixelOffsetX, row * tileSize - pixelOffsetY,
                        Graphics.TOP | Graphics.LEFT);
            }
        }
    }
}
