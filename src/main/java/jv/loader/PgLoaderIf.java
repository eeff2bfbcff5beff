package jv.loader;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.Writer;
import java.util.BitSet;

import jv.object.PsDebug;
import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;
import jv.vecmath.PdVector;

/**
 * Interface of a loader of one geometry file format. PgLoader finds the loader of an extension
 * by the class name jv.loader.Pg<Ext>Loader, reads with load() and then asks for the geometries,
 * animations and display options which were read, or writes geometries with write().
 */
public interface PgLoaderIf {
	/**
	 * Read the contents of a reader. Afterwards the geometries, animations and display
	 * options are available through the getters.
	 * @return false, if reading failed.
	 */
	boolean load(BufferedReader reader);
	/**
	 * Return the geometries read by load(), null if none.
	 */
	PgJvxSrc[] getGeometries();
	/**
	 * Return the keyframes read by load(), each entry holds the geometries of one key.
	 * Null if the file held no animation; by default null, the file holds no keyframes and
	 * PgLoader makes an animation of the geometries if asked.
	 */
	default PgJvxSrc[][] getAnimations() {
		return null;
	}
	/**
	 * Return geometries of special types which the loader created itself, instead of jvx sources.
	 * Null if the loader creates jvx sources only, then getGeometries() is used; by default null.
	 */
	default PgGeometryIf[] getSpecializedGeometries() {
		return null;
	}
	/**
	 * Return the display options read by load(), null if the file held none;
	 * by default null, the format holds no display options.
	 */
	default PvDisplayOption getDisplayOption() {
		return null;
	}
	/**
	 * Set display options which are written together with the geometries, if the format allows;
	 * by default ignored, the format holds no display options.
	 */
	default void setDisplayOption(PvDisplayOption option) {
	}
	/**
	 * Set whether the geometries of a file are read as keyframes of one animation;
	 * by default ignored, the format holds one geometry only, no animation.
	 */
	default void setAnimation(boolean flag) {
	}
	/**
	 * Return whether the file read was an animation, by default false.
	 */
	default boolean isAnimation() {
		return false;
	}
	/**
	 * Return whether the loaded geometries may be optimized, e.g. by identifying vertices;
	 * by default false, vertices of the file are indexed, so they need no identification.
	 */
	default boolean isEnabledOptimization() {
		return false;
	}
	/**
	 * Set options which select what is written, see PgLoader.setTag();
	 * by default ignored, the format has no geometry options.
	 */
	default void setGeometryOption(BitSet option) {
	}
	/**
	 * Write the geometries in the format of this loader.
	 * @return false, if writing failed.
	 */
	boolean write(Writer writer, PgJvxSrc[] geometry) throws IOException;

	/**
	 * Return the first geometry of an array which is to be written, null with a warning if it is missing.
	 */
	static PgJvxSrc firstGeometry(PgJvxSrc[] geoms) {
		// A null array, an empty array and a null first entry are treated alike; later entries are
		// not checked.
		if (geoms == null || geoms.length == 0 || geoms[0] == null) {
			PsDebug.warning("missing geometry");
			return null;
		}
		return geoms[0];
	}
	/** Read the next token as number. */
	static double nextNumber(StreamTokenizer st) throws IOException {
		try {
			// Only word tokens are parsed, so the tokenizer must deliver numbers as words; a token
			// of type TT_NUMBER ends in "number expected".
			if (st.nextToken() == StreamTokenizer.TT_WORD)
				return Double.parseDouble(st.sval);
		} catch (NumberFormatException e) {
		}
		// Reached for any other token and when the word is no number, so callers see one
		// IOException for both cases.
		throw new IOException("number expected");
	}
	/** Write the first three coordinates of a vector, missing ones as 0. */
	static String writeCoords(PdVector v) {
		// The first coordinate is read unconditionally, so the vector needs at least one; e.g. the
		// 2D vector (1, 2) gives "1.0 2.0 0.0".
		return v.m_data[0] + " " + (v.getSize() > 1 ? v.m_data[1] : 0.) + " " + (v.getSize() > 2 ? v.m_data[2] : 0.);
	}
	/** Write a colour as three floats in [0,1]. */
	static String writeColor(Color c) {
		// Alpha is dropped; e.g. a red of 128 gives 128/255 = 0.5019608.
		return (c.getRed()/255.f) + " " + (c.getGreen()/255.f) + " " + (c.getBlue()/255.f);
	}
}
