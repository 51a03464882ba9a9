package unnamed;

// 设置的类
public final class Settings {
    public int x;
    public int y;
    public String type = "D";
    public short flagsA;
    public short flagsB;
    public String label;
}
