package jv.viewer;

import java.awt.Color;

import jv.number.PdColor;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.project.PgJvxSrc;
import jv.project.PvDisplayIf;
import jv.project.PvLightIf;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
* PvLight is a graphical representation of a light source, drawn as an arrow
* from the light position to its interest point.
*/

public final class PvLight extends PgJvxSrc implements PvLightIf 
{

	/*---------------------------*
	 *     Constant fields       *
	 *---------------------------*/
	protected static final int LIGHT_SKY_CG   = 11;
	protected static final int LIGHT_SKY_CIE5 = 12;
	protected static final int LIGHT_SKY_MOON = 13;
	protected static final int LIGHT_SKY_BLEND= 14;

	/*---------------------------*
	 *       Fields              *
	 *---------------------------*/

	/** Intensity of light to blend in. */
	protected PuDouble		m_blend;
		/** Default value of blending factor.*/
	protected double		m_defBlend;
	/** Should this light be turned on/off.*/
	protected boolean		m_bSwitchedOn;
	/** This light's color   */
	private PdColor			m_color;
	
	/** Light intensity */
	protected PuDouble		m_intensity;
		/** Default light intensity.*/
	protected double		m_defIntensity;

	/** Light position  */
	protected PdVector		m_position;
	/** Current interest point of this light. */
	protected PdVector		m_interest;
	/** Direction of light  */
	protected PdVector		m_direction;

	/** Cone angle  */
	protected PuDouble		m_angle;
		/** Default cone angle. */
	protected double		m_defAngle;

	/** Angle of umbra region */
	protected PuDouble 		m_corona;
		/** Default angle of umbra region ([0,90]).  */
	protected double		m_defCorona;

	/** Angle of penumbra region  */
	protected PuDouble		m_falloff;
		/** Default angle of penumbra region( [0,100]).*/
	protected double		m_defFalloff;

	/** Falloff exponent corresponds to some power of a cosine function multiplied by the intenisty. */
	protected PuDouble		m_exponent;
		/** Exponent for falloff region([0,50]). */
	protected double		m_defExponent;

	protected PvDisplayIf	m_display;
	
	protected int			m_lightType;
	
	/** Light type names, indexed by light type. */
	protected static final String[] LIGHT_TYPE = {
			PsConfig.getMessage(24170),
			PsConfig.getMessage(24171), 
			PsConfig.getMessage(24172), 
			PsConfig.getMessage(24173), 
			PsConfig.getMessage(24174),
			PsConfig.getMessage(24415), 
			PsConfig.getMessage(24416), 
			PsConfig.getMessage(24422), 
			PsConfig.getMessage(24423), 
			PsConfig.getMessage(24424),
			PsConfig.getMessage(24425)
	};
	/** Lighting model names. */
	protected static final String[] LIGHTING_MODEL = {
		"Material", "Light"
	};
	private float[] m_matCol = new float[3];
	        	
	/*----------------------*
	 *    Public methods    *
	 *----------------------*/
	 
	/** Sets direction of this light, moving the interest point accordingly. */
	public void setDirection(double dx, double dy, double dz)
	{	m_direction.set(dx, dy, dz);
		m_direction.setLength(1.0);
		// The interest point becomes the position plus the unit direction, so the drawn arrow
		// always has length 1 after this call. The previous interest distance is discarded.
		m_interest.add(m_vertex[0], m_direction);
		m_vertex[1].copyArray(m_interest);   
	}
	
	public PdVector getDirection()
	{	return m_direction;
	}

	/** Is this light switched on. */
	public boolean  isSwitchedOn()
	{	return m_bSwitchedOn;
	}

	/** Angle of penumbra region. */
	public double  getFalloff()
	{	return m_falloff.getValue();
	}
	
	/** Angle of penumbra region. */
	public void setFalloff(double falloff)
	{	m_falloff.setValue(falloff);
	}

	/** Intensity of light to blend in. */
	public double  getBlend()
	{	return m_blend.getValue();
	}
	
	/** Intensity of light to blend in. */
	public void setBlend(double blend)
	{	m_blend.setValue(blend);
	}

	/** Adapt position, interest and direction to the model matrix (if existing). */
	public void  project()
	{
		if(hasModelMatrix()){
			// Vertices stay in model coordinates; only the position and interest copies are
			// transformed, so project can be called repeatedly without accumulating the matrix.
			m_position.leftMultAffin(m_modelMatrix, m_vertex[0], true); 
			m_interest.leftMultAffin(m_modelMatrix, m_vertex[1], true); 
		} else {
			m_position.copyArray(m_vertex[0]);	
			m_interest.copyArray(m_vertex[1]);
		}

		// The direction is rebuilt from the transformed points. Any direction set earlier is
		// overwritten by what the two points imply.
		m_direction.sub(m_interest, m_position);
		m_direction.normalize();
	}
	
	/** Angle of umbra region. */
	public double  getCorona()
	{	return m_corona.getValue();
	}
	
	/** Angle of umbra region. */
	public void setCorona(double corona)
	{	m_corona.setValue(corona);
	}
	
	/** Callback for this light representation. Updates the vertex color if the color changed.
	 * @param event update object that triggered the update.
	 */
	public boolean update(Object event) {
		// Compared by identity: only this light's own color object triggers recoloring. The
		// superclass then gets null instead of the color object.
		if(event == m_color) {
			setGlobalVertexColor(m_color.getColor());
			return super.update(null);
		} else {
			return super.update(event);
		}
	}

	/**
	 * Return the lighting model id as a integer.
	 * @param model  model identifier as string .
	 */
	public static int getLightingModelAsInt(String model)
	{	
		// The legacy name "Lighting" is accepted and treated as "Light". A null model throws here,
		// since equalsIgnoreCase is called on it.
		if(model.equalsIgnoreCase("Lighting")){ // Handle old version information.
			PsDebug.warning("old-style type=\""+model+"\" found. Please update JVD file.");
			model ="Light";
		}
		for(int i=0;i<LIGHTING_MODEL.length;i++){
			if(model.equalsIgnoreCase(LIGHTING_MODEL[i])){
				return i;
			}
		}
		PsDebug.warning("unknown lighting model = "+model);
		// -1 marks an unknown name; callers must check for it before using the result as an index.
		return -1;
	}
	
	/** Report the light's type. */
	public int  getLightType()
	{	return m_lightType;
	}

		/** Set the light's type. */
	public void setLightType(int lightType)
	{	m_lightType = lightType;
	}
	
	/**  Set the state of the switch. */
	public void  setSwitchedOn(boolean onOff)
	{	m_bSwitchedOn = onOff;
		// The constructor calls this before m_color exists, so only the flag is stored then. The
		// polygon color is applied once setColor and init run.
		if(m_color == null) return; // Not yet constructed.
		if(m_bSwitchedOn){
			setGlobalPolygonColor(this.getColor());
		}
		else{
			setGlobalPolygonColor(Color.black);
		}
			
	}
	
	/** Returns this light's interest point.
	 * @return interest point.
	 */
	public PdVector  getInterest()
	{	return m_interest;
	}
	
	/** Sets this light's interest point.
	 * Updates parameter direction accordingly.
	 * @param interest point.
	 */
	public void  setInterest(PdVector interest)
	{	m_interest.copyArray(interest);
		// Adapt second vertex to new position.
		m_vertex[1].copyArray(m_interest);
		// The position is unchanged here, so only the direction follows the new interest point.
		m_direction.sub(m_interest, m_position);
		m_direction.setLength(1.0);
	}

	/** Sets this light's interest point.
	 * Updates parameter direction accordingly.
	 * @param dx  x-coordinate of interest point.
	 * @param dy  y-coordinate of interest point.
	 * @param dz  z-coordinate of interest point.
	 */
	public void  setInterest(double dx, double dy, double dz)
	{	m_interest.set(dx, dy, dz);
		// Adapt second vertex to new position.
		m_vertex[1].copyArray(m_interest);
		m_direction.sub(m_interest, m_position);
		m_direction.setLength(1.0);
	}
	
	/** Overwrite original clone to avoid accidential sharing of data fields.
	 * It's extending a low-level copy operation of native object cloning.
	 */
	public Object clone()
	{   PvLight light;
		// The shallow copy still shares every field below with this light, so each field must be
		// replaced.
		light = (PvLight)super.clone();
		if(light == null) return null;
		
		// Clone all the class specific private data.
		light.m_color = (PdColor)m_color.clone();
		// No reference to former standard material.
		light.m_color.setParent(light);
		light.m_matCol = m_matCol.clone();
		light.m_position 	= (PdVector)m_position.clone();
		light.m_interest 	= (PdVector)m_interest.clone();
		light.m_direction   = (PdVector)m_direction.clone();
		light.m_intensity 	= (PuDouble)m_intensity.clone();
		light.m_intensity.setParent(light);
		light.m_angle		= (PuDouble)m_angle.clone();
		light.m_angle.setParent(light);
		light.m_corona		= (PuDouble)m_corona.clone();
		light.m_corona.setParent(light);
		light.m_falloff 	= (PuDouble)m_falloff.clone();
		light.m_falloff.setParent(light);
		light.m_exponent 	= (PuDouble)m_exponent.clone();
		light.m_exponent.setParent(light);
		light.m_blend =	 (PuDouble)m_blend.clone();
		light.m_blend.setParent(light);
		return light;
	}
	  
	/** Report current display associated with this light. 
	 * @return display of this light.
	 */
	public PvDisplayIf getDisplay()
	{	return m_display;
	}

	/** Report falloff exponent of this light source. 
	 * @return falloff exponent.
	 */
	public double getExponent()
	{	return m_exponent.getValue();
	}

	/** Set falloff exponent of this light source. 
	 * @param exponent exponent for light intensity.
	 */
	public void setExponent(double exponent)
	{	m_exponent.setValue(exponent);
	}

	/** Report the base color of the geometry. 
	 * @return base color.
	 */
	public Color  getColor()
	{	return m_color.getColor();
	}
  
    /**
     * Set the base color of the geometry.
     * @param col color value.
     */
    public void setColor(Color col)
    {	m_color.setColor(col);
		// Each channel is divided by 255, so 255 maps to 1.0 and 128 to about 0.502. These floats
		// are what getColorAsFloat returns.
		m_matCol[0] = m_color.getRed()/255.0F;
		m_matCol[1] = m_color.getGreen()/255.0F;
		m_matCol[2] = m_color.getBlue()/255.0F;
    	setGlobalVertexColor(this.getColor());
    	// While switched off, the arrow keeps the black set by setSwitchedOn; the new color
    	// reaches it when the light is switched on again.
    	if(isSwitchedOn()){
			setGlobalPolygonColor(col);
    	}
    }
    
	/*----------------------*
	 *    Public methods    *
	 *----------------------*/

	/** Constructor, with reference to display parent. 
	 * @param display associated display element.
	 * @param type light type.
	 */
	public PvLight(PvDisplayIf display, int type)
	{	super(3);
		setType(32);
		setState(151, true);
		setSwitchedOn(true);
		setVisible(true);
		// type indexes LIGHT_TYPE, so it must lie from 0 to 10. The object count is appended to
		// make the names differ.
		setName(LIGHT_TYPE[type]+PsObject.getNumObjects());

		m_display = display;
		m_lightType = type;
    	m_defIntensity = 0.8;
    	m_defAngle = 20.0;
    	m_defCorona = 5.0;
    	m_defFalloff = 10.;
    	m_defExponent = 10.;
    	m_defBlend = 5.;
    		
	// Create all fields with their default values.
		m_color = new PdColor(PsConfig.getMessage(24290), this);			// shader color.
		// This runs before the vectors and PuDouble fields are created. That works because
		// setColor only touches m_color, m_matCol and the global vertex and polygon colors.
		setColor(Color.white);
		m_position 	= new PdVector(3);
		m_interest 	= new PdVector(3);
		m_direction	= new PdVector(3);
		m_intensity = new PuDouble(PsConfig.getMessage(24291), this);		// light intensity.
		
		m_angle 	= new PuDouble(PsConfig.getMessage(24292), this);		// cone angle.
		m_corona 	= new PuDouble(PsConfig.getMessage(24293), this);		// corona.
		m_falloff 	= new PuDouble(PsConfig.getMessage(24294), this);		// falloff.
		m_exponent 	= new PuDouble(PsConfig.getMessage(24295), this);		// falloff exponent.
		
		m_blend = new PuDouble(PsConfig.getMessage(24425), this);			// intensity of light to blend in.
		// Must come last: init writes the position, interest and direction vectors and initialises
		// every PuDouble, so all of them must already be allocated.
		init();			
	}
	/** Report intensity of this light source. 
	 * @return light intensity.
	 */ 
	public double getIntensity()
	{	return m_intensity.getValue();
	}
  
	/** Set intensity of this light source. 
	 * @param intensity intensitty value.
	 */
	public void  setIntensity(double intensity)
	{	m_intensity.setValue(intensity);
	}

	/**
	 * Return the lighting model id as a String.
	 * @param model lighting model
	 */
	public static String getLightingModelAsString(int model)
	{	if(model>=0 && model<LIGHTING_MODEL.length){
			return LIGHTING_MODEL[model];
		}
		PsDebug.warning("unknown lighting model = "+model);
		// null for any id outside 0 to LIGHTING_MODEL.length-1.
		return null;
	}
	
	/** Report cone angle of this light source. 
	 * @return cone angle.
	 */
	public double getAngle()
	{	return m_angle.getValue();
	}
  
	/** Cone angle. */
	public void setAngle(double angle)
	{	m_angle.setValue(angle);
	}
  
  
	/** Report position of this light.
	 * @return position in 3D space.
	 */
	public PdVector  getPosition()
	{	return m_position;
	}

	/** Set position of this light. 
	 * @param position position in 3D space.
	 */
	public void setPosition(PdVector position)
	{	m_position.copyArray(position);
		m_vertex[0].copyArray(m_position);
	}
	
	/** Sets position of this light.
	 * @param dx  x-coordinate of position.
	 * @param dy  y-coordinate of position.
	 * @param dz  z-coordinate of position.
	 */
	public void setPosition(double dx, double dy, double dz)
	{	m_position.set(dx, dy, dz);
		m_vertex[0].copyArray(m_position);
	}

	/** Initialise the geometry and the data field list with default values.
     * The hard coded numbers shall be directly changed within this function.
     */
	public void init() 
	{	super.init();
		// Vertex 0 is the light position and vertex 1 the interest point. Both setPosition and
		// setInterest keep them in step with m_position and m_interest.
		setNumVertices(2);
		m_vertex[0].setName(LIGHT_TYPE[m_lightType]);
		m_vertex[1].setName(PsConfig.getMessage(24227));
		// Position is set before the interest point because setInterest derives the direction from
		// the current position. From (0,-5,5) towards (0,0,0) the direction is (0,5,-5) scaled to
		// length 1, about (0,0.707,-0.707).
		setPosition(0., -5., 5.);
		setInterest(0., 0., 0.);
		showVertices(true);
		setGlobalVertexSize(6.);
		setGlobalVertexColor(this.getColor());

		setNumPolygons(1);
		// A single edge from vertex 0 to vertex 1. With the end arrow shown, it draws the arrow
		// pointing from the light to its interest point.
		setPolygon(0, new PiVector(0,1));
		showPolygons(true);
		showPolygonEndArrow(true);
		setGlobalPolygonSize(4.);
		setGlobalPolygonColor(this.getColor());

		// Each parameter is given its range and step sizes before its default value, and init then
		// applies the default.
		m_intensity.setDefBounds(0., 1.0, 0.01, 0.1);
		m_intensity.setDefValue(m_defIntensity);
		m_intensity.init();

		m_angle.setDefBounds(0.0, 90.0, 1.0, 10.0);
		m_angle.setDefValue(m_defAngle);
		m_angle.init();

		m_corona.setDefBounds(0.0, 90.0, 1.0, 5.0);
		m_corona.setDefValue(m_defCorona);
		m_corona.init();

		m_falloff.setDefBounds(0.0, 100.0, 1.0, 10.0);
		m_falloff.setDefValue(m_defFalloff);
		m_falloff.init();
		
		m_exponent.setDefBounds(0.0, 50.0, 1., 10.0);
		m_exponent.setDefValue(m_defFalloff);
		m_exponent.init();

		m_blend.setDefBounds(0.0, 20.0, 0.1, 1.);
		m_blend.setDefValue(m_defBlend);
		m_blend.init();
	}
  
	/**
	 * Returns the internal array itself, not a copy, so callers see later color changes.
	 */
	protected float[] getColorAsFloat()
	{
    	return m_matCol;
    }

	public void setDirection(PdVector direction)
	{	m_direction.copyArray(direction);
		m_direction.setLength(1.0);
		// Same rule as the component version: the interest point ends up one unit from vertex 0
		// along the new direction.
		m_interest.add(m_vertex[0], m_direction);
		m_vertex[1].copyArray(m_interest);   
	}
}
