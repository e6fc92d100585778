/*
 * Shows a decoded image with a transparent ARGB overlay layer of the same size on top, on which
 * callers draw squares, lines and rotation markers. A daemon thread checks the changed and shown
 * flags every sleepTimeMs and calls repaint only when both are set. Because of this, drawing has
 * no visible effect until something sets changed. Loading or rescaling the image replaces the
 * overlay with an empty one, so earlier drawings are lost. Once an overlay exists, getWidth and
 * getHeight report its size.
 */
package dsa.gui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.RenderingHints;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

public class ImageOverlayPanel extends JPanel {

	private static final long serialVersionUID = 6241642116520517710L;

	private class RenderRunnable implements Runnable {

		/**
		 * Volatile so that a stop call from another thread is seen by the polling loop.
		 */
		volatile boolean work = true;

		public void run() {
			while (work) {
				if (shown && changed) {
					// The flag is cleared before repaint, so a change made while the repaint is
					// pending sets it again and is picked up on the next tick.
					changed = false;
					repaint();
				}
				try {
					Thread.sleep(sleepTimeMs);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		public void stop() {
			work = false;
		}

	}

	volatile boolean changed = false;
	volatile boolean shown = false;

	/**
	 * At the default of 33 ms the loop polls about 30 times a second.
	 */
	volatile int sleepTimeMs = 33;

	RenderRunnable renderRunnable = new RenderRunnable();
	Thread renderThread = new Thread(renderRunnable);
	{
		// A daemon thread does not keep the JVM running once the program's own threads have ended.
		renderThread.setDaemon(true);
	}

	/**
	 * rawImage keeps the decoded source at full size so every rescale starts from it rather than
	 * from an already scaled copy.
	 */
	private BufferedImage rawImage;
	private BufferedImage image;
	private BufferedImage overlay;

	/**
	 * Needs image to be set already, and drops everything drawn on the previous overlay.
	 */
	private void createOverlay() {
		overlay = new BufferedImage(image.getWidth(), image.getHeight(),
				BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = overlay.createGraphics();
		g.setBackground(new Color(0, true));
		g.clearRect(0, 0, overlay.getWidth(), overlay.getHeight());
		g.dispose();
		changed = true;
	}

	public ImageOverlayPanel(URL imageSrc) {
		super();
		try {
			rawImage = ImageIO.read(imageSrc);
			image = new BufferedImage(rawImage.getWidth(), rawImage.getHeight(),
					BufferedImage.TYPE_INT_ARGB);
			Graphics g = image.createGraphics();
			g.drawImage(rawImage, 0, 0, rawImage.getWidth(),
					rawImage.getHeight(), null);
			g.dispose();
			createOverlay();
			// getWidth and getHeight are overridden to return the overlay size, so the preferred
			// size becomes the image size.
			this.setPreferredSize(new Dimension(this.getWidth(),
					this.getHeight()));
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The thread starts even if reading fails; image then stays null and paintComponent draws
		// nothing from it.
		renderThread.start();
	}

	/**
	 * These constructors leave image and overlay null, so setImage must run before any drawing or
	 * updateSize call.
	 */
	public ImageOverlayPanel(LayoutManager layout) {
		super(layout, true);
		renderThread.start();
	}

	public ImageOverlayPanel(boolean isDoubleBuffered) {
		super(isDoubleBuffered);
		renderThread.start();
	}

	public ImageOverlayPanel(LayoutManager layout, boolean isDoubleBuffered) {
		super(layout, isDoubleBuffered);
		renderThread.start();
	}

	protected void finalize() throws Throwable {
		this.renderRunnable.stop();
		// Waits at most five polling intervals, for example 165 ms at the default rate.
		renderThread.join(5 * sleepTimeMs);
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (image != null)
			g.drawImage(image, 0, 0, null);
		if (overlay != null) {
			g.drawImage(overlay, 0, 0, null);
		}
	}

	public void setImage(URL imageSrc) {
		try {
			rawImage = ImageIO.read(imageSrc);
			image = new BufferedImage(rawImage.getWidth(), rawImage.getHeight(),
					BufferedImage.TYPE_INT_ARGB);
			Graphics g = image.createGraphics();
			g.drawImage(rawImage, 0, 0, rawImage.getWidth(),
					rawImage.getHeight(), null);
			g.dispose();
			createOverlay();
			this.setPreferredSize(new Dimension(this.getWidth(),
					this.getHeight()));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void fillRect(int x, int y, int sizeX, int sizeY, Color c) {
		Graphics g = overlay.getGraphics();
		// Converts the centre to a top-left corner and clamps it to the overlay: x=10 with sizeX=6
		// gives 7, and x=1 gives 0.
		int topLeftX = Math.min(Math.max(0, x - sizeX / 2), overlay.getWidth());
		int topLeftY = Math
				.min(Math.max(0, y - sizeY / 2), overlay.getHeight());
		g.setColor(c);
		g.fillRect(topLeftX, topLeftY, sizeX, sizeY);
		g.dispose();
	}

	public void drawLine(int x1, int y1, int x2, int y2, Color c) {
		Graphics2D g2 = (Graphics2D) overlay.getGraphics();
		g2.setColor(c);
		g2.draw(new Line2D.Float(x1, y1, x2, y2));
		g2.dispose();
	}

	/**
	 * Draws a square centred on (x,y) in c, then a line in the inverted colour from the centre to
	 * a border point found by walking |r| pixels along the edges. With size=10 and r=15, Xoffset
	 * is 9 and Yoffset is 5, and since r>0 the offsets swap, so the line ends at (indicatorX+5,
	 * indicatorY+9).
	 */
	public void paintTransRotRect(int x, int y, int r, int size, Color c) {
		int indicatorX = Math.min(Math.max(0, x - size / 2), overlay.getWidth());
		int indicatorY = Math
				.min(Math.max(0, y - size / 2), overlay.getHeight());

		// Walk |r| pixels along the rectangle's border to place the rotation indicator
		int Xoffset = 0;
		int Yoffset = 0;
		int walk = Math.abs(r);
		if (walk >= size) {
			Xoffset += size - 1;
			walk -= size;
			if (walk >= size) {
				Yoffset += size - 1;
				walk -= size;
				if (walk > 0) {
					Xoffset -= walk;
				}
			} else {
				Yoffset += walk;
			}

		} else {
			Xoffset += walk;
		}
		final int indicatorSize = 2;
		// Offsets of 0 or 1 are both set to 1.
		if (Xoffset < indicatorSize) {
			Xoffset = indicatorSize / 2;
		}
		if (Yoffset < indicatorSize) {
			Yoffset = indicatorSize / 2;
		}
		// Each channel is inverted for contrast, so (255,0,0) becomes (0,255,255); the alpha of c
		// is not carried over.
		Color invColor = new Color(255-c.getRed(), 255-c.getGreen(), 255-c.getBlue());
		fillRect(x, y, size, c);
		if (r > 0) {
			drawLine(x,y,indicatorX + Yoffset, indicatorY + Xoffset, invColor);
		} else {
			drawLine(x,y,indicatorX + Xoffset, indicatorY + Yoffset, invColor);
		}
		changed = true;
	}

	public void fillRect(int x, int y, int size, Color c) {
		fillRect(x, y, size, size, c);
	}

	public void clearRect(int x, int y, int sizeX, int sizeY) {
		int topLeftX = Math.min(Math.max(0, x - sizeX / 2), overlay.getWidth());
		int topLeftY = Math
				.min(Math.max(0, y - sizeY / 2), overlay.getHeight());
		Graphics2D g2d = (Graphics2D) overlay.getGraphics();
		// With the CLEAR rule, clearRect makes the pixels fully transparent instead of painting
		// the background colour over them.
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.CLEAR));
		g2d.setBackground(new Color(255, 255, 255, 0));
		g2d.clearRect(topLeftX, topLeftY, sizeX, sizeY);
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER));
		g2d.dispose();
	}

	public void clearRect(int x, int y, int size) {
		clearRect(x, y, size, size);
	}

	public void clear() {
		clearRect(0, 0, overlay.getWidth(), overlay.getHeight());
		changed = true;
	}

	@Override
	public int getHeight() {
		return overlay == null ? super.getHeight() : overlay.getHeight();
	}

	@Override
	public int getWidth() {
		return overlay == null ? super.getWidth() : overlay.getWidth();
	}

	/**
	 * Fits the image inside width by height while keeping its aspect ratio. An image of 400x300
	 * fitted into 800x450 gives scales of 2.0 and 1.5; the smaller wins, giving 600x450. The
	 * overlay is recreated only when the size actually changes.
	 */
	public void updateSize(int width, int height) {
		double scaleWidth = (double) width / image.getWidth();
		double scaleHeight = (double) height / image.getHeight();
		double scaleFactor = Math.min(scaleWidth, scaleHeight);
		int lockedWidth = (int) Math.round(scaleFactor * image.getWidth());
		int lockedHeight = (int) Math.round(scaleFactor * image.getHeight());
		if (image.getWidth() != lockedWidth
				|| image.getHeight() != lockedHeight) {
			image = new BufferedImage(lockedWidth, lockedHeight,
					BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = image.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
					RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.setRenderingHint(RenderingHints.KEY_RENDERING,
					RenderingHints.VALUE_RENDER_QUALITY);
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
			g.drawImage(rawImage, 0, 0, lockedWidth, lockedHeight, null);
			g.dispose();
			createOverlay();
		}
	}

	public void setFPS(int targetFPS) {
		// Integer division: 30 gives 33 ms, a rate above 1000 gives 0 ms, and 0 throws
		// ArithmeticException.
		sleepTimeMs = 1000 / targetFPS;
	}

	public void setShown(boolean value) {
		// While this is false the render thread never repaints, however often changed is set.
		this.shown = value;
	}
}
