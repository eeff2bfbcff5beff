/*
 * Checks keyframe animation: key geometries are blended linearly by time, kept sorted by key time,
 * and refused when their type differs from the others. Playback also has to show the maximum time
 * before it wraps to zero. The tests build one-vertex geometries with key(), attach them to a
 * PsAnimation as a time listener, set times, and read back the vertex of the blended geometry.
 */
package jv.anim;

import static org.junit.Assert.*;

import org.junit.Test;

import jv.loader.PgLoader;
import jv.project.PgGeometry;
import jv.project.PgJvxSrc;
import jv.vecmath.PdVector;

public class PsKeyframeTest {
	/**
	 * A single vertex at (x,0,0), so the blended x coordinate can be read directly as the
	 * interpolation result.
	 */
	private static PgJvxSrc key(double x) {
		PgJvxSrc geom = new PgJvxSrc(3);
		geom.setNumVertices(1);
		geom.setVertex(0, new PdVector(x, 0., 0.));
		return geom;
	}

	@Test
	public void loaderAnimation() {
		// Two key frames of a point set, read as an animation, played at half time.
		PgJvxSrc[] src = {key(0.), key(2.)};
		for (int i=0; i<2; i++)
			src[i].setType(30);
		PgGeometry[] geom = new PgLoader().readAnimation(src, false);
		PsAnimation anim = ((PsTimeListenerIf)geom[0].getFather()).getAnimation();
		// With two keys the animation runs from 0 to 100, so time 50 lies halfway between x=0 and
		// x=2, which gives 1.
		assertEquals(100., anim.getMaxTime(), 0.);
		anim.setTime(50.);
		assertEquals(1., ((PgJvxSrc)geom[0]).getVertex(0).getEntry(0), 1.e-12);
	}

	@Test
	public void blendBetweenKeys() {
		PsKeyframe keys = new PsKeyframe();
		// Keys are sorted by time, whatever the order they come in.
		assertEquals(0, keys.addKey(key(4.), 100.));
		// The key at time 0 is inserted before the key at time 100, so it also gets index 0.
		assertEquals(0, keys.addKey(key(0.), 0.));
		PgJvxSrc other = key(1.);
		other.setType(other.getType()+1);
		// A key whose type differs from the stored keys is refused with -1.
		assertEquals(-1, keys.addKey(other, 50.));

		PsAnimation anim = new PsAnimation();
		anim.addTimeListener(keys);
		PgGeometry dyn = keys.getDynamic();
		assertSame(keys, dyn.getFather());
		assertSame(anim, ((PsTimeListenerIf)dyn.getFather()).getAnimation());

		// Time 25 between x=0 at time 0 and x=4 at time 100 gives 0 + 4·25/100 = 1; times outside
		// the keys take the nearest key.
		anim.setTime(25.);
		assertEquals(1., ((PgJvxSrc)dyn).getVertex(0).getEntry(0), 1.e-12);
		anim.setTime(150.);
		assertEquals(4., ((PgJvxSrc)dyn).getVertex(0).getEntry(0), 1.e-12);
		anim.setTime(-5.);
		assertEquals(0., ((PgJvxSrc)dyn).getVertex(0).getEntry(0), 1.e-12);

		// With true the next key time is returned, with false the previous one.
		assertEquals(100., anim.getKeyTime(25., true), 0.);
		assertEquals(0., anim.getKeyTime(25., false), 0.);
	}

	@Test
	public void playShowsMaximumAndSliderReachesIt() throws Exception {
		// Steps of 10/6 add up to 98.33 just below the maximum; playing still shows 100.
		PsAnimation anim = new PsAnimation();
		anim.setTimeInterval(0, 100, 10./6., 50./6.);
		anim.m_delay = 0;
		final java.util.Vector<Double> times = new java.util.Vector<Double>();
		anim.addTimeListener(new PsKeyframe() {
			public boolean setTime(double time) { times.add(time); return true; }
		});
		anim.start();
		// The largest step below 100 is 59·10/6 ≈ 98.33, so one pass has 61 times; 70 samples
		// therefore include a wrap.
		while (times.size() < 70)
			Thread.sleep(10);
		anim.stop();
		int i = 1;
		while (times.get(i) > times.get(i-1))
			i++;
		assertEquals(100., times.get(i-1), 0.);
		assertEquals(0., times.get(i), 0.);

		PsAnimation_Dialog dial = (PsAnimation_Dialog)anim.getAnimationPanel();
		dial.m_sTime.setValue(dial.m_sTime.getMaximum());
		// Scrollbar.setValue fires no AdjustmentEvent, so the handler is called directly.
		dial.adjustmentValueChanged(null);
		assertEquals(100., anim.getTime(), 0.);
	}
}
