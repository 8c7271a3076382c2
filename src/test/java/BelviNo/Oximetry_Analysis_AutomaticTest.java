/*
 * Exercises the oximetry plugin end to end on a synthetic 800×800 retina, and separately checks
 * its correlate, fitCircle, initializationPoint, average, distributionPlot and image-less setup
 * paths. Every test goes through ImageJ's global WindowManager, so closeWindows runs after each
 * one to dispose of text, plot and image windows and to clear the temporary current image.
 * Otherwise a later lookup such as getWindow("Histogram") could find a window left over from an
 * earlier test.
 */
package BelviNo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ij.IJ;
import ij.ImagePlus;
import ij.WindowManager;
import ij.gui.Line;
import ij.gui.Overlay;
import ij.gui.PolygonRoi;
import ij.gui.Roi;
import ij.process.ColorProcessor;
import ij.process.FloatProcessor;
import ij.text.TextWindow;

import java.awt.Rectangle;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Test;

/**
 * Runs under a display (Xvfb in CI); with no ImageJ window open, IJ.error prints to standard
 * output instead of opening a dialog.
 */
public class Oximetry_Analysis_AutomaticTest {

	/**
	 * The disc centre lies away from the image middle at (400, 400), so the plugin has to locate
	 * it.
	 */
	static final int CX = 350, CY = 420;

	/** A dark retina with a bright disc of radius 100 and three coloured strips in its ring. */
	static ImagePlus retina() {
		ColorProcessor cp = new ColorProcessor(800, 800);
		for (int y = 0; y < 800; y++) {
			for (int x = 0; x < 800; x++) {
				double d = Math.hypot(x - CX, y - CY);
				// With y pointing down, atan2 gives angles in -180..180 that increase clockwise on
				// screen, and the three strip ranges below use those angles.
				double angle = Math.toDegrees(Math.atan2(y - CY, x - CX));
				int c = 0x501e00;
				// The disc test comes first, so strips are painted only in the 170..300 ring and
				// never over the disc.
				if (d <= 100)
					c = 0xffe6c8;
				else if (d >= 170 && d <= 300 && angle > 10 && angle < 40)
					c = 0xff6400;
				else if (d >= 170 && d <= 300 && angle > 100 && angle < 130)
					c = 0x0096ff;
				else if (d >= 170 && d <= 300 && angle > -80 && angle < -50)
					c = 0xc80032;
				cp.set(x, y, c);
			}
		}
		return new ImagePlus("retina", cp);
	}

	@After
	public void closeWindows() {
		for (Window w : WindowManager.getAllNonImageWindows())
			w.dispose();
		// getIDList returns null when no image is open, which is why it is checked before the
		// loop.
		int[] ids = WindowManager.getIDList();
		if (ids != null)
			for (int id : ids)
				WindowManager.getImage(id).getWindow().dispose();
		// Clears the image that fitCircleFromPointsOrAreaAndItsErrors registers as current.
		WindowManager.setTempCurrentImage(null);
	}

	@Test
	public void commandFindsDiscMasksRingAndCountsItsColours() {
		ImagePlus image = retina();
		Oximetry_Analysis_Automatic plugin = (Oximetry_Analysis_Automatic) IJ.runPlugIn(image,
				"BelviNo.Oximetry_Analysis_Automatic", "");

		// The fitted centre and radius only have to come within 3 pixels.
		assertEquals(CX, plugin.x0, 3);
		assertEquals(CY, plugin.y0, 3);
		assertEquals(100, plugin.rNew, 3);

		ColorProcessor ip = (ColorProcessor) image.getProcessor();
		// Masking keeps only the annulus from radius+50 (150) to 2·radius+100 (300). The point at
		// distance 160 keeps the background colour, and the points at distances 0, 140 and 310 are
		// expected to be blacked out.
		assertEquals(0, ip.get(CX, CY) & 0xffffff);           // inside radius+50
		assertEquals(0, ip.get(CX - 140, CY) & 0xffffff);
		assertEquals(0x501e00, ip.get(CX - 160, CY) & 0xffffff); // in the ring
		assertEquals(0x501e00, ip.get(CX - 290, CY) & 0xffffff);
		assertEquals(0, ip.get(CX - 310, CY) & 0xffffff);     // beyond 2·radius+100

		Overlay overlay = image.getOverlay();
		// Four lines meet at the fitted centre, and the first two are expected to reach the top
		// edge and the left edge.
		assertEquals(4, overlay.size());
		for (int i = 0; i < 4; i++) {
			Line line = (Line) overlay.get(i);
			assertEquals(plugin.x0, line.x2d, 1e-9);
			assertEquals(plugin.y0, line.y2d, 1e-9);
		}
		Line up = (Line) overlay.get(0), left = (Line) overlay.get(1);
		assertEquals(0, up.y1d, 1);
		assertEquals(0, left.x1d, 1);

		TextWindow histogram = (TextWindow) WindowManager.getWindow("Histogram");
		for (int bin = 0; bin < 100; bin++) {
			// Each text line is tab separated, and the second column holds that bin's count.
			int count = Integer.parseInt(histogram.getTextPanel().getLine(bin).split("\t")[1]);
			// Exactly three bins, 89, 39 and 14, must hold more than 1000 pixels, and every other
			// bin must be empty.
			assertEquals("bin " + bin, bin == 89 || bin == 39 || bin == 14, count > 1000);
			if (bin != 89 && bin != 39 && bin != 14)
				assertEquals("bin " + bin, 0, count);
		}
		assertNotNull(WindowManager.getImage("histogram"));

		assertSame(image, plugin.getResult());
		// The expected width shows that level 2 is one eighth of the 800-pixel original.
		assertEquals(800 / 8, plugin.getLevel(2).getWidth());
	}

	@Test
	public void setupWithoutImageReportsIt() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Output is captured because, with no ImageJ window open, IJ.error prints instead of
		// showing a dialog. It is restored in finally so that a throwing setup cannot leave
		// System.out redirected.
		System.setOut(new PrintStream(printed));
		try {
			new Oximetry_Analysis_Automatic().setup("", null);
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString(), printed.toString().contains(" NO IMAGE OPEN !!"));
	}

	@Test
	public void correlateFindsPastedKernelPastABlackCorner() {
		// The kernel is pasted at row 6, column 9 of a 20-row by 25-column image of ones.
		float[] kernel = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};   // 4 rows, 3 columns
		float[] pixels = new float[20 * 25];
		java.util.Arrays.fill(pixels, 1);
		for (int u = 0; u < 4; u++)
			for (int v = 0; v < 3; v++)
				pixels[(6 + u) * 25 + 9 + v] = kernel[u * 3 + v];
		for (int u = 0; u < 4; u++)
			java.util.Arrays.fill(pixels, u * 25, u * 25 + 3, 0);   // an all-black window at (0,0)
		float[] res = Oximetry_Analysis_Automatic.correlate(pixels, kernel, 20, 25, 4, 3);
		assertEquals(1, res[0], 1e-5);
		assertEquals(6, res[1], 0);
		assertEquals(9, res[2], 0);
	}

	@Test
	public void fitCircleFromPointsOrAreaAndItsErrors() {
		ImagePlus imp = IJ.createImage("points", "8-bit black", 100, 100, 1);
		WindowManager.setTempCurrentImage(imp);
		Oximetry_Analysis_Automatic plugin = new Oximetry_Analysis_Automatic();

		// Twelve points at 30° steps on a circle of radius 20 about (50, 60) should fit to a 40×40
		// oval at (30, 40).
		int[] xs = new int[12], ys = new int[12];
		for (int i = 0; i < 12; i++) {
			xs[i] = (int) Math.round(50 + 20 * Math.cos(i * Math.PI / 6));
			ys[i] = (int) Math.round(60 + 20 * Math.sin(i * Math.PI / 6));
		}
		imp.setRoi(new PolygonRoi(xs, ys, 12, Roi.POLYLINE));
		plugin.fitCircle(imp);
		assertEquals(Roi.OVAL, imp.getRoi().getType());
		assertEquals(new Rectangle(30, 40, 40, 40), imp.getRoi().getBounds());

		// Area 400 gives r = √(400/π) ≈ 11.28, so the oval about (20, 20) is expected to have
		// bounds (9, 9, 23, 23).
		imp.setRoi(new Roi(10, 10, 20, 20));   // 400 pixels: r = 11.3 about the centroid (20, 20)
		plugin.fitCircle(imp);
		assertEquals(Roi.OVAL, imp.getRoi().getType());
		assertEquals(new Rectangle(9, 9, 23, 23), imp.getRoi().getBounds());

		// With no ROI, two points, or three collinear points, no circle can be fitted, so the ROI
		// must stay exactly as it was.
		imp.deleteRoi();
		plugin.fitCircle(imp);
		assertNull(imp.getRoi());
		Roi two = new PolygonRoi(new int[] {10, 20}, new int[] {10, 30}, 2, Roi.POLYLINE);
		imp.setRoi(two);
		plugin.fitCircle(imp);
		assertSame(two, imp.getRoi());
		Roi collinear = new PolygonRoi(new int[] {10, 20, 30}, new int[] {10, 20, 30}, 3, Roi.POLYLINE);
		imp.setRoi(collinear);
		plugin.fitCircle(imp);
		assertSame(collinear, imp.getRoi());
	}

	@Test
	public void initializationPointIsTheBrightestPixel() {
		float[] pixels = new float[10 * 8];
		pixels[6 * 10 + 3] = 5;
		pixels[2 * 10 + 7] = 4;
		// The 5 at row 6, column 3 beats the 4, and the point comes back as {x, y} = {3, 6}.
		double[] point = new Oximetry_Analysis_Automatic()
				.initializationPoint(new FloatProcessor(10, 8, pixels));
		assertArrayEquals(new double[] {3, 6}, point, 0);
	}

	@Test
	public void averagePlotsPairsAndDistributionPlotShows() {
		double[] vector = new double[100];
		vector[0] = 10;
		vector[1] = 20;
		vector[51] = 8;
		Oximetry_Analysis_Automatic plugin = new Oximetry_Analysis_Automatic();
		// Bins are averaged in adjacent pairs, with each pair's mean plotted at both positions:
		// (10+20)/2 = 15 at bins 0 and 1, and (0+8)/2 = 4 at bins 50 and 51.
		plugin.average(vector);
		float[] values = ((ij.gui.PlotWindow) WindowManager.getImage("histogram").getWindow())
				.getPlot().getYValues();
		assertEquals(15, values[0], 0);
		assertEquals(15, values[1], 0);
		assertEquals(4, values[50], 0);
		assertEquals(4, values[51], 0);
		assertEquals(0, values[2], 0);

		plugin.distributionPlot();
		assertNotNull(WindowManager.getImage("Example Plot"));
	}
}
