package jv.object;

/**
 * Interface of objects taking part in the update chain: an object tells its
 * father about a change by calling the father's update method with itself as event.
 */
public interface PsUpdateIf {
	/** Get the name of this object. */
	public String getName();
	/** Get the father which is informed about changes of this object. */
	public PsUpdateIf getFather();
	/** Set the father which is informed about changes of this object. */
	public void setParent(PsUpdateIf parent);
	/**
	 * Handle an update message of the given object.
	 * @return true if the event was handled.
	 */
	public boolean update(Object event);
}
