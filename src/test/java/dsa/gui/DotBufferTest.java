/*
 * Checks DotBuffer's two rules: each id keeps its own bounded trail, and each id gets a colour
 * when its first dot is added and keeps it.
 */
package dsa.gui;

import static org.junit.Assert.*;

import java.awt.Color;

import org.junit.Test;

public class DotBufferTest {

	@Test
	public void eachIdKeepsItsOwnTrail() {
		DotBuffer dots = new DotBuffer(2);
		Dot a = new Dot(1, 1), b = new Dot(2, 2), c = new Dot(3, 3), d = new Dot(4, 4);
		assertNull(dots.add(1, a));
		assertNull(dots.add(1, b));
		Dot other = new Dot(9, 9);
		assertNull(dots.add(2, other));
		// With capacity 2, the third dot for id 1 evicts its first. Id 2's dot added in between
		// does not count against id 1's trail.
		assertSame(a, dots.add(1, c));
		assertNull(dots.add(2, new Dot(8, 8)));
		assertSame(b, dots.add(1, d));
		assertSame(other, dots.add(2, new Dot(7, 7)));
	}

	@Test
	public void colourIsPickedOnTheFirstDotAndKept() {
		DotBuffer dots = new DotBuffer(2);
		assertNull(dots.getColor(5));
		dots.add(5, new Dot(0, 0));
		Color first = dots.getColor(5);
		assertNotNull(first);
		dots.add(5, new Dot(1, 1));
		dots.add(5, new Dot(2, 2));
		assertSame(first, dots.getColor(5));
		assertNull(dots.getColor(6));
	}
}
