package jv.loader;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.io.Writer;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgJvxSrc;

/**
 * Writes the html page of the html export: a page which shows the exported geometry file
 * and display option file in the viewer applet, taken from the archive that PvViewer copies
 * beside the page. A page holds no geometry, so reading one fails.
 */
public final class PgHtmlLoader implements PgLoaderIf {

	/** A page holds no geometry: nothing is read. */
	public boolean load(BufferedReader reader)				{ return false; }
	/** A page holds no geometry. */
	public PgJvxSrc[] getGeometries()						{ return null; }
	/**
	 * Write the page of an applet's html export, which has no file name: the geometry and
	 * display option files that it names are those of the first geometry's name.
	 */
	public boolean write(Writer writer, PgJvxSrc[] geometry) {
		// The array must hold at least one geometry.
		String name = geometry[0].getName();
		// The applet is 400 by 300 pixels.
		return write(new PrintWriter(writer), name + ".jvx", name + ".jvd", 400, 300);
	}

	/**
	 * Write the html page.
	 * @param out writer of the page.
	 * @param geomFile name of the geometry file, relative to the page.
	 * @param dispFile name of the display option file, relative to the page.
	 * @param width width of the applet in pixels.
	 * @param height height of the applet in pixels.
	 * @return false if an argument is missing.
	 */
	public static boolean write(PrintWriter out, String geomFile, String dispFile, int width, int height) {
		// dispFile may be null, and then the Display parameter is left out.
		if (out == null || geomFile == null) {
			PsDebug.warning("missing writer or geometry file name");
			return false;
		}
		String title = PsConfig.getProgram()+": "+geomFile;
		out.println("<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">");
		out.println("<html>");
		out.println("<head>");
		out.println("\t<meta name=\"generator\" content=\""+PsConfig.getProgram()+" v."+PsConfig.getVersion()+"\">");
		out.println("\t<title>"+title+"</title>");
		out.println("</head>");
		out.println("<body>");
		out.println("\t<h3>"+title+"</h3>");
		// The archive path and the file names are relative to the page.
		out.println("\t<applet code=\"jv.viewer.PvMain\" archive=\"jars/javaview.jar\" width=\""+width+"\" height=\""+height+"\">");
		out.println("\t\t<param name=\"Model\" value=\""+geomFile+"\">");
		if (dispFile != null)
			out.println("\t\t<param name=\"Display\" value=\""+dispFile+"\">");
		out.println("\t</applet>");
		out.println("</body>");
		out.println("</html>");
		// PrintWriter never throws on I/O errors; they are seen only through checkError after
		// flushing.
		out.flush();
		return !out.checkError();
	}
}
