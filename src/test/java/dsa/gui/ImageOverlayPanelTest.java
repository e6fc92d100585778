/*
 * Checks ImageOverlayPanel by loading solid-colour images from temporary files and rendering the
 * panel into an off-screen image through paintComponent, so pixels can be read back without a
 * window. Overlays are drawn through the panel's methods, and pixels are compared with the image
 * colour or the overlay colours. Some tests reset or read the package-visible changed flag and
 * renderThread directly.
 */
package dsa.gui;

import static org.junit.Assert.*;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.io.File;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;

import org.junit.Test;

public class ImageOverlayPanelTest {

	static final int IMAGE = new Color(10, 200, 30).getRGB();
	static final int RED = Color.RED.getRGB();
	static final int CYAN = Color.CYAN.getRGB();

	static URL image(int width, int height) throws Exception {
		return image(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png");
	}

	/**
	 * Paints the whole image IMAGE, writes it in the given format to a temp file that is deleted
	 * at JVM exit, and returns the file's URL for the panel to load.
	 */
	static URL image(BufferedImage img, String format) throws Exception {
		int width = img.getWidth(), height = img.getHeight();
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(IMAGE));
		g.fillRect(0, 0, width, height);
		g.dispose();
		File file = File.createTempFile("image", "." + format);
		file.deleteOnExit();
		ImageIO.write(img, format, file);
		return file.toURI().toURL();
	}

	/**
	 * Renders at the panel's current size. The output starts fully transparent, so only what the
	 * panel paints gives IMAGE or overlay colours.
	 */
	static BufferedImage paint(ImageOverlayPanel panel) {
		BufferedImage out = new BufferedImage(panel.getWidth(), panel.getHeight(),
				BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = out.createGraphics();
		panel.paintComponent(g);
		g.dispose();
		return out;
	}

	@Test
	public void showsTheImageUnderAnEmptyOverlay() throws Exception {
		URL url = image(200, 100);
		// Painting before any image is set must not fail. An image set afterwards must give the
		// same size and pixels as one passed to the constructor.
		ImageOverlayPanel later = new ImageOverlayPanel(new BorderLayout());
		later.paint(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics());
		later.setImage(url);
		for (ImageOverlayPanel panel : new ImageOverlayPanel[] { new ImageOverlayPanel(url), later }) {
			assertEquals(200, panel.getWidth());
			assertEquals(100, panel.getHeight());
			assertEquals(new Dimension(200, 100), panel.getPreferredSize());
			BufferedImage shown = paint(panel);
			assertEquals(IMAGE, shown.getRGB(0, 0));
			assertEquals(IMAGE, shown.getRGB(199, 99));
		}
		// A GIF decodes to a palette of its own, a gray and alpha PNG to a custom type.
		URL gif = image(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "gif");
		URL grayAlpha = image(ImageTypeSpecifier.createGrayscale(8, DataBuffer.TYPE_BYTE, false,
				false).createBufferedImage(200, 100), "png");
		for (URL other : new URL[] { gif, grayAlpha })
			assertEquals(ImageIO.read(other).getRGB(9, 9), paint(new ImageOverlayPanel(other)).getRGB(9, 9));
	}

	@Test
	public void fillRectIsMovedInWholeAtTheLowEdgeAndDrawLineDraws() throws Exception {
		ImageOverlayPanel panel = new ImageOverlayPanel(image(200, 100));
		panel.fillRect(3, 3, 10, Color.RED);
		panel.drawLine(20, 20, 30, 20, Color.CYAN);
		BufferedImage shown = paint(panel);
		// Centred on 3, a 10-pixel square would span -2..7. It is shifted whole to 0..9, which is
		// why 9,9 is red and 10,10 is not.
		assertEquals(RED, shown.getRGB(0, 0));
		assertEquals(RED, shown.getRGB(9, 9));
		assertEquals(IMAGE, shown.getRGB(10, 10));
		assertEquals(CYAN, shown.getRGB(25, 20));
	}

	@Test
	public void robotMarkerHasAMirroredHeadingLineInTheInverseColour() throws Exception {
		ImageOverlayPanel panel = new ImageOverlayPanel(image(200, 100));
		// Cleared first, so the assertion shows that paintTransRotRect itself sets the flag.
		panel.changed = false;
		panel.paintTransRotRect(50, 50, -15, 10, Color.RED);
		assertTrue(panel.changed);
		BufferedImage shown = paint(panel);
		// A 10-pixel marker centred on 50,50 spans 45..54 on both axes. At -15 the CYAN heading
		// pixel is at 54,50, and the +15 call below puts it at 50,54 instead.
		assertEquals(RED, shown.getRGB(45, 45));
		assertEquals(RED, shown.getRGB(54, 54));
		assertEquals(IMAGE, shown.getRGB(44, 44));
		assertEquals(IMAGE, shown.getRGB(55, 55));
		assertEquals(CYAN, shown.getRGB(54, 50));
		assertEquals(RED, shown.getRGB(50, 54));

		panel.paintTransRotRect(50, 50, 15, 10, Color.RED);
		shown = paint(panel);
		assertEquals(CYAN, shown.getRGB(50, 54));
		assertEquals(RED, shown.getRGB(54, 50));
	}

	@Test
	public void clearRectAndClearShowTheImageAgain() throws Exception {
		ImageOverlayPanel panel = new ImageOverlayPanel(image(200, 100));
		panel.fillRect(50, 50, 10, Color.RED);
		panel.fillRect(100, 50, 10, Color.RED);
		panel.clearRect(50, 50, 10);
		BufferedImage shown = paint(panel);
		assertEquals(IMAGE, shown.getRGB(45, 45));
		assertEquals(IMAGE, shown.getRGB(54, 54));
		assertEquals(RED, shown.getRGB(100, 50));

		panel.changed = false;
		panel.clear();
		assertTrue(panel.changed);
		assertEquals(IMAGE, paint(panel).getRGB(100, 50));
	}

	@Test
	public void updateSizeKeepsTheAspectRatioAndOnlyRedoesAChangedFit() throws Exception {
		ImageOverlayPanel panel = new ImageOverlayPanel(image(200, 100));
		panel.fillRect(50, 50, 10, Color.RED);
		// Fitting 200x100 into 400x400 keeps the 2:1 ratio and gives 400x200. The earlier red fill
		// is gone afterwards.
		panel.updateSize(400, 400);
		assertEquals(400, panel.getWidth());
		assertEquals(200, panel.getHeight());
		BufferedImage shown = paint(panel);
		assertEquals(IMAGE, shown.getRGB(50, 50));
		assertEquals(IMAGE, shown.getRGB(399, 199));

		panel.fillRect(50, 50, 10, Color.RED);
		// Requesting the size already in use keeps the overlay, so the red fill survives.
		panel.updateSize(400, 200);
		assertEquals(RED, paint(panel).getRGB(50, 50));

		// A 300x100 GIF fitted into 301 wide grows only in width and keeps its colour.
		panel = new ImageOverlayPanel(image(new BufferedImage(300, 100, BufferedImage.TYPE_INT_RGB),
				"gif"));
		// The width is the limit here: 301/300 of 100 is about 100.33, which ends up as a height
		// of 100.
		panel.updateSize(301, 1000);
		assertEquals(301, panel.getWidth());
		assertEquals(100, panel.getHeight());
		assertEquals(IMAGE, paint(panel).getRGB(150, 50));
	}

	/**
	 * Counts calls to the overridden repaint and is reset just before the loop starts.
	 */
	static final AtomicInteger repaints = new AtomicInteger();

	@Test
	public void repaintLoopRunsOnlyWhileShown() throws Exception {
		ImageOverlayPanel panel = new ImageOverlayPanel(image(200, 100)) {
			@Override
			public void repaint() {
				repaints.incrementAndGet();
			}
		};
		// A daemon thread does not keep the JVM alive once the tests finish.
		assertTrue(panel.renderThread.isDaemon());
		panel.setFPS(100);
		repaints.set(0);
		panel.changed = true;
		panel.setShown(true);
		// Waits up to about one second for the loop to repaint and clear changed.
		for (int i = 0; i < 100 && panel.changed; i++)
			Thread.sleep(10);
		assertFalse(panel.changed);
		assertTrue(repaints.get() > 0);

		// After hiding, a set flag must still be set 200 ms later, which shows the loop has
		// stopped repainting.
		panel.setShown(false);
		panel.changed = true;
		Thread.sleep(200);
		assertTrue(panel.changed);
	}
}
