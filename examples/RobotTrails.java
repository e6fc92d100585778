import java.io.File;
import java.util.Scanner;

import javax.swing.JFrame;

import dsa.gui.*;

/**
 * Shows an image in a window and draws each robot's trail from `id x y r` lines on standard input.
 */
public class RobotTrails {

	public static void main(String[] args) throws Exception {
		ImageOverlayPanel panel = new ImageOverlayPanel(new File(args[0]).toURI().toURL());
		JFrame frame = new JFrame("Robot trails");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.add(panel);
		frame.pack();
		frame.setVisible(true);
		panel.setShown(true);

		DotBuffer dots = new DotBuffer(5);
		Scanner in = new Scanner(System.in);
		while (in.hasNextInt()) {
			int id = in.nextInt(), x = in.nextInt(), y = in.nextInt(), r = in.nextInt();
			Dot back = dots.add(id, new Dot(x, y));
			if (back != null) {
				panel.clearRect(back.getX(), back.getY(), 10);
			}
			panel.paintTransRotRect(x, y, r, 10, dots.getColor(id));
		}
	}
}
