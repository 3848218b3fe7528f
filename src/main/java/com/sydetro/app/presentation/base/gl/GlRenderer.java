/*
 * Draws an optional scene through the OpenGL ES 1.x renderer callbacks. Surface creation sets a
 * white clear color and depth testing. Each size change resizes the viewport and builds an
 * orthographic projection from the camera's horizontal extent. Each frame clears both buffers,
 * places the eye one unit along +Z looking at the origin, and passes the GL context and the camera
 * to the scene. The camera is created once in the constructor and shared by the resize and draw
 * paths.
 */
package com.sydetro.app.presentation.base.gl;

import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class GlRenderer implements GLSurfaceView.Renderer {

    private MapRenderer scene;

    private Projection camera;

    public GlRenderer() {
        scene = null;
        camera = new Projection();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        gl.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glClearDepthf(1.0f);
        // LEQUAL also lets fragments at equal depth pass, so a coplanar shape drawn later still
        // shows.
        gl.glDepthFunc(GL10.GL_LEQUAL);
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT,
                GL10.GL_NICEST);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

        gl.glPushMatrix();

        gl.glMatrixMode(GL10.GL_MODELVIEW);

        gl.glLoadIdentity();

        GLU.gluLookAt(gl,
                0f, 0f, 1f,
                0f, 0f, 0f,
                0f, 1f, 0f);

        // Until setScene is given a scene, frames are only cleared to white.
        if (scene != null) {
            scene.draw(gl, camera);
        }

        gl.glPopMatrix();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        camera.setViewport(width, height);

        gl.glViewport(0, 0, width, height);

        gl.glPushMatrix();
        gl.glMatrixMode(GL10.GL_PROJECTION);

        gl.glLoadIdentity();

        // The horizontal range comes from the camera after setViewport has run on the line above,
        // while the vertical range is fixed at -1 to 1 and depth spans -100 to 100.
        gl.glOrthof(
                camera.minX,
                camera.maxX,
                -1,
                1,
                -100f,
                100f);

        gl.glPopMatrix();
    }

    public void setScene(MapRenderer scene) {
        this.scene = scene;
    }
}
