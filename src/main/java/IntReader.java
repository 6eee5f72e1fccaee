/**
 * Reads big-endian ints: four bytes, the first one most significant.
 */
class IntReader {

    public int bytesToInt(int b0, int b1, int b2, int b3) {
        return (b0 << 24) | ((b1 & 255) << 16) | ((b2 & 255) << 8) | (b3 & 255);
    }

    public int readInt(byte[] data, int offset) {
        return bytesToInt(data[offset], data[offset + 1], data[offset + 2], data[offset + 3]);
    }
}
