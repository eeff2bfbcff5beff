package jv.loader;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.Writer;
import java.util.BitSet;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import jv.number.PdColor;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsUtil;
import jv.project.PgGeometry;
import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;
import jv.vecmath.P_Vector;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
* Loader and writer for Maple graphics data given as PLOT and PLOT3D structures.
*/
public final class PgMapleLoader implements PgLoaderIf {
	
	/*-----------------------------------------------------------------------*
	 *  F I E L D s
	 *-----------------------------------------------------------------------*/
	
	// U T I L I T I E S   
	// General purpose.
	/**
	* Default Options with some exceptions.
	*/
	protected PvDisplayOption m_displayOption;
	/**
	* Optional custom names for coordinate axes labels. The array must have
	* length of 2 or 3.
	*/
	protected String[]			m_axesLabels;
	/**
	* Axes style selects the mode in which the coordinate axes in a PLOT or PLOT3D
	* command appear, if they are used at all.
	*
	* - style arguments:<br>
	* FRAME				axes are drawn as a frame;<br>
	* BOX, BOXED		axes are drawn as a frame in line mode;<br>
	* NONE				suppress the axes;<br>
	* NORMAL			the ordinary axes drawing mode, which is used by
	*                   default in 2D.
	*/
	protected String			m_axesStyle;
	/**
	* some lighting model names
	* LIGHT_1, LIGHT_2, LIGHT_3, LIGHT_4
	*/
	protected String 			m_lightModel;
	/**
	* Scene color parsed from a top-level COLOUR option.
	*/
	protected Color				m_sceneColor;
	/**
	* Shading option for the element colors of the whole scene.
	*/
	protected String			m_sceneShading;
	/**
	* Scaling mode option for the whole scene.
	*/
	protected String			m_sceneScaling;
	/**
	* view-range
	*
	* Ranges of the displayed volume in every coordinate direction, as given
	* by the VIEW option.
	*/
	protected PdVector[]			m_sceneView;	// view[dim][2]

	/**
	* Style of the geometry primitives of the scene.
	* PATCH, PATCHCONTOUR;	elements are drawn without vertices;
	* HIDDEN;				elements are drawn white with colored edges;
	* PATCHNOGRID;			elements are drawn without edges;
	* LINE, WIREFRAME, CONTOUR;	only edges are drawn;
	* POINT;				only vertices are drawn.
	*/
	protected String			m_sceneStyle;
	/**
	* line thickness in pixels.
	* only active if it is positive.
	*/
	protected double			m_sceneThickness = 0.0;

	/**
	* scene-title.
	*/
	protected String			m_sceneTitle;
	/**
	* scene-titleFont.
	*/
	protected String			m_sceneTitleFont;

	/**
	* composed geometries.
	*/
	protected Vector			m_geomVec;
	/**
	* geometry color list 
	*/
	protected Vector			m_geomColor;
	/**
	* geometry style.
	*/
	protected Vector			m_geomStyle;
	/**
	* line thickness in pixels.
	* only active if it is positive.
	*/
	protected Vector			m_geomThickness;
	/**
	* geometry titles.
	*/
	protected Vector			m_geomTitle;
	
	// Geometries
	/**
	* The number of Geometries that belong to the current scene.
	*/
	protected int				m_numGeoms;
	
	// Animations
	/**
	* The number of animation keys that belong to the current scene.
	*/
	protected int				m_numKeys;

	// Temporary
	/**
	* Number of geometries read in the current animation key.
	*/
	private int					m_numGeomStep;
	/**
	* Number of geometries per key in animation.
	* This is a temporary data field that stores the number of geometries
	* stored in each key.
	*/
	private Vector				m_numGeomsPerStep;
	/**
	* Are we dealing with an animation or a static scene ?
	*/
	protected boolean			m_bIsAnimation = false;

	// G E O M E T R Y   D A T A  
	/**
	* Reference to array of geometries.
	*/
	protected PgJvxSrc[]		m_geomArr;
	/**
	* Reference to array of animations.
	*/
	protected PgJvxSrc[][]		m_animArr;
	/**
	* The transparency value attached to every element set.
	* Only used if it differs from -1.
	*/
	protected double			m_transparency = -1.0;

	/*-----------------------------------------------------------------------*
	 *  U T I L I T Y   M E T H O D S
	 *-----------------------------------------------------------------------*/
	// L O A D
	public boolean load(BufferedReader rd) {
		m_geomArr = this.read(rd);
		if (m_geomArr == null)
			return false;
		return true;
	}
	/**
	* Read from Input stream and generate vector of geometries.
	* This function parses the Maple graphics scene information delimited by statements
	* such as
	*
	* ------------Begin Example------------
    *   PLOT(
    *       CURVES( [[0, 0], [6, 0], [6, 2], [0, 2], [0, 0]],
    *               COLOUR(RGB,1, 1, 0)) );
    * ------------End Example------------
    *
    * @param rd the Buffered Reader to be read from.
	* @return array of geometries, or null if reading failed.
	*/
	public PgJvxSrc[] read(BufferedReader rd) {
		m_bIsAnimation = false;
		if (rd == null) {
			PsDebug.warning("missing reader");
			return  null;
		}

		int i;

		m_geomVec = new Vector();
		m_numGeoms = 0;

		if (parse(rd) == false) {
			PsDebug.warning("error during parsing of reader");
			return null;
		}
		if (m_numGeoms == 0) {
			PsDebug.warning("missing geometries");
			return null;
		}
		m_geomArr = new PgJvxSrc[m_numGeoms];
		
		// find dimension of scene.
		int dim = 0;
		i = 0;
		// All geometries must share one vertex dimension. A mismatch sets dim to -1, so no display
		// options are built.
		for (Enumeration en = m_geomVec.elements(); en.hasMoreElements(); ) {
			m_geomArr[i] = (PgJvxSrc)en.nextElement();
			if (dim == 0) {
				dim = m_geomArr[i].getDimOfVertices();
			} else if (dim != m_geomArr[i].getDimOfVertices() ) {
				// different dimensions of geometries not yet supported.
				dim = -1;
			}
			switch (m_geomArr[i].getType()) {
			// Type 30 is used for point sets, 32 for polygon sets and 33 for element sets, as
			// readGraphics creates them.
			case 30:
				// point set: show vertices.
				m_geomArr[i].showVertices(true);
				break;
			case 33:
				// element set: set transparency option.
				if (m_transparency != -1.0) {
					m_geomArr[i].setTransparency(m_transparency);
					m_geomArr[i].showTransparency(true);
				}
				// Neighbour information is made sure of for element sets.
				m_geomArr[i].assureNeighbours();
				break;
			}
			i++;
		}
		if (dim != 2 && dim != 3) {
			// Only 2D and 3D scenes get display options.
			return m_geomArr;
		}

		// generate display options.
		m_displayOption = new PvDisplayOption();

		// Title.
		if (m_sceneTitle != null) {
			m_displayOption.setTitle(m_sceneTitle);
			m_displayOption.setTag(33);
		}

		// View
		boolean haveView = (m_sceneView == null ? false : true);
		// A scene without a SCALING option is treated as unconstrained.
		boolean isUnconstrained = 
			(m_sceneScaling == null 
			 || m_sceneScaling.equalsIgnoreCase("UNCONSTRAINED"));

		int ng = 0;
		PdVector view_min = new PdVector(dim);
		PdVector view_max = new PdVector(dim);
		if (haveView || isUnconstrained) {
			// Determine view in every direction.
			// size of geometry is taken including all Geometries.
			PdVector[] geomMin = new PdVector[m_numGeoms];
			PdVector[] geomMax = new PdVector[m_numGeoms];
			// Bounds for an animation come from all keys. This requires getAnimations() to have
			// filled m_animArr already; otherwise the static geometries are used.
			if (m_bIsAnimation && m_animArr != null) {
				for (int j = 0; j < m_numKeys; j++) {
					int numStepGeoms = m_animArr[j].length;
					for (int k = 0; k < numStepGeoms; k++) {
						PdVector[] bounds = m_animArr[j][k].getBounds();
						if (bounds != null) {
							geomMin[ng] = bounds[0];
							geomMax[ng] = bounds[1];
							ng++;
						}
					}
				}
			} else {
				for (i = 0; i < m_numGeoms; i++) {
					PdVector[] bounds = m_geomArr[i].getBounds();
					if (bounds != null) {
						geomMin[ng] = bounds[0];
						geomMax[ng] = bounds[1];
						ng++;
					}
				}
			}
			if (ng > 0) {
				PdVector.min(view_min, geomMin, ng);
				PdVector.max(view_max, geomMax, ng);
			} else {
				// Should not happen.
				view_min.setConstant(-10.0);
				view_max.setConstant( 10.0);
			}
		}

		// Scaling.
		m_displayOption.setOption(35, isUnconstrained);
		if (isUnconstrained) {
			// Determine relative box scaling.
			PdVector scaling = new PdVector(3);
			scaling.setConstant(1.);
			double max_scale = 0.0;
			double to_scale;
			for (i = 0; i < dim; i++) {
				// Axis extents come from VIEW when that axis was given, otherwise from the
				// geometry bounds. A lower bound of -infinity marks an axis left at DEFAULT.
				if (haveView && m_sceneView[i].getEntry(0) != Double.NEGATIVE_INFINITY) {
					to_scale = m_sceneView[i].getEntry(1) - m_sceneView[i].getEntry(0);
				} else {
					to_scale = view_max.m_data[i] - view_min.m_data[i];
				}
				scaling.setEntry(i, to_scale);
				if (to_scale > max_scale)
					max_scale = to_scale;
			}
			for (i = 0; i < dim; i++) {
				// The ratio turns extents into a box ratio relative to the largest axis. For
				// extents 2 and 8 it gives 4 and 1. A zero extent keeps the ratio 1.
				if (scaling.getEntry(i) > 0.)
					scaling.setEntry(i, max_scale / scaling.getEntry(i));
				else
					scaling.setEntry(i, 1.);
			}
			m_displayOption.setBoxRatio(scaling);
		} else {
			m_displayOption.setBoxRatio(null);
		}

		// View Setup.
		if (haveView) {
			boolean need_clip = false;
			for (i = 0; i < dim; i++) {
				// The geometry bounds are kept for an axis whose view does not cut the geometry.
				// Clipping turns on only when some view range lies inside the bounds.
				if (m_sceneView[i].getEntry(0) > view_min.m_data[i]
				 || m_sceneView[i].getEntry(1) < view_max.m_data[i]) {
					need_clip = true;
				} else {
					m_sceneView[i].setEntry(0, view_min.m_data[i]);
					m_sceneView[i].setEntry(1, view_max.m_data[i]);
				}
			}
			for (i = 0; i < dim; i++) {
				m_displayOption.setClipBounds(i, m_sceneView[i].m_data);
			}
			m_displayOption.setOption(36, need_clip);
		}

		// Background Color.
		m_displayOption.setBackgroundColor(Color.white);

		// Cameras.
		m_displayOption.setNumCameras(1);

		if (dim == 2) {
			// A 2D scene uses a single camera looking down the z axis at the origin.
			m_displayOption.setCameraProjection(0, 1);
			m_displayOption.setCameraInterest(0, new PdVector(0., 0.,0));
			m_displayOption.setCameraPosition(0, new PdVector(0., 0., 1));
			m_displayOption.setCurrentCamera(1);

			// Axes Style and coordinate axes.
			if( m_axesStyle != null ) {
				m_displayOption.setOption(5,
										  !m_axesStyle.equalsIgnoreCase("none"));
				if (m_axesStyle.equalsIgnoreCase("frame")) {
					m_displayOption.setAxesType(6);
				} else if (m_axesStyle.equalsIgnoreCase("box")
						   || m_axesStyle.equalsIgnoreCase("boxed")) {
					m_displayOption.setAxesType(6);
					m_displayOption.setOption(12, true);
				} else if (m_axesStyle.equalsIgnoreCase("normal")) {
					m_displayOption.setAxesType(3);
				} else {
					m_displayOption.setAxesType(-1);
				}
			} else {
				// Axes are shown by default in 2D and hidden by default in 3D.
				m_displayOption.setOption(5, true);
				m_displayOption.setAxesType(3);
			}
		} else if (dim == 3) {
			m_displayOption.setCameraPosition(0, new PdVector( 1.3, -2.4, 2));
			m_displayOption.setCameraProjection(0, 0);
			m_displayOption.setCameraInterest(0,  new PdVector( .5,  .5, .5));
			m_displayOption.setEnabledCameraClip(0, false);
			m_displayOption.setCameraFieldOfView(0, .5);
			m_displayOption.setCameraRoll(0, 0);
			m_displayOption.setCurrentCamera(0);
			m_displayOption.setCameraNearClip(0, 0);
			m_displayOption.setCameraFarClip(0, 0);

			// Axes Style and coordinate axes.
			if( m_axesStyle != null ) {
				m_displayOption.setOption(5,
										  !m_axesStyle.equalsIgnoreCase("none"));
				if (m_axesStyle.equalsIgnoreCase("frame")) {
					m_displayOption.setAxesType(2);
				} else if (m_axesStyle.equalsIgnoreCase("box")
						   || m_axesStyle.equalsIgnoreCase("boxed")) {
					m_displayOption.setAxesType(2);
					m_displayOption.setOption(12, true);
				} else if (m_axesStyle.equalsIgnoreCase("normal")) {
					m_displayOption.setAxesType(0);
				} else {
					m_displayOption.setAxesType(-1);
				}
			} else {
				m_displayOption.setOption(5, false);
				m_displayOption.setAxesType(-1);
			}
		}

		// Lighting model.
		if (m_lightModel != null 
			&& !m_lightModel.equalsIgnoreCase("none")) {
			m_displayOption.setOption(15, false);
			m_displayOption.setLightingModel(1);
			// Fixed light setups for the named models. An unknown name sets option 15 and logs a
			// warning.
			if (m_lightModel.equalsIgnoreCase("LIGHT_1")) {
				m_displayOption.setNumLights(3);
				m_displayOption.setLightName(0, "Lite-blue");
				m_displayOption.setLightColor(0, new Color(0, 100, 255));
				m_displayOption.setLightPosition(0, new PdVector(-3, -1, 2));
				m_displayOption.setLightIntensity(0, 0.8);
				m_displayOption.setLightType(0, 1);
				m_displayOption.setLightName(1, "Red");
				m_displayOption.setLightColor(1, Color.red);
				m_displayOption.setLightPosition(1, new PdVector(3, -1, 3));
				m_displayOption.setLightIntensity(1, 0.9);
				m_displayOption.setLightType(1, 1);
				m_displayOption.setLightName(2, "Green");
				m_displayOption.setLightColor(2, Color.green);
				m_displayOption.setLightPosition(2, new PdVector(0, -3, 0));
				m_displayOption.setLightIntensity(2, 0.7);
				m_displayOption.setLightType(2, 1);
			} else if (m_lightModel.equalsIgnoreCase("LIGHT_2")) {
				m_displayOption.setNumLights(3);
				m_displayOption.setLightName(0, "Lite-blue");
				m_displayOption.setLightColor(0, new Color(0, 255, 255));
				m_displayOption.setLightPosition(0, new PdVector(-1, -1, 3));
				m_displayOption.setLightIntensity(0, 0.8);
				m_displayOption.setLightType(0, 1);
				m_displayOption.setLightName(1, "Red");
				m_displayOption.setLightColor(1,  Color.red);
				m_displayOption.setLightPosition(1, new PdVector(2, -3, -1));
				m_displayOption.setLightIntensity(1, 0.8);
				m_displayOption.setLightType(1, 1);
				m_displayOption.setLightName(2, "Yellow");
				m_displayOption.setLightColor(2,  Color.yellow);
				m_displayOption.setLightPosition(2, new PdVector(3, 1, 0));
				m_displayOption.setLightIntensity(2, 0.6);
				m_displayOption.setLightType(2, 1);
			} else if (m_lightModel.equalsIgnoreCase("LIGHT_3")) {
				m_displayOption.setNumLights(2);
				m_displayOption.setLightName(0, "Lite-blue");
				m_displayOption.setLightColor(0, new Color(0, 255, 255));
				m_displayOption.setLightPosition(0, new PdVector(-1, -1, 3));
				m_displayOption.setLightIntensity(0, 0.8);
				m_displayOption.setLightType(0, 1);
				m_displayOption.setLightName(1, "Red");
				m_displayOption.setLightColor(1, Color.red);
				m_displayOption.setLightPosition(1, new PdVector(2, -3, -1));
				m_displayOption.setLightIntensity(1, 0.8);
				m_displayOption.setLightType(1, 1);
			} else if (m_lightModel.equalsIgnoreCase("LIGHT_4")) {
				m_displayOption.setNumLights(2);
				m_displayOption.setLightName(0, "White");
				m_displayOption.setLightColor(0, Color.white);
				m_displayOption.setLightPosition(0, new PdVector(-3, -1, 2));
				m_displayOption.setLightIntensity(0, 0.8);
				m_displayOption.setLightType(0, 1);
				m_displayOption.setLightName(1, "Ambient");
				m_displayOption.setLightColor(1, Color.white);
				m_displayOption.setLightIntensity(1, 0.4);
				m_displayOption.setLightType(1, 0);
			} else {
				m_displayOption.setOption(15, true);
				PsDebug.warning("unknown lighting model = " + m_lightModel);
			}
		} else {
			m_displayOption.setLightingModel(0);
		}

		// scene ElementColor.
		if (m_sceneShading != null) {
			int size = m_geomVec.size();
			for (i = 0; i < size; i++) {
				PgJvxSrc geom = (PgJvxSrc)m_geomVec.elementAt(i);
				if (geom != null) {
					// set colors of all elements.
					if (m_sceneShading.equalsIgnoreCase("XYZ")
						|| m_sceneShading.equalsIgnoreCase("XY")) {
						makeElementColorsFromXYZ(geom);
					} else if (m_sceneShading.equalsIgnoreCase("Z")) {
						makeElementColorsFromZ(geom, Color.blue, Color.red);
					} else if (m_sceneShading.equalsIgnoreCase("ZGREYSCALE")) {
						makeElementColorsFromZ(geom, Color.black, Color.white);
					} else if (m_sceneShading.equalsIgnoreCase("ZHUE")) {
						makeElementColorsFromZHue(geom);
					} else if (m_sceneShading.equalsIgnoreCase("NONE")) {
					}
				}
			}
		}
		
		// show coordinate axes
		m_displayOption.setOption(3, true);
		m_displayOption.setAxesLabel(m_axesLabels);
		// Rulers are added only when an axes type was chosen. axesLabels must have at least dim
		// entries.
		if (m_displayOption.getAxesType() != -1) {
			m_displayOption.setNumRulers(dim); 
			for (i = 0; i < dim; i++) {
				if (m_axesLabels != null && m_axesLabels[i] != null) {
					m_displayOption.setRulerName(i, m_axesLabels[i]);
				}
				m_displayOption.setRulerMode(i, 0);
				m_displayOption.showRuler(i, true);
				m_displayOption.showRulerName(i,
											  (m_displayOption.getRulerName(i) != null));
				m_displayOption.showRulerNumbers(i, true);
				m_displayOption.showRulerHashingsNormal(i, false);
				m_displayOption.showRulerHashingsUp(i, false);
				m_displayOption.showRulerTicksMajor(i, true);
				m_displayOption.showRulerTicksMinor(i, true);
			}
		}

		return m_geomArr;
	}
	
	/**
	* Read from URL and Generate vector of geometries.
	* @param url URL specifying file to be read.
	* @return A vector of reference to Geometries.
	*/
	public static PgJvxSrc[] read(String url) {
		BufferedReader rd = PsUtil.open(url);
		if (rd == null) {
			PsDebug.warning("could not open = " + url);
			return null;
		}
		PgMapleLoader loader = new PgMapleLoader();
		PgJvxSrc[] geoms = loader.read(rd);

		// Assure names for all geometry arrays
		if(geoms != null) {
			for(int i=0; i< geoms.length; i++) {
				if (geoms[i] != null) {
					// Geometries without a name are named after the file base name plus their
					// index.
					if(geoms[i].getName() == null)
						geoms[i].setName(PsUtil.getFileBaseName(url)+"["+i+"]");
				}
			}
		}
		// A failure to close is ignored, since the geometries were already read.
		try { rd.close();
		} catch (IOException ex) {
		}
		return geoms;
	}


	/**
	* Return animations after reader was parsed successfully with read().
	*/
	public PgJvxSrc[][] getAnimations() {
		if (!isAnimation()) 
			return null;
		if (m_numGeomsPerStep == null)
			return null;
		
		// Each key takes the next numKeyGeoms geometries in the order they were read, e.g. counts
		// [2,3] map elements 0-1 and 2-4.
		int numKeys    = m_numGeomsPerStep.size();
		m_animArr      = new PgJvxSrc[numKeys][];
		int numKeyGeoms;
		int i, j, ng  = 0;
		for (i = 0; i < numKeys; i++) {
			numKeyGeoms = ((Integer)m_numGeomsPerStep.elementAt(i)).intValue();
			m_animArr[i] = new PgJvxSrc[numKeyGeoms];
			for (j = 0; j < numKeyGeoms; j++) {
				m_animArr[i][j] = (PgJvxSrc)m_geomVec.elementAt(ng++);
			}
		}
		return m_animArr;
	}
	
	public PvDisplayOption getDisplayOption() {
		return m_displayOption;
	}
	/**
	* Set default options for plotting.
	*
	* @param dOpt display default options.
	*/
	public void setDisplayOption(PvDisplayOption dOpt) {
		m_displayOption = dOpt;
	}

	/**
	* Set animation flag.
	*
	* @param flag boolean value indicating animation fiel read to.
	*/
	public void setAnimation(boolean flag) {
		m_bIsAnimation = flag;
	}
	
	/**
	* Write to output stream, generate output data in the MapleGraphicsInput format.
	*
	* @param w Writer to be written to.
	* @param geoms array of geometries to be written
	*/
	public boolean write(Writer w, PgJvxSrc[] geoms) throws IOException {
		if (geoms == null || geoms.length == 0) {
			PsDebug.warning("missing geometry");
			return false;
		}

		m_numGeoms = geoms.length;
		int i;
		for (i = 0; i < m_numGeoms; i++) {
			if (geoms[i] == null) {
				PsDebug.warning("missing geometry[" + i + "]");
				return false;
			}
		}
	
		int nv, ne, nf, nsfs;
	
		// I. Write header information to the output stream.
		w.write("# Produced with JavaView v." + PsConfig.getVersion() + "\n");
		w.write("# JavaView is " + PsConfig.getCopyright() + ", "+
					 PsConfig.getHomepage() + "\n");
		w.write("# by " + PsConfig.getAuthors() + "\n");
		w.write("#    File Format           = Maple Graphics MPL\n");
		w.write("#    Date                  = " + (new Date()).toString() + "\n");
		w.write("#    Number of Geometries  = " + m_numGeoms + "\n");
		for (i = 0; i < m_numGeoms; i++) {
			PgJvxSrc geom = geoms[i];
			w.write("#    Geometry[" + String.valueOf(i) + "]           = " 
						 + geom.getName() + "\n");
			// vertices
			nv = geom.getNumVertices();
			w.write("#    Number of Vertices    = " + nv + "\n");
			// elements
			ne = geom.getNumElements();
			if (ne > 0) {
				w.write("#    Number of Elements    = " + ne + "\n");
			}
			// polygons
			nf = geom.getNumPolygons();
			if (nf > 0) {
				w.write("#    Number of Polygons    = " + nf + "\n");
			}
		}

		w.write("# End of Header\n");
	
		// II. Write data to the output stream.
		PdVector[] vData;			// pointer to vertex positions.
		int v1;
		
		// The first geometry sets the dimension; the PLOT3D/PLOT header depends on it.
		int dim = geoms[0].getDimOfVertices();
		if (dim == 3)
			w.write("PLOT3D(");
		else
			w.write("PLOT(");

		// no separator is written before the first entry.
		boolean first_geom = true;
		// The first geometry's name becomes the scene title, if it is showing its name.
		if (geoms[0].isShowingName()) {
			w.write("TITLE(\""+geoms[0].getName()+"\")");
			first_geom = false;
		}
		// for all geometries:
		String style = null;
		for (int geom_num = 0; geom_num < m_numGeoms; geom_num++) {
			// Geometries whose dimension differs from the first one are skipped with a warning.
			if (geoms[geom_num].getDimOfVertices() != geoms[0].getDimOfVertices()) {
				PsDebug.warning("found geometries with different dimension in same scene,geometries incompatible with first geometry are skipped");
				continue;
			}
			if (first_geom) {
				first_geom = false;
			} else {
				w.write(",\n");
			}
			PgJvxSrc geom = geoms[geom_num];

			vData = geom.getVertices();
			PiVector[] pvi = null;

			// vertices.
			nv = geom.getNumVertices();

			// elements.
			ne = geom.getNumElements();
			// Use polygons if present 
			nsfs = geom.getNumPolygons();
			// Polygons are preferred over elements, and a geometry writes only one of the two.
			if (nsfs > 0) {
				pvi = geom.getPolygons();
				w.write("CURVES(");
				for (int j = 0; j < nsfs; j++) {
					if (j > 0) {
						w.write(",\n");
					}
					w.write("[");
					for (int k = 0; k < pvi[j].getSize(); k++) {
						v1 = pvi[j].m_data[k];
						if (k > 0) {
							w.write(",");
						}
						w.write(writeVertex(vData[v1]));
					}
					w.write("]");
				}

				w.write(",\n");
				if (geom.isShowingPolygonColors()) {
					writeColors(w, geom.getPolygonColors(), nsfs);
				} else {
					w.write(writeColor(geom.getGlobalPolygonColor()));
				}
				if (geom.getGlobalPolygonSize() > 1.0) {
					w.write(",THICKNESS("+(int)geom.getGlobalPolygonSize()+")");
				}
				if (geom.isShowingPolygons()) {
					style = "PATCH";
				} else {
					style = "POINT";
				}
				// With several geometries, STYLE is written inside each primitive. With one, it is
				// written once at the end of the scene.
				if (m_numGeoms > 1) {
					w.write(",STYLE(" + style + ")");
				}
				w.write(")");
			} else if (ne > 0) {
				w.write("POLYGONS(");
				PiVector[] eli = geom.getElements();
				for (int j = 0; j < ne; j++) {
					if (j > 0) {
						w.write(",\n");
					}
					w.write("[");
					for (int k = 0; k < eli[j].getSize(); k++) {
						v1 = eli[j].m_data[k];
						if (k > 0) {
							w.write(",");
						}
						w.write(writeVertex(vData[v1]));
					}
					w.write("]");
				}

				w.write(",\n");
				if (geom.isShowingElementColors() && geom.getElementColors() != null) {
					writeColors(w, geom.getElementColors(), ne);
				} else if (geom.isShowingElements()) {
					w.write(writeColor(geom.getGlobalElementColor()));
				} else if (!geom.isShowingElements()) {
					w.write(writeColor(geom.getGlobalEdgeColor()));
				}
				if (geom.getGlobalEdgeSize() > 1.0) {
					w.write(",THICKNESS("+(int)geom.getGlobalEdgeSize()+")");
				}
				if (geom.isShowingElements() && geom.isShowingEdges()) {
					style = "PATCH";
				} else if (geom.isShowingElements()&& !geom.isShowingEdges()) {
					style = "PATCHNOGRID";
				} else if (!geom.isShowingElements()&& geom.isShowingEdges()) {
					style = "LINE";
				} else {
					style = "POINT";
				}
				if (m_numGeoms > 1) {
					w.write(",STYLE(" + style + ")");
				}
				w.write(")");
			}
			if (nv > 0 && geom.isShowingVertices()) {
				if (nsfs > 0 || ne > 0) {
					w.write(",\n");
				}
				w.write("POINTS(");

				for (int j = 0; j < nv; j++) {
					if (j > 0) {
						w.write(",\n");
					}
					w.write(writeVertex(vData[j]));
				}

				w.write(",\n");
				if (geom.isShowingVertexColors()) {
					writeColors(w, geom.getVertexColors(), nv);
				} else {
					w.write(writeColor(geom.getGlobalVertexColor()));
				}
				if (geom.getGlobalVertexSize() > 1.0) {
					// The symbol size is twice the vertex size, truncated to an int, e.g. 3.7
					// gives 6.
					w.write(",SYMBOL(CIRCLE," + 2*(int)geom.getGlobalVertexSize() + ")");
				} else {
					w.write(",SYMBOL(CIRCLE)");
				}
				w.write(")");
			}
		}
		if (m_numGeoms == 1 && style != null) {
			w.write(",STYLE(" + style + ")");
		}
		w.write(",SCALING(CONSTRAINED)");

		if (dim == 3) {
			w.write(",LIGHTMODEL(LIGHT_3)");
		}
		w.write(");");
		return true;
	}

	/*-----------------------------------------------------------------------*
	 *  P R I V A T E
	 *-----------------------------------------------------------------------*/
	private boolean parse(BufferedReader rd) {
		StreamTokenizer st = new StreamTokenizer(rd);

		st.ordinaryChar('[');
		st.ordinaryChar(']');
		st.ordinaryChar('(');
		st.ordinaryChar(')');
		st.ordinaryChar('*');
		st.ordinaryChar('^');
		st.ordinaryChar('/');
		st.ordinaryChar(',');
		st.ordinaryChar('_');
		st.wordChars('_', '_');
		st.commentChar('#');
		st.parseNumbers();
		st.eolIsSignificant(false);
		st.whitespaceChars('\\', '\\');
		st.quoteChar('`');
		st.quoteChar('"');
		st.quoteChar('\'');

		int nbrBrace = 0;
		int nbrBracket = 0;

		try {
			// loop over all token
			while (true) {
			// Top-level token loop: braces and brackets must balance at EOF, and only PLOT or
			// PLOT3D start a scene. Any other punctuation aborts.
			switch (st.nextToken()) {
				case StreamTokenizer.TT_EOF:
					if (nbrBrace != 0) {
						throw new IOException("'}' missing");
					}
					if (nbrBracket != 0) {
						throw new IOException("']' missing");
					}
	
					return true;

				case '{':
					nbrBrace++;
					break;

				case '}':
					if (--nbrBrace < 0) {
						throw new IOException("More '}' than '{'");
					}
					break;

				case '[':
					nbrBracket++;
					break;

				case ']':
					if (--nbrBracket < 0) {
						throw new IOException("More ']' than '['");
					}
					break;

				case ',' :
				case ';' :
				// Just Ignore
					break;

				case StreamTokenizer.TT_WORD:
					if ("PLOT".equalsIgnoreCase(st.sval)) {
						m_geomVec = readGraphics(st, 2, m_geomVec);
						if (m_geomVec == null)
							throw new IOException("failed reading PLOT");
					} else if ("PLOT3D".equalsIgnoreCase(st.sval)) {
						m_geomVec = readGraphics(st, 3, m_geomVec);
						if (m_geomVec == null)
							throw new IOException("failed reading PLOT3D");
					} else {
						PsDebug.warning("Unknown command:" + st.sval);
					}
					break;

				default:
					throw new IOException("parsing broke abnormally");
			}
			}
		} catch (IOException ex) {
			PsDebug.warning(
					"Exception thrown = " + ex.toString()
				 +  "\n\tparsing broke abnormally in line=" + st.lineno()
				 + ",\n\treading st.sval=" + st.sval
				 + ",\n\tst.ttype=" + st.ttype);
		}
		// Reached only after an IOException, so any parse error makes read() return null.
		return false;
	}
	/**
	* Reads a range of real numbers.
	* format: from .. to
	*/
	private static double[] parseDoubleRange(StreamTokenizer st) throws IOException {
		double[] range = new double[2];

		range[0] = PgLoader.parseDouble(st);
		// The tokenizer reads the ".." of a range as two separate "." tokens.
		st.nextToken();	// "."
		st.nextToken();	// "."
		range[1] = PgLoader.parseDouble(st);

		return  range;
	}
	/**
	* Reads view option.
	*
	* format1: "VIEW(DEFAULT, DEFAULT)" or "VIEW(DEFAULT, DEFAULT, DEFAULT)"
	* format2: "VIEW((D1_from .. D1_to),(D2_from .. D2_to), (D3_from .. D3_to))"
	* The number of ranges is the dimension of points in the scene.
	* @return coordinate ranges [dim][2], null entries for DEFAULT.
	*/
	private static double[][] parseView(StreamTokenizer st) throws IOException {
		st.nextToken();			// "VIEW"
		st.nextToken();			// "("

		double[] xBnds = null;
		st.nextToken();
		if (st.ttype == StreamTokenizer.TT_NUMBER) {
			st.pushBack();
			xBnds = parseDoubleRange(st);
		} else if (st.sval == null || !st.sval.equalsIgnoreCase("DEFAULT")) {
			PsDebug.warning("error in xBnds in VIEW at"+st.lineno());
			// The view is cut off at the first bad entry, and only the entries read so far are
			// returned.
			return new double[][]{ xBnds};
		}

		st.nextToken();			// ',' or ')'
		if (st.ttype == ')') {
			return new double[][]{ xBnds};
		}

		double[] yBnds = null;
		st.nextToken();
		if (st.ttype == StreamTokenizer.TT_NUMBER) {
			st.pushBack();
			yBnds = parseDoubleRange(st);
		} else if (st.sval == null || !st.sval.equalsIgnoreCase("DEFAULT")) {
			PsDebug.warning("error in yBnds in VIEW at"+st.lineno());
			return new double[][]{ xBnds, yBnds};
		}

		st.nextToken();			// ',' or ')'
		if (st.ttype == ')') {
			return new double[][]{ xBnds, yBnds};
		}

		double[] zBnds = null;
		st.nextToken();
		if (st.ttype == StreamTokenizer.TT_NUMBER) {
			st.pushBack();
			zBnds = parseDoubleRange(st);
		} else if (st.sval == null || !st.sval.equalsIgnoreCase("DEFAULT")) {
			PsDebug.warning("error in zBnds in VIEW at"+st.lineno());
			return new double[][]{ xBnds, yBnds, zBnds};
		}

		st.nextToken();			// ')'
		if (st.ttype == ')') {
			return new double[][]{ xBnds, yBnds, zBnds};
		}

		PsDebug.warning("expected closing ')' in VIEW at"+st.lineno());
		return new double[][]{ xBnds, yBnds, zBnds};
	}
	/**
	* Reads the labels of the coordinate axes.
	* format: "AXESLABELS(x, y)" or "AXESLABELS(x, y, z)"
	* @return array of 2 or 3 labels, or null if the format is not recognized.
	*/
	private static String[] parseAxesLabels(StreamTokenizer st) throws IOException {
		st.nextToken();			// "AXESLABELS"
		st.nextToken();			// "("
		st.nextToken();
		String xLabel = st.sval;
		st.nextToken();			// ','
		st.nextToken();
		String yLabel = st.sval;
		st.nextToken();
		if (st.ttype == ')') {
			// Label tokens must be words or quoted strings; otherwise sval is null.
			return new String[]{ xLabel, yLabel};
		}
		if (st.ttype == ',') {
			st.nextToken();
			String zLabel = st.sval;
			st.nextToken();		// ')'
			return new String[]{ xLabel, yLabel, zLabel};
		}
		return null;
	}
	/**
	* Reads an numeric array from input stream.
	* format: "Array(1..3, [ value_1, value_2, value_3 ], ... )"
	*
	* @return array of doubles.
	*/
	private static double[] parseArray(StreamTokenizer st, int dimModel) throws IOException {

		st.nextToken();			// "Array"
		st.nextToken();			// "("

		// upper bound of the index range is the number of entries.
		double[] range = parseRange(st);
		
		// The upper bound from parseRange is the number of values read below; it is truncated to
		// an int.
		int u	= (int)range[1];

		st.nextToken();			// ","
		st.nextToken();			// "["

		// Coordinate range
		double[] data = new double[u];
		for (int i = 0; i < u; i++) {
			data[i] = (new Double(
						PgLoader.parseDouble(st))).doubleValue();
			st.nextToken();		// ','
		}
		st.nextToken();

		// skip remaining options
		String sval = "";
		// Trailing options after the closing bracket are consumed up to the closing parenthesis of
		// the Array.
		while (st.ttype != ')') {
			sval += parseUnknown(st);
			st.nextToken();
		}

		return  data;
	}
	/**
	* Reads a range of integers.
	* format: number-2 number-1 number ".." or number-3 number-2 number-1 number
	* for positive integer only.
	*/
	private static double[] parseRange(StreamTokenizer st) throws IOException {
		double[] range = new double[2];
		range[0] = PgLoader.parseDouble(st);

		double n1 = PgLoader.parseDouble(st);
	
		st.nextToken();		// ".."
		if (st.ttype == StreamTokenizer.TT_NUMBER) {
			st.pushBack();
			double n2 = PgLoader.parseDouble(st);
			st.nextToken();		// ".."
			if (st.ttype == StreamTokenizer.TT_NUMBER) {
				st.pushBack();
				double n3 = PgLoader.parseDouble(st);
				st.nextToken();		// ".."
				// Two digits after the first number are read as tens and units: "1 1 2 .." gives
				// range[1] = 1*10 + 2 = 12. The number tokens are combined arithmetically and the
				// value is taken as the upper bound.
				range[1] = n2*10 + n3;
			} else {
				if (n1 == 0) {
					// Two tokens with the first being zero give only tens, e.g. "1 0 5" with n1 =
					// 0 yields 5*10 = 50.
					range[1] = n2*10;
				} else {
					range[1] = n1*10 + n2;
				}
			}
		} else {
			// Only one number follows the first, so the upper bound is n1*10, e.g. "1 3" gives 30.
			range[1] = n1*10;
		}
		// Pushes back the token that ended the range so the caller sees it as the next token.
		st.pushBack();

		return  range;
	}
	/**
	* Reads a string from StreamTokenizer, if the keyword exists.
	* @param st reference of StreamTokenizer.
	* @param tagName keyword to be parsed.
	*/
	private static String parseString(StreamTokenizer st, String tagName)
								throws IOException {
		st.nextToken();	// pass over tagName
		st.nextToken();	// pass over '('
		st.nextToken();
		// The value must be a word or a quoted string; for a number sval is null.
		String sval = st.sval;
		st.nextToken();	// pass over ')'
		return  sval;
	}
	/**
	* Reads a point from Tokenizer.
	* format: '[' coord ']'
	* @return point coordinate vector, reference of PdVector.
	*/
	private static PdVector parsePoint(StreamTokenizer st, int dim) throws IOException {
		PdVector point = new PdVector(dim);
		st.nextToken();

		for (int i = 0; i < dim; i++) {
			point.m_data[i] = PgLoader.parseDouble(st);
			st.nextToken();
		}
		return  point;
	}
	/**
	* Reads a point of arbitrary dimension from Tokenizer.
	* Coordinates are read up to the next opening bracket.
	* @return point coordinate vector, reference of PdVector.
	*/
	private static PdVector parsePoint(StreamTokenizer st) throws IOException {
		// Starts with room for 10 coordinates and doubles the capacity whenever it fills, so a
		// point of any dimension can be read.
		int dshift=10;
		int index=0;
		PdVector point = new PdVector( dshift);
		st.nextToken();
		// Reading stops at the next '[', which belongs to the following vector and is left as the
		// current token.
		while (st.ttype != '[') {
			if( index==dshift) {
				dshift *= 2;
				point.setSize( dshift);
			}
			point.m_data[index++] = PgLoader.parseDouble(st); 
			st.nextToken();// parse until the open bracket of next vector
		}
		// Shrinks the vector to the number of coordinates actually read.
		point.setSize( index);
		return  point;
	}
	/**
	* Reads a two-dimensional array of doubles.
	* format: '[' '[' real* ']' ... ']'
	* point array must be preallocated before otherwise NullPointerException.
	* @return number of lines and number of entries per line.
	*/
	private static int[] parse2ArrayOfDoubles( StreamTokenizer st, Vector point_array) throws IOException {
		int numHLines = 0;
		int numVLines = 0;
		st.nextToken();	// Open 1

		while (st.ttype != ']') {
			st.nextToken();	// Open 2   "["
			++numHLines;

			int pre = numVLines;
			numVLines = 0;
			while (st.ttype != ']') {
				++numVLines;
				double z = PgLoader.parseDouble( st);
				point_array.addElement(new Double(z));
				st.nextToken();	// close 4
			}

			// Every row after the first must have as many entries as the one before; a ragged grid
			// aborts parsing.
			if (numHLines > 1
				&& pre != numVLines) {
				throw new IOException("numVLines differ");
			}

			st.nextToken(); // close 2
		}
		
		return  (new int[]{numHLines, numVLines});
	}
	/**
	* Reads a two-dimensional array of points.
	* format: '[' '[' point* ']' ... ']'
	* point array must be preallocated before otherwise NullPointerException.
	* @return number of lines and number of points per line.
	*/
	private static int[] parse2ArrayOfPoints( StreamTokenizer st, Vector point_array, int dim) throws IOException {
		int numHLines = 0;
		int numVLines = 0;
		st.nextToken();	// Open 1

		while (st.ttype != ']') {
			st.nextToken();	// Open 2   "["
			// The token is pushed back right after being read, so ttype still tells whether a row
			// starts with '[' while the stream stays on that token.
			st.pushBack();
			if (st.ttype == '[') {
				++numHLines;
				int pre = numVLines;
				numVLines = 0;
				st.nextToken();
				while (st.ttype != ']') {
					++numVLines;
					point_array.addElement(parsePoint(st, dim));
					st.nextToken();	// close 4
				}

				// Rows of points must all have the same length, or the mesh cannot be split into
				// quads.
				if (numHLines > 1
					&& pre != numVLines) {
					throw new IOException("numVLines differ");
										
				}
			} else {
				// skip text for point_set
				parseUnknown(st);
			}
			st.nextToken(); // close 2
		}
		
		return  (new int[]{numHLines, numVLines});
	}
	/**
	* Converts Java Color to the Maple Graphics representation.
	*/
	private static String writeColor(Color color) {
		if (color == null) {
			PsDebug.warning("missing color");
			return null;
		}
		StringBuffer sbuf = new StringBuffer("COLOUR(RGB,");
		// Channels are scaled to 0..1 floats, e.g. 255 gives 1.0 and 51 gives 0.2.
		sbuf.append(String.valueOf(color.getRed()   /255.f)+", "+
								String.valueOf(color.getGreen() /255.f)+", "+
								String.valueOf(color.getBlue()  /255.f)+")");
		return  sbuf.toString();
	}
	/**
	* Converts a vertex to the Maple Graphics representation.
	*/
	private static String writeVertex(PdVector vertex) {
		if (vertex == null) {
			PsDebug.warning("missing vertex");
			return null;
		}

		int size = vertex.getSize();
		if (size < 2) {
			PsDebug.warning("dimension of vertex smaller than 2, return emtpy string.");
			return "";
		} else if (size > 3) {
			PsDebug.warning("dimension of vertex larger than 3, truncated.");
			size = 3;
		}

		StringBuffer sbuf = new StringBuffer("[" + String.valueOf((float)vertex.m_data[0]));
		for (int i = 1; i < size; i++) {
			sbuf.append(",");
			// Coordinates after the first whose magnitude is at most 1e-10 are written as 0.0. The
			// first coordinate is not rounded this way.
			if (Math.abs(vertex.m_data[i]) > 1.e-10)
				sbuf.append((float)vertex.m_data[i]);
			else
				sbuf.append(0.0f);
		}
		sbuf.append("]");

		return  sbuf.toString();
	}

	/**
	* Writes a list of colors in the Maple Graphics representation.
	*/
	private static boolean writeColors(Writer w, Color[] colors, int num) throws IOException {
		// Fewer colors than entries logs a warning and writes nothing.
		if (colors == null || colors.length < num) {
			PsDebug.warning("missing colors");
			return false;
		}
		w.write("COLOUR(RGB");
		for (int i = 0; i < num; i++) {
			w.write(",\n" + String.valueOf(colors[i].getRed() / 255.f)
					+ "," + String.valueOf(colors[i].getGreen() / 255.f)
					+ "," + String.valueOf(colors[i].getBlue() / 255.f));
		}
		w.write(")");
		return true;
	}

	protected static boolean makeElementColorsFromXYZ(PgJvxSrc geom) {
		int numElements = geom.getNumElements();
		if (numElements == 0) 
			return true;

		int dim = geom.getDimOfVertices();
		if (dim == 0)
			return false;
		
		geom.assureElementColors();
		PdVector[] vData = geom.getVertices();
		PiVector[] elemData  = geom.getElements();
		Color[] elementColors = geom.getElementColors();

		PdVector[] bnds = geom.getAmbientBounds();
		// Each colour channel is the element centre's offset from the lower bound divided by the
		// extent along that axis. A flat axis gives an extent of 0, so the division there is not
		// guarded.
		PdVector bndsDiff = PdVector.subNew(bnds[1], bnds[0]);
		double[] scale = bndsDiff.m_data;

		PdVector vertex = new PdVector(dim);
		PdVector ePos = new PdVector(dim);

		for (int i = 0; i < numElements; i++) {
			vertex.sub(PgGeometry.getCenterOfElement(ePos, vData, elemData[i].m_data), bnds[0]);
			switch (dim) {
			case 1:
				elementColors[i] = new Color((float)(vertex.m_data[0] / scale[0]),
										 0.f, 0.f);
				break;
			case 2:
				elementColors[i] = new Color((float)(vertex.m_data[0] / scale[0]),
										 (float)(vertex.m_data[1] / scale[1]), 0.f);
				break;
			default:
				elementColors[i] = new Color((float)(vertex.m_data[0] / scale[0]),
										 (float)(vertex.m_data[1] / scale[1]), (float)(vertex.m_data[2] / scale[2]));
				break;
			}
		}

		return true;
	}
	protected static boolean makeElementColorsFromZ(PgJvxSrc geom, Color c1, Color c2) {
		int numElements = geom.getNumElements();
		if (numElements == 0) 
			return true;

		int dim = geom.getDimOfVertices();
		if (dim == 0)
			return false;
		

		// Height is the last axis, capped at index 2, so 2D scenes use y as height.
		int ax_z = Math.min(2, dim - 1);		
		geom.assureElementColors();
		PdVector[] vData = geom.getVertices();
		PiVector[] elemData  = geom.getElements();
		Color[] eColors = geom.getElementColors();

		float t;
		PdVector[] bnds = geom.getAmbientBounds();
		PdVector vertex = new PdVector(dim);
		PdVector ePos   = new PdVector(dim);

		float scaleZ = (float)(bnds[1].m_data[ax_z] - bnds[0].m_data[ax_z]);
		// A flat range is replaced by 1 to avoid dividing by zero.
		if(scaleZ < 1.e-10) scaleZ = 1.f;

		for (int i = 0; i < numElements; i++) {
			vertex.sub(PgGeometry.getCenterOfElement(ePos, vData, elemData[i].m_data), bnds[0]);
			t = (float)vertex.m_data[ax_z] / scaleZ;
			if (t < 0)
				t = 0;
			else if (t > 1)
				t = 1;
			eColors[i] = PdColor.blend(1.f-t, c1, t, c2);
		}

		return true;
	}
	protected static boolean makeElementColorsFromZHue(PgJvxSrc geom) {
		int numElements = geom.getNumElements();
		if (numElements == 0) 
			return true;

		int dim = geom.getDimOfVertices();
		if (dim == 0)
			return false;
		

		int ax_z = Math.min(2, dim - 1);
		geom.assureElementColors();
		PdVector[] vData = geom.getVertices();
		PiVector[] elemData  = geom.getElements();
		Color[] eColors = geom.getElementColors();

		PdVector[] bnds = geom.getAmbientBounds();
		PdVector vertex = new PdVector(dim);
		PdVector ePos   = new PdVector(dim);

		float scaleZ = (float)(bnds[1].m_data[ax_z] - bnds[0].m_data[ax_z]);
		if(scaleZ < 1.e-10) scaleZ = 1.f;
		float t;

		for (int i = 0; i < numElements; i++) {
			vertex.sub(PgGeometry.getCenterOfElement(ePos, vData, elemData[i].m_data), bnds[0]);
			t = (float)vertex.m_data[ax_z] / scaleZ;
			if (t < 0)
				t = 0;
			else if (t > 1)
				t = 1;
			// t = 0 gives hue 0.8333, magenta, and t = 1 gives hue 0, red.
			eColors[i] = new Color(Color.HSBtoRGB(.83333f*(1.f-t),1.f,1.f));
		}

		return true;
	}
	public PgGeometryIf[] getSpecializedGeometries() {
		return null;
	}
	/**
	 * Counts the geometry in both the current key and the scene, and grows the option vectors to
	 * match.
	 */
	private void addGeometry(PgJvxSrc geom) {
		m_numGeomStep++;
		m_numGeoms++;
		m_geomVec.addElement(geom);
		m_geomColor.setSize(m_numGeoms);
		m_geomStyle.setSize(m_numGeoms);
		m_geomThickness.setSize(m_numGeoms);
		m_geomTitle.setSize(m_numGeoms);
	}
	public boolean isEnabledOptimization() {
		return true;
	}
	public boolean isAnimation() {
		return m_bIsAnimation;
	}
	public void		setGeometryOption(BitSet geomOption) { };

	/**
	* Reads a color from input stream.
	* color can be used as current color, vertex color, element color,...
	* color is represented by RGB or HUE; ZHUE, ZGREYSCALE, XYZSHADING,
	* XYSHADING and ZSHADING are not supported yet.
	*	COLOUR(RGB, <r>, <g>, <b>)
	*	COLOUR(RGB, <r>, <g>, <b>, ... , <r>, <g>, <b>)
	*	COLOUR(HUE, <h>, ... , <h>)
	*
	* 		where  <r>, <g>, <b>, <h>   -- color in the range [0.0 .. 1.0]
	*
	* @return color array as parsed.
	*/
	private static Color[] parseColor(StreamTokenizer st) throws IOException {
		st.nextToken(); // "COLOUR"
		st.nextToken(); // '('
		st.nextToken();
	
		Vector colorVector = new Vector();

		// A non-word after '(' is pushed back along with the keyword and the '(' so that
		// parseUnknown can skip the whole COLOUR(...) expression.
		if( st.sval == null) {
			// just try to ignore this color information
			st.pushBack(); st.pushBack(); st.pushBack();
			parseUnknown( st);
			PsDebug.warning( "failed parsing color at "+st.lineno());
			return null;
		} else if (st.sval.equalsIgnoreCase("RGB")) {
		// RGB
			st.nextToken();
			PdColor color = new PdColor();
			color.setSize(3);
			double[] rgb;
			int dim=3; // color vectors w 3 entries only
			// read any colors
			st.nextToken();
			st.pushBack();
			// A look-ahead token is read and then pushed back, so that either an Array or plain
			// numbers can follow.
			if( st.sval!=null && st.sval.equalsIgnoreCase( "Array")) {
				rgb = parseArray( st, 1);
				if( rgb==null || rgb.length!=dim) {
					PsDebug.warning( "failed parsing color array at "+st.lineno());
					return null;
				}
				color.set( rgb[0], rgb[1], rgb[2]);
				colorVector.addElement( color.getColor());
				st.nextToken();
			} else if (st.ttype == StreamTokenizer.TT_NUMBER) {
				for( int j = 0; j < dim; j++) {
					color.setEntry( j, PgLoader.parseDouble(st));
					st.nextToken();
				}
				colorVector.addElement( color.getColor());
				// After the first triple, more comma-separated triples are read as a list of
				// colors until ')'.
				if (st.ttype == ',') {
					while( st.ttype != ')' ) {
						for( int j = 0; j < dim; j++) {
							color.setEntry( j, PgLoader.parseDouble(st));
							st.nextToken();
						}
						colorVector.addElement( color.getColor());
					}
				}
			}

		} else if (st.sval.equalsIgnoreCase("HUE")) {
		// HUE
			st.nextToken();
			// A hue in 0..1 is scaled to 0..255 with full saturation and value, e.g. 0.5 becomes
			// 127.
			Color color = PdColor.hsv2rgb((int)(PgLoader.parseDouble(st)*255), 255,255);
			st.nextToken();
			colorVector.addElement( color);
			if (st.ttype == ',') {
				while( st.ttype != ')' ) {
					colorVector.addElement(
							PdColor.hsv2rgb((int)(PgLoader.parseDouble(st)*255), 255,255));
					st.nextToken();
				}
			}
		} else if (st.sval.equalsIgnoreCase("ZHUE")) {
			PsDebug.warning("Color option = " + st.sval + " is not supported yet");
			st.nextToken();
		} else if (st.sval.equalsIgnoreCase("ZGREYSCALE")) {
			PsDebug.warning("Color option = " + st.sval + " is not supported yet");
			st.nextToken();
		} else if (st.sval.equalsIgnoreCase("XYZSHADING")) {
			PsDebug.warning("Color option = " + st.sval + " is not supported yet");
			st.nextToken();
		} else if (st.sval.equalsIgnoreCase("XYSHADING")) {
			PsDebug.warning("Color option = " + st.sval + " is not supported yet");
			st.nextToken();
		} else if (st.sval.equalsIgnoreCase("ZSHADING")) {
			PsDebug.warning("Color option = " + st.sval + " is not supported yet");
			st.nextToken();
		} else {
			// tolerating ..
			PsDebug.warning( "failed parse color at "+st.lineno(),
					", unknown option " + st.sval);
		}
	
		// Unsupported color modes add nothing to the list, and the method then returns null.
		int nc = colorVector.size();
		if (nc == 0)
			return  null;
	
		Color[] colorArr = new Color[nc];
		for (int i = 0; i < nc; i++) {
			colorArr[i] = (Color)colorVector.elementAt(i);
		}
		return  colorArr;
	}

	/**
	* parse parameter options of a geometry primitive and store them for
	* the geometry with the given index.
	* options:
	*	COLOUR( color) or COLOR( color)
	*	STYLE( string_expression)
	*	THICKNESS( number)
	*	TITLE( string_expression)
	*	SCALING( string_expression), stored scene wide
	* @return false if the current token is no known option.
	*/
	private boolean parsePlotOptions(StreamTokenizer st, int geom_num)
								throws IOException {
		// The option vectors are grown so that index geom_num, the geometry about to be created,
		// is valid before any setElementAt.
		m_geomColor.setSize(geom_num+1);
		m_geomStyle.setSize(geom_num+1);
		m_geomThickness.setSize(geom_num+1);
		m_geomTitle.setSize(geom_num+1);

		if ("COLOUR".equalsIgnoreCase(st.sval)
			|| "COLOR".equalsIgnoreCase(st.sval)) {
			// COLOUR
			m_geomColor.setElementAt(parseColor(st), geom_num);
		} else if ("STYLE".equalsIgnoreCase(st.sval)) {
			// STYLE
			m_geomStyle.setElementAt(parseString(st, "STYLE"), geom_num);
		} else if ("THICKNESS".equalsIgnoreCase(st.sval)) {
			// THICKNESS
			st.nextToken(); st.nextToken();
			double thickness = PgLoader.parseDouble(st);
			m_geomThickness.setElementAt(new Double(thickness), geom_num);
			st.nextToken(); // ')'
		} else if ("TITLE".equalsIgnoreCase(st.sval)) {
			// TITLE
			m_geomTitle.setElementAt(parseString(st, "TITLE"), geom_num);
		} else if ("SCALING".equalsIgnoreCase(st.sval)) {
			// SCALING currently only scene wide available
			m_sceneScaling = parseString(st,"SCALING");
		} else {
			return  false;
		}
		// Consumes the separator after the option, so the caller's loop sees ')' at the end.
		st.nextToken(); // ',' or ')'
		return  true;
	}// parsePlotOptions

	/**
	* Parse any unknown or unnecessary command up to the next comma ','.
	* This function is used for debugging, for files from Maple we do not
	* know all cases yet.
	*/
	private static String parseUnknown(StreamTokenizer st) throws IOException {
		String sval = "";
		st.nextToken();
		st.nextToken();
	
		// A bare option followed directly by ',' or ')' is skipped, and the separator is pushed
		// back for the caller.
		if (st.ttype == ',' || st.ttype == ')') {
		// case: ... ANIMATION(pl1, pl2, pl3, pl4, pl5, pl6,...
		// 			            ^ ^
			st.pushBack();
		} else if (st.ttype == '(') {
		// case: ... opt1(opt11(...), opt12(..,..., (opt121(..,..), opt122(..)))...
		//              ^                                   ^
			int n = 1;
			// Skips a nested parenthesised expression by depth counting; EOF before balance is an
			// error.
			while (n != 0) {
				st.nextToken();
				if (st.ttype == st.TT_EOF)
				throw  new IOException("')' missing, premature end of file.");
				if (st.ttype == '(') {
					++n;
				} else if (st.ttype == ')') {
					--n;
				} else if (st.ttype == StreamTokenizer.TT_WORD
						|| st.ttype == '\''
						|| st.ttype == StreamTokenizer.TT_NUMBER) {
					// words, quotes and numbers are skipped
				} else if (st.ttype == '[') {
					sval += "[";
				} else if (st.ttype == ']') {
					sval += "]";
				} else if (st.ttype == ',') {
					sval += ",";
				} else if (st.ttype == '*') {
					sval += "*";
				} else if (st.ttype == '^') {
					sval += "^";
				}
			}
		} else {
			int n_par = 0;				// number of parentheses
			int n_brck = 0;				// number of brackets

			// Skips until a comma at the outer level, or until a closer that would make the count
			// negative. That closer is pushed back because it belongs to the caller.
			while (st.ttype != ','
				&& n_par >= 0
				&& n_brck >= 0) {
				st.nextToken();
				if (st.ttype == '(') {
					++n_par;
				} else
				if (st.ttype == ')') {
					--n_par;
				} else
				if (st.ttype == '[') {
					++n_brck;
				} else
				if (st.ttype == ']') {
					--n_brck;
				} else
				if (st.ttype == st.TT_EOF) {
				throw  new IOException("premature end of file.");
				}
			};
			if (st.ttype == ',' || st.ttype == ')' || st.ttype == ']') {
				st.pushBack();
			}
		}

		return  sval;
	}

	public PgJvxSrc[] getGeometries() {
		return m_geomArr;
	}
	/**
	* Parse the Maple graphics scene information delimited by '(' and ')' statements.
	* This function is called after identifying any Graphics command like PLOT.
	* Graphics primitives POLYGONS, CURVES, POINTS, TEXT, GRID and MESH create
	* new geometries, other keywords set scene options.
	*
	* @param st reference of StreamTokenizer.
	* @param dim point dimension
	* @param geom_vector Vector of geometries.
	* @return parsed geometries.
	*/
	protected Vector readGraphics(StreamTokenizer st, int dim, Vector geom_vector)
								throws IOException {

		double[][] sceneView = null;
		String sval = "";
		Vector point_vector = new Vector();
		Vector i_part = new Vector();
		Vector f_part = new Vector();
	
		if (geom_vector.size() == 0) {
			m_geomColor		= new Vector();
			m_geomStyle		= new Vector();
			m_geomThickness = new Vector();
			m_geomTitle		= new Vector();
		}

		int nbrBrace = 0;		// number of open brackets '['
		int nbrBracket = 0;		// number of open parentheses '('

		// loop over all tokens
		do {
		st.nextToken();

		// Note that nbrBracket counts parentheses and nbrBrace counts brackets, the reverse of
		// their names. The loop ends when the parenthesis opened after PLOT is closed.
		if (st.ttype == ')') {
			--nbrBracket;
		} else if (st.ttype == '(') {
			++nbrBracket;
		} else if (st.ttype == '[') {
			++nbrBrace;
		} else if (st.ttype == ']') {
			--nbrBrace;
			// In an animation, every closing bracket closes a key, so the count of geometries read
			// since the last one is recorded.
			if (isAnimation()) {
				++m_numKeys;
				m_numGeomsPerStep.addElement( (new Integer( m_numGeomStep)));
				m_numGeomStep = 0;
			}
		} else if (st.ttype == ',') {
			// just ignore
		} else if (st.ttype != StreamTokenizer.TT_WORD) {
			// Any token other than punctuation or a word ends the PLOT parse with an error.
			throw new IOException("Graphics primitive identifyer expected");
		} else {
			if ("POLYGONS".equalsIgnoreCase(st.sval)) {
				int i_off = 0;
				// POLYGONS ( [ I1,...In], [I1,...,In], ...)
				st.nextToken();    // '('

				while (st.ttype != ')' ) {
					st.nextToken();
					st.pushBack();
					if (!parsePlotOptions( st, m_numGeoms)) {
						// Each bracketed list is one polygon. Its vertex indices run on from
						// i_off, so vertices are never shared between elements.
						if (st.ttype == '[') {
							// element
							int numPoints = 0;
							st.nextToken();		// open_bracket
							while (st.ttype != ']') {
								point_vector.addElement( parsePoint( st,dim));
								++numPoints;
								st.nextToken();		// close_bracket
							}
							// add next element
							PiVector intp = new PiVector( numPoints);
							for (int k = 0; k < numPoints; k++) {
								intp.setEntry( k, i_off + k);
							}
							i_off += numPoints;
							i_part.addElement( intp);
						} else if ("Array".equalsIgnoreCase(st.sval)
									|| "hfarray".equalsIgnoreCase(st.sval)) {
							int numPoints;
							// Several consecutive Array blocks each add one element.
							while( "Array".equalsIgnoreCase(st.sval)) {
								numPoints = 0;
								st.nextToken();	// "Array"
								st.nextToken();	// "("

								// skip ranges
								parseRange(st);
								st.nextToken();	// ','
								
								parseRange(st);
								st.nextToken();	// ','

								st.nextToken();	// "["
								while ( st.ttype != ']') {
									// vertex
									point_vector.addElement( parsePoint( st,dim));
									++numPoints;
									st.nextToken();		// close_bracket
								}
								st.nextToken();
								while (st.ttype != ')') {
									sval += parseUnknown(st);
									st.nextToken();
								}
							
								// add next element
								PiVector intp = new PiVector( numPoints);
								for (int k = 0; k < numPoints; k++) {
									intp.setEntry( k, i_off + k);
								}
								i_off += numPoints;
								i_part.addElement( intp);
							}
						} else if (st.ttype != ',') {
							sval += parseUnknown(st);
						}
						st.nextToken();    // ',' 
					}
				}// while

				// create vertex & element references
				if( i_part.size()!=0) {
					PgJvxSrc geom = new PgJvxSrc();
					geom.setType(33);
					geom.setDimOfVertices(dim);
					geom.setNumVertices(point_vector.size());
					// transfer points to JvxDataObject
					int index = 0;
					for (Enumeration en = point_vector.elements(); en.hasMoreElements(); ) {
						geom.setVertex( index++, (PdVector)en.nextElement());
					}
					point_vector.removeAllElements();
					geom.setDimOfElements(-1);
					geom.setNumElements(i_part.size());
					// transfer elements to JvxDataObject.
					index = 0;
					for (Enumeration en = i_part.elements(); en.hasMoreElements(); ) {
						geom.setElement(index++, (PiVector)en.nextElement());
					}
					i_part.removeAllElements();

					addGeometry(geom);
				}

			} else if ("CURVES".equalsIgnoreCase(st.sval)) {
				int i_off = 0;
				// CURVES( [ I1,...In], [I1,...,In], ...)
				st.nextToken();    // '('
				while (st.ttype != ')' ) {
					st.nextToken();
					st.pushBack();
					if (!parsePlotOptions( st, m_numGeoms)) {
						if (st.ttype == '[') {
							// polygon
							int numPoints = 0;
							st.nextToken();		// open_bracket
							while (st.ttype != ']') {
								point_vector.addElement( parsePoint( st,dim));
								++numPoints;
								st.nextToken();		// close_bracket
							}
							// add next polygon
							PiVector intp = new PiVector( numPoints);
							for (int k = 0; k < numPoints; k++) {
								intp.setEntry( k, i_off + k);
							}
							i_off += numPoints;
							f_part.addElement( intp);
						} else {
							sval += parseUnknown(st);
						}
						st.nextToken();    // ',' 
					}
				}

				// Create new geometry
				PgJvxSrc geom = new PgJvxSrc();
				geom.setType(32);
				geom.setDimOfVertices(dim);
				geom.setNumVertices(point_vector.size());
				// transfer points to JvxDataObject
				{
					int index = 0;
					for (Enumeration en = point_vector.elements(); en.hasMoreElements(); ) {
						geom.setVertex( index++, (PdVector)en.nextElement());
					}
				}
				point_vector.removeAllElements();
				geom.setDimOfPolygons(-1);
				geom.setNumPolygons(f_part.size());
				// Transfer face references
				{
					int index = 0;
					for (Enumeration en = f_part.elements(); en.hasMoreElements(); ) {
						geom.setPolygon(index++, (PiVector)en.nextElement());
					}
				}
				f_part.removeAllElements();
				addGeometry(geom);
			} else if ("POINTS".equalsIgnoreCase(st.sval)) {
			// just add single points
				st.nextToken();    // '('
				while (st.ttype != ')' ) {
					st.nextToken();
					st.pushBack();
					if (!parsePlotOptions( st, m_numGeoms)) {
						if (st.ttype == '[') {
							point_vector.addElement( parsePoint( st,dim));
						} else {
							sval += parseUnknown(st);
						}
						st.nextToken();    // ',' 
					}
				}
				// Create new geometry
				PgJvxSrc geom = new PgJvxSrc();
				geom.setType(30);
				geom.setDimOfVertices(dim);
				geom.setNumVertices(point_vector.size());
				// transfer points to JvxDataObject
				{
					int index = 0;
					for (Enumeration en = point_vector.elements(); en.hasMoreElements(); ) {
						geom.setVertex( index++, (PdVector)en.nextElement());
					}
				}
				point_vector.removeAllElements();
				addGeometry(geom);
			} else if( "TEXT".equalsIgnoreCase(st.sval)) {
				st.nextToken();    // '('
				P_Vector point = null;
				String vName = null;
				while (st.ttype != ')' ) {
					st.nextToken();
					st.pushBack();
					if (!parsePlotOptions( st, m_numGeoms)) {
						if (st.ttype == '[') {
							point = parsePoint( st,dim);
							point_vector.addElement( point);
							st.nextToken();
							// A word right after the position, past one separator, is taken as the
							// label name of the text point.
							if (st.nextToken() == StreamTokenizer.TT_WORD){
								vName = st.sval;
								point.setName( vName);
							}
						} else if (st.ttype == '\'' || st.ttype == '\"') {
							st.nextToken();
							if( point != null)
								point.setName( st.sval);
							else
								PsDebug.warning("text position must occur before label, line = " + st.lineno());
						} else if (st.ttype == st.TT_WORD && st.sval.startsWith( "ALIGN")) {
							// alignment is read but not used
							st.nextToken();
							if( st.sval.equalsIgnoreCase( "ALIGNABOVE")) {
							} else if( st.sval.equalsIgnoreCase( "ALIGNBELOW")) {
							} else if( st.sval.equalsIgnoreCase( "ALIGNLEFT")) {
							} else if( st.sval.equalsIgnoreCase( "ALIGNRIGHT")) {
							}
						} else {
							sval += parseUnknown(st);
						}
						st.nextToken();    // ',' 
					}
				}
				// Create new geometry
				PgJvxSrc geom = new PgJvxSrc();
				geom.setType(30);
				geom.setDimOfVertices(dim);
				geom.setNumVertices(point_vector.size());
				// transfer points to JvxDataObject
				{
					int index = 0;
					for (Enumeration en = point_vector.elements(); en.hasMoreElements(); ) {
						geom.setVertex( index++, (PdVector)en.nextElement());
					}
				}
				point_vector.removeAllElements();
				if( vName != null)
					geom.setName( vName);
				// Text points show their names as labels and are drawn with zero vertex size.
				geom.showIndices( true);
				geom.setGlobalVertexSize( 0);
				addGeometry(geom);
			} else if( "GRID".equalsIgnoreCase( st.sval)) {
				st.nextToken();    // '('
				int num1 = 0, num2 = 0;
				double min1 = 0, max1 = 0, min2 = 0, max2 = 0;
				while (st.ttype != ')' ) {
					st.nextToken();
					st.pushBack();
					if (!parsePlotOptions( st, m_numGeoms)) {
						if (st.ttype == StreamTokenizer.TT_NUMBER) {
							double[] range = parseRange(st);
							min1 = range[0];	max1 = range[1];
							st.nextToken();
							range = parseRange(st);
							min2 = range[0];	max2 = range[1];
						} else if ( "Array".equalsIgnoreCase( st.sval)
									|| "hfarray".equalsIgnoreCase( st.sval)) {
							st.nextToken(); // "Array"
							st.nextToken(); // "("
							// skip ranges
							parseRange( st);
							st.nextToken(); // ','
							parseRange( st);
							st.nextToken(); // ','
							int[] mn = parse2ArrayOfDoubles( st, point_vector);
							if( mn!=null) {
								num1 = mn[0]; num2 = mn[1];
							}
							st.nextToken();
							while (st.ttype != ')') {
								sval += parseUnknown( st);
								st.nextToken();
							}
						} else if (st.ttype == '[') {
							int[] mn = parse2ArrayOfDoubles( st, point_vector);
							if( mn!=null) {
								num1 = mn[0]; num2 = mn[1];
							}
						} else {
							sval += parseUnknown(st);
						}
						st.nextToken(); // ',' if not at end..
					}
				}

				if( num1!=0 && num2!=0) {
					int k = 0;
					PgJvxSrc geom = new PgJvxSrc();
					geom.setType(33);
					geom.setDimOfVertices(3);
					geom.setNumVertices(num1*num2);
					// Grid spacing: a range 0..1 with num1 = 3 samples gives dx = 0.5. A single
					// row or column (num = 1) divides by zero here.
					double dx = (max1-min1)/(num1-1);
					double dy = (max2-min2)/(num2-1);
					for (int i = 0; i < num1; i++) {
						for (int j = 0; j < num2; j++) {
							Double val = (Double)point_vector.elementAt(k);
							// Heights are stored row by row, so vertex k = i*num2 + j gets x from
							// the first range, y from the second and z from the data.
							geom.getVertex(k++).set( min1+i*dx,min2+j*dy,val.doubleValue());
						}
					}
					point_vector.removeAllElements();

					geom.setDimOfElements(4);
					// An num1 by num2 grid of vertices gives (num1-1)*(num2-1) quads, e.g. 3x4
					// vertices give 6 quads.
					geom.setNumElements((num1-1)*(num2-1));
					geom.assureNeighbours();
					int elementCnt = 0;
					PiVector[] nigh = geom.getNeighbours();
					for (int j = 0; j < num1-1; j++) {
						for (int j1 = 0; j1 < num2-1; j1++) {
							// Neighbour slots 0..3 hold the quads across each edge; border quads
							// keep their default entry on the side with no neighbour.
							if( j < num1-2)
								nigh[elementCnt].m_data[0] = elementCnt+ num2-1;
							if( j1 < num2-2)
								nigh[elementCnt].m_data[1] = elementCnt+1;
							if( j > 0)
								nigh[elementCnt].m_data[2] = elementCnt-( num2-1);
							if( j1 > 0)
								nigh[elementCnt].m_data[3] = elementCnt-1;

							PiVector el = geom.getElement( elementCnt++);
							// Quad corners in cyclic order: (j,j1), (j+1,j1), (j+1,j1+1),
							// (j,j1+1), with each vertex index given as row*num2+col.
							el.set( j*num2+j1, (j+1) *num2+j1, (j+1) *num2+j1+1, j*num2+j1+1);
						}
					}

					// A default title is set only when TITLE gave none; the name later stays
					// hidden because it starts with "Grid".
					if ( m_geomTitle.elementAt(m_numGeoms) == null) {
							m_geomTitle.setElementAt("Grid["+m_numGeoms+"]", m_numGeoms);
					}

					addGeometry( geom);
				}

			} else if ( "MESH".equalsIgnoreCase( st.sval)) {
				st.nextToken();	// '('
				int num1 = 0, num2 = 0;
				while (st.ttype != ')' ) {
					st.nextToken();
					st.pushBack();
					if ( !parsePlotOptions( st, m_numGeoms)) {
						if ( "Array".equalsIgnoreCase( st.sval)
								 || "hfarray".equalsIgnoreCase( st.sval)) {
							st.nextToken(); // "Array"
							st.nextToken(); // "("
						
							// skip ranges
							parseRange( st);
							st.nextToken(); // ','
							parseRange( st);
							st.nextToken(); // ','

							parseRange( st);
							st.nextToken(); // ','
							
							int[] mn = parse2ArrayOfPoints( st, point_vector, dim);
							if( mn!=null) {
								num1 = mn[0]; num2 = mn[1];
							}

							st.nextToken();
							while (st.ttype != ')') {
								sval += parseUnknown( st);
								st.nextToken();
							}
						} else if (st.ttype == '[') {
							int[] mn = parse2ArrayOfPoints( st, point_vector, dim);
							if( mn!=null) {
								num1 = mn[0]; num2 = mn[1];
							}
						} else {
							sval += parseUnknown(st);
						}
						st.nextToken(); // ',' if not at end..
					}
				}

				if( num1!=0 && num2!=0) {
					PgJvxSrc geom = new PgJvxSrc();
					geom.setType( 33);
					geom.setDimOfVertices( dim);
					geom.setNumVertices( point_vector.size());
					// transfer points to JvxDataObject
					{
						int index = 0;
						for (Enumeration en = point_vector.elements(); en.hasMoreElements(); ) {
							geom.setVertex( index++, (PdVector)en.nextElement());
						}
					}
					point_vector.removeAllElements();

					geom.setDimOfElements(4);
					// Same quad layout as in GRID, but the vertices come directly from the parsed
					// points instead of from ranges.
					geom.setNumElements((num1-1)*(num2-1));
					geom.assureNeighbours();
					int elementCnt = 0;
					PiVector[] nigh = geom.getNeighbours();
					for (int j = 0; j < num1-1; j++) {
						for (int j1 = 0; j1 < num2-1; j1++) {
							if( j < num1-2)
								nigh[elementCnt].m_data[0] = elementCnt+ num2-1;
							if( j1 < num2-2)
								nigh[elementCnt].m_data[1] = elementCnt+1;
							if( j > 0)
								nigh[elementCnt].m_data[2] = elementCnt-( num2-1);
							if( j1 > 0)
								nigh[elementCnt].m_data[3] = elementCnt-1;

							PiVector el = geom.getElement( elementCnt++);
							el.set( j*num2+j1, (j+1) *num2+j1, (j+1) *num2+j1+1, j*num2+j1+1);
						}
					}

					// A default "Mesh[n]" title is hidden later, like the grid title.
					if ( m_geomTitle.elementAt(m_numGeoms) == null) {
							m_geomTitle.setElementAt("Mesh["+m_numGeoms+"]", m_numGeoms);
					}
					addGeometry( geom);
				}
			} else if( "ISOSURFACE".equalsIgnoreCase( st.sval)) {
			// isosurface is not yet implemented
				PsDebug.warning("JavaView can not parse ISOSURFACE plot yet, line = "+
						st.lineno());
				st.pushBack();
				sval += parseUnknown( st);
			} else if ("ANIMATE".equalsIgnoreCase(st.sval)) {
				// The ANIMATE keyword switches to animation mode and starts a new per-key geometry
				// count.
				m_bIsAnimation	= true;
				m_numGeomsPerStep	= new Vector();
			} else if( "AXESLABELS".equalsIgnoreCase(st.sval)) {
				st.pushBack();
				m_axesLabels  = parseAxesLabels( st);
			} else if( "AXESSTYLE".equalsIgnoreCase( st.sval)) {
				st.pushBack();
				m_axesStyle = parseString(st, "AXESSTYLE");
			} else if( "COLOR".equalsIgnoreCase(st.sval)
					|| "COLOUR".equalsIgnoreCase(st.sval)) {
				st.pushBack();
				Color[] color = parseColor( st);
				if (color != null && color.length == 1) {
					// a single color is used as current scene color
					m_sceneColor = color[0];
				}
			} else if( "LIGHTMODEL".equalsIgnoreCase( st.sval)) {
				st.pushBack();
				m_lightModel = parseString(st, "LIGHTMODEL");
			} else if( "SCALING".equalsIgnoreCase( st.sval)) {
				st.pushBack();
				m_sceneScaling = parseString(st,"SCALING");
			} else if( "SHADING".equalsIgnoreCase( st.sval)) {
				st.pushBack();
				m_sceneShading = parseString(st, "SHADING");
			} else if( "STYLE".equalsIgnoreCase( st.sval)) {
				st.pushBack();
				m_sceneStyle = parseString(st, "STYLE");
			} else if( "THICKNESS".equalsIgnoreCase( st.sval)) {
				// Only one token is skipped before the number, the '(', because the keyword has
				// already been consumed.
				st.nextToken();
				m_sceneThickness = PgLoader.parseDouble( st);
				st.nextToken(); // ')'
			} else if( "TITLE".equalsIgnoreCase( st.sval)) {
				st.pushBack();
				m_sceneTitle = parseString(st, "TITLE");
			} else if( "TITLEFONT".equalsIgnoreCase( st.sval)) {
				st.pushBack();
				m_sceneTitleFont = parseString(st, "TITLEFONT");
			} else if( "TRANSPARENCY".equalsIgnoreCase( st.sval)) { 
                // JavaView specific keyword for transparency   
				st.nextToken();
				// Only one token is skipped before the number, the '(', because the keyword has
				// already been consumed.
				m_transparency = PgLoader.parseDouble(st);
				st.nextToken();	// parse over ')'
			} else if( "VIEW".equalsIgnoreCase( st.sval)) {
				st.pushBack();
				sceneView = parseView( st);
			} else {
				st.pushBack();
				sval += parseUnknown( st);
			}
		}
		} while (nbrBracket > 0);
	
	
		// make sure that all geometries do have a name that is either the
		// one parsed by the TITLE() or some default otherwise determined name
		int maxGeoms = geom_vector.size();
		// Loops over every geometry in the shared vector. The index i is also used into the
		// per-geometry option vectors, which are kept across PLOT blocks.
		for( int i=0; i<maxGeoms; i++) {
			PgJvxSrc geom = (PgJvxSrc)geom_vector.elementAt( i);
			if( geom==null)
				continue;

			// generate final name
			String name = (String)m_geomTitle.elementAt( i); 
			// Default names from GRID and MESH are kept but their display stays off.
			if( name != null
				&& (name.startsWith("Mesh") || name.startsWith("Grid"))) {
				// do not show name
			} else if( name==null) {
				// A scene title becomes the name only when the scene holds a single geometry.
				if( m_sceneTitle!=null && maxGeoms==1)
					name = m_sceneTitle;
				else if( geom.getType()==33)
					name = "ElementSet["+i+"]";
				else if( geom.getType()==32)
					name = "PolygonSet["+i+"]";
				else if( geom.getType()==30)
					name = "PointSet["+i+"]";
				else
					name = "Geometry["+i+"]";
			} else {
				// Only titles from a TITLE option are shown in the display.
				geom.showName( true);
			}
			geom.setName( name);

			// now assure the optional elementColor
			Color geomColor = null;
			Color[] colorArr = (Color[])m_geomColor.elementAt( i);
			if( colorArr==null)
				geomColor = m_sceneColor;
			else if( colorArr.length==1)
				geomColor = colorArr[0];
			// A list of colors is assigned per vertex when its length matches the vertex count,
			// otherwise per element when it matches the element count. Element color display is
			// switched on in either case.
			if( colorArr!=null 
				&&colorArr.length>1) {
				if( geom.getType()==33) {
					// remap colors to either vertices or elements
					if( colorArr.length==geom.getNumVertices()) {
						geom.setVertexColors( colorArr);
						geom.showVertexColors( true);
						geom.showElementFromVertexColors( true);
					} else if(colorArr.length==geom.getNumElements()) {
						geom.setElementColors( colorArr);
					}
					geom.showElementColors( true);
				} else if( geom.getType()==32) {
					geom.setPolygonColors( colorArr);
					geom.showPolygonColors( true);
				} else if( geom.getType()==30) {
					geom.setVertexColors( colorArr);
					geom.showVertexColors( true);
				}
			} else if( geomColor!=null) {
				if( geom.getType()==33)
					geom.setGlobalElementColor( geomColor);
				else if( geom.getType()==32)
					geom.setGlobalPolygonColor( geomColor);
				else if( geom.getType()==30)
					geom.setGlobalVertexColor( geomColor);
			} else {
				// no color given, element sets get colors from their coordinates
				if( geom.getType()==33) {
					// An element set without any color gets colors derived from its element
					// positions.
					makeElementColorsFromXYZ(geom);
					geom.showElementColors( true);
				}
			}


			// create geometry mode
			String mode = (String)m_geomStyle.elementAt(i);
			if( mode==null)
				mode = m_sceneStyle;

			if( geom.getType()==33) {
				// No style or PATCH style hides vertices. Because null is already caught here, the
				// null test in the HIDDEN branch can never succeed.
				if( mode == null
				|| mode.equalsIgnoreCase( "PATCH")
				|| mode.equalsIgnoreCase( "PATCHCONTOUR"))
					geom.showVertices( false);
				else if( mode == null
						 || mode.equalsIgnoreCase( "HIDDEN")) {
					geom.setGlobalElementColor( Color.white);
					geom.showVertices( false);
					if( geomColor!=null)
						geom.setGlobalEdgeColor( geomColor);
				} else if( mode.equalsIgnoreCase( "PATCHNOGRID")) {
					geom.showEdges( false);
				} else if( mode.equalsIgnoreCase( "LINE")
						   || mode.equalsIgnoreCase( "WIREFRAME")
						   || mode.equalsIgnoreCase( "CONTOUR")) {
					geom.showElements( false);
					if( geomColor != null)
						geom.setGlobalEdgeColor( geomColor);
				} else if( mode.equalsIgnoreCase( "POINT")) {
					geom.showElements( false);
					geom.showEdges( false);
					geom.showVertices( true);
					if( geomColor != null)
						geom.setGlobalVertexColor( geomColor);
				}
			} else if( geom.getType()==32) {
				if( mode==null
					|| mode.equalsIgnoreCase( "LINE")) {
					geom.showPolygons( true);
					geom.showVertices( false);
				} else if( mode.equalsIgnoreCase("POINT")) {
					geom.showPolygons( false);
					geom.showVertices( true);
					if( geomColor!=null)
						geom.setGlobalVertexColor( geomColor);
				}
			} else if( geom.getType()==30) {
				if( mode==null
					|| mode.equalsIgnoreCase("POINT"))
					geom.showVertices( true);
				else
					geom.showVertices( false);
			}

			// size/thickness may be defined scenewise or individually per component..
			Double thickness = (Double)m_geomThickness.elementAt(i);
			double displayThickness = m_sceneThickness;
			if( thickness!=null) 
				displayThickness = thickness.doubleValue();

			// A thickness counts only when positive; a per-geometry value overrides the scene
			// value.
			if( displayThickness>0) {
				if( geom.getType()==33) {
					geom.setGlobalEdgeSize( displayThickness);
				} else if( geom.getType()==32) {
					geom.setGlobalPolygonSize( displayThickness);
				} else if( geom.getType()==30) {
					geom.setGlobalVertexSize( displayThickness);
				}
			}
		}

		if( sceneView != null) {
			int maxDim = 3;
			// Unspecified axes get the range -infinity to MAX_VALUE; read() treats a lower bound
			// of -infinity as having no view in that direction.
			m_sceneView	= PdVector.realloc( null, maxDim, 2);
			for( int tmp=0; tmp<maxDim; tmp++)
				m_sceneView[tmp].set( Double.NEGATIVE_INFINITY, Double.MAX_VALUE);
			// At most three view ranges are kept, and a DEFAULT entry leaves the open range in
			// place.
			int numDims = Math.min( sceneView.length, maxDim);
			for( int tmp=0; tmp<numDims; tmp++) {
				if( sceneView[tmp]!=null)
					m_sceneView[tmp].set( sceneView[tmp][0], sceneView[tmp][1]);
			}
		}

		return geom_vector;
	}// readGraphics

}// class
