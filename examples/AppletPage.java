import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the browser, which no machine here has: shows the applet of an html page,
 * e.g. a page written by the viewer's html export (Save As > html). Run from the top of the
 * project after building it:
 * <pre>
 *   java -cp target/classes examples/AppletPage.java page.html
 * </pre>
 * It reads the first applet tag of the page, gives the applet its parameters (names compared
 * ignoring case), the page as document base and the page's directory as code base, puts it
 * into a frame and calls init and start, as a browser does. The applet's classes come from the
 * class path, not from the archive that the tag names. Status lines and documents that the
 * applet asks to show are printed.
 */
@SuppressWarnings({"removal", "unchecked"})
public class AppletPage {
	public static void main(String[] args) throws Exception {
		File page = new File(args[0]).getAbsoluteFile();
		String html = new String(Files.readAllBytes(page.toPath()), "UTF-8");
		// (?is) makes the match ignore case and lets . cross line ends; the lazy groups take the
		// first applet tag and its body up to the first closing tag only.
		Matcher tag = Pattern.compile("(?is)<applet\\b(.*?)>(.*?)</applet>").matcher(html);
		if (!tag.find())
			throw new IllegalArgumentException("no applet tag in " + page);
		Hashtable attr = attributes(tag.group(1));
		final Hashtable param = new Hashtable();
		Matcher p = Pattern.compile("(?is)<param\\b(.*?)>").matcher(tag.group(2));
		while (p.find()) {
			Hashtable a = attributes(p.group(1));
			// Names are stored in lower case so that getParameter ignores case; a later param of
			// the same name replaces an earlier one, and a param without a name attribute throws a
			// NullPointerException here.
			param.put(((String)a.get("name")).toLowerCase(), a.get("value"));
		}
		final URL docBase = page.toURI().toURL();
		// toURI ends the URL of an existing directory with a slash, so names relative to the code
		// base resolve inside it.
		final URL codeBase = page.getParentFile().toURI().toURL();
		final AppletContext context = (AppletContext)Proxy.newProxyInstance(AppletPage.class.getClassLoader(),
			new Class[] {AppletContext.class}, (proxy, method, arg) -> {
				if (method.getName().startsWith("show"))
					System.out.println(method.getName() + ": " + arg[0]);
				return null;
			});
		// The class named by code must be on the class path and have a public constructor without
		// arguments.
		final Applet applet = (Applet)Class.forName((String)attr.get("code")).getDeclaredConstructor().newInstance();
		applet.setStub(new AppletStub() {
			public boolean isActive() { return true; }
			public URL getDocumentBase() { return docBase; }
			public URL getCodeBase() { return codeBase; }
			public String getParameter(String name) { return (String)param.get(name.toLowerCase()); }
			public AppletContext getAppletContext() { return context; }
			public void appletResize(int width, int height) {}
		});
		Frame frame = new Frame(page.getName());
		frame.add(applet);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				applet.stop();
				applet.destroy();
				System.exit(0);
			}
		});
		// Creates the peer first, so that getInsets gives the real border and the applet keeps its
		// width and height inside it.
		frame.addNotify();
		Insets in = frame.getInsets();
		frame.setSize(Integer.parseInt((String)attr.get("width")) + in.left + in.right,
			Integer.parseInt((String)attr.get("height")) + in.top + in.bottom);
		frame.setVisible(true);
		applet.init();
		applet.start();
		// Lays out the components the applet added in init or start.
		frame.validate();
	}

	/** Attributes name="value" of a tag, names in lower case. */
	private static Hashtable attributes(String tag) {
		Hashtable attr = new Hashtable();
		Matcher m = Pattern.compile("(\\w+)\\s*=\\s*\"([^\"]*)\"").matcher(tag);
		while (m.find())
			attr.put(m.group(1).toLowerCase(), m.group(2));
		return attr;
	}
}
