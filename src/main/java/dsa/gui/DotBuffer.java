package dsa.gui;

import java.awt.Color;
import java.util.HashMap;

/**
 * Keeps for each id the last `size` dots and a colour that is picked once, on the id's first dot,
 * and then kept.
 */
public class DotBuffer {
	
	int size;
	HashMap<Integer, QueueBuffer<Dot>> trace; 
	HashMap<Integer, Color> color;
	
	public DotBuffer(int size) {
		this.size = size;
		this.trace = new HashMap<Integer, QueueBuffer<Dot>>();
		this.color = new HashMap<Integer, Color>();
	}
	
	private int random(int min, int max) {
		// Math.random() is below 1, so random(0, 256) gives 0 to 255 inclusive.
		return (int)(Math.random() * (max - min) + min);
	}
	
	private Color randomColor() {
		int r = random(0, 256);
		int g = random(0, 256);
		int b = random(0, 256);
		return new Color(r,g,b);
	}
	
	/**
	 * Adds the dot to the buffer of associated id 
	 * @param id
	 * @param dot
	 * @return The trace point, if there is one
	 */
	public Dot add(int id, Dot dot) {
		// The first dot of an unknown id returns null, and so does any dot before that id's buffer
		// is full.
		Integer intObj = new Integer(id);
		Dot traceBack = null;
		if(trace.containsKey(id)) 	{
			traceBack = trace.get(intObj).put(dot);
		} else {
			QueueBuffer<Dot> queueBuffer = new QueueBuffer<Dot>(size);
			queueBuffer.put(dot);
			trace.put(intObj, queueBuffer);
			color.put(intObj, randomColor());
		}
		return traceBack;
	}
	
	public Color getColor(int id) {
		return color.get(new Integer(id));
	}

}
