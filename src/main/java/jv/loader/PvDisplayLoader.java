/*
 * Converts between arrays of PvDisplayOption and jvd XML text. Reading parses the text with
 * PsXmlLoader, checks that the root is a jvd element, and lets readDisplay fill one options object
 * from each display element inside displays. Writing builds a PsXmlSrc tree with meta and displays
 * elements, lets writeDisplay build one display element per options object using the same element
 * and attribute names, and serializes the tree with PsXmlSrc.write. Flags are stored as "show" or
 * "hide", and vectors and colours as numbers separated by blanks, so that written files read back
 * through parsePdVector.
 */
package jv.loader;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringWriter;
import java.util.BitSet;

import jv.number.PdColor;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.rsrc.PsXmlNode;
import jv.rsrc.PsXmlSrc;
import jv.vecmath.PdVector;
import jv.viewer.PvLight;

/**
 * Reads and writes display options in the jvd format, an XML file holding one
 * display element per set of display options.
 */
public final class PvDisplayLoader {
	/** Geometry options of PgLoader, see PgLoader.setTag(). */
	protected BitSet		m_geometryOption;

	/** Set the geometry options of PgLoader. */
	public void setGeometryOption(BitSet option) {
		m_geometryOption = option;
	}

	/**
	 * Read display options from a jvd file.
	 * @return one options object for each display element, null if failed.
	 */
	public PvDisplayOption[] read(BufferedReader reader) {
		PsXmlSrc src = PsXmlLoader.read(reader);
		// A failed parse, a missing root or a root of another type all return null, so callers
		// need only test for null.
		if (src == null || src.getRootNode() == null || !"jvd".equals(src.getRootNode().getType())) {
			PsDebug.warning("missing <jvd> element, not a display option file");
			return null;
		}
		PsXmlNode displaysNode = src.getRootNode().getChild("displays");
		// Without a displays element, displays stays null and read returns null.
		PsXmlNode[] displays = displaysNode == null ? null : displaysNode.getChildren("display");
		if (displays == null) {
			PsDebug.warning("missing <display> element");
			return null;
		}
		// One slot for each display element, in document order; readDisplay returns a new object
		// for each, so no slot is left null.
		PvDisplayOption[] option = new PvDisplayOption[displays.length];
		for (int i = 0; i < displays.length; i++)
			option[i] = readDisplay(displays[i]);
		return option;
	}

	/** Parse one display element. */
	private static PvDisplayOption readDisplay(PsXmlNode node) {
		PvDisplayOption opt = new PvDisplayOption();
		if (node.getAttribute("name") != null)
			opt.setName(node.getAttribute("name"));
		PsXmlNode window = node.getChild("window");
		if (window != null) {
			PdVector pos = PsXmlLoader.parsePdVector(PsXmlSrc.getRsrc(window, "position"));
			// Position and size need exactly two numbers; for example "100 50" gives the point
			// (100,50), while "100" or "100 50 0" is ignored. The int cast truncates, so "10.7 3"
			// gives x = 10.
			if (pos != null && pos.getSize() == 2)
				opt.setWindowPosition(new Point((int)pos.m_data[0], (int)pos.m_data[1]));
			PdVector size = PsXmlLoader.parsePdVector(PsXmlSrc.getRsrc(window, "size"));
			if (size != null && size.getSize() == 2)
				opt.setWindowSize(new Dimension((int)size.m_data[0], (int)size.m_data[1]));
		}
		PsXmlNode title = node.getChild("title");
		if (title != null) {
			opt.setTitle(title.getContent());
			// TAG_TITLE marks the title as given; writeDisplay writes a title only when this tag
			// is set, so a title read here is written again.
			opt.setTag(PvDisplayOption.TAG_TITLE);
		}
		PsXmlNode optionsNode = node.getChild("options");
		PsXmlNode[] options = optionsNode == null ? null : optionsNode.getChildren("option");
		for (int i = 0; options != null && i < options.length; i++) {
			String name = options[i].getAttribute("name");
			// The name is compared with every entry of OPTION_NAME and a match sets option j.
			// Unknown names are ignored. A value of "show" in any case sets true, and any other
			// value, or none, sets false.
			for (int j = 0; j < PvDisplayOption.OPTION_NAME.length; j++) {
				if (name != null && name.equals(PvDisplayOption.OPTION_NAME[j]))
					opt.setOption(j, isShow(options[i].getAttribute("value")));
			}
		}
		PsXmlNode back = node.getChild("background");
		if (back != null) {
			opt.setBackgroundColor(PdColor.parseColor(PsXmlSrc.getRsrc(back, "color")));
			opt.setBackgroundImageFile(PsXmlSrc.getRsrc(back, "image"));
		}
		PsXmlNode fore = node.getChild("foreground");
		if (fore != null) {
			opt.setForegroundColor(PdColor.parseColor(PsXmlSrc.getRsrc(fore, "color")));
			opt.setForegroundImageFile(PsXmlSrc.getRsrc(fore, "image"));
		}
		// Set even when absent: parsePdVector returns null for null text, text without tokens or
		// text that is not numeric, so the box ratio may be set to null.
		opt.setBoxRatio(PsXmlLoader.parsePdVector(PsXmlSrc.getRsrc(node, "boxRatio")));
		PsXmlNode clip = node.getChild("clipBounds");
		PsXmlNode[] bounds = clip == null ? null : clip.getChildren("bounds");
		for (int i = 0; bounds != null && i < bounds.length; i++) {
			PdVector b = PsXmlLoader.parsePdVector(bounds[i].getContent());
			// Each bounds element must carry an integer axis attribute, which parseInt reads
			// unguarded. Only axes 0 to 2 with exactly two numbers are kept, for example axis="1"
			// with content "-1 1".
			int axis = Integer.parseInt(bounds[i].getAttribute("axis"));
			if (b != null && b.getSize() == 2 && axis >= 0 && axis < 3)
				opt.setClipBounds(axis, b.m_data);
		}

		PsXmlNode camerasNode = node.getChild("cameras");
		PsXmlNode[] cams = camerasNode == null ? null : camerasNode.getChildren("camera");
		if (cams != null) {
			// The count is set before the per-camera setters, which then address indices 0 to
			// count-1.
			opt.setNumCameras(cams.length);
			for (int i = 0; i < cams.length; i++) {
				PsXmlNode cam = cams[i];
				// The projection attribute must hold an integer.
				opt.setCameraProjection(i, Integer.parseInt(cam.getAttribute("projection")));
				opt.setEnabledCameraClip(i, isShow(cam.getAttribute("clip")));
				opt.setCameraInterest(i, PsXmlLoader.parsePdVector(PsXmlSrc.getRsrc(cam, "interest")));
				opt.setCameraPosition(i, PsXmlLoader.parsePdVector(PsXmlSrc.getRsrc(cam, "position")));
				opt.setCameraUpVector(i, PsXmlLoader.parsePdVector(PsXmlSrc.getRsrc(cam, "upVector")));
				opt.setCameraRoll(i, parseDouble(PsXmlSrc.getRsrc(cam, "roll"), 0.));
				// Defaults when a value is absent are roll 0, field of view -1, and near and far
				// clip 0. writeDisplay writes the field of view only when it is positive, so a
				// missing fieldOfView element stands for a non-positive value.
				opt.setCameraFieldOfView(i, parseDouble(PsXmlSrc.getRsrc(cam, "fieldOfView"), -1.));
				opt.setCameraNearClip(i, parseDouble(PsXmlSrc.getRsrc(cam, "nearClip"), 0.));
				opt.setCameraFarClip(i, parseDouble(PsXmlSrc.getRsrc(cam, "farClip"), 0.));
			}
			// The current camera is set only if the attribute is present; writeDisplay omits it
			// when the index is -1.
			if (camerasNode.getAttribute("current") != null)
				opt.setCurrentCamera(Integer.parseInt(camerasNode.getAttribute("current")));
		}

		PsXmlNode lightsNode = node.getChild("lights");
		if (lightsNode != null) {
			String model = lightsNode.getAttribute("model");
			if (model != null)
				opt.setLightingModel(PvLight.getLightingModelAsInt(model));
			PsXmlNode[] lights = lightsNode.getChildren("light");
			if (lights != null) {
				opt.setNumLights(lights.length);
				for (int i = 0; i < lights.length; i++) {
					opt.setLightName(i, lights[i].getAttribute("name"));
					// The type attribute of each light must hold an integer; a missing intensity
					// defaults to 1.
					opt.setLightType(i, Integer.parseInt(lights[i].getAttribute("type")));
					opt.setLightColor(i, PdColor.parseColor(PsXmlSrc.getRsrc(lights[i], "color")));
					opt.setLightPosition(i, PsXmlLoader.parsePdVector(PsXmlSrc.getRsrc(lights[i], "position")));
					opt.setLightIntensity(i, parseDouble(PsXmlSrc.getRsrc(lights[i], "intensity"), 1.));
				}
			}
		}

		PsXmlNode axes = node.getChild("axes");
		if (axes != null) {
			// The axes element must carry an integer type attribute.
			opt.setAxesType(Integer.parseInt(axes.getAttribute("type")));
			PsXmlNode[] labels = axes.getChildren("label");
			if (labels != null) {
				String[] label = new String[labels.length];
				for (int i = 0; i < labels.length; i++)
					label[i] = labels[i].getContent();
				opt.setAxesLabel(label);
			}
			PsXmlNode[] rulers = axes.getChildren("ruler");
			if (rulers != null) {
				opt.setNumRulers(rulers.length);
				for (int i = 0; i < rulers.length; i++) {
					opt.setRulerName(i, rulers[i].getContent());
					// Each ruler flag is an attribute named by RULER_FLAG_NAME[j] with the value
					// "show" or "hide".
					opt.setRulerMode(i, Integer.parseInt(rulers[i].getAttribute("mode")));
					for (int j = 0; j < PvDisplayOption.RULER_FLAG_NAME.length; j++)
						opt.setRulerFlag(i, j, isShow(rulers[i].getAttribute(PvDisplayOption.RULER_FLAG_NAME[j])));
				}
			}
		}
		return opt;
	}

	/**
	 * Write display options in jvd format.
	 * @return text of the jvd file, null if failed.
	 */
	public String write(PvDisplayOption[] option) {
		// A null array fails, while null entries inside it are skipped below.
		if (option == null) {
			PsDebug.warning("missing display options");
			return null;
		}
		PsXmlSrc src = new PsXmlSrc();
		src.setDocName("jvd");
		// These set the document type name and system id; PsXmlLoader replaces any DTD a document
		// names with an empty one when reading.
		src.setDocType("rsrc/jvd.dtd");
		PsXmlNode root = new PsXmlNode("jvd");
		src.setRootNode(root);
		// The meta element only records the program and its version; readDisplay does not look at
		// it.
		root.addChild("meta").addAttribute("generator", PsConfig.getProgram()+" v."+PsConfig.getVersion());
		PsXmlNode displays = root.addChild("displays");
		for (int i = 0; i < option.length; i++) {
			if (option[i] != null)
				displays.addChild(writeDisplay(option[i]));
		}
		StringWriter sw = new StringWriter();
		try {
			PsXmlSrc.write(sw, src);
		} catch (IOException e) {
			PsDebug.warning("failed writing display options", e);
			return null;
		}
		return sw.toString();
	}

	/** Build the display element of one options object. */
	private static PsXmlNode writeDisplay(PvDisplayOption opt) {
		PsXmlNode node = new PsXmlNode("display");
		if (opt.getName() != null)
			node.addAttribute("name", opt.getName());
		if (opt.getWindowPosition() != null || opt.getWindowSize() != null) {
			PsXmlNode window = node.addChild("window");
			Point pos = opt.getWindowPosition();
			if (pos != null)
				window.addChild("position", pos.x+" "+pos.y);
			Dimension size = opt.getWindowSize();
			if (size != null)
				window.addChild("size", size.width+" "+size.height);
		}
		if (opt.getTitle() != null && opt.hasTag(PvDisplayOption.TAG_TITLE))
			node.addChild("title", opt.getTitle());
		PsXmlNode options = node.addChild("options");
		for (int j = 0; j < PvDisplayOption.OPTION_NAME.length; j++) {
			// Only options with a name and set in the options object are written, so reading such
			// a file leaves the other options untouched.
			if (PvDisplayOption.OPTION_NAME[j] == null || !opt.hasOption(j))
				continue;
			PsXmlNode o = options.addChild("option");
			o.addAttribute("name", PvDisplayOption.OPTION_NAME[j]);
			o.addAttribute("value", toShow(opt.getOption(j)));
		}
		writeColorImage(node, "background", opt.getBackgroundColor(), opt.getBackgroundImageFile());
		writeColorImage(node, "foreground", opt.getForegroundColor(), opt.getForegroundImageFile());
		if (opt.getBoxRatio() != null)
			node.addChild("boxRatio", toString(opt.getBoxRatio()));
		PsXmlNode clip = null;
		// There are three clip axes. The clipBounds element is added only on the first bound that
		// is not null, so no empty element is written. Each bound is written as two numbers, as
		// readDisplay requires.
		for (int i = 0; i < 3; i++) {
			double[] b = opt.getClipBounds(i);
			if (b == null)
				continue;
			if (clip == null)
				clip = node.addChild("clipBounds");
			clip.addChild("bounds", b[0]+" "+b[1]).addAttribute("axis", String.valueOf(i));
		}

		if (opt.getNumCameras() > 0) {
			PsXmlNode cameras = node.addChild("cameras");
			// An index of -1 means no current camera, and the attribute is then left out.
			if (opt.getCurrentCamera() != -1)
				cameras.addAttribute("current", String.valueOf(opt.getCurrentCamera()));
			for (int i = 0; i < opt.getNumCameras(); i++) {
				PsXmlNode cam = cameras.addChild("camera");
				cam.addAttribute("projection", String.valueOf(opt.getCameraProjection(i)));
				cam.addAttribute("clip", toShow(opt.isEnabledCameraClip(i)));
				if (opt.getCameraInterest(i) != null)
					cam.addChild("interest", toString(opt.getCameraInterest(i)));
				if (opt.getCameraPosition(i) != null)
					cam.addChild("position", toString(opt.getCameraPosition(i)));
				if (opt.getCameraUpVector(i) != null)
					cam.addChild("upVector", toString(opt.getCameraUpVector(i)));
				// Roll and the near and far clip are always written, even when they hold the
				// defaults used in reading.
				cam.addChild("roll", String.valueOf(opt.getCameraRoll(i)));
				if (opt.getCameraFieldOfView(i) > 0.)
					cam.addChild("fieldOfView", String.valueOf(opt.getCameraFieldOfView(i)));
				cam.addChild("nearClip", String.valueOf(opt.getCameraNearClip(i)));
				cam.addChild("farClip", String.valueOf(opt.getCameraFarClip(i)));
			}
		}

		// A lights element is written when a lighting model is set (not -1) or when there is at
		// least one light.
		if (opt.getLightingModel() != -1 || opt.getNumLights() > 0) {
			PsXmlNode lights = node.addChild("lights");
			if (opt.getLightingModel() != -1)
				lights.addAttribute("model", PvLight.getLightingModelAsString(opt.getLightingModel()));
			for (int i = 0; i < opt.getNumLights(); i++) {
				PsXmlNode light = lights.addChild("light");
				if (opt.getLightName(i) != null)
					light.addAttribute("name", opt.getLightName(i));
				light.addAttribute("type", String.valueOf(opt.getLightType(i)));
				if (opt.getLightColor(i) != null)
					light.addChild("color", toString(opt.getLightColor(i)));
				if (opt.getLightPosition(i) != null)
					light.addChild("position", toString(opt.getLightPosition(i)));
				light.addChild("intensity", String.valueOf(opt.getLightIntensity(i)));
			}
		}

		// Labels and rulers are written only inside an axes element, so none of them are written
		// while the axes type is -1.
		if (opt.getAxesType() != -1) {
			PsXmlNode axes = node.addChild("axes");
			axes.addAttribute("type", String.valueOf(opt.getAxesType()));
			String[] label = opt.getAxesLabel();
			for (int i = 0; label != null && i < label.length; i++)
				axes.addChild("label", label[i]);
			for (int i = 0; i < opt.getNumRulers(); i++) {
				PsXmlNode ruler = axes.addChild("ruler", opt.getRulerName(i));
				ruler.addAttribute("mode", String.valueOf(opt.getRulerMode(i)));
				for (int j = 0; j < PvDisplayOption.RULER_FLAG_NAME.length; j++)
					ruler.addAttribute(PvDisplayOption.RULER_FLAG_NAME[j], toShow(opt.getRulerFlag(i, j)));
			}
		}
		return node;
	}

	/** Add element with colour and image file, if any is given. */
	private static void writeColorImage(PsXmlNode node, String type, Color color, String image) {
		// No element is written when neither a colour nor an image is given.
		if (color == null && image == null)
			return;
		PsXmlNode child = node.addChild(type);
		if (color != null)
			child.addChild("color", toString(color));
		if (image != null)
			child.addChild("image", image);
	}
	private static String toShow(boolean flag) {
		return flag ? "show" : "hide";
	}
	private static boolean isShow(String value) {
		// The comparison ignores case, so "SHOW" gives true, while null or "hide" gives false.
		return "show".equalsIgnoreCase(value);
	}
	/** Write the coordinates of a vector separated by blanks. */
	static String toString(PdVector v) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < v.getSize(); i++) {
			if (i > 0)
				sb.append(' ');
			// A double is appended in its Double.toString form, so (0, 1, 0.5) becomes "0.0 1.0
			// 0.5", which parsePdVector reads back.
			sb.append(v.m_data[i]);
		}
		return sb.toString();
	}
	/** Write a colour as "r g b" of integers in [0,255]. */
	static String toString(Color c) {
		// Alpha is not written; for example, pure red becomes "255 0 0".
		return c.getRed()+" "+c.getGreen()+" "+c.getBlue();
	}
	private static double parseDouble(String str, double def) {
		// An absent value (null) gives the default passed in; any other text goes to
		// PgLoader.parseDouble.
		return str == null ? def : PgLoader.parseDouble(str);
	}
}
