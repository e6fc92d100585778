package dsa.gui;

/**
 * One position of a tracked robot, the element of a DotBuffer trail.
 */
public class Dot {
	private int x;
	private int y;
	public Dot(int x, int y) {
		this.x = x;
		this.y = y;
	}
	public int getX() {
		return x;
	}
	public int getY() {
		return y;
	}
}
