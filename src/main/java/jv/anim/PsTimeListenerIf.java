package jv.anim;

/**
 * Object whose state depends on the time of an animation, which tells it each new time.
 */
public interface PsTimeListenerIf {
	/** Check whether this listener belongs to an animation. */
	public boolean hasAnimation();
	/** Get the animation this listener belongs to, or null. */
	public PsAnimation getAnimation();
	/** Set the animation this listener belongs to. */
	public void setAnimation(PsAnimation anim);
	/**
	 * Adapt to the given time.
	 * @return false if nothing could be adapted.
	 */
	public boolean setTime(double time);
}
