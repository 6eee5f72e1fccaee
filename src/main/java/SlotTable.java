/**
 * Keeps ten parallel slots of values, flags and counts. The constructor and clear() both zero
 * every slot and reset head to 0, using index only as the loop counter.
 */
class SlotTable {
  int head;
  int[] values;
  byte[] flags;
  int[] counts;
  int index;

  public SlotTable() {
    this.values = new int[ 10 ];
    this.flags = new byte[ 10 ];
    this.counts = new int[ 10 ];
    this.head = 0;
    this.index = 0;
    while (this.index < 10) {
      this.values[ this.index ] = 0;
      this.flags[ this.index ] = 0;
      this.counts[ this.index ] = 0;
      this.index++;
    }
  }

  public void clear() {
    this.head = 0;
    this.index = 0;
    while (this.index < 10) {
      this.values[ this.index ] = 0;
      this.flags[ this.index ] = 0;
      this.counts[ this.index ] = 0;
      this.index++;
    }
  }
}
