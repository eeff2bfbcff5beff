package jv.project;

import java.awt.Color;

import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Interface of the representation of a geometry within a display. A geometry paints
 * itself into it with these setters, see PgGeometryIf.paint; arrays are copied.
 * The show flags of setState have the numbers listed in PgJvxSrc.
 */
public interface PvGeometryIf {
	/** Set a show flag. */
	public void setState(int flag, boolean state);
	/** Make the representation visible or hide it. */
	public void setVisible(boolean flag);
	/** Set the model matrix, null for none. */
	public void setModelMatrix(PdMatrix matrix);
	/** Set the ambient matrix and its inverse, null for none. */
	public void setAmbientMatrix(PdMatrix matrix, PdMatrix inverse);
	/** Set the ambient space. */
	public void setAmbientSpace(int space);
	/** Set the projection of the ambient space. */
	public void setAmbientProjection(int projection);

	/** Set the dimension of the vertices. */
	public void setDimOfVertices(int dim);
	/** Set the number of vertices. */
	public void setNumVertices(int num);
	/** Copy the vertices. */
	public void setVertices(PdVector[] vertex);
	/** Copy the vertex colours, null for none. */
	public void setVertexColors(Color[] color);
	/** Copy the vertex normals, null for none. */
	public void setVertexNormals(PdVector[] normal);
	/** Set the dimension of texture coordinates. */
	public void setDimOfTextures(int dim);
	/** Copy the vertex texture coordinates, null for none. */
	public void setVertexTextures(PdVector[] texture);
	/** Copy the relative vertex sizes, null for none. */
	public void setVertexSizes(PdVector size);

	/** Set the number of vertices of the elements. */
	public void setDimOfElements(int dim);
	/** Set the number of elements. */
	public void setNumElements(int num);
	/** Copy the elements. */
	public void setElements(PiVector[] element);
	/** Copy the element colours, null for none. */
	public void setElementColors(Color[] color);
	/** Copy the element back colours, null for none. */
	public void setElementBackColors(Color[] color);
	/** Copy the element normals, null for none. */
	public void setElementNormals(PdVector[] normal);
	/** Copy the texture coordinates of the element corners, null for none. */
	public void setElementTextures(PdVector[][] texture);
	/** Copy the neighbours of the elements, null for none. */
	public void setNeighbours(PiVector[] neighbour);

	/** Set the number of vertices of the polygons. */
	public void setDimOfPolygons(int dim);
	/** Set the number of polygons. */
	public void setNumPolygons(int num);
	/** Copy the polygons. */
	public void setPolygons(PiVector[] polygon);
	/** Copy the polygon colours, null for none. */
	public void setPolygonColors(Color[] color);
	/** Copy the polygon normals, null for none. */
	public void setPolygonNormals(PdVector[] normal);
	/** Copy the relative polygon sizes, null for none. */
	public void setPolygonSizes(PdVector size);

	/** Set the global vertex color. */
	public void setGlobalVertexColor(Color color);
	/** Set the global vertex size. */
	public void setGlobalVertexSize(double size);
	/** Set the global vertex tag color. */
	public void setGlobalVertexTagColor(Color color);
	/** Set the global vertex normal color. */
	public void setGlobalVertexNormalColor(Color color);
	/** Set the global vertex normal length. */
	public void setGlobalVertexNormalLength(double length);
	/** Set the global vertex normal size. */
	public void setGlobalVertexNormalSize(double size);
	/** Set the global edge color. */
	public void setGlobalEdgeColor(Color color);
	/** Set the global edge size. */
	public void setGlobalEdgeSize(double size);
	/** Set the global edge tag color. */
	public void setGlobalEdgeTagColor(Color color);
	/** Set the global bnd color. */
	public void setGlobalBndColor(Color color);
	/** Set the global bnd size. */
	public void setGlobalBndSize(double size);
	/** Set the global element color. */
	public void setGlobalElementColor(Color color);
	/** Set the global element back color. */
	public void setGlobalElementBackColor(Color color);
	/** Set the global element tag color. */
	public void setGlobalElementTagColor(Color color);
	/** Set the global element normal color. */
	public void setGlobalElementNormalColor(Color color);
	/** Set the global element normal length. */
	public void setGlobalElementNormalLength(double length);
	/** Set the global element normal size. */
	public void setGlobalElementNormalSize(double size);
	/** Set the global polygon color. */
	public void setGlobalPolygonColor(Color color);
	/** Set the global polygon size. */
	public void setGlobalPolygonSize(double size);
	/** Set the global polygon tag color. */
	public void setGlobalPolygonTagColor(Color color);
	/** Set the global polygon normal color. */
	public void setGlobalPolygonNormalColor(Color color);
	/** Set the global polygon normal length. */
	public void setGlobalPolygonNormalLength(double length);
	/** Set the global polygon normal size. */
	public void setGlobalPolygonNormalSize(double size);
	/** Set the transparency between 0, opaque, and 1, invisible. */
	public void setTransparency(double transparency);
	/** Set the color of specular reflections. */
	public void setSpecularColor(Color color);
	/**
	 * Set the texture image as packed RGB pixels, null for none.
	 * @param blendingMode	how the texture is blended with the colours
	 * @param filterType	filter of the texture
	 */
	public void setTexture(int[] pix, int width, int height, int blendingMode, int filterType);
}
