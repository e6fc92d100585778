/*
 * Checks that a QueueBuffer of capacity 3 returns null until it is full, then evicts and returns
 * its oldest element on each put.
 */
package dsa.gui;

import static org.junit.Assert.*;

import org.junit.Test;

public class QueueBufferTest {

	@Test
	public void putDropsAndReturnsTheOldestOnceFull() {
		QueueBuffer<String> buffer = new QueueBuffer<String>(3);
		assertNull(buffer.put("a"));
		assertNull(buffer.put("b"));
		assertNull(buffer.put("c"));
		assertEquals("a", buffer.put("d"));
		assertEquals("b", buffer.put("e"));
	}
}
