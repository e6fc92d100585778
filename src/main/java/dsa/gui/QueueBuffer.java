package dsa.gui;

import java.util.LinkedList;

public class QueueBuffer<T> {
	private int size;
	LinkedList<T> queue;
	public QueueBuffer(int size) {
		this.size = size;
		queue = new LinkedList<T>();
	}
	public int getSize() {
		return size;
	}
	public void setSize(int size) {
		this.size = size;
	}
	
	/**
	 * adds to queue buffer, if overflow then it will return the lost element
	 * @param t
	 * @return the removed oldest element, or null if nothing was removed
	 */
	public T put(T t) {
		T traceBack = null;
		// When the buffer is full, the oldest element is dropped first. With size 3, the fourth
		// put returns the first element.
		if(queue.size()>=size) {
			traceBack = queue.removeFirst();
		}
		queue.add(t);
		return traceBack;
	}
	
}
