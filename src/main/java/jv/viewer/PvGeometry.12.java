package jv.viewer;

import java.awt.Color;
import java.awt.Graphics;

import jv.number.PdColor;
import jv.object.PsDebug;
import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;
import jv.project.PvGeometryIf;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;


final class PvGeometry extends PgJvxSrc implements PvGeometryIf   {


	protected PgGeometryIf 	m_geometry;
	

	private int m_offFac=1;
	
    protected Color  			m_backColor;

	protected boolean			m_bShowEdgeAura;
	
	private int					m_dimTrans;
	
	protected int[] 			m_texturePix;

	

	
	protected boolean			m_bEnableZBuffer;

	protected boolean			m_bEnable3DLook = false;
	
	protected boolean			m_bAdaptiveSize = false;

	protected boolean			m_bShowVectors;

	
	private boolean				m_bHasTaggedVertices;

	protected int				m_numPolygonEdges;

	protected boolean			m_bHasTaggedPolygons;
			
	protected boolean			m_bHasTaggedEdges;
			
	protected boolean			m_bHasTaggedElements;
			
	private boolean				m_bHasNeighbours;

	protected PiVector[]		m_vertexTrans;
		

	protected boolean			m_useVertices;

	protected boolean			m_useUnusedVertices;

	protected boolean			m_useElements;

	protected boolean			m_usePolygons;
	
	

	private Color[]				m_vertexColorFromElement;

	private int[][]				m_cv;
	

	
	protected boolean			m_bShowLighting = false;
	
	protected PvLight[]  		m_light;

	protected float[] 			m_lightAttMat = new float[3];

	protected float[] 			m_lightAttSpec = new float[3];



	private boolean				m_bShowSmoothShading;

	private boolean				m_bShowSmoothLighting;
	
	private boolean				m_bShowSmoothElementColors;

	private boolean				m_bInduceElementFromVertexColors;
	
	private int					m_grey = 200;

	private boolean				m_bElemIsClipped;
	
	protected boolean			m_bShowDepthcue;

	protected boolean     		m_bShowEdgeOnce;

	protected boolean     		m_bEnableClip;

	protected PvScene                      m_scene;


	private float						m_heightFac;
	private float						m_itemHeight;
	private PdVector					m_vtMod;

	private PdVector    	m_elemCenter;

	private boolean[]			m_bCreaseEdge;

	private boolean				m_bHasCreaseEdge = false;

	private int					m_numUnusedVertices = 0;

	private boolean				m_bModAmb;

	protected int				m_zMin = Integer.MAX_VALUE;

	protected int				m_zMax = Integer.MIN_VALUE;

	private boolean				m_bDepthcueEdge = false;

	protected boolean			m_bShowTexture = false;


	
	private int[][] 			cvTmp;
	private int[] 				cvTmpOne;

	static boolean				bDebug = false;

	
	private void drawElementEdges(Graphics g,
										  int elem,
										  int numVerts, 
										  int[] x, int[] y, int[] z,
										  PdVector[] tNormal)
	{	
		if (numVerts<2)
			return;
		
		
								
		  double d = m_globalEdgeSize * m_offFac;
		  int iEdgeSize = (int)(d + 0.5);
		  
			if (m_bShowEdgeAura && !m_bShowElements) {
				g.setColor(m_backColor);
				int bcolor = m_backColor.getRGB();
				
				// Smooth shading, 3D look and lighting are switched off so the aura is filled in
				// the flat background color. They are restored after the aura is drawn, before the
				// edges are drawn.
				boolean bShowSmoothShading = m_bShowSmoothShading;
				m_bShowSmoothShading = false;
				
				boolean bSave3DLook = m_bEnable3DLook;
				m_bEnable3DLook = false;
				
				boolean bSaveLit = m_bShowLighting;
				m_bShowLighting = false;
				
				if (m_bEnableZBuffer) {
					boolean bSavedDepthcue = m_bShowDepthcue;
					m_bShowDepthcue = false;
					int iS;
					if (m_bAdaptiveSize && numVerts>=3)
							iS = (int)(d * getAdaptiveScale((z[0]+z[1]+z[2])/3.f) + 0.5);
					else
							iS=(int)(d + 0.5);
					
					// The aura is at least 2*m_offFac wide, so it stays visible behind edges even
					// when the edge size is tiny.
					drawPolygonOneSide(g, Math.max(2 * m_offFac,iS),
										x, y, z,
										numVerts,
										!isBackElementCulled(elem), 
										bcolor);
										
					m_bShowDepthcue = bSavedDepthcue;
				}
				else {
					if (m_bAdaptiveSize && numVerts>=3)
						iEdgeSize = (int)(d * getAdaptiveScale(
											(z[0]+z[1]+z[2])/3.f) + 0.5);
					else
						iEdgeSize=(int)(d + 0.5);

					
					drawPolygonOneSide(g, Math.max(2 * m_offFac,iEdgeSize),
					                   x, y, z,
					                   numVerts,
					                   !isBackElementCulled(elem),
					                   bcolor);
				}
				m_bShowLighting = bSaveLit;
				m_bEnable3DLook = bSave3DLook;
				m_bShowSmoothShading = bShowSmoothShading;
			}
		
			
		Color color = getEdgeColor_(elem,-1);
		
		if (m_bShowLighting && (m_elementNormal!=null)) {
			renderLight(m_vertex[m_element[elem].m_data[0]],
						m_elementNormal[elem],
						m_light);
			color = attenuateColor(color, m_lightAttMat,m_lightAttSpec);
		}
		
		// silhouette edges lie between a front facing and a back facing element
		boolean bSilhouette = (
									m_bShowSilhouette &&
									m_bHasNeighbours &&
									m_elementNormal!=null &&
									(!m_bEnableClip || !m_bElemIsClipped)
									);

		// Slots of m_cv are overwritten with cvTmpOne inside the loop, so the per-vertex entries
		// are kept in cvTmp and put back after the loop.
		if (m_bShowSmoothShading) {
				for (int i = 0; i < numVerts; i++){
					cvTmp[i] = m_cv[i];
				}
				
		}

		for (int iF = 0; iF < numVerts; iF++) {
			int neighbour=-1;
			if (!m_bElemIsClipped && m_bHasNeighbours) {
				neighbour = m_neighbour[elem].m_data[iF];
				if ( m_bShowEdgeOnce && m_bEnableZBuffer) {
					if (m_bEnable3DLook) {
						// With show-edge-once, z-buffer and 3D look, a shared edge is drawn only
						// by the element with the higher index. A boundary edge has neighbour -1,
						// so it is never skipped here.
						if (neighbour > elem)
							continue;

					}
	  			}
			  }
				
				// Edge iF is the edge opposite vertex iF, running from vertex iF+1 to iF+2; for a
				// triangle, iF=0 gives the edge from vertex 1 to vertex 2, and
				// m_neighbour[elem].m_data[iF] is the element across it.
				int i0 = (iF + 1) % numVerts;
				int i1 = (iF + 2) % numVerts;
	  			
	  			// An edge is a silhouette edge when exactly one of the two adjacent elements is
	  			// back-culled.
	  			if ( bSilhouette && (neighbour != -1) &&
					 (isBackElementCulled(elem) !=
				 	isBackElementCulled(neighbour))) {
				 	
				 		// A neighbour index beyond m_numElements is not a valid element, so the
				 		// edge is skipped instead of indexing past the element arrays.
				 		if (neighbour >= m_numElements)
				 			continue;
						Color colorS= m_globalBndColor;
						if (m_bDepthcueEdge) {
							if (m_bEnable3DLook || m_bShowElements)
								colorS=PdColor.getDimmedColor(colorS, m_heightFac, m_heightFac);
	  					else
	  						colorS=PdColor.getDimmedColor(colorS, m_heightFac, m_grey*(1.0-m_heightFac));
		  				}
		  				
	  				
	  				
				 		if (m_bShowSmoothShading) {
				 			int rgb = colorS.getRGB();
				 			cvTmpOne[0] = (rgb>>16) & 0xff;
				 			cvTmpOne[1] = (rgb>>8) & 0xff;
				 			cvTmpOne[2] = rgb & 0xff;
				 			// All four m_cv slots share one array, so the whole silhouette line
				 			// gets the single boundary color. This needs m_cv to hold at least
				 			// four entries.
				 			m_cv[0] = cvTmpOne;
				 			m_cv[1] = cvTmpOne;
				 			m_cv[2] = cvTmpOne;
				 			m_cv[3] = cvTmpOne;
				 		}

			  		double s = m_globalBndSize * m_offFac;
					if (m_bAdaptiveSize) {
						s*=getAdaptiveScale((z[i0]+z[i1])/2.0f);
					}
					iEdgeSize = (int)(s + 0.5);
					// A positive size that rounds to 0 is raised to 1, so thin edges still show.
					// For example, 0.3 rounds to 0 and is drawn as 1.
					if (iEdgeSize==0 && s>0)
						iEdgeSize=1;
					
					drawLineAny( g,
					            iEdgeSize,
											x[i0], y[i0], z[i0],
											x[i1], y[i1], z[i1],
											colorS,
					                        iEdgeSize > 3* m_offFac
					                        );
				  } 
				  
				  else if (m_bShowEdges) {
	  				int iV = m_element[elem].m_data[0];
	  				// For a clipped element, the x/y/z arrays no longer follow the element's
	  				// vertex indices, so the first vertex stands in for the color lookup.
	  				if (!m_bElemIsClipped)
		  				iV = m_element[elem].m_data[i0];
	  				
						if (m_bShowSmoothShading) {
				  		if (m_bShowEdgeColorFromElements) {
					  		m_cv[0] = cvTmp[i0];
		    		  m_cv[1] = cvTmp[i1];
		    		}
				    else {
			  			color = getEdgeColor_(elem, iV);
							if (m_bShowLighting && (m_vertexNormal!=null)) {
								renderLight(m_vertex[iV],
											m_vertexNormal[iV],
											m_light);
								color = attenuateColor(color, m_lightAttMat,m_lightAttSpec);
							}
			      			
							int rgb = color.getRGB();
							cvTmpOne[0] = (rgb>>16) & 0xff;
							cvTmpOne[1] = (rgb>>8) & 0xff;
							cvTmpOne[2] = rgb & 0xff;
			      			m_cv[0] = cvTmpOne;
			      			int iv = m_element[elem].m_data[i1];
			  				color = getEdgeColor_(elem, iv);
							if (m_bShowLighting && (m_vertexNormal!=null)) {
								renderLight(m_vertex[iv],
											m_vertexNormal[iv],
											m_light);
								color = attenuateColor(color, m_lightAttMat,m_lightAttSpec);
							}
							rgb = color.getRGB();
							cvTmpOne[0] = (rgb>>16) & 0xff;
							cvTmpOne[1] = (rgb>>8) & 0xff;
							cvTmpOne[2] = rgb & 0xff;
			      			m_cv[1] = cvTmpOne;
				    }
		    		// Slots 2 and 3 mirror slots 1 and 0, so the colors at both ends of the line
		    		// stay consistent across all four corners.
		    		m_cv[2] = m_cv[1];
		    		m_cv[3] = m_cv[0];
				  }
				  
				  else {
	  				color = getEdgeColor_(elem, iV);
						if (m_bShowLighting && (m_vertexNormal!=null)) {
							renderLight(m_vertex[iV],
										m_vertexNormal[iV],
										m_light);
							color = attenuateColor(color, m_lightAttMat,m_lightAttSpec);
						}
						else if (m_bShowLighting && (m_elementNormal!=null)) {
							renderLight(m_elemCenter,
										m_elementNormal[elem],
										m_light);
							color = attenuateColor(color, m_lightAttMat,m_lightAttSpec);
						}
				  }

					// The else belongs to the inner if. Depth cueing of edges is applied here only
					// when the z-buffer is off.
					if (m_bDepthcueEdge && !m_bEnableZBuffer)
					if (m_bEnable3DLook || m_bShowElements)
						
						color=PdColor.getDimmedColor(color, m_heightFac, m_heightFac);
  					else
			    		color=PdColor.getDimmedColor(color, m_heightFac, m_grey*(1.0-m_heightFac));
  	  			
						
						
						
					  int iS;
					  if (m_bAdaptiveSize)
					  		iS=(int)(d *
							         getAdaptiveScale((z[i0]+z[i1])/2.f) + 0.5);
					  else
					  		iS=(int)(d + 0.5);
				  	if (iS==0 && d>0)
				  		iS=1;
				    drawLineAny( g, iS,
		  											x[i0], y[i0], z[i0],
														x[i1], y[i1], z[i1],
		                        color,
		                        iS > 3*m_offFac
		                       );
  					}
		}

		if (m_bShowSmoothShading) {
			for (int i = 0; i < numVerts; i++) {
				m_cv[i] = cvTmp[i];
			}
		}
	}
	
	
	private void drawElementVertices(Graphics g, 
											int iF, int numVerts, int[] vert)
	{
		for (int i = 0; i < numVerts; i++) {
			// An entry of -1 marks a vertex that is not drawn.
			if (vert[i]==-1)
				continue;
			if (m_bShowBackface && m_bShowEdgeOnce && m_bHasNeighbours && !m_bElemIsClipped &&
			  	m_numUnusedVertices==0
			   ) {
			   	// The two neighbours at positions i-2 and i-1 lie across the two edges that meet
			   	// at vertex i. For a triangle with i=0, these are positions 1 and 2, meaning edges
			   	// (2,0) and (0,1).
			   	int neighbour_i = m_neighbour[iF].m_data[(i-2+numVerts) % numVerts];
			   	int neighbour_j = m_neighbour[iF].m_data[(i-1+numVerts) % numVerts];
			   	// When neighbour data is out of range, a warning is logged and the rest of this
			   	// element's vertices are not drawn.
			   	if (neighbour_i >= m_numElements || neighbour_j >= m_numElements) {
			   		PsDebug.warning("void neighbour information, invoke: makeNeighbour()!");
			   		break;
			   	}
			   	// skip vertices hidden behind an adjacent element
			   	if ((neighbour_i != -1 && m_itemHeight < m_scene.getHeightOfElementInCurrentGeometry(neighbour_i)) ||
						  (neighbour_j != -1 && m_itemHeight < m_scene.getHeightOfElementInCurrentGeometry(neighbour_j))) {
		   			continue;
			   	}
			}
			drawVertex( g,
									vert[i]
									);
		}
	}
    
	


    protected void setMaxNumVertices(int numVertices)    {
    	// The early return skips reallocation when the size is unchanged. Otherwise m_vertexTrans
    	// is resized together with the base-class vertex arrays, with m_dimTrans components per
    	// vertex.
    	if (m_maxNumVertices == numVertices)
    		return;
        super.setMaxNumVertices(numVertices);
        m_vertexTrans = PiVector.realloc(m_vertexTrans, numVertices, m_dimTrans);
    }

    protected void projectVertices(PdMatrix m, PdMatrix p)    {

    	// With no vertices, m_zMin and m_zMax keep their values from the previous projection.
    	if(m_numVertices==0)
	    	return;
    	// The projected depth range is recomputed from scratch on every projection.
    	m_zMin = Integer.MAX_VALUE;
    	m_zMax = Integer.MIN_VALUE;
      bDebug = true;
    	for(int i=0; i<m_numVertices; i++)	{
        // m_vtMod is a reused scratch vector, so m_vertex itself is never modified by the ambient
        // projection.
        if(m_bModAmb)  {
            project(m_vtMod,m_vertex[i], p, m_ambientMatrix);
        }
        else {
        	m_vtMod.copyArray(m_vertex[i]);
        }
        project(m_vertexTrans[i],m_vtMod,m);
        if( m_vertexTrans[i].m_data[2] <  m_zMin )
            m_zMin =  m_vertexTrans[i].m_data[2];
        if( m_vertexTrans[i].m_data[2] >  m_zMax )
            m_zMax =  m_vertexTrans[i].m_data[2];
    	}
    	bDebug = false;
    }
    
    
    
    public boolean update(Object event)   {
           	
        // Only events from the associated geometry are handled; any other source returns false.
        if(event != m_geometry )
            return false;
        if(m_geometry == null )   {
            PsDebug.warning("missing associated geometry");
            return false;
        }
        try	{
            // On OutOfMemoryError the error is reported, and validation continues on whatever was
            // painted.
            m_geometry.paint( this );
        }
        catch(OutOfMemoryError e)   {
       		PsDebug.outOfMemory(e);
        }
    	String name = m_geometry.getName();
    	
    	if( m_numPolygons > 0 )	{   		
	    	for( int i=0; i<m_numPolygons; i++ )   {
	    		int[] vIndices = m_polygon[i].m_data;
	    		for( int j=0; j<vIndices.length; j++ ) {
	    			// Any polygon index outside [0, m_numVertices) disables all polygons and
	    			// returns false, before elements are checked.
	    			if( vIndices[j] < 0 || vIndices[j] >= m_numVertices ){
                        m_numPolygons = 0;
                        m_usePolygons = false;
                        PsDebug.error("geometry["+name+"] has polygon which refers a void vertex,"
                                            +"\n\tpolygon["+i+"].m_data["+j+"]=="+vIndices[j]);
                        return false;
                    }
    			}
    		}
    	}
    	
    	if( m_numElements > 0 ) {
	    	for( int i=0; i<m_numElements; i++ ) {
	    		int[] pIndices = m_element[i].m_data;
	    		for( int j=0; j<pIndices.length; j++ ) {
	    			// Any element index outside [0, m_numVertices) disables all elements and
	    			// returns false.
	    			if( pIndices[j] < 0 || pIndices[j] >= m_numVertices ) {
                        m_numElements = 0;
                        m_useElements = false;
                        PsDebug.error("geometry["+name+"] has element which refers a void vertex,"
                                            +"\n\telement["+i+"].m_data["+j+"]=="+pIndices[j]);
                        return false;
                     }
    			}
    		}
    	}
    	
    	// The container is renamed only when its name does not already start with the geometry
    	// name, so repeated updates do not stack the suffix.
    	if(!getName().startsWith(name))
    	    setName(name+"_Container");
    	
		getBounds(true);
		
		// The tag flags are recomputed only while the matching tag display is on; otherwise they
		// keep their old value.
		if( m_bShowTaggedVertices  ) {
    		m_bHasTaggedVertices = false;
            for( int i=0; i<m_numVertices; i++ )
                if( m_vertex[i].hasTag(1) || m_vertex[i].hasTag(11) || m_vertex[i].hasTag(12) 
                			||  m_vertex[i].getURL()!=null ) {
    		        m_bHasTaggedVertices = true;
    		        break;
                }
		}
        if( m_bShowTaggedPolygons  ) {
			m_bHasTaggedPolygons = false;
            for( int i=0; i<m_numPolygons; i++ )
                if( m_polygon[i].hasTag(1) || m_polygon[i].hasTag(11) || m_polygon[i].hasTag(12) 
                			||  m_polygon[i].getURL()!=null ) {
            		m_bHasTaggedPolygons = true;
            		break;
            	}
        }
		if( m_bShowTaggedElements  ) {
			m_bHasTaggedElements = false;
	        for( int i=0; i<m_numElements; i++ )
                if( m_element[i].hasTag(1) || m_element[i].hasTag(11) || m_element[i].hasTag(12) 
                			||  m_element[i].getURL()!=null ) {
    				m_bHasTaggedElements = true;
    				break;
                }
		}	
		
		
		
    	m_numUnusedVertices = 0;
    	// Unused vertices are counted only when vertices are shown and elements or polygon edges
    	// exist; otherwise the count stays 0.
    	if( m_numVertices > 0  &&
            m_bShowVertices && 
        		(m_numElements > 0 || m_numPolygonEdges > 0)	)
    	  updateUnusedVertices();
				
				
		// All use flags are cleared and then derived again from the current geometry and display
		// switches.
		m_useVertices = false;
		m_useUnusedVertices = false;
		m_useElements = false;
		m_usePolygons = false;
		
		m_bShowVectors = false;
		if (m_bShowVectorFields) {
			for (int n = 0;n < m_numVectorFields; n++) {
				if (m_bShowVectorField[n]) {
					m_bShowVectors = true;
				}
			}
		}
		
		
		// Plain vertex drawing is used when there is no connectivity, or when only vertex-type
		// items are shown.
		if ( (m_numElements==0) && (m_numPolygonEdges==0) &&
		   		((m_bShowVertices ||
				  (m_bShowTaggedVertices && m_bHasTaggedVertices) ||
				  m_bShowVertexNormals ||
				  m_bShowVectors
				 ))
				 ||
				 (
				  !m_bShowElements && !m_bShowEdges && !m_bShowBoundaries &&
				  !m_bShowElementNormals &&
				  !m_bShowVectors && !m_bShowPolygons &&
				  (m_bShowVertices ||
				   (m_bShowTaggedVertices && m_bHasTaggedVertices) ||
				   m_bShowVertexNormals ||
				   m_bShowVectors)
				   )
				)
			m_useVertices = true;
		else if (m_bShowVertices && (m_numUnusedVertices > 0) &&
					  (m_numElements > 0 || m_numPolygonEdges > 0)
				)
			m_useUnusedVertices = true;
			
		if ( (m_numPolygonEdges > 0) &&
		         (m_bShowPolygons ||
					    (m_bShowTaggedPolygons && m_bHasTaggedPolygons) ||
					    m_bShowPolygonNormals
					   )
				)
			m_usePolygons = true;
		
		if ( (m_numElements > 0) &&
		     (m_bShowElements ||
					m_bShowEdges ||
					m_bShowSilhouette ||
					m_bShowBoundaries ||
					m_bShowElementNormals ||
					m_bShowVectors ||
					(m_bShowTaggedElements && m_bHasTaggedElements) ||
					(m_bShowTaggedEdges && m_bHasTaggedEdges)
					)
				)
	  {
			m_useElements = true;
			// Neighbour data is treated as unusable if the array is missing, too short, or sized
			// unlike element 0. This only clears m_bHasNeighbours and never sets it.
			if (m_neighbour == null || m_neighbour.length<m_numElements
			 	  || m_neighbour[0]==null || m_neighbour[0].getSize()!=m_element[0].getSize()) {
	      	m_bHasNeighbours = false;
	    	}
	  }
	  
		
		// Display flags whose data arrays are missing are switched off, so drawing never reads a
		// null color or texture array.
		if (m_bShowVertexColors && m_vertexColor==null)
	  	m_bShowVertexColors = false;
	  	
		if (m_bInduceElementFromVertexColors && m_vertexColor==null) {
	  	m_bInduceElementFromVertexColors = false;
	  }

		if (m_bShowPolygonColors && m_polygonColor==null && !m_bInduceElementFromVertexColors)
	  	m_bShowPolygonColors =  false;
	  	
		if (m_bShowElementColors && m_elementColor==null && !m_bInduceElementFromVertexColors)
	  	m_bShowElementColors = false;
	  	
		if (m_bShowElementBackColors && m_elementBackColor==null)
	  	m_bShowElementBackColors = false;
	  	
		if (m_bShowEdgeColors && m_elementColor==null && m_vertexColor==null)
	  	m_bShowEdgeColors=false;
	  	
		if (m_bShowEdgeColorFromElements && m_elementColor==null)
	  	m_bShowEdgeColorFromElements=false;
		  
		if (m_bShowVertexTexture && m_vertexTexture==null)
	  	m_bShowVertexTexture = false;
	  	
		if (m_bShowElementTexture && m_elementTexture==null)
	  	m_bShowElementTexture = false;

    m_bShowTexture = (m_bShowVertexTexture || m_bShowElementTexture) &&
    								 (m_texturePix!=null)?true:false;
    								 
    assureTexture(m_bShowTexture);


		// Back-element culling needs one normal per element, so without enough normals all back
		// faces are shown.
		if (!m_bShowBackface && (m_elementNormal==null || m_elementNormal.length<m_numElements)) {
	  	m_bShowBackface = true;
	  	PsDebug.warning("missing normals, backelement culling switched off");
		}



    boolean compel = false; 

    // Polygons take precedence over elements, both here and for the induced vertex colors below.
    if (m_usePolygons)
  		compel =  m_bShowSmoothElementColors && (m_bShowPolygonColors || m_bInduceElementFromVertexColors);
  else if (m_useElements)
  		compel =	m_bShowSmoothElementColors && (m_bShowElementColors || m_bInduceElementFromVertexColors);
    
    setState(98, compel);



		if (m_bShowSmoothShading && !m_bInduceElementFromVertexColors) {
		  if (m_usePolygons) {
		  	makeInducedVertexColorsFromElementColors(m_numPolygons, m_polygon, m_polygonColor);
		  }
		  else if (m_useElements) {
		  	makeInducedVertexColorsFromElementColors(m_numElements, m_element, m_elementColor);
		  }
	    else {
	      m_vertexColorFromElement = null;
			}
	  }
		else
			m_vertexColorFromElement = null;



		m_bHasCreaseEdge = false;

		// mark vertices of edges whose adjacent element normals differ by at least the crease angle
		if ( (m_bShowSmoothShading || m_bShowSmoothLighting) && m_creaseAngle<=Math.PI && m_numElements>0 && m_elementNormal!=null && m_bHasNeighbours) {

			// The flag array is reallocated only when the vertex count changes, and is always
			// cleared before marking.
			if (m_bCreaseEdge==null || m_bCreaseEdge.length!=m_numVertices) {
				m_bCreaseEdge = new boolean[m_numVertices];
			}
			
			for (int i=0;i<m_numVertices;i++) {
				m_bCreaseEdge[i] = false;
			}

			double cosCrease = Math.cos(m_creaseAngle);
			for (int i=0;i<m_numElements;i++) {
				int numVerts = m_element[i].getSize();
				for (int ii=0;ii<numVerts;ii++) {
  				int neighbour = m_neighbour[i].m_data[ii];
				// The test neighbour>=i handles each shared edge once and skips boundary edges,
				// which have neighbour -1. Both endpoints of the crease edge are marked.
				if (neighbour>=i && PdVector.dot(m_elementNormal[i], m_elementNormal[neighbour]) <= cosCrease)  {
				    m_bCreaseEdge[m_element[i].m_data[(ii+1)%numVerts]] = true;
				    m_bCreaseEdge[m_element[i].m_data[(ii+2)%numVerts]] = true;
				}
		    }
			}
			for (int i=0;i<m_numVertices;i++) {
				if (m_bCreaseEdge[i]) {
					m_bHasCreaseEdge = true;
					break;
				}
			}
		}
		else
			m_bCreaseEdge = null;

    return true;
    }

}
