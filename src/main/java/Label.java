/**
 * The constructor leaves gems unset, so it stays 0 until assigned.
 */
public class Label {
    public int code;
    public String text;
    public int time;
    public int gems;
    public int level;

    public Label(String text, int code, int time, int level) {
        this.text = text;
        this.code = code;
        this.time = time;
        this.level = level;
    }
}
