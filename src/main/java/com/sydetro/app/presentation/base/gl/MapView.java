/*
 * Wires a GLSurfaceView to a GlRenderer that draws only on request. show replaces the scene with a
 * MapRenderer for the given page and asks for one redraw.
 */
package com.sydetro.app.presentation.base.gl;

import android.opengl.GLSurfaceView;

import com.sydetro.app.model.page.BoardPage;

public class MapView {
    private GLSurfaceView glView;
    private GlRenderer renderer;

    public MapView(GLSurfaceView view){
        renderer = new GlRenderer();
        this.glView = view;
        this.glView.setRenderer(this.renderer);
        this.glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public void show(BoardPage map){
        renderer.setScene(new MapRenderer(map));
        glView.requestRender();
    }
}
