// Stand-in for hellocharts' PointValue as the app's own copy of the library has it: the served 1.5.8 class
// (same members, replaced on the class path) plus a point colour (setPointColor), which the
// served renderers do not read, so points keep their line's colour.
package lecho.lib.hellocharts.model;

import java.util.Arrays;

public class PointValue {

    private float x;
    private float y;
    private float originX;
    private float originY;
    private float diffX;
    private float diffY;
    private char[] label;
    /**
     * hellocharts' own PointValue has no point colour; in this copy nothing reads it back (there
     * is no getter, and equals, hashCode and toString skip it), so only the copy constructor
     * passes it on.
     */
    private int pointColor;

    public PointValue() {
        set(0, 0);
    }

    public PointValue(float x, float y) {
        set(x, y);
    }

    public PointValue(PointValue pointValue) {
        set(pointValue.x, pointValue.y);
        this.label = pointValue.label;
        this.pointColor = pointValue.pointColor;
    }

    /** 动画: 从起点向目标移动 scale (0..1) */
    public void update(float scale) {
        x = originX + diffX * scale;
        y = originY + diffY * scale;
    }

    public void finish() {
        set(originX + diffX, originY + diffY);
    }

    public PointValue set(float x, float y) {
        this.x = x;
        this.y = y;
        this.originX = x;
        this.originY = y;
        this.diffX = 0;
        this.diffY = 0;
        return this;
    }

    public PointValue setTarget(float targetX, float targetY) {
        set(x, y);
        this.diffX = targetX - originX;
        this.diffY = targetY - originY;
        return this;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public char[] getLabel() {
        return label;
    }

    public PointValue setLabel(String label) {
        this.label = label.toCharArray();
        return this;
    }

    public char[] getLabelAsChars() {
        return label;
    }

    public PointValue setLabel(char[] label) {
        this.label = label;
        return this;
    }

    public PointValue setPointColor(int pointColor) {
        this.pointColor = pointColor;
        return this;
    }

    @Override
    public String toString() {
        return "PointValue [x=" + x + ", y=" + y + "]";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PointValue that = (PointValue) o;
        return Float.compare(that.x, x) == 0 && Float.compare(that.y, y) == 0
                && Float.compare(that.originX, originX) == 0 && Float.compare(that.originY, originY) == 0
                && Float.compare(that.diffX, diffX) == 0 && Float.compare(that.diffY, diffY) == 0
                && Arrays.equals(label, that.label);
    }

    @Override
    public int hashCode() {
        int result = Float.floatToIntBits(x);
        result = 31 * result + Float.floatToIntBits(y);
        result = 31 * result + Float.floatToIntBits(originX);
        result = 31 * result + Float.floatToIntBits(originY);
        result = 31 * result + Float.floatToIntBits(diffX);
        result = 31 * result + Float.floatToIntBits(diffY);
        result = 31 * result + Arrays.hashCode(label);
        return result;
    }
}
