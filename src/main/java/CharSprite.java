import javax.microedition.lcdui.Image;

/**
 * One frame of a sprite slot: its image (null while not loaded) and the image's size.
 */
class CharSprite {
    Image image;
    int hitW;
    int hitH;

    public void load(String path) {
        try {
            this.image = Image.createImage(path);
            this.hitW = this.image.getWidth();
            this.hitH = this.image.getHeight();
        } catch (Exception e) {
            this.image = null;
        }
    }
}
