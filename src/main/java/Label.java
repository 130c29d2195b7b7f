/**
 * The constructor leaves spacing unset, so it stays 0 until assigned.
 */
public class Label {
    public int x;
    public String text;
    public int y;
    public int spacing;
    public int width;

    public Label(String text, int x, int y, int width) {
        this.text = text;
        this.x = x;
        this.y = y;
        this.width = width;
    }
}
