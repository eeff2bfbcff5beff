package jv.loader;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.List;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.BitSet;

import jv.anim.PsAnimation;
import jv.anim.PsKeyframe;
import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgPolygon;
import jv.geom.PgPolygonSet;
import jv.geom.PuCleanMesh;
import jv.number.PuString;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsUtil;
import jv.objectGui.PsImage;
import jv.project.PgGeometry;
import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;
import jv.rsrc.PsJavaView;
import jv.rsrc.PsXmlNode;
import jv.rsrc.PsXmlSrc;
import jv.thirdParty.acmeEncoders.GifEncoder;
import jv.thirdParty.acmeEncoders.ImageEncoder;
import jv.thirdParty.acmeEncoders.PpmEncoder;

/**
 * Organizes loading and saving of geometries.
 */
public final class PgLoader {

	/** Store numerous options for displaying. */
	protected PvDisplayOption			m_displayOption[];

	protected BitSet					m_geometryOption;
	protected boolean					m_bIsAnimated;
	protected boolean					m_bShowAnimationPanel;
	/**
	 * Indicates, whether the selected geometry loader is preferred to try
	 * optimization like identifying vertices.
	 */
	protected boolean					m_bIsEnabledOptimization;
	

	////////////////////////////////////////////////////////////////
	// Definition of static constants for geometry options and tags
	////////////////////////////////////////////////////////////////
	public static final int NUM_GEOMETRY_TAGS	= 10;

	////////////////////////////////////////////////////////////////////////////
	// methods
	////////////////////////////////////////////////////////////////////////////

	////////////////////////////////////////////////////////////////////////////
	// accessing
	////////////////////////////////////////////////////////////////////////////

	public boolean getTag(int i) {
		if(m_geometryOption == null)	return false;
		return m_geometryOption.get(i);
	}

	public void setTag(int i, boolean flag) {
		if(flag) {
			if (m_geometryOption == null)	m_geometryOption = new BitSet(NUM_GEOMETRY_TAGS);
			m_geometryOption.set(i);
		}
		else {
			if (m_geometryOption == null)	return;
			m_geometryOption.clear(i);
		}
	}
	
	public void setAnimated(boolean flag)			{m_bIsAnimated=flag;}

	public boolean isAnimated()						{return m_bIsAnimated;}
	
	/**
	 * Set Optimization flag. If flag is set, loaders will try operations to optimize the geometries like identifying vertices.
	 * @param flag
	 */
	public void setEnabledOptimization(boolean flag) {
		m_bIsEnabledOptimization = flag;
	}
	
	/**
	 * Return true, if flag for optimization and cleanup is set.
	 */
	public boolean isEnabledOptimization() {
		return m_bIsEnabledOptimization;
	}

	/////////////////////////////////////////////////////////////////////////////
	// Constructor methods.
	/////////////////////////////////////////////////////////////////////////////

	/**
	 * Constructor of Loader. The newly created loader has no geometry options.
	 */
	public PgLoader () {
		init();
	}

	/**
	 * Basic initialization of all loader variables. All parameters are set
	 * by default.
	 *
	 */
	public void init() {
		m_displayOption				= null;
		m_bIsAnimated				= false;
		m_bShowAnimationPanel		= true;
		m_bIsEnabledOptimization	= true;
	}

	//////////////////////////////////////////////////////////////////////////
	// utility methods
	//////////////////////////////////////////////////////////////////////////

	// Parse next double. Can parse fractions and scientific number representation.
	public static double parseDouble(StreamTokenizer st) throws IOException {
		double number, divisor;
		// Line ends are skipped, so a number may follow on a later line.
		do {
			st.nextToken();
		}
		while(st.ttype==StreamTokenizer.TT_EOL);
		if(st.ttype != StreamTokenizer.TT_NUMBER) {
			PsDebug.warning("called with tokenType different to TT_NUMBER, st = " + st.toString());
			return 0;
		}
		number = st.nval;
		st.nextToken();
		// "a/b" is read as a fraction. The divisor is parsed recursively, so "1/2/4" evaluates as
		// 1/(2/4) = 2.
		if(st.ttype=='/') {
			divisor = parseDouble(st);
			return number/divisor;
		}
		else if(st.ttype==StreamTokenizer.TT_WORD
					&& (st.sval.startsWith("e") || st.sval.startsWith("E"))) {
			if(st.sval.equals("e") || st.sval.equals("E")) {
				double exponent;
				st.nextToken();
				if(st.ttype=='+') {
					st.nextToken();
					exponent = st.nval;
				}
				else if(st.ttype=='-') {
					st.nextToken();
					exponent = -st.nval;
				}
				else {
					exponent = st.nval;
				}
				// ttype is checked only after nval was read, so a non-number exponent falls back
				// to 0 instead of using a stale nval.
				if(st.ttype != StreamTokenizer.TT_NUMBER) {
					PsDebug.warning("Number expected.");
					return 0;
				}
				return number * Math.pow(10, exponent);
			}
			// The tokenizer reads "2e5" as the number 2 followed by the word "e5". This branch
			// parses "1.e5" and multiplies, so the input yields 2 * 1e5. A word such as "e-5" is
			// never seen here, because '-' ends the word and is handled in the branch above.
			double expPart = Double.valueOf("1." + st.sval).doubleValue();
			return number * expPart;
		}
		else {
			// Pushes back the look-ahead token so the caller reads it next.
			st.pushBack();
			return number;
		}
	}

	/**
	 * Inform, whether end of current line in stream has been reached.
	 * @param st tokenizer of stream.
	 * @return false if end of stream has been reached.
	 * @exception IOException.
	 */
	public static boolean parseEndOfLine(StreamTokenizer st) throws IOException {
		// Skips all remaining tokens on the current line. It returns false as soon as EOF comes
		// before an EOL.
		do {
			st.nextToken();
			if(st.ttype == StreamTokenizer.TT_EOF)		return false;
		}
		while(st.ttype != StreamTokenizer.TT_EOL);
		return true;
	}


	//////////////////////////////////////////////////////////////////////////////
	// save methods
	//////////////////////////////////////////////////////////////////////////////

	/**
	 * Save array of geometries to String and return the string.
	 * @param geometry geometry array containing geometries to save.
	 * @param fileExt file extension defining the geometry format (e.g. "m", "jvx", "wrl", ...)
	 * @return string data, null if failed.
	 */
	public String saveGeometryToString(PgGeometry[] geometry, String fileExt) {
		if (geometry == null || geometry.length == 0) {
			PsDebug.warning("missing geometry to save.");
			return null;
		}
		else if (fileExt == null) {
			PsDebug.warning("missing file name extension.");
			return null;
		}

		// test whether non-comprehensive format can be used
		fileExt = fileExt.toLowerCase();
		// These formats hold only one geometry, so only geometry[0] is written. BYU and STL
		// additionally accept only surfaces.
		if(	fileExt.equalsIgnoreCase("byu")
		||	fileExt.equalsIgnoreCase("dxf")
		||	fileExt.equalsIgnoreCase("fe")
		||	fileExt.equalsIgnoreCase("mgs")
		||	fileExt.equalsIgnoreCase("mpl")
		||	fileExt.equalsIgnoreCase("obj")
		||	fileExt.equalsIgnoreCase("off")
		||	fileExt.equalsIgnoreCase("stl")) {
			if(geometry.length > 1) {
				PsDebug.warning("only the active geometry of the scene is saved\n\tbecause restriction of the file format resp. export module\n\tUse JVX format to save more geometries in a single file.");
			}
			if((fileExt.equalsIgnoreCase("byu") || fileExt.equalsIgnoreCase("stl"))
				&& !(geometry[0]instanceof PgJvxSrc) && !(geometry[0] instanceof PgElementSet)) {
				PsDebug.warning("format does not save other geometries besides surfaces, ext = "+fileExt);
				return null;
			}
		}

		PgLoaderIf loader = getLoader(fileExt);
		if(loader == null) {
			PsDebug.warning("unknown file extension, no loader found");
			return null;
		}

		if (this.getDisplayOption() != null) {
			loader.setDisplayOption(getDisplayOption());
		}

		// Loaders write jvx sources, so each geometry is converted first. Null or unconvertible
		// entries become null slots.
		PgJvxSrc[] jvx = assureJvx(geometry);

		// Open string writer.
		StringWriter strWriter = new StringWriter();

		try {
			if (!loader.write(strWriter, jvx)) {
				PsDebug.warning("error during export.");
				return null;
			}
		}
		catch (IOException ex) {
			PsDebug.warning("failed writing to writer,", ex);
		}

		// Convert the StringWriter to String.
		String strData = strWriter.toString();
		return strData;
	}
	
	/**
	 * Save array of geometries to file.
	 * @param geometry geometry array containing geometries to save, texture image names of the geometries may be modified.
	 * @param fileName file name including extension defining the geometry format.
	 * @return true, if successful.
	 */
	public boolean saveGeometry(PgGeometry[] geometry, String fileName) {
		if (geometry == null) {
			PsDebug.warning("missing geometries");
			return false;
		}
		else if (fileName == null) {
			PsDebug.warning("missing fileName");
			return false;
		}
		String fileExt = PsUtil.getFileExtension(fileName);
		if (PuString.isEmpty(fileExt)) {
			PsDebug.warning("missing extension in file name.");
			return false;
		}
		fileExt = fileExt.toLowerCase();

		boolean bSaveTextures = true;
		if (m_geometryOption != null) {
			// Tag 5 controls texture saving. Without any tags, textures are saved by default.
			bSaveTextures = m_geometryOption.get(5);
		}
		String sPath = null, sBaseName = null;
		for(int i = 0; i < geometry.length; i++) {
			// Path and base name are computed lazily on the first pass, then reused for every
			// geometry.
			if(sPath == null) {
				sPath		= PsUtil.getFilePath(fileName);
				sBaseName	= PsUtil.getFileBaseName(fileName);
			}
			if (sPath == null || sBaseName == null) {
				PsDebug.warning("unable to extract path or base name of file name = "+fileName);
				break;
			}
			if (!bSaveTextures) {
				continue;
			}
			Image image = geometry[i].getTextureImage();
			if (image == null) {
				continue;
			}

			// Store texture image in same directory as geometry file, as GIF and as PPM.
			if (!fileExt.equalsIgnoreCase("jvx") && !fileExt.equalsIgnoreCase("wrl")) {
				if (fileExt.equalsIgnoreCase("obj")) {
					PsDebug.warning("Texture coordinates and image saved,\n but OBJ file will only know the texture coordinates\n and not the name of the image file.");
				}
				else {
					PsDebug.warning("geometry format does not know about texture. Texture image saved anyway.");
				}
			}
			String imName = geometry[i].getTextureImageName();
			if(imName == null) {
				imName = geometry[i].getName() + ".gif";
			}
			else {
				imName = PsUtil.getFileBaseName(imName);
				if(!imName.endsWith(".gif")) {
					PsDebug.warning("currently, texture is always saved in GIF format.");
					imName = imName + ".gif";
				}
			}
			// The base name of the geometry file is prefixed, so texture files of different
			// exports in one directory do not collide.
			if(!imName.startsWith(sBaseName)) {
				imName = sBaseName + "_" + imName;
			}
			// This rewrites the texture name stored in the geometry itself, before the path is
			// added, so the saved file refers to a relative name.
			geometry[i].setTextureImageName(imName);
			imName = sPath + imName;
			saveImage(image, imName);
			// A PPM copy is written next to the GIF with the same base name.
			String fileImName = imName.substring(0, imName.lastIndexOf('.')) + ".ppm";
			saveImage(image, fileImName);
		}

		// Only an application may write files directly. Otherwise the data is turned into a string
		// and handed to saveString, which shows an export dialog.
		if (PsConfig.isApplication()) {
			PgJvxSrc[] jvx = assureJvx(geometry);
			PrintWriter out = PsUtil.writeFile(fileName);
			if (out == null) {
				PsDebug.warning("could not open file = "+fileName);
				return false;
			}
			boolean bDone = false;
			try {
				// HTML export writes three files. It recursively saves a .jvx and, if display
				// options exist, a .jvd, and the HTML page references both by file name only.
				if(fileExt.equalsIgnoreCase("html") || fileExt.equalsIgnoreCase("htm")) {
					// save geometry as jvx
					String baseName = fileName.substring(0, fileName.lastIndexOf('.'));

					saveGeometry(geometry, baseName + ".jvx");

					// The default page size is used when there are no display options.
					Dimension sizeWindow = new Dimension(400, 300);
					if(this.getDisplayOption() != null) {
						saveDisplay(m_displayOption, baseName + ".jvd");
						sizeWindow = this.getDisplayOption().getWindowSize();
					}
					String name = PsUtil.getFileName(baseName);
					bDone = PgHtmlLoader.write(out, name + ".jvx", name + ".jvd", sizeWindow.width, sizeWindow.height);
				}
				else {
					PgLoaderIf loader = getLoader(fileExt);
					if(loader == null) {
						PsDebug.warning("unknown file extension, no loader found");
						out.close();
						return false;
					}
					if (m_geometryOption != null) {
						loader.setGeometryOption(m_geometryOption);
					}

					if(this.getDisplayOption() != null) {
						loader.setDisplayOption(getDisplayOption());
					}

					bDone = loader.write(out, jvx);
				}
			}
			catch (IOException ex) {
				PsDebug.warning("failed writing to writer,", ex);
			}
			out.close();
			out = null;
			// runGC is called after closing, because large exports may hold much memory.
			PsConfig.runGC();
			if (!bDone) {
				PsDebug.warning("error during export.");
			}
			return bDone;
		}
		else {
			String strData = saveToString(geometry, fileExt);
			if (strData == null) {
				PsDebug.warning("error during export.");
				return false;
			}
			return save(strData, fileName);
		}
	}

	/**
	 * Save array of geometries to file.
	 * @param geometry geometry array containing geometries to save.
	 * @param fileName file name including extension defining the geometry format.
	 * @return true, if successful.
	 */
	public boolean saveGeometry(PgGeometryIf[] geometry, String fileName) {
		if (geometry == null) {
			PsDebug.warning("missing geometry to save.");
			return false;
		}

		PgGeometry[] sceneGeoms = new PgGeometry[geometry.length];
		// Every element must really be a PgGeometry, otherwise a ClassCastException is thrown.
		for(int i = 0; i < geometry.length; i++)	sceneGeoms[i] = (PgGeometry) geometry[i];

		return saveGeometry(sceneGeoms, fileName);
	}

	/**
	 * Convert geometry to string data which may later be saved to file.
	 * @param geometry geometry array containing geometries to save.
	 * @param fileName file extension defining the geometry format.
	 * @return string data, null if failed.
	 */
	public static String saveToString(PgGeometryIf[] geometry, String fileName) {
		PgLoader loader = new PgLoader();
		// This cast succeeds only if the runtime array type is PgGeometry[] or a subtype. A
		// PgGeometryIf[] created as such throws a ClassCastException.
		return loader.saveGeometryToString((PgGeometry[])geometry, fileName);
	}

	/**
	 * Save string data to given fileName.
	 * @param strData string data to save.
	 * @param fileName file name including extension.
	 * @return true, if successfull.
	 */
	public boolean saveString(String strData, String fileName) {
		if (strData == null) {
			PsDebug.warning("missing data to save.");
			return false;
		}
		if (fileName == null) {
			PsDebug.warning("missing fileName");
			return false;
		}

		if (PsConfig.isApplication()) {
			PrintWriter file = PsUtil.writeFile(fileName);
			if (file == null) {
				PsDebug.warning("could not open file = "+fileName);
				return false;
			}
			file.println(strData);
			file.close();
		}
		else {
			PgExport_Dialog export = new PgExport_Dialog(PsConfig.getFrame(), PsConfig.getProgram() + " " + PsConfig.getMessage(24108), false);
			String fileExt = PsUtil.getFileExtension(fileName);
			if (fileExt != null) {
				export.setFilenameExtension(fileExt);
			}
			export.setText(strData);
			export.show();
		}
		return true;
	}
	
	/**
	 * Save an image to file.
	 * @param image image to save.
	 * @param fileName file name including extension defining the image format.
	 * @return true, if successfull.
	 */
	public boolean saveImage(Image image, String fileName) {
		if (image == null) {
			PsDebug.warning("missing image to save.");
			return false;
		}
		else if (fileName == null) {
			PsDebug.warning("missing fileName");
			return false;
		}
		// With no '.', lastIndexOf gives -1 and the whole name is taken as the extension.
		String fileExt = fileName.substring(fileName.lastIndexOf('.')+1, fileName.length());
		if (PuString.isEmpty(fileExt)) {
			PsDebug.warning("missing extension in file name.");
			return false;
		}
		fileExt = fileExt.toLowerCase();

		if(!fileExt.equalsIgnoreCase("gif") && !fileExt.equalsIgnoreCase("ppm")) {
			PsDebug.warning("unknown image file ext = "+fileExt);
			return false;
		}

		try {
			// Store some temp copy in a byte vector.
			ByteArrayOutputStream fileOut = new ByteArrayOutputStream();

			ImageEncoder encoder = null;
			if(fileExt.equalsIgnoreCase("gif")) {
				encoder = new GifEncoder(image, fileOut);
			}
			else if(fileExt.equalsIgnoreCase("ppm")) {
				encoder = new PpmEncoder(image, fileOut);
			}
			if(encoder == null) {
				PsDebug.warning("Failed to create an encoder, ext = "+fileExt+"\n\t file = "+fileName);
				return false;
			}

			encoder.encode();
			if(fileOut.size() == 0) {
				PsDebug.warning("image data has size 0");
				return false;
			}
			// Now copy from temp output to file stream.
			FileOutputStream fileOS = new FileOutputStream(fileName);
			if (fileOS == null) {
				PsDebug.warning("could not open file = "+fileName);
				return false;
			}
			fileOut.writeTo(fileOS);
			fileOS.flush();
			fileOS.close();
			fileOut.close();
		}
		catch (IOException e) {
			PsDebug.error("Failed to save image: Exception = "+e.toString()+"\n\t file = "+fileName);
			return false;
		}
		return true;
	}

	/**
	 * Save display Option to file and save image data of background and foreground image stored in display option to file.
	 * @param displayOption array of display options to be saved, is may handle more than one to cope with clones. 
	 * @param fileName file name including extension defining the export format.
	 * @return true, if successful.
	 */
	public boolean saveDisplay(PvDisplayOption[] displayOption, String fileName) {
		if (displayOption == null) {
			PsDebug.warning("missing option to save.");
			return false;
		}
		else if (fileName == null) {
			PsDebug.warning("missing fileName");
			return false;
		}
		String fileExt = fileName.substring(fileName.lastIndexOf('.')+1, fileName.length());
		if (PuString.isEmpty(fileExt)) {
			PsDebug.warning("missing extension in file name.");
			return false;
		}
		fileExt = fileExt.toLowerCase();

		if(!fileExt.equalsIgnoreCase("jvd")) {
			PsDebug.warning("unknown option file ext = " + fileExt);
			return false;
		}

		
		for (int i = 0; i<displayOption.length; i++) {
			/////////////////////////////////////////////
			// Image handling for option file.
			/////////////////////////////////////////////
			// Ask for background and foreground image.
			Image image1	= displayOption[i].getBackgroundImage();
			// Option 10 allows saving the background image and option 19 the foreground image. An
			// image is written only when its flag is set and the image exists.
			boolean bSaveBgImage = displayOption[i].getOption(10);
			Image image2	= displayOption[i].getForegroundImage();
			boolean bSaveFgImage = displayOption[i].getOption(19);
			if((image1 == null || !bSaveBgImage) && (image2 == null || !bSaveFgImage)) {
				continue;
			}

			// Get path and baseName of option file to save.
			// Images of background or foreground will be saved in GIF format
			// in the same directory as the option file.
			String sFile			= null;
			String sFilePath	= null;
			String sBaseName	= null;

			sFilePath		= PsUtil.getFilePath(fileName);
			sBaseName	= PsUtil.getFileBaseName(fileName);
			if (sFilePath == null || sBaseName == null) {
				PsDebug.warning("unable to extract path or base name of file name = " + fileName);
				break;
			}

			if(bSaveBgImage && image1 != null) {
				sFile = displayOption[i].getBackgroundImageFile();
				boolean bExist = false;
				if(sFile != null) 
					bExist = new File(sFilePath + sFile).exists();
				if(!bExist) {
					boolean bConvert = false;
					// extract image file base name.
					if (sFile == null) {
						sFile = sBaseName + "_" + displayOption[i].getName()+".gif";
						displayOption[i].setBackgroundImageFile(sFile);
					}
					else {
						// Non-GIF names are renamed to .gif, since saveImage writes GIF for that
						// extension.
						bConvert = !sFile.endsWith(".gif");
						sFile = PsUtil.getFileBaseName(sFile);
						sFile = sFile + ".gif";
						displayOption[i].setBackgroundImageFile(sFile);
					}
					// Add path to file name.
					sFile = sFilePath + sFile;
					
					// Check whether the image is already found in same directory with same name.
					File file = new File(sFile);
					if(!file.exists())  {
						if(bConvert) {
							PsDebug.warning("currently, background image is always saved in GIF format.");
						}
						saveImage(image1, sFile);
					}
				}
			}

			if(bSaveFgImage && image2 != null) {
				sFile = displayOption[i].getForegroundImageFile();
				boolean bExist = false;
				if(sFile != null)
					bExist = new File(sFilePath + sFile).exists();
				if(!bExist) {
					boolean bConvert = false;
					// extract image file base name.
					if (sFile == null) {
						sFile = sBaseName + "_"+displayOption[i].getName()+".gif";
						displayOption[i].setForegroundImageFile(sFile);
					}
					else {
						bConvert = !sFile.endsWith(".gif");
						sFile = PsUtil.getFileBaseName(sFile);
						sFile = sFile + ".gif";
						displayOption[i].setForegroundImageFile(sFile);
					}
					// Add path to file name.
					sFile = sFilePath + sFile;

					// Check whether the image is already found in same directory with same name.
					File file = new File(sFile);
					if(!file.exists())  {
						if(bConvert) {
							PsDebug.warning("currently, foreground image is always saved in GIF format.");
						}
						saveImage(image2, sFile);
					}
				}
			}
		}

		// Now write text file to given fileName.
		PvDisplayLoader loader = new PvDisplayLoader();
		// The option file text is written only after the image file names in the options have been
		// updated.
		if(m_geometryOption != null) {
			loader.setGeometryOption(m_geometryOption);
		}
		String output = loader.write(displayOption);
		return saveString(output, fileName);
	}

	//////////////////////////////////////////////////////////////////////////////
	// load methods
	//////////////////////////////////////////////////////////////////////////////

	/**
	 * Load contents of fileName and return geometries.
	 * @param fileName file name including extension referring to the file to load.
	 * @return geometries, null if failed.
	 */
	public PgGeometry[] loadGeometry(String fileName) {
		if (fileName == null) {
			PsDebug.warning("missing fileName");
			return null;
		}
		return loadGeometry((PgGeometry[]) null, fileName);
	}
	
	/**
	 * Load contents of a file and adds it to geometry array.
	 * @param geomArray geometry array to add, may be null, may already have some geometries defined which remain.
	 * @param fileName file name including extension referring to the file to load.
	 * @return geometries, null if failed.
	 */
	public PgGeometry[] loadGeometry(PgGeometry[] geomArray, String fileName) {
		if (fileName == null) {
			PsDebug.warning("missing fileName");
			return null;
		}
		String fileExt = PsUtil.getFileExtension(fileName);
		if (PuString.isEmpty(fileExt)) {
			PsDebug.warning("missing extension in file="+fileName);
			return null;
		}

		fileExt = fileExt.toLowerCase();

		// The reader is closed here after parsing, even when parsing fails.
		BufferedReader in = PsUtil.open(fileName);

		if(in == null) {
			PsDebug.warning("could not open file = "+fileName);
			return null;
		}

		PgGeometry[] readGeom = loadGeometry(geomArray, in, fileExt);

		try { in.close(); in = null; } catch(IOException e) {	}

		if(readGeom == null) {
			PsDebug.warning("error when reading file = "+fileName);
			return null;
		}
		// Insert names to geometries which do not yet have a name.
		for(int i = 0; i< readGeom.length; i++) {
			if (readGeom[i] == null) {
				continue;
			}
			String name = readGeom[i].getName();
			// Missing names and names starting with "object_" are replaced by the file base name.
			// Later geometries get "[i]" appended, e.g. "bunny[2]".
			if (name == null || name.toLowerCase().startsWith("object_")) {
				String baseName = PsUtil.getFileBaseName(fileName);
				if(i == 0) {
					readGeom[i].setName(baseName);
				}
				else {
					readGeom[i].setName(baseName+ "[" + i + "]");
				}
			}
		}

		// Only these formats carry texture image names. The image is looked up first next to the
		// file, then in the code base, and the first hit wins.
		if(fileExt.indexOf("jvx") != -1 || fileExt.indexOf("wrl") != -1 
			|| fileExt.indexOf("vrml") != -1) {
			for(int i = 0; i < readGeom.length; i++) {
				// readGeom must not contain null entries here, unlike in the naming loop above.
				String imName = readGeom[i].getTextureImageName();
				if (imName == null) {
					continue;
				}

				// Load texture from base directory of geometry file or applet code base directory.
				String[] basePaths = {PsUtil.getFilePath(fileName), PsConfig.getCodeBase()};
				Image image = null;
				for (int j = 0; j < basePaths.length; j++) {
					image = loadImageFromPath(basePaths[j], imName);
					if (image != null) {
						readGeom[i].setTextureImage(image);
						readGeom[i].setTextureImageName(basePaths[j] + imName);
						break;
					}
				}
				if (image == null) {
					PsDebug.warning("failed loading texture image = " + imName
						+ " in:" + "\n\t"
						+ PuString.mergeStrings(basePaths, "\n\t"));
				}
			}
		}
		return readGeom;
	}

	/**
	 * Load contents of a reader and adds it to geometry array.
	 * @param geomArray geometry array to add, may be null.
	 * @param reader reader to read from.
	 * @param fileExt file extension defining the format.
	 * @return geometries, null if failed.
	 */
	public PgGeometry[] loadGeometry(PgGeometry[] geomArray, BufferedReader reader, String fileExt) {
		if (reader == null) {
			PsDebug.warning("missing buffered reader");
			return null;
		}
		else if (fileExt == null) {
			PsDebug.warning("missing format type");
			return null;
		}
		int i;
		fileExt = fileExt.toLowerCase();
		
		// Display options from an earlier load are cleared, so they cannot leak into this result.
		setDisplayOptions(null);

		try {
			if(fileExt.indexOf("mgs") != -1 || fileExt.equalsIgnoreCase("m")) {
				PgMathLoader loader = new PgMathLoader();
				if(this.isAnimated()) {
					loader.setKeyAnimation(true);	// Add geometries as key frames of one animation.
				}

				if (!loader.load(reader)) {
					PsDebug.warning("loading failed");
					return null;
				}
				setDisplayOption(loader.getDisplayOption());

				PgJvxSrc[][] jvx = loader.getAnimations();
				if(jvx == null || jvx.length == 0 || jvx[0] == null || jvx[0].length == 0) {
					PsDebug.warning("missing animations");
					return null;
				}
				// Animated data becomes dynamic geometries. The contents of geomArray are then
				// discarded, not merged.
				if(loader.isAnimation() || loader.isKeyAnimation()) {
					geomArray = readAnimation(jvx, m_bShowAnimationPanel);
				}
				else {
					PgJvxSrc[] src = jvx[0];
					// The array is resized to exactly the number of sources. Existing entries are
					// reused only if assureType accepts their class and dimension.
					geomArray = assureLength(geomArray, src.length);
					for(i = 0; i < src.length; i++) {
						geomArray[i] = assureType(
							geomArray[i],
							src[i].getType(),
							src[i].getDimOfVertices()
						);
						geomArray[i].setJvx(src[i]);
						if(isEnabledOptimization() && loader.isEnabledOptimization()) {
							PuCleanMesh.identifyVertices(geomArray[i]);
						}
						// Surfaces get normals as those of the other formats, so they are lit alike.
						if(PsJavaView.m_bAutoNormals && geomArray[i] instanceof PgElementSet) {
							((PgElementSet)geomArray[i]).makeElementNormals();
							((PgElementSet)geomArray[i]).makeVertexNormals();
						}
					}
				}
			}
			else if(fileExt.indexOf("jvd") != -1) {
				loadDisplay(reader, "jvd");
				// A jvd load stores display options as a side effect and returns no geometry.
				// Callers get null here, just as on failure.
				return null;
			}
			else {
				PgLoaderIf uncertainLoader = getLoader(fileExt);
				if(uncertainLoader == null) {
					PsDebug.warning("unknown file extension = \""+fileExt+"\", no loader found");
					return null;
				}
				if(isAnimated()) {
					uncertainLoader.setAnimation(true);
				}
				
				if (!uncertainLoader.load(reader)) {
					PsDebug.warning("loading failed");
					return null;
				}
				setDisplayOption(uncertainLoader.getDisplayOption());
				if(!uncertainLoader.isAnimation()) {
					PgGeometryIf[] specialized = uncertainLoader.getSpecializedGeometries();
					if(specialized != null) {
						geomArray = assureLength(geomArray, specialized.length);
						for(i = 0; i < specialized.length; i++) {
							geomArray[i] = (jv.project.PgGeometry)specialized[i];
						}
					}
					else {
						PgJvxSrc[] jvx = uncertainLoader.getGeometries();
						if(jvx == null || jvx.length == 0) {
							PsDebug.warning("missing geometries");
							return null;
						}
						geomArray = assureLength(geomArray, jvx.length);
						
						boolean bLoaderOptimization = uncertainLoader.isEnabledOptimization();
						// The loader reference is dropped so its parsed data can be reclaimed
						// before the geometries are built.
						uncertainLoader = null;	// Garbage collection
						if (PsConfig.isApplication()) {
							PsConfig.runGC();
						}

						// Now set jvx and vertices to geomArray.
						int jvxType;
						for(i = 0; i < jvx.length; i++) {
							jvxType = jvx[i].getType();
							geomArray[i] = assureType(
								geomArray[i],
								jvxType,
								jvx[i].getDimOfVertices()
							);
							// Enable instance sharing only while the jvx source is assigned.
							geomArray[i].setEnabledInstanceSharing(true);
							geomArray[i].setJvx(jvx[i]);
							geomArray[i].setEnabledInstanceSharing(false);
							// The source slot is cleared after use to free memory during large
							// loads.
							jvx[i] = null;	// Garbage collection
							
							if(this.isEnabledOptimization() && bLoaderOptimization && PsJavaView.m_bAutoIdentify) {
								PuCleanMesh.identifyVertices(geomArray[i]);
							}
							// Native jvx files skip neighbour building unless the loader asks for
							// optimization. All other formats build neighbours for element sets
							// (type 33) when auto-neighbour is on.
							if(!fileExt.equalsIgnoreCase("jvx") || bLoaderOptimization) {
								// Create neighbourhood if element set.
								switch(geomArray[i].getType()) {
									case 33:	// element set
										PgElementSet elSet = (PgElementSet)geomArray[i];
										if(PsJavaView.m_bAutoNeighbour) {
											elSet.makeNeighbour();
										}
										// Flat shading reads element normals, smooth shading vertex normals.
										if(PsJavaView.m_bAutoNormals && !elSet.hasElementNormals())
											elSet.makeElementNormals();
										if(PsJavaView.m_bAutoNormals && !elSet.hasVertexNormals())
											elSet.makeVertexNormals();
										break;
									default:
										break;
								}
							}
						}
					}
				}
				else {
					PgJvxSrc[][] jvx = uncertainLoader.getAnimations();
					if(jvx == null) {
						PgJvxSrc[] array = uncertainLoader.getGeometries();
						if(array == null || array.length == 0) {
							PsDebug.warning("missing geometries");
							return null;
						}
						geomArray = readAnimation(array, m_bShowAnimationPanel);
					}
					else if(jvx.length == 0 || jvx[0] == null || jvx[0].length == 0) {
						PsDebug.warning("incomplete animation array");
						return null;
					}
					else {
						geomArray = readAnimation(jvx, m_bShowAnimationPanel);
					}
				}
			}
		}
		// Protect against system crash because of out of memory errors.
		catch(OutOfMemoryError e) {
			PsDebug.outOfMemory(e);
		}

		if (PsConfig.isApplication()) {
			PsConfig.runGC();
		}

		return geomArray;
	}

	/**
	 * Generate an animated geometry from an array of geometries,
	 * each geometry becomes one keyframe.
	 * @param src geometries used as keyframes.
	 * @param bShowAnimationPanel if true, the animation panel is shown.
	 * @return geometry array containing the dynamic geometry.
	 */
	public PgGeometry[] readAnimation(PgJvxSrc[] src, boolean bShowAnimationPanel) {
		if(src == null || src.length == 0) {
			PsDebug.warning("missing geometry animation");
			return null;
		}
		int numKeyframes = src.length;
		PgJvxSrc[][] keySrc = new PgJvxSrc[numKeyframes][1];
		for(int i=0; i<numKeyframes; i++) {
			keySrc[i][0] = src[i];
		}
		return readAnimation(keySrc, bShowAnimationPanel);
	}
	
	/**
	 * Generate geometry array from the Keyframe array.
	 * This will establish an PsAnimation object which adds the generated geometry objects
	 * as active objects to the geometry viewer and establishes its own animation panel.
	 * @param src Keyframe array. Each keyframe represent the stages of one dynamic geometry
	 * 		which will be arranged in the geometry array. 
	 * @param bShowAnimationPanel if true, the animation panel is shown.
	 * @return geometry array containing the dynamic geometries.
	 */
	public PgGeometry[] readAnimation(PgJvxSrc[][] src, boolean bShowAnimationPanel) {
		if(src == null || src.length == 0) {
			PsDebug.warning("missing geometry animation");
			return null;
		}
		int i, j;
		int numKeyframes = src.length;
		// All keyframes must hold as many geometries as the first one. Type and vertex dimension
		// must also match across frames, checked below.
		int numGeom		 = src[0].length;
		double dAnimTime;
		PgGeometry[] geom = new PgGeometry[numGeom];
		PsKeyframe[] key = new PsKeyframe[numGeom];
		int type0, dim0;
		for(j=0; j<numGeom; j++) {
			type0			= src[0][j].getType();
			dim0			= src[0][j].getDimOfVertices();
			key[j]		= new PsKeyframe();
			for(i=0; i<numKeyframes; i++) {
				if(type0 != src[i][j].getType()) {
					PsDebug.warning("geometry type changes among key frames");
					return null;
				}
				if(dim0 != src[i][j].getDimOfVertices()) {
					PsDebug.warning("dimension of vertices changes among key frames");
					return null;
				}
				// Generate one geometry for each specialized type.
				switch(type0) {
					case 30:	// point set
						geom[j] = new PgPointSet(dim0);
						break;
					case 31:	// polygon
						geom[j] = new PgPolygon(dim0);
						break;
					case 32:	// polygon set
						geom[j] = new PgPolygonSet(dim0);
						break;
					case 33:	// element set
						geom[j] = new PgElementSet(dim0);
						break;
					default:
						// Unknown types use the jvx source itself as the key geometry.
						geom[j] = src[i][j];
				}
				// Manually set jvx to geometry to have consistent links between both.
				geom[j].setJvx(src[i][j]);

				// With a single keyframe its time is 0, and every further keyframe i gets
				// 100*i/(numKeyframes-1) percent, e.g. 5 keyframes give 0, 25, 50, 75, 100.
				if(numKeyframes == 1) dAnimTime = 0;
				else dAnimTime =(100.0*i)/(numKeyframes-1.0);
				key[j].addKey(geom[j], dAnimTime);  // percentage
			}
			// Always start with first time interval when reading for a new show.
			key[j].setTime(0.0);		// reset play time, is increased by animation
			// The per-frame geometries are replaced by the single dynamic geometry of the keyframe
			// set.
			geom[j] = key[j].getDynamic();
			String strName	= PsConfig.getMessage(15012);
			String strOf	= PsConfig.getMessage(13000);
			if(geom[j] != null) {
				String info = strName;
				if(numGeom > 1) info += "["+j+"]";
				info += " "+strOf+" " + src[0][j].getName();
				geom[j].setName(info);
			}
		}
		PsAnimation animation = new PsAnimation();
		animation.setName(PsConfig.getMessage(15013));
		for(j=0; j<numGeom; j++) {
			animation.addTimeListener(key[j]);
		}
		animation.enableKeys(true);
		if(bShowAnimationPanel) animation.getAnimationPanel().show();
		// The steps are scaled by the keyframe count, e.g. 5 keyframes give a step of 2.5 and
		// 12.5. With one keyframe this divides by zero in floating point and yields infinite steps
		// rather than an exception.
		animation.setTimeInterval(0, 100, 10.0/(numKeyframes-1.0), 50.0/(numKeyframes-1.0));
		return geom;
	}

	/**
	 * Load a numbered sequence of geometry files as keyframes.
	 * @param key keyframes, not used.
	 * @param first number of first frame.
	 * @param last number of last frame.
	 * @param fileName file name containing '*' as placeholder for the frame number.
	 * @return keyframes, one for each geometry in a file.
	 */
	public static PsKeyframe[] readAnimation(PsKeyframe[] key, int first, int last, String fileName) {
		return new PgLoader().readAnimation(key, first, last, fileName, 0);
	}

	/**
	 * Load a numbered sequence of geometry files as keyframes.
	 * @param keyframes keyframes, not used.
	 * @param first number of first frame.
	 * @param last number of last frame.
	 * @param fileName file name containing '*' as placeholder for the frame number.
	 * @param digits number of digits in file name used within numbered output sequence
	 * 			of geometry data (e.g. bar15 will be 2, bar0002 will be 4)
	 * @return keyframes, one for each geometry in a file.
	 */
	public PsKeyframe[] readAnimation(PsKeyframe[] keyframes, int first, int last,  String fileName, int digits) {
		if (fileName == null) {
			PsDebug.warning("missing file name to load");
			return null;
		}
		int numGeom;
		int allFrames	= last - first + 1;
		int readFrames;

		PsKeyframe[] dynamic = null;

		String fileNo;
		String loadFile;
		PgGeometry[] geometry;

		double startTime	= 0;
		double endTime	= 100;
		double dCurrent	= startTime;
		// Frames are spread evenly over 0..100, e.g. 5 frames give a step of 25. With a single
		// frame the divisor is zero and the step is infinite, but it is only added after the one
		// key has been placed at 0.
		double dStep = (endTime-startTime) / (allFrames-1.0);
		String[] nameTokens = PuString.splitString(fileName, '*');
		// The name must contain exactly one '*', which is replaced by the frame number.
		if (nameTokens == null || nameTokens.length != 2) {
			PsDebug.warning("wrong syntax, fileName = "+fileName);
			return null;
		}

		for(readFrames = 0, numGeom = -1; readFrames < allFrames; readFrames++) {
			// File numbers start at first and run to last.
			fileNo = String.valueOf(first + readFrames);
			if(digits > 1) {
				// Left-pads the number with zeros up to the requested width, e.g. frame 7 with
				// digits 4 becomes "0007". Numbers already wider than digits are kept as they are.
				for(int i = fileNo.length(); i < digits; i++) fileNo = "0" + fileNo;
			}
			loadFile = nameTokens[0] + fileNo + nameTokens[1];
			// Load geometry belonging to one keyframe.
			geometry = loadGeometry((PgGeometry[]) null, loadFile);

			if(geometry == null || geometry.length == 0) {
				PsDebug.warning("failed loading file = "+loadFile);
				return null;
			}
			// The first file fixes the geometry count. Every later file must match it, or the
			// whole sequence is rejected.
			if(readFrames == 0) {
				numGeom = geometry.length;
				dynamic = new PsKeyframe[numGeom];
				for(int i = 0; i < numGeom; i++) dynamic[i] = new PsKeyframe();
			}
			else if(numGeom != geometry.length) {
				PsDebug.warning("different number of geometries in file = "+loadFile);
				return null;
			}
			// Add keyframe to animated geometry.
			for(int i = 0; i < numGeom; i++) {
				// addKey returns -1 when the new key has a different type than the keys before it.
				if(dynamic[i].addKey(geometry[i],  dCurrent) == -1) {
					PsDebug.warning("geometry of different type: key="+readFrames+", geom=" + i);
					return null;
				}
			}
			dCurrent = dCurrent + dStep;
		}

		String geomName = PsUtil.getFileName(fileName);
		for(int i = 0; i < numGeom; i++) {
			dynamic[i].setTime(startTime);		// reset play time, is increased by animation
			if(numGeom == 1) {
				dynamic[i].setName(geomName);
			}
			else {
				dynamic[i].setName(geomName + "[" + i + "]");
			}
		}
		return dynamic;
	}

	public PvDisplayOption[] getDisplayOptions() {
		return m_displayOption;
	}
	public PvDisplayOption getDisplayOption() {
		if (m_displayOption != null && m_displayOption.length > 0) {
			return m_displayOption[0];
		}
		else {
			return null;
		}
	}
	public void setDisplayOption(PvDisplayOption dispOption) {
		setDisplayOptions(new PvDisplayOption[] { dispOption });
	}
	public void setDisplayOptions(PvDisplayOption[] dispOptions) {
		m_displayOption = dispOptions;
	}
	
	/////////////////////////////////////////////////////////////////////////////
	// Methods for Loading/Saving of geometries.
	/////////////////////////////////////////////////////////////////////////////

	/**
	 * Load geometry from geometry file.
	 * @param fileName file name including extension defining the format.
	 */
	public static PgGeometry[] load(String fileName) {
		PsDebug.warning("use of deprecated method.");
		return new PgLoader().loadGeometry((PgGeometry[]) null, fileName);
	}
	/**
	 * Load geometry from data string as defined by format.
	 * @param geometry geometry array to add, may be null.
	 * @param data string data to load.
	 * @param format file extension defining the format.
	 */
	public static PgGeometry[] load(PgGeometry[] geometry, String data, String format) {
		PsDebug.warning("use of deprecated method.");
		return new PgLoader().loadGeometry(geometry, data, format);
	}

	/**
	 * Load geometry from data string as defined by format.
	 * @param data string data to load.
	 * @param format file extension defining the format (e.g. "m", "jvx", "wrl", ...)
	 */
	public PgGeometry[] loadGeometry(String data, String format) {
		return loadGeometry(null, data, format);
	}

	/**
	 * Load geometry from data string as defined by format.
	 * If geometries belong to one animation object, the returned geometry may be the animation object.
	 * Returned geometry objects may also be of some specialized type as defined by PgGeometryIf.
	 * @param geometry geometry array to add, may be null.
	 * @param data string data to load.
	 * @param format file extension defining the format (e.g. "m", "jvx", "wrl", ...)
	 */
	public PgGeometry[] loadGeometry(PgGeometry[] geometry, String data, String format) {
		if(data == null) {
			PsDebug.warning("missing argument: data");
			return null;
		}

		BufferedReader reader = new BufferedReader(new StringReader(data));
		PgGeometry[] geomRead = loadGeometry(geometry, reader, format);

		// Now we can close the reader anyway.
		try {
			reader.close();
		}
		catch(IOException e) {}

		return geomRead;
	}

	/**
	 * Load geometry from geometry file.
	 * @param geometry geometry array to add, may be null.
	 * @param fileName file name including extension defining the format.
	 */
	public static PgGeometry[] load(PgGeometry[] geometry, String fileName) {
		PsDebug.warning("use of deprecated method.");
		return new PgLoader().loadGeometry(geometry, fileName);
	}

	/**
	 * @deprecated use new instance of PgLoader instead.
	 * @param geometry geometry array to add, may be null.
	 * @param reader reader to read from.
	 * @param extent extension defining the geometry format.
	 */
	public static	PgGeometry[] load(PgGeometry[] geometry, BufferedReader reader, String extent) {
		PsDebug.warning("use of deprecated method.");
		return new PgLoader().loadGeometry(geometry, reader, extent);
	}
	
	
	/**
	 * Load display options from reader.
	 * @param reader reader to read from.
	 * @param extent extension defining the format.
	 * @return display options.
	 */
	public static	PvDisplayOption[] load(BufferedReader reader, String extent) {
		PsDebug.warning("use of deprecated method.");
		return new PgLoader().loadDisplay(reader, extent);
	}

	/**
	 * Load display options from file, including background and foreground images.
	 * @param fileName file name with extension jvd.
	 * @return display options, null if failed.
	 */
	public PvDisplayOption[] loadDisplay(String fileName) {
		if (fileName == null) {
			PsDebug.warning("missing fileName");
			return null;
		}
		String fileExt = PsUtil.getFileExtension(fileName);
		if (fileExt == null || !fileExt.equalsIgnoreCase("jvd")) {
			PsDebug.warning("missing or wrong extension in file="+fileName);
			return null;
		}
		fileExt = fileExt.toLowerCase();

		BufferedReader in = PsUtil.open(fileName);
		if(in == null) {
			PsDebug.warning("could not open file = "+fileName);
			return null;
		}

		PvDisplayOption[] option;
		try {
			option = loadDisplay(in, fileExt);
		}
		catch (Exception e) {
			PsDebug.warning("exception when reading file = "+fileName, e);
			return null;
		}
		finally {
			try { in.close(); in = null; } catch(IOException e) {	}
		}

		// A null first entry counts as failure, while later null entries are skipped.
		if (option == null || option.length == 0 || option[0] == null) {
			PsDebug.warning("error when reading file = "+fileName);
			return null;
		}
		for (int i = 0; i < option.length; i++) {
			if (option[i] == null) {
				continue;
			}
			String bgName = option[i].getBackgroundImageFile();
			if (bgName != null) {
				// Load image from directory of option file or applet code base directory.
				String[] basePaths = {PsUtil.getFilePath(fileName), PsConfig.getCodeBase()};
				// When the option flag is off, only the file name is resolved against the option
				// file's directory, and no image is loaded.
				if (option[i].getOption(10)) {
					Image image = null;
					for (int j = 0; j < basePaths.length; j++) {
						image = loadImageFromPath(basePaths[j], bgName);
						if (image != null) {
							option[i].setBackgroundImage(image);
							option[i].setBackgroundImageFile(basePaths[j] + bgName);
							break;
						}
					}
					if (image == null) {
						PsDebug.warning("failed loading background image = " + bgName
							+ " in:" + "\n\t"
							+ PuString.mergeStrings(basePaths, "\n\t"));
					}
				}
				else {
					option[i].setBackgroundImageFile(basePaths[0] + bgName);
				}
			}
			else {
				option[i].setBackgroundImage(null);
				option[i].setBackgroundImageFile(null);
			}
			String fgName = option[i].getForegroundImageFile();
			if (fgName != null) {
				String[] basePaths = {PsUtil.getFilePath(fileName), PsConfig.getCodeBase()};
				if (option[i].getOption(19)) {
					Image image = null;
					for (int j = 0; j < basePaths.length; j++) {
						image = loadImageFromPath(basePaths[j], fgName);
						if (image != null) {
							option[i].setForegroundImage(image);
							option[i].setForegroundImageFile(basePaths[j] + fgName);
							break;
						}
					}
					if (image == null) {
						PsDebug.warning("failed loading foreground image = " + fgName
							+ " in:" + "\n\t"
							+ PuString.mergeStrings(basePaths, "\n\t"));
					}
				}
				else {
					option[i].setForegroundImageFile(basePaths[0] + fgName);
				}
			}
			else {
				option[i].setForegroundImage(null);
				option[i].setForegroundImageFile(null);
			}
		}
		return option;
	}

	/**
	 * Load display options from reader.
	 * @param reader reader to read from.
	 * @param fileExt extension defining the format, must contain jvd.
	 * @return display options, null if failed.
	 */
	public PvDisplayOption[] loadDisplay(BufferedReader reader, String fileExt) {
		if (reader == null) {
			PsDebug.warning("missing buffered reader");
			return null;
		}
		else if (fileExt == null) {
			PsDebug.warning("missing format type");
			return null;
		}
		fileExt = fileExt.toLowerCase();
		if (fileExt.indexOf("jvd") == -1) {
			PsDebug.warning("wrong format for display options, ext = "+fileExt);
			return null;
		}
		try {
			// An empty or not-ready reader yields null without a warning.
			if (!reader.ready()) {
				return null;
			}
		}
		catch (IOException e) {
			PsDebug.warning("exception = "+e.toString());
			PsDebug.message("failed reading from reader.", false);
			return null;
		}
		PvDisplayOption[] option = new PvDisplayLoader().read(reader);
		if (option == null || option.length == 0) {
			PsDebug.warning("reading of display from reader");
			return null;
		}
		// Only the first option set is kept as this loader's current display option.
		setDisplayOption(option[0]);
		return option;
	}

	/**
	 * Load image from given path.
	 *
	 * @param path path prepended to image name.
	 * @param imageName image name to use in loading.
	 * @return image, null if failed.
	 */
	private Image loadImageFromPath(String path, String imageName) {
		if (imageName == null) {
			return null;
		}
		Image image = PsImage.getImage(path + imageName);
		if (image != null) {
			// Images that fail to finish loading are treated as missing, so the next base path is
			// tried.
			if (!PsImage.loadImage(PsConfig.getFrame(), image)) {
				image = null;
			}
		}
		return image;
	}

	/**
	 * Save geometries to file.
	 * @param geometry geometries to save.
	 * @param fileName file name including extension defining the format.
	 */
	public static boolean save(PgGeometryIf[] geometry, String fileName) {
		return new PgLoader().saveGeometry(geometry, fileName);
	}

	/**
	 * Save string data to file.
	 * @param data string data to save.
	 * @param fileName file name.
	 */
	public static boolean save(String data, String fileName) {
		return new PgLoader().saveString(data, fileName);
	}
	
	/**
	 * @deprecated use new instance of PgLoader instead.
	 * @param option display options to save.
	 * @param fileName file name.
	 */
	public static boolean save(PvDisplayOption[] option, String fileName) {
		PsDebug.warning("usage of deprecated method.");
		return new PgLoader().saveDisplay(option, fileName);
	}

	/**
	 * Save image to file.
	 * @param image image to save.
	 * @param fileName file name including extension defining the image format.
	 */
	public static boolean save(Image image, String fileName) {
		return new PgLoader().saveImage(image, fileName);

	}

	public static double parseDouble(String value) {
		if (value == null) {
			PsDebug.warning("missing string");
			return 0;
		}

		try {
			return (Double.valueOf(value)).doubleValue();
		}
		catch (NumberFormatException e) {
			// Non-numeric infinity strings map to the largest finite double. Note that
			// Double.valueOf already accepts "Infinity", so these are only fallbacks.
			if (value.equals("-Infinity"))
				return -Double.MAX_VALUE;
			if (value.equals("Infinity"))
				return Double.MAX_VALUE;
		}
		PsDebug.warning("wrong format = " + value);
		return 0;
	}
	
	public static boolean readAll(List dirFiles, String dir) {
		if (dir == null) {
			PsDebug.warning("missing fileName");
			return false;
		}
		PsXmlSrc src = PsXmlLoader.read(dir);
		if(src == null) {
			PsDebug.warning("failed to read list from file = "+dir, dirFiles);
			return false;
		}
		PsXmlNode root = src.getRootNode();
		if(root == null) {
			PsDebug.warning("missing root node when reading list from file = "+dir, dirFiles);
			return false;
		}
		// The list is cleared before the required sections are checked, so a failure on a missing
		// section leaves it empty or partly filled.
		dirFiles.removeAll();
		PsXmlNode child = root.getChild("directories");
		if(child == null) {
			PsDebug.warning("directory contains no directory section, dir = "+dir);
			return false;
		}
		PsXmlNode[] allSubdirs = child.getChildren("directory");
		if(allSubdirs != null) {
			PsDebug.message("directory contains no subdirectories, dir = "+dir, false);
		
			PsXmlNode sdir;
			int nSubdirs = allSubdirs.length;
			for(int subDirNumber = 0; subDirNumber<nSubdirs; subDirNumber++) {
				sdir = allSubdirs[subDirNumber];
				PsXmlNode n = sdir.getChild("name");
				if(n == null) {
					PsDebug.warning("directory has no name, dir = "+dir);
					continue;
				}
				dirFiles.add(n.getContent());
			}
		}
		child = root.getChild("models");
		if(child == null) {
			PsDebug.warning("directory contains no directory section, model = "+dir);
			return false;
		}
		PsXmlNode[] allModels = child.getChildren("model");
		if(allModels != null) {
			PsXmlNode model;
			int nSubdirs = allModels.length;
			for(int modelNumber = 0; modelNumber<nSubdirs; modelNumber++) {
				model = allModels[modelNumber];
				dirFiles.add(model.getContent());
			}
		}
		return true;
	}
	
	public static boolean readDirs(List dirFiles, String dir) {
		if (dir == null) {
			PsDebug.warning("missing fileName");
			return false;
		}
		dirFiles.removeAll();
		// ".." is always listed first as an entry to the parent directory.
		dirFiles.add("..");
		
		String[] subdirs = readDirs(dir);
		if(subdirs != null) {
			for(int i = 0; i<subdirs.length; i++) {
				dirFiles.add(subdirs[i]);
			}
		}
		return true;
	}
	
	public static String[] readDirs(String dir) {
		if (dir == null) {
			PsDebug.warning("missing fileName");
			return null;
		}
		PsXmlSrc src = PsXmlLoader.read(dir);
		if(src == null) {
			PsDebug.warning("failed to read list from file = "+dir);
			return null;
		}
		PsXmlNode root = src.getRootNode();
		if(root == null) {
			PsDebug.warning("could not read list from file = "+dir);
			return null;
		}
		PsXmlNode child = root.getChild("directories");
		if(child == null) {
			PsDebug.warning("directory contains no directory section, dir = "+dir);
			return null;
		}
		PsXmlNode[] allSubdirs = child.getChildren("directory");
		if(allSubdirs == null) {
			return null;
		}
		String[] aSubdirNames = new String[allSubdirs.length];
		
		PsXmlNode sdir;
		int nSubdirs = allSubdirs.length;
		for(int subDirNumber = 0; subDirNumber<nSubdirs; subDirNumber++) {
			sdir = allSubdirs[subDirNumber];
			PsXmlNode n = sdir.getChild("name");
			if(n == null) {
				PsDebug.warning("directory has no name, dir = "+dir);
				continue;
			}
			// Entries without a name stay null in the returned array.
			aSubdirNames[subDirNumber] = n.getContent();
		}
		return aSubdirNames;
	}
	
	public static PgGeometry[] read(PgJvxSrc[] jvx, boolean bShowAnimationPanel) {
		return new PgLoader().readAnimation(jvx, bShowAnimationPanel);
	}

	public static PgGeometry[] read(PgJvxSrc[][] jvx, boolean bShowAnimationPanel) {
		return new PgLoader().readAnimation(jvx, bShowAnimationPanel);
	}

	////////////////////////////////////////////////////////////////////////////
	// private methods
	///////////////////////////////////////////////////////////////////////////
	private static Class polygonClass;

	private static Class polygonSetClass;

	private static Class elementSetClass;

	/**
	 * Assure that geometry has type at least as defined by geometryType parameter.
	 */
	private static PgGeometry assureType(PgGeometry geom, int geometryType, int dim) {
		// Reject geometry also if it has a different dimension.
		// Otherwise assigning of updating jvx will fail.
		if(geom != null && geom.getDimOfVertices() != dim)
			geom = null;
		switch(geometryType) {
			case 33:	// element set
				// The check compares exact classes, so subclasses are replaced by a fresh base
				// instance. The Class objects are looked up once and cached.
				if(	geom == null
				||	geom.getClass() != (elementSetClass != null? elementSetClass : (elementSetClass = loadClass("jv.geom.PgElementSet")))) {
					geom = new PgElementSet(dim);
				}
				break;
			case 32:	// polygon set
				if(	geom == null
				||	geom.getClass() != (polygonSetClass != null? polygonSetClass : (polygonSetClass = loadClass("jv.geom.PgPolygonSet")))) {
					geom = new PgPolygonSet(dim);
				}
				break;
			case 31:	// polygon
				if( geom == null
				||	geom.getClass() != (polygonClass != null? polygonClass : (polygonClass = loadClass("jv.geom.PgPolygon")))) {
					geom = new PgPolygon(dim);
				}
				break;
			// Any unknown type falls back to a point set.
			default:
				if(	geom == null
				||	geom.getClass() != (pointSetClass != null? pointSetClass : (pointSetClass = loadClass("jv.geom.PgPointSet")))) {
					geom = new PgPointSet(dim);
				}
				break;
		}
		return geom;
	}

	private static Class pointSetClass;

	private static Class loadClass(String className) {
		try {
			return Class.forName(className);
		}
		catch(ClassNotFoundException e) {
			// A missing class is rethrown as an error, since these geometry classes are expected
			// to be present.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Get loader implementation registered for given extent.
	 */
	private static PgLoaderIf getLoader(String extent) {
		// A trailing compression suffix is stripped, e.g. "jvx.gz" selects the jvx loader.
		if(extent.endsWith(".gz") || extent.endsWith(".zip")) {
			extent = extent.substring(0, extent.lastIndexOf("."));
		}
		if(PuString.isEmpty(extent)) {
			PsDebug.warning("extension must have the form *.ext or *.ext.gz or *.ext.zip"+"\n\twhere 'ext' is one of the supported geometry file formats.");
			return null;
		}
		String loaderExt;

		if(extent.equalsIgnoreCase("mpl"))
			loaderExt = "Maple";
		else if(extent.equalsIgnoreCase("mgs") || extent.equalsIgnoreCase("m"))
			loaderExt = "Math";
		else if(extent.equalsIgnoreCase("wrl") || extent.equalsIgnoreCase("vrml"))
			loaderExt = "Wrl";
		else {
			// Other extensions are capitalized to form the class name, e.g. "obj" becomes
			// PgObjLoader.
			loaderExt = String.valueOf(extent.charAt(0)).toUpperCase()+extent.substring(1, extent.length());
		}
		// Try to create an instance of the loader class from package jv.loader.
		// If failed, try package jvx.loader, then vgp.tutor.loader, then dev.loader.
		String loaderClassName = "Pg"+loaderExt+"Loader";
		// The packages are tried in order, and the first instance found wins. The later packages
		// are tried only if the matching archive is present.
		PgLoaderIf loader = (PgLoaderIf)PsUtil.newInstance("jv.loader."+loaderClassName);
		if(loader == null) {
			if(PsConfig.hasArchive(1)) {
				// Now try to create instance of same loader in jvx.loader.
				loader = (PgLoaderIf)PsUtil.newInstance("jvx.loader."+loaderClassName);
			 }
		}
		if(loader == null) {
			if(PsConfig.hasArchive(2)) {
				// check inside vgp.tutor.loader for some loaders.
				loader = (PgLoaderIf)PsUtil.newInstance("vgp.tutor.loader."+loaderClassName);
			}
		}
		// Jvf always uses the dev.loader class, even when an earlier package provided one.
		if(loaderExt.equalsIgnoreCase("jvf") || loader == null) {
			// finally, check inside dev.loader.
			loader = (PgLoaderIf)PsUtil.newInstance("dev.loader."+loaderClassName);
		}
		return loader;
	}

	/**
	 * Assure, that geometry arry has given length, i.e. exact number of entries.
	 */
	private static PgGeometry[] assureLength(PgGeometry[] geometry, int nGeom) {
		if(geometry == null) {
			return new PgGeometry[nGeom];
		}
		if(nGeom == geometry.length) return geometry;
		PgGeometry[] newGeometry = new PgGeometry[nGeom];
		// Shrinking drops trailing entries. Growing leaves the new slots null.
		for(int i = 0; i<Math.min(nGeom, geometry.length); i++) {
			newGeometry[i] = geometry[i];
		}
		return newGeometry;
	}

	/**
	 * Check, whether geometry is a jvx source. If not,
	 * then convert to it.
	 */
	private static	PgJvxSrc[] assureJvx(PgGeometryIf[] geom) {
		PgJvxSrc jvx[] = new PgJvxSrc[geom.length];
		for(int i = 0; i<geom.length; i++) {
			if(geom[i] == null)
				PsDebug.warning("missing geometry at index i = "+i);
			// Subclasses are converted too: a polygon holds its edges apart from the jvx polygons.
			else if(geom[i].getClass() == PgJvxSrc.class)
				jvx[i] = (PgJvxSrc)geom[i];
			else {
				jvx[i] = geom[i].getJvx();
				if(jvx[i] == null) {
					PsDebug.warning("failed to create jvx source of geom = "+geom[i].getName());
				}
			}
		}
		return jvx;
	}
}
