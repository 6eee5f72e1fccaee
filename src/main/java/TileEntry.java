/**
 * One trigger/action slot of an object type, 9 bytes in objects.ame in this order.
 */
class TileEntry {
    byte triggerType;
    byte flags;
    byte delay;
    byte[] offset = new byte[2];
    byte angleOffset;
    byte speed;
    byte entryIndex;
    byte stateIndex;
}
