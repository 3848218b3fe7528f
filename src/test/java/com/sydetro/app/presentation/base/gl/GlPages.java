package com.sydetro.app.presentation.base.gl;

import com.sydetro.app.model.page.BoardPage;

import java.lang.reflect.Field;

/**
 * What a MapView would draw, for tests (OpenGL does not run under Robolectric): the page last given to
 * MapView.show, and where Projection places a page image in a view.
 */
public final class GlPages {
    private GlPages() {
    }

    /** The page of MapView's current scene, or null before the first show. */
    public static BoardPage shown(MapView view) {
        MapRenderer scene = (MapRenderer) read(read(view, "renderer"), "scene");
        return scene == null ? null : (BoardPage) read(scene, "map");
    }

    /** {left, right, bottom, top} of an image in a view, in the projection's units (the view's height spans 2). */
    public static float[] imageBounds(int viewWidth, int viewHeight, int imageWidth, int imageHeight) {
        Projection projection = new Projection();
        projection.setViewport(viewWidth, viewHeight);
        FloatRect rect = projection.computeBounds(imageWidth, imageHeight);
        return new float[] {rect.left, rect.right, rect.bottom, rect.top};
    }

    /** A private field's value, e.g. an activity's MapView. */
    public static Object read(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
