package jv.loader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Writer;
import java.util.BitSet;

import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;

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
	 * Null if the file held no animation.
	 */
	PgJvxSrc[][] getAnimations();
	/**
	 * Return geometries of special types which the loader created itself, instead of jvx sources.
	 * Null if the loader creates jvx sources only, then getGeometries() is used.
	 */
	PgGeometryIf[] getSpecializedGeometries();
	/**
	 * Return the display options read by load(), null if the file held none.
	 */
	PvDisplayOption getDisplayOption();
	/**
	 * Set display options which are written together with the geometries, if the format allows.
	 */
	void setDisplayOption(PvDisplayOption option);
	/**
	 * Set whether the geometries of a file are read as keyframes of one animation.
	 */
	void setAnimation(boolean flag);
	/**
	 * Return whether the file read was an animation.
	 */
	boolean isAnimation();
	/**
	 * Return whether the loaded geometries may be optimized, e.g. by identifying vertices.
	 */
	boolean isEnabledOptimization();
	/**
	 * Set options which select what is written, see PgLoader.setTag().
	 */
	void setGeometryOption(BitSet option);
	/**
	 * Write the geometries in the format of this loader.
	 * @return false, if writing failed.
	 */
	boolean write(Writer writer, PgJvxSrc[] geometry) throws IOException;
}
