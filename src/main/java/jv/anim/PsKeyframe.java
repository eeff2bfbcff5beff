package jv.anim;

import java.util.Vector;

import jv.object.PsObject;
import jv.project.PgGeometry;

/**
 * Keyframe animation of a geometry: key geometries at given times, and one dynamic
 * geometry which at any time is the blend of the two keys around that time. The
 * dynamic geometry has this keyframe as father, so it finds its animation.
 */
public class PsKeyframe extends PsObject implements PsTimeListenerIf {
	/** Key geometries, sorted by their times. */
	protected Vector m_key = new Vector();
	/** Times of the keys, Double values in the order of m_key. */
	protected Vector m_keyTime = new Vector();
	/** Geometry showing the state at the current time. */
	protected PgGeometry m_dynamic;
	/** Animation this keyframe belongs to, or null. */
	protected PsAnimation m_animation;

	/**
	 * Add a key geometry at the given time; it comes after keys of the same time.
	 * @return index of the new key, or -1 if its type differs from that of the
	 *         earlier keys and it is not added.
	 */
	public int addKey(PgGeometry geom, double time) {
		// All keys have one type, so that any two of them can be blended.
		if (!m_key.isEmpty() && getKey(0).getType() != geom.getType())
			return -1;
		int ind = 0;
		// With <= the new key goes after keys of equal time: keys at 0, 10, 10 and a new one at 10
		// gives index 3.
		while (ind < m_key.size() && getKeyTime(ind) <= time)
			ind++;
		m_key.insertElementAt(geom, ind);
		m_keyTime.insertElementAt(Double.valueOf(time), ind);
		return ind;
	}
	/** Get the number of keys. */
	public int getNumKeys() {
		return m_key.size();
	}
	/** Get the key geometry with given index. */
	public PgGeometry getKey(int ind) {
		return (PgGeometry)m_key.elementAt(ind);
	}
	/** Get the time of the key with given index. */
	public double getKeyTime(int ind) {
		return ((Double)m_keyTime.elementAt(ind)).doubleValue();
	}

	/**
	 * Get the dynamic geometry; without one set, it is made as a copy of the
	 * first key, or is null while there is no key.
	 */
	public PgGeometry getDynamic() {
		if (m_dynamic == null && !m_key.isEmpty())
			setDynamic((PgGeometry)getKey(0).clone());
		return m_dynamic;
	}
	/** Set the geometry which shows the current state, and become its father. */
	public void setDynamic(PgGeometry geom) {
		m_dynamic = geom;
		geom.setParent(this);
	}

	/** Check whether this keyframe belongs to an animation. */
	public boolean hasAnimation() {
		return m_animation != null;
	}
	/** Get the animation this keyframe belongs to, or null. */
	public PsAnimation getAnimation() {
		return m_animation;
	}
	/** Set the animation this keyframe belongs to. */
	public void setAnimation(PsAnimation anim) {
		m_animation = anim;
	}

	/**
	 * Set the current time and make the dynamic geometry the blend of the keys
	 * around it; before the first key it equals the first, after the last the last.
	 * @return false if there is no key.
	 */
	public boolean setTime(double time) {
		PgGeometry dyn = getDynamic();
		if (dyn == null)
			return false;
		int ind = 0;
		// ind becomes the last key at or before the time, or 0 if the time is before the first
		// key.
		while (ind+1 < m_key.size() && getKeyTime(ind+1) <= time)
			ind++;
		// Before the first key, exactly at a key or after the last key, that key alone is shown,
		// blended with itself at weight 0.
		if (ind+1 == m_key.size() || time <= getKeyTime(ind)) {
			dyn.blend(1., getKey(ind), 0., getKey(ind));
		} else {
			// Here key(ind) < time < key(ind+1), so the divisor is positive and 0 < s < 1. Keys at
			// 10 and 20, time 12.5: s = 0.25, weights 0.75 and 0.25.
			double s = (time-getKeyTime(ind))/(getKeyTime(ind+1)-getKeyTime(ind));
			dyn.blend(1.-s, getKey(ind), s, getKey(ind+1));
		}
		dyn.update(dyn);
		return true;
	}
}
