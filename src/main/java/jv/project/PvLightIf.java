package jv.project;

/**
 * Interface of a light source of a display. A light is shown in the display as a
 * geometry, an arrow from its position to its interest point.
 */
public interface PvLightIf extends PgGeometryIf {
}
