/*
 * Converts between positions and 128-step angles. The constructor registers the instance in
 * GameConfig and fills rotTable with 128 pairs of signed bytes. rotateOffset reads the pair for an
 * angle and scales it into offsets, while computeDirection reduces the vector between two points
 * to an angle. Both methods are static and keep their results and scratch values in static fields,
 * so offsets holds only the output of the last call.
 */
import java.io.DataInputStream;

class DirectionTable {
    static byte[] rotTable = new byte[256];
    static int dx;
    static int absDx;
    static int dy;
    static int absDy;
    static int sector;
    static int direction;
    static int[] offsets = new int[2];

    public DirectionTable() {
        GameConfig.directionTable = this;

        try {
            DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream("/sets/rot.set"));
            // The first two bytes of the resource land in the table and are then overwritten by
            // the next 256, so they are skipped. Any failure, including an absent resource, is
            // caught and leaves the table as it was.
            stream.readFully(rotTable, 0, 2);
            stream.readFully(rotTable, 0, 256);
            stream.close();
        } catch (Exception ignored) {
        }
    }

    public static void rotateOffset(int scale, int angle) {
        // Together these two tests wrap angles from -128 to 255 into 0..127. For example, 200
        // becomes 72, -10 becomes 118, and values already in range come back unchanged.
        if (angle < 128) {
            angle += 128;
        }

        if (angle >= 128) {
            angle -= 128;
        }

        // Each angle owns two consecutive table bytes. Each byte is multiplied by scale and
        // divided by 16, so a stored 16 yields exactly scale.
        offsets[0] = rotTable[angle * 2] * scale / 16;
        offsets[1] = rotTable[angle * 2 + 1] * scale / 16;
    }

    // Returns the direction from (x1, y1) to (x2, y2) as an angle in 0..127.
    public static int computeDirection(int x1, int y1, int x2, int y2) {
        dx = x2 - x1;
        dy = y2 - y1;
        absDx = dx;
        absDy = dy;

        if (absDx < 0) {
            absDx = -absDx;
        }

        if (absDy < 0) {
            absDy = -absDy;
        }

        // Each octant sets direction to pick the octant and derives a sector of 0..15 from the
        // ratio of the smaller axis to the larger one. The ratio is scaled by 1024 to keep
        // precision in integer arithmetic. For dx = 8, dy = 4: sector = 15 - 4*1024/8*15/1024 = 15
        // - 7 = 8, the octant is 5, and the result is 88. Axes and exact diagonals get fixed
        // values, and two equal points give 63.
        if (dx < 0) {
            if (dy < 0) {
                if (absDy > absDx) {
                    sector = absDx * 1024 / absDy * 15 / 1024;
                    direction = 0;
                } else if (absDy < absDx) {
                    sector = 15 - absDy * 1024 / absDx * 15 / 1024;
                    direction = 1;
                } else {
                    sector = 15;
                    direction = 0;
                }
            } else if (dy > 0) {
                if (absDy > absDx) {
                    sector = 15 - absDx * 1024 / absDy * 15 / 1024;
                    direction = 3;
                } else if (absDy < absDx) {
                    sector = absDy * 1024 / absDx * 15 / 1024;
                    direction = 2;
                } else {
                    sector = 47;
                    direction = 0;
                }
            } else {
                direction = 0;
                sector = 31;
            }
        } else if (dx > 0) {
            if (dy < 0) {
                if (absDy > absDx) {
                    sector = 15 - absDx * 1024 / absDy * 15 / 1024;
                    direction = 7;
                } else if (absDy < absDx) {
                    sector = absDy * 1024 / absDx * 15 / 1024;
                    direction = 6;
                } else {
                    sector = 111;
                    direction = 0;
                }
            } else if (dy > 0) {
                if (absDy > absDx) {
                    sector = absDx * 1024 / absDy * 15 / 1024;
                    direction = 4;
                } else if (absDy < absDx) {
                    sector = 15 - absDy * 1024 / absDx * 15 / 1024;
                    direction = 5;
                } else {
                    sector = 79;
                    direction = 0;
                }
            } else {
                direction = 0;
                sector = 95;
            }
        } else if (dy < 0) {
            direction = 0;
            sector = 0;
        } else {
            direction = 0;
            sector = 63;
        }

        direction *= 16;
        direction += sector;
        if (direction < 0) {
            direction += 128;
        }

        if (direction >= 128) {
            direction -= 128;
        }

        return direction;
    }
}
